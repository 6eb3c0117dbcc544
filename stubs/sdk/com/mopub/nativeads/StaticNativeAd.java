// Stand-in for the MoPub native ads SDK, which no registry here serves: only the members that the SDK
// calls. Not the real library.
package com.mopub.nativeads;

/**
 * The fields of a loaded native ad.
 */
public class StaticNativeAd {

    private final String mTitle, mText, mCallToAction, mIconImageUrl, mMainImageUrl;

    public StaticNativeAd(String title, String text, String callToAction, String iconImageUrl, String mainImageUrl) {
        mTitle = title;
        mText = text;
        mCallToAction = callToAction;
        mIconImageUrl = iconImageUrl;
        mMainImageUrl = mainImageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public String getIconImageUrl() {
        return mIconImageUrl;
    }

    public String getMainImageUrl() {
        return mMainImageUrl;
    }
}
