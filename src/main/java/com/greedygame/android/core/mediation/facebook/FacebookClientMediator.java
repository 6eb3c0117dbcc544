/*
 * Wraps the Facebook NativeAd behind MediationBase. loadAd builds the ad for the configured
 * placement and registers one listener, so every outcome arrives later through it. The listener
 * turns errors, loads, clicks and impressions into the base class's onGG callbacks. getAdView and
 * destroyAd both act on the ad that loadAd stored, so before loadAd that field is null.
 */
package com.greedygame.android.core.mediation.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.PartnerConfig;

/**
 * Loads a Facebook native ad for the partner's placement and copies its fields into the partner's
 * mediated asset. It caches the ad's images and then reports the campaign as prepared.
 */
public final class FacebookClientMediator extends MediationBase {

    private static final String TAG = "FbMedAd";
    /**
     * Set by loadAd and read by the listener, getAdView and destroyAd; it stays null until loadAd
     * runs and is replaced on each further call.
     */
    private NativeAd mNativeAd;

    public FacebookClientMediator(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig,
                                  MediatedCampaignPreparedListener listener) {
        super(context, templatesManager, partnerConfig, listener);
    }

    /**
     * Nothing is prepared here; the ad is created in loadAd.
     */
    @Override
    public void initializeMediation() {
    }

    @Override
    public void loadAd() {
        mNativeAd = new NativeAd(mContext, mPartnerConfig.getPlacementId());
        // The listener is registered before the load starts at the end of this method, so no
        // callback can arrive without it.
        mNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.d(TAG, "Ad load failed: " + adError.getErrorMessage());
                // Only the numeric code goes into the failure reason; the readable message is just
                // logged.
                onGGMediationFailed("Facebook ad load failed-" + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.d(TAG, "Native ad loaded");
                mPartnerConfig.getMediatedAsset().setTitle(mNativeAd.getAdTitle());
                mPartnerConfig.getMediatedAsset().setDesc(mNativeAd.getAdBody());
                mPartnerConfig.getMediatedAsset().setCTA(mNativeAd.getAdCallToAction());
                // Icon and cover image may be absent; then the asset's icon or image keeps
                // whatever value it had.
                if (mNativeAd.getAdIcon() != null) {
                    mPartnerConfig.getMediatedAsset().setIcon(mNativeAd.getAdIcon().getUrl());
                }
                if (mNativeAd.getAdCoverImage() != null) {
                    mPartnerConfig.getMediatedAsset().setImage(mNativeAd.getAdCoverImage().getUrl());
                }
                // The load is reported before caching of the images begins; the string is the text
                // handed to cacheNativeAssets.
                onGGAdLoaded();
                cacheNativeAssets("facebook asset cache failed");
            }

            @Override
            public void onAdClicked(Ad ad) {
                onGGAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                onGGAdImpression();
            }
        });
        mNativeAd.loadAd();
    }

    @Override
    public GGAdView getAdView() {
        // Wraps the ad together with the asset filled in onAdLoaded; called before loadAd, it
        // wraps a null ad.
        return new GGAdView<>(mNativeAd, mPartnerConfig.getMediatedAsset(), GGAdView.AdType.FACEBOOK_NATIVE_AD, mPartnerConfig);
    }

    @Override
    public void destroyAd() {
        // The null check lets destroyAd run before any loadAd without failing.
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }
}
