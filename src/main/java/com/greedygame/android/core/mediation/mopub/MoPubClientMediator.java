/*
 * Adapts MoPub's MoPubNative loader to MediationBase. loadAd builds a loader for the configured
 * placement and fires its request at once, and results arrive through the network listener. On
 * success the NativeAd is kept, its StaticNativeAd fields are copied into the mediated asset, and
 * an event listener maps MoPub impressions and clicks onto the base class's callbacks. getAdView
 * and destroyAd act on the stored ad, which stays null until a load succeeds.
 */
package com.greedygame.android.core.mediation.mopub;

import android.content.Context;
import android.view.View;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.PartnerConfig;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;

/**
 * Loads a MoPub native ad for the partner's placement and copies its fields into the partner's
 * mediated asset. It caches the ad's images and then reports the campaign as prepared.
 */
public final class MoPubClientMediator extends MediationBase {

    private static final String TAG = "MpMedAd";
    /**
     * Set only in onNativeLoad, so after a failed load getAdView wraps null and destroyAd does
     * nothing.
     */
    private NativeAd mNativeAd;

    public MoPubClientMediator(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig,
                               MediatedCampaignPreparedListener listener) {
        super(context, templatesManager, partnerConfig, listener);
    }

    /**
     * Nothing is prepared here; the loader is created in loadAd.
     */
    @Override
    public void initializeMediation() {
    }

    @Override
    public void loadAd() {
        // The loader is not kept; makeRequest at the end starts the request right after
        // construction.
        new MoPubNative(mContext, mPartnerConfig.getPlacementId(), new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                Logger.d(TAG, "Native ad loaded");
                mNativeAd = nativeAd;
                StaticNativeAd ad = nativeAd.getBaseNativeAd();
                mPartnerConfig.getMediatedAsset().setTitle(ad.getTitle());
                mPartnerConfig.getMediatedAsset().setDesc(ad.getText());
                mPartnerConfig.getMediatedAsset().setCTA(ad.getCallToAction());
                // Icon and main image URLs are stored without a null check, so an ad lacking one
                // puts null into the asset.
                mPartnerConfig.getMediatedAsset().setIcon(ad.getIconImageUrl());
                mPartnerConfig.getMediatedAsset().setImage(ad.getMainImageUrl());
                // Attached before the load is reported, so impressions and clicks from the
                // rendered ad reach the base class.
                nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                        onGGAdImpression();
                    }

                    @Override
                    public void onClick(View view) {
                        onGGAdClicked();
                    }
                });
                // The load is reported before caching of the images begins; the string is the text
                // handed to cacheNativeAssets.
                onGGAdLoaded();
                cacheNativeAssets("mopub asset cache failed");
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Logger.d(TAG, "Ad load failed: " + errorCode);
                // The error code's string form follows the prefix, giving "MoPub ad load failed-"
                // plus that text.
                onGGMediationFailed("MoPub ad load failed-" + errorCode);
            }
        }).makeRequest();
    }

    @Override
    public GGAdView getAdView() {
        // GGMoPubActivity renders this view only when the wrapped object is a MoPub NativeAd.
        return new GGAdView<>(mNativeAd, mPartnerConfig.getMediatedAsset(), GGAdView.AdType.MOPUB_NATIVE_AD, mPartnerConfig);
    }

    @Override
    public void destroyAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }
}
