// Stand-in for the Google Mobile Ads SDK (old native ad API), which no registry here serves:
// only the members that the SDK calls. Not the real library.
// A load answers "no fill" (onAdFailedToLoad with ERROR_CODE_NO_FILL) unless a test has handed it
// an ad through setTestAd; that ad is delivered once, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

    private static NativeAd sTestAd;

    private final Builder mBuilder;

    private AdLoader(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Hands the next load an ad to deliver; null brings back "no fill".
     */
    public static void setTestAd(NativeAd ad) {
        sTestAd = ad;
    }

    public void loadAd(AdRequest request) {
        final NativeAd ad = sTestAd;
        sTestAd = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad instanceof NativeAppInstallAd && mBuilder.mAppInstallListener != null) {
                    mBuilder.mAppInstallListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
                } else if (ad instanceof NativeContentAd && mBuilder.mContentListener != null) {
                    mBuilder.mContentListener.onContentAdLoaded((NativeContentAd) ad);
                } else if (mBuilder.mAdListener != null) {
                    mBuilder.mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener;
        private NativeContentAd.OnContentAdLoadedListener mContentListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            mAppInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
