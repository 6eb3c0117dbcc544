// Stand-in for the Google Mobile Ads SDK (old native ad API), which no registry here serves:
// only the members that the SDK calls. Not the real library.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the asset views that the app registers, by asset name, and the ad they show.
 */
public class NativeAdView extends FrameLayout {

    private final Map<String, View> mAssetViews = new HashMap<>();
    private NativeAd mNativeAd;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setAssetView(String name, View view) {
        mAssetViews.put(name, view);
    }

    public void setHeadlineView(View view) {
        setAssetView("headline", view);
    }

    public void setBodyView(View view) {
        setAssetView("body", view);
    }

    public void setImageView(View view) {
        setAssetView("image", view);
    }

    public void setMediaView(MediaView view) {
        setAssetView("media", view);
    }

    public void setCallToActionView(View view) {
        setAssetView("cta", view);
    }

    public void setNativeAd(NativeAd ad) {
        mNativeAd = ad;
    }
}
