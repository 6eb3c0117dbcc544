/*
 * Prepares a server-to-server mediated ad for display. loadAd checks the asset, downloads its
 * image and optional icon into a per-campaign folder through the shared asset manager, and reports
 * success or failure to the base class. getAdView wraps the same asset in an S2S_CLIENT GGAdView,
 * which the display activity reads back from the cache. Initialization and destruction do nothing
 * here.
 */
package com.greedygame.android.core.mediation.greedygame;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.AssetManager;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationAdapter;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.PartnerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the S2S mediation callbacks for initialization, load, etc
 */
public class GGS2SMediator extends MediationBase implements MediationAdapter {

    // Target Log
    public static final String TAG = "GGS2SME";

    /**
     * This is the same PartnerConfig reference that is passed to the superclass; loadAd and
     * isValid read the asset from it.
     */
    PartnerConfig partnerConfig;


    public GGS2SMediator(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig,
                         MediatedCampaignPreparedListener mediatedCampaignPreparedListener) {
        super(context, templatesManager, partnerConfig, mediatedCampaignPreparedListener);
        this.partnerConfig = partnerConfig;
    }


    @Override
    public void initializeMediation() {
    }

    @Override
    public void loadAd() {
        // An invalid asset fails right away and nothing is downloaded.
        if (!isValid()){
            onGGMediationFailed("Asset not valid : s2s level");
        }else {
            // Add all the strings that should be fetched from the network
            List<String> imageUrls = new ArrayList<>();
            // The image is downloaded before the icon, which is optional.
            imageUrls.add(partnerConfig.getMediatedAsset().getImage());
            if (!TextUtils.isEmpty(partnerConfig.getMediatedAsset().getIcon())) {
                imageUrls.add(partnerConfig.getMediatedAsset().getIcon());
            }

            // Mention the path where the images are to be downloaded
            String downloadPath = CampaignManager.getInstance().getCampaignUnderDownload().getId() + File.separator + NATIVE_PATH + File.separator;
            CampaignManager.getInstance().getAssetManager().downloadAssets(
                    imageUrls,
                    downloadPath,
                    new AssetManager.CacheListener() {
                        // The ad is reported as prepared only after every listed URL is cached, so
                        // the display activity can decode the files locally.
                        @Override
                        public void onAssetsCacheSuccess() {
                            Logger.d(TAG,"Asset cache success");
                            onGGMediationAdPrepared(partnerConfig);
                        }

                        @Override
                        public void onAssetsCacheFailed(@NonNull String error) {
                            Logger.d(TAG,"Asset cache failed: "+error);
                            onGGMediationFailed("Asset cache failed : s2s level");

                        }
                    }
            );

        }
    }

    /**
     * Creates the AdView for the mediated S2S asset.
     */
    @Override
    public GGAdView getAdView() {
        // Each call creates a new GGAdView; nothing is cached in this class.
        return new GGAdView<>(null,partnerConfig.getMediatedAsset(),
                GGAdView.AdType.S2S_CLIENT,mPartnerConfig);
    }

    @Override
    public void destroyAd() {

    }

    /**
     * An image URL and a redirection URL must both be non-empty; the icon stays optional, as in
     * loadAd.
     */
    private boolean isValid(){
        return !partnerConfig.getMediatedAsset().getImage().isEmpty()
                && !partnerConfig.getMediatedAsset().getRedirectionUrl().isEmpty();
    }
}
