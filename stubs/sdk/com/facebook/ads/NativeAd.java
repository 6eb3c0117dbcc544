// Stand-in for the Facebook Audience Network SDK, which no registry here serves: only the members
// that the SDK calls. Not the real library.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd {

    private String mAdTitle, mAdBody, mAdCallToAction;
    private Image mAdIcon;
    private View mRegisteredView;
    private List<View> mClickableViews;

    public NativeAd(Context context, String placementId) {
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

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        mRegisteredView = view;
        mClickableViews = clickableViews;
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
