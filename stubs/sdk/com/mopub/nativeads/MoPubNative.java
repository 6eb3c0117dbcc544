// Stand-in for the MoPub native ads SDK, which no registry here serves: only the members that the SDK
// calls. Not the real library.
// A request answers "no fill" unless a test has handed it an ad through setTestAd; that ad is
// delivered once, on the main thread.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {

    private static StaticNativeAd sTestAd;

    private final MoPubNativeNetworkListener mListener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        mListener = listener;
    }

    /**
     * Hands the next request an ad; null brings back "no fill".
     */
    public static void setTestAd(StaticNativeAd ad) {
        sTestAd = ad;
    }

    public void makeRequest() {
        final StaticNativeAd ad = sTestAd;
        sTestAd = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    mListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                } else {
                    mListener.onNativeLoad(new NativeAd(ad));
                }
            }
        });
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
