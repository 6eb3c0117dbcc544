// Stand-in for the Google Mobile Ads SDK (old native ad API), which no registry here serves:
// only the members that the SDK calls. Not the real library.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        setAssetView("icon", view);
    }

    public void setStarRatingView(View view) {
        setAssetView("star_rating", view);
    }

    public void setPriceView(View view) {
        setAssetView("price", view);
    }

    public void setStoreView(View view) {
        setAssetView("store", view);
    }
}
