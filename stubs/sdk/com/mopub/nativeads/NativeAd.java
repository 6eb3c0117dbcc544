// Stand-in for the MoPub native ads SDK, which no registry here serves: only the members that the SDK
// calls. Not the real library.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {

    private final StaticNativeAd mBaseNativeAd;
    private MoPubNativeEventListener mEventListener;
    private View mPreparedView;
    private boolean mDestroyed;

    NativeAd(StaticNativeAd baseNativeAd) {
        mBaseNativeAd = baseNativeAd;
    }

    public StaticNativeAd getBaseNativeAd() {
        return mBaseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Takes the view that shows the ad, for its click handling.
     */
    public void prepare(View view) {
        mPreparedView = view;
    }

    public void destroy() {
        mDestroyed = true;
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
