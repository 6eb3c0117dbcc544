/*
 * Fetches a native ad from AdMob for a mediated campaign and turns it into the shared
 * NativeMediatedAsset held by the PartnerConfig. loadAd builds an AdLoader that accepts either an
 * app-install ad or a content ad. Whichever ad arrives is stored, its text and image URLs are
 * copied into the asset, and the image and icon are downloaded for the campaign under download
 * before the preparation callback fires. AdMob click, close, open, impression, leave-app and
 * failure events are forwarded to the MediationBase callbacks. populateAdResponse, getAdView and
 * destroyAd then work on whichever native ad object was stored.
 */
package com.greedygame.android.core.mediation.admob;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.AssetManager;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.helper.play.PlayHelper;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.PartnerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AdmobClientMediator extends MediationBase {

    private static final String TAG = "MedAdpt";
    /**
     * Each field is set by the format callback that matches what AdMob returned, and later methods
     * branch on which one is non-null.
     */
    private NativeContentAd mNativeContentAd;
    private NativeAppInstallAd mNativeAppInstallAd;

    public AdmobClientMediator(Context context, TemplatesManager templatesManager,
                               PartnerConfig partnerConfig, MediatedCampaignPreparedListener mediatedCampaignPreparedListener) {
        super(context, templatesManager, partnerConfig, mediatedCampaignPreparedListener);
    }

    /**
     * Left empty because the AdMob SDK is initialized inside loadAd on each load.
     */
    @Override
    public void initializeMediation() {

    }

    @Override
    public void loadAd() {
        // Without the AdMob services, the load ends at once through the failure callback and no
        // loader is built.
        if (!PlayHelper.isAdMobServicesAvailable()) {
            onGGMediationFailed("Admob sdk not found");
            return;
        }

        // The partner's app id goes to MobileAds.initialize, and its placement id is used as the
        // loader's ad unit id.
        MobileAds.initialize(mContext, mPartnerConfig.getAppId());
        final AdLoader adLoader = new AdLoader.Builder(mContext, mPartnerConfig.getPlacementId())
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        Logger.d(TAG, "App install ad loaded");
                        mNativeAppInstallAd = appInstallAd;

                        // Each field overwrites the asset only when AdMob supplies it, so the cta,
                        // desc, title, image and icon values parsed from the partner config remain
                        // as fallbacks.
                        if (appInstallAd.getCallToAction() != null) {
                            mPartnerConfig.getMediatedAsset().setCTA(appInstallAd.getCallToAction().toString());
                        }
                        if (appInstallAd.getBody() != null) {
                            mPartnerConfig.getMediatedAsset().setDesc(appInstallAd.getBody().toString());
                        }
                        if (appInstallAd.getHeadline() != null) {
                            mPartnerConfig.getMediatedAsset().setTitle(appInstallAd.getHeadline().toString());
                        }

                        // Only the first image is used; the options below ask AdMob to return
                        // image URLs, which the asset manager downloads later.
                        if (appInstallAd.getImages() != null &&
                                appInstallAd.getImages().size() > 0 &&
                                appInstallAd.getImages().get(0) != null) {

                            mPartnerConfig.getMediatedAsset().setImage(appInstallAd.getImages().get(0).getUri().toString());
                        }
                        if (appInstallAd.getIcon() != null) {
                            mPartnerConfig.getMediatedAsset().setIcon(appInstallAd.getIcon().getUri().toString());
                        }

                        // onGGAdLoaded fires as soon as the text and URLs are copied and before
                        // any download; preparation is reported separately once caching finishes.
                        onGGAdLoaded();

                        List<String> urlsToDownload = new ArrayList<>();
                        // The image URL is always queued, while the icon is queued only when it is
                        // non-empty and is otherwise just logged.
                        urlsToDownload.add(mPartnerConfig.getMediatedAsset().getImage());
                        if (!TextUtils.isEmpty(mPartnerConfig.getMediatedAsset().getIcon())) {
                            urlsToDownload.add(mPartnerConfig.getMediatedAsset().getIcon());
                        } else {
                            Logger.d(TAG, "[ERROR] Icon image not available");
                        }

                        // Files go under the id of the campaign currently under download; for
                        // example, id "c1" gives "c1/" followed by NATIVE_PATH and a separator.
                        String dirPath = CampaignManager.getInstance().getCampaignUnderDownload().getId() +
                                File.separator + NATIVE_PATH + File.separator;
                        // onGGMediationAdPrepared runs only when the asset manager reports cache
                        // success; on failure the reason is logged, and a fixed message goes to
                        // onGGMediationFailed.
                        CampaignManager.getInstance().getAssetManager().downloadAssets(urlsToDownload,
                                dirPath, new AssetManager.CacheListener() {
                                    @Override
                                    public void onAssetsCacheSuccess() {
                                        onGGMediationAdPrepared(mPartnerConfig);
                                        Logger.d(TAG, "Asset cache success");
                                    }

                                    @Override
                                    public void onAssetsCacheFailed(@NonNull String errorReason) {
                                        onGGMediationFailed("admob asset cache failed");
                                        Logger.d(TAG, "Asset cache failed: " + errorReason);
                                    }
                                });
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    // Content ads follow the same path as app-install ads, except that the logo
                    // stands in for the icon and a missing icon is not logged.
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        Logger.d(TAG, "Content ad loaded");

                        mNativeContentAd = contentAd;

                        if (contentAd.getCallToAction() != null) {
                            mPartnerConfig.getMediatedAsset().setCTA(contentAd.getCallToAction().toString());
                        }
                        if (contentAd.getBody() != null) {
                            mPartnerConfig.getMediatedAsset().setDesc(contentAd.getBody().toString());
                        }
                        if (contentAd.getHeadline() != null) {
                            mPartnerConfig.getMediatedAsset().setTitle(contentAd.getHeadline().toString());
                        }

                        if (contentAd.getImages() != null &&
                                contentAd.getImages().size() > 0 &&
                                contentAd.getImages().get(0) != null) {

                            mPartnerConfig.getMediatedAsset().setImage(contentAd.getImages().get(0).getUri().toString());
                        }
                        if (contentAd.getLogo() != null) {
                            mPartnerConfig.getMediatedAsset().setIcon(contentAd.getLogo().getUri().toString());
                        }

                        onGGAdLoaded();

                        List<String> urlsToDownload = new ArrayList<>();
                        urlsToDownload.add(mPartnerConfig.getMediatedAsset().getImage());

                        if (!TextUtils.isEmpty(mPartnerConfig.getMediatedAsset().getIcon())) {
                            urlsToDownload.add(mPartnerConfig.getMediatedAsset().getIcon());
                        }

                        String dirPath = CampaignManager.getInstance().getCampaignUnderDownload().getId() +
                                File.separator + NATIVE_PATH + File.separator;
                        CampaignManager.getInstance().getAssetManager().downloadAssets(urlsToDownload,
                                dirPath, new AssetManager.CacheListener() {
                                    @Override
                                    public void onAssetsCacheSuccess() {
                                        Logger.d(TAG, "Asset cache success");
                                        onGGMediationAdPrepared(mPartnerConfig);
                                    }

                                    @Override
                                    public void onAssetsCacheFailed(@NonNull String errorReason) {
                                        Logger.d(TAG, "Asset cache failed: " + errorReason);
                                        onGGMediationFailed("admob asset cache failed");
                                    }
                                });
                    }

                })
                .withAdListener(new AdListener() {
                    // Events from the whole loader are forwarded unchanged to the matching
                    // MediationBase callbacks.
                    @Override
                    public void onAdClicked() {
                        onGGAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        onGGAdClosed();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        onGGAdLeftApp();
                    }

                    // Left empty because loading is handled in the two format callbacks above,
                    // which also copy the assets.
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                        onGGAdOpened();
                    }

                    @Override
                    public void onAdImpression() {
                        onGGAdImpression();
                    }

                    // The error code is appended to the failure message; for example, code 3 gives
                    // "Admob ad load failed-3".
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.d(TAG, "Ad load failed: " + errorCode);
                        onGGMediationFailed("Admob ad load failed-" + errorCode);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(true)
                        .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_LEFT)
                        .build())
                .build();

        // A default request with no targeting starts the load, and results arrive through the
        // callbacks registered above.
        adLoader.loadAd(new AdRequest.Builder()
                .build());
    }

    /**
     * Adds AdMob-only fields after the base entries: price, star rating and store for an
     * app-install ad, or advertiser for a content ad, each only when present. The app-install ad
     * is checked first, so if both ads are set only its fields are added.
     */
    @Override
    public void populateAdResponse(HashMap<String, String> adResponse) {
        super.populateAdResponse(adResponse);

        if (mNativeAppInstallAd != null) {
            if (!TextUtils.isEmpty(mNativeAppInstallAd.getPrice())) {
                adResponse.put("price", mNativeAppInstallAd.getPrice().toString());
            }

            if (mNativeAppInstallAd.getStarRating() != null) {
                adResponse.put("star_rating", mNativeAppInstallAd.getStarRating().toString());
            }

            if (!TextUtils.isEmpty(mNativeAppInstallAd.getStore())) {
                adResponse.put("store", mNativeAppInstallAd.getStore().toString());
            }

        } else if (mNativeContentAd != null) {
            if (!TextUtils.isEmpty(mNativeContentAd.getAdvertiser())) {
                adResponse.put("advertiser", mNativeContentAd.getAdvertiser().toString());
            }
        }
    }

    /**
     * Wraps the stored ad with the shared asset and partner config and tags it with its format.
     * The content ad is checked first here, the reverse of the order in populateAdResponse. With
     * no ad loaded it still returns a view, of type INVALID with a null ad.
     */
    @Override
    public GGAdView getAdView() {

        if (mNativeContentAd != null) {
            return new GGAdView<>(mNativeContentAd, mPartnerConfig.getMediatedAsset(),
                    GGAdView.AdType.ADMOB_CONTENT_AD, mPartnerConfig);

        } else if (mNativeAppInstallAd != null) {
            return new GGAdView<>(mNativeAppInstallAd, mPartnerConfig.getMediatedAsset(),
                    GGAdView.AdType.ADMOB_APP_INSTALL_AD, mPartnerConfig);
        } else {
            return new GGAdView<>(null, mPartnerConfig.getMediatedAsset(),
                    GGAdView.AdType.INVALID, mPartnerConfig);
        }
    }

    /**
     * Releases whichever native ad objects were stored; either may be null if its format never
     * loaded.
     */
    @Override
    public void destroyAd() {
        if (mNativeContentAd != null) {
            mNativeContentAd.destroy();
        }
        if (mNativeAppInstallAd != null) {
            mNativeAppInstallAd.destroy();
        }
    }
}
