package com.greedygame.android.core.mediation.facebook;

import android.content.Context;

import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.PartnerConfig;

// Skeleton: filled in by its own issue.
public class FacebookClientMediator extends MediationBase {

    public FacebookClientMediator(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig,
            MediatedCampaignPreparedListener listener) {
        super(context, templatesManager, partnerConfig, listener);
    }

    @Override
    public void initializeMediation() {
    }

    @Override
    public void loadAd() {
        onGGMediationFailed("not available");
    }

    @Override
    public GGAdView getAdView() {
        return null;
    }

    @Override
    public void destroyAd() {
    }
}
