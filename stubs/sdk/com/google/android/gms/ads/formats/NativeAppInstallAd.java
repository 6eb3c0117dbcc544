// Stand-in for the Google Mobile Ads SDK (old native ad API), which no registry here serves:
// only the members that the SDK calls. Not the real library.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {

    private final CharSequence mHeadline, mBody, mCallToAction, mPrice, mStore;
    private final List<NativeAd.Image> mImages;
    private final NativeAd.Image mIcon;
    private final Double mStarRating;

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                              List<NativeAd.Image> images, NativeAd.Image icon, CharSequence price,
                              Double starRating, CharSequence store) {
        mHeadline = headline;
        mBody = body;
        mCallToAction = callToAction;
        mImages = images;
        mIcon = icon;
        mPrice = price;
        mStarRating = starRating;
        mStore = store;
    }

    public CharSequence getHeadline() {
        return mHeadline;
    }

    public CharSequence getBody() {
        return mBody;
    }

    public CharSequence getCallToAction() {
        return mCallToAction;
    }

    public List<NativeAd.Image> getImages() {
        return mImages;
    }

    public NativeAd.Image getIcon() {
        return mIcon;
    }

    public CharSequence getPrice() {
        return mPrice;
    }

    public Double getStarRating() {
        return mStarRating;
    }

    public CharSequence getStore() {
        return mStore;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd);
    }
}
