// Stand-in for the Google Mobile Ads SDK (old native ad API), which no registry here serves:
// only the members that the SDK calls. Not the real library.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends NativeAd {

    private final CharSequence mHeadline, mBody, mCallToAction, mAdvertiser;
    private final List<NativeAd.Image> mImages;
    private final NativeAd.Image mLogo;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                           CharSequence advertiser, List<NativeAd.Image> images, NativeAd.Image logo) {
        mHeadline = headline;
        mBody = body;
        mCallToAction = callToAction;
        mAdvertiser = advertiser;
        mImages = images;
        mLogo = logo;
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

    public CharSequence getAdvertiser() {
        return mAdvertiser;
    }

    public List<NativeAd.Image> getImages() {
        return mImages;
    }

    public NativeAd.Image getLogo() {
        return mLogo;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }
}
