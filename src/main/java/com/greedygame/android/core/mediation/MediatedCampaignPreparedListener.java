package com.greedygame.android.core.mediation;

import com.greedygame.android.core.campaign.Asset;

import java.util.List;

/**
 * How a mediator reports its campaign back to CampaignManager.
 */
public interface MediatedCampaignPreparedListener {
    /**
     * Sent when the partner's ad loads, before the templates are rendered. Available comes only
     * after rendering.
     */
    void onMediatedCampaignFound();

    void onMediatedCampaignProgress(int progress);

    void onMediatedCampaignUnavailable(String reason);

    void onMediatedCampaignAvailable(List<Asset> assetsList);
}
