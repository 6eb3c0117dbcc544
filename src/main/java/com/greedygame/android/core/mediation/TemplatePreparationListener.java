/*
 * Callback pair that reports whether a template's assets were prepared, passing the downloaded
 * assets on success.
 */
package com.greedygame.android.core.mediation;

import com.greedygame.android.core.campaign.Asset;

import java.util.List;

public interface TemplatePreparationListener {

    void onTemplatePreparationSuccess(List<Asset> downloadedAssets);

    void onTemplatePreparationFailed();
}
