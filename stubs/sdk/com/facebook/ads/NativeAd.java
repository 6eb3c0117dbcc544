// Stand-in for the Facebook Audience Network SDK, which no registry here serves: only the members
// that the SDK calls. Not the real library.
// A load answers "no fill" unless a test has handed it an ad's fields through setTestAd; those are
// delivered once, on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {

    private static String[] sTestAd;

    private String mAdTitle, mAdBody, mAdCallToAction;
    private Image mAdIcon, mAdCoverImage;
    private AdListener mAdListener;
    private View mRegisteredView;
    private List<View> mClickableViews;
    private boolean mDestroyed;

    public NativeAd(Context context, String placementId) {
    }

    /**
     * Hands the next load an ad with these fields; no call brings back "no fill".
     */
    public static void setTestAd(String title, String body, String callToAction, String iconUrl, String coverImageUrl) {
        sTestAd = new String[]{title, body, callToAction, iconUrl, coverImageUrl};
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd() {
        final String[] ad = sTestAd;
        sTestAd = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    mAdListener.onError(NativeAd.this, AdError.NO_FILL);
                } else {
                    mAdTitle = ad[0];
                    mAdBody = ad[1];
                    mAdCallToAction = ad[2];
                    mAdIcon = new Image(ad[3]);
                    mAdCoverImage = new Image(ad[4]);
                    mAdListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return mAdTitle;
    }

    public String getAdBody() {
        return mAdBody;
    }

    public String getAdCallToAction() {
        return mAdCallToAction;
    }

    public Image getAdIcon() {
        return mAdIcon;
    }

    public Image getAdCoverImage() {
        return mAdCoverImage;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        mRegisteredView = view;
        mClickableViews = clickableViews;
    }

    public void destroy() {
        mDestroyed = true;
    }

    public static class Image {
        private final String mUrl;

        public Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
