// Stand-in for the Google Mobile Ads SDK (old native ad API), which no registry here serves:
// only the members that the SDK calls. Not the real library.
package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.VideoController;

public abstract class NativeAd {

    private final VideoController mVideoController = new VideoController();
    private boolean mDestroyed;

    public VideoController getVideoController() {
        return mVideoController;
    }

    public void destroy() {
        mDestroyed = true;
    }

    public static class Image {
        private final Uri mUri;

        public Image(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }
    }
}
