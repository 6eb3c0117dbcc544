package com.greedygame.android.core.campaign;

/**
 * Campaign state callbacks that the game and the SDK's managers register with CampaignManager.
 */
public interface CampaignStateListener {
    void onFound();

    void onProceed();

    /**
     * RefreshManager reads the active campaign here, so the campaign must be set before this call.
     */
    void onAvailable(String campaignId);

    void onUnavailable();

    void onError(String error);
}
