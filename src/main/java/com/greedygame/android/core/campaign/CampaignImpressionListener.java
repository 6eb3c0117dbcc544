package com.greedygame.android.core.campaign;

/**
 * Listener notified when an asset of the current {@link Campaign} has been supplied,
 * so that the impression can be fired.
 */

interface CampaignImpressionListener {
    /**
     * <p>Callback provided to fire the impression maker corresponding to a particular unit.
     *
     * @param unitId Unit id corresponding to the {@link Asset} that was supplied.
     */
    void pathSupplied(String unitId);

    /**
     * Forces the impression when the request comes from html.
     */
    void sendRequestFromHtml();
}
