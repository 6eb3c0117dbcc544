package com.greedygame.android.core.mediation;

/**
 * What CampaignManager asks of every mediator.
 */
public interface MediationAdapter {
    void initializeMediation();

    void loadAd();

    /**
     * The ad view is raw-typed, so callers cast getAdview() to the partner's type.
     */
    GGAdView getAdView();

    void destroyAd();
}
