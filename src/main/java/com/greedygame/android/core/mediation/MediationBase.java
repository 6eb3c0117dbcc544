/*
 * Subclass adapters call the onGG* methods as partner events arrive. Each one sends its signal
 * tagged with the partner's name and fill type, then fires its tracker URLs. A prepared ad follows
 * this path: cacheNativeAssets downloads the image and icon, onGGMediationAdPrepared fills the
 * ad's fields, and TemplatesManager renders the units and calls back here. Every failure path ends
 * in onGGMediationFailed, which signals GG_FAILED and passes the reason to mListener.
 */
package com.greedygame.android.core.mediation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.AssetManager;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.requests.TrackerRequest;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared work of the mediators: each partner event sends its GG_* signal and fires its trackers,
 * and a prepared ad is rendered into the campaign's units through the templates.
 */
public abstract class MediationBase implements MediationAdapter, TemplatePreparationListener {

    /**
     * Name of the subfolder under the campaign's folder that holds the image and icon.
     */
    public static final String NATIVE_PATH = "native";

    protected Context mContext;
    protected PartnerConfig mPartnerConfig;
    private final TemplatesManager mTemplatesManager;
    private final MediatedCampaignPreparedListener mListener;

    public MediationBase(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig,
                         MediatedCampaignPreparedListener listener) {
        mContext = context;
        mTemplatesManager = templatesManager;
        mPartnerConfig = partnerConfig;
        mListener = listener;
    }

    /**
     * Read from the partner config on every call, never cached.
     */
    private MediationTrackerConfig getTrackers() {
        return mPartnerConfig.getMediatedAsset().getTrackerConfig();
    }

    /**
     * The partner entry always comes first and the extras follow. The signal goes out before each
     * tracker URL is submitted as its own request.
     */
    private void report(RequestConstants.Signals signal, List<String> trackers, SignalData... extra) {
        List<SignalData> signalDatas = new ArrayList<>();
        signalDatas.add(new SignalData(RequestConstants.Signals.PARTNER_TYPE_KEY.toString(), SignalValue.create(
                mPartnerConfig.getPartnerName() + ":" + mPartnerConfig.getFillType())));
        for (SignalData data : extra) {
            signalDatas.add(data);
        }
        SignalsManager.getInstance().onSignal(signal, signalDatas.toArray(new SignalData[signalDatas.size()]));
        for (String url : trackers) {
            new TrackerRequest(url, false).submit();
        }
    }

    public void onGGAdLoaded() {
        report(RequestConstants.Signals.GG_LOADED, getTrackers().getLoadedTrackers());
        // Loaded is the only plain event that also notifies mListener. Opened, clicked, closed,
        // left-app and impression only signal and fire trackers.
        mListener.onMediatedCampaignFound();
    }

    public void onGGAdOpened() {
        report(RequestConstants.Signals.GG_OPENED, getTrackers().getOpenedTrackers());
    }

    public void onGGAdClicked() {
        report(RequestConstants.Signals.GG_CLICK, getTrackers().getClickedTrackers());
    }

    public void onGGAdClosed() {
        report(RequestConstants.Signals.GG_CLOSED, getTrackers().getClosedTrackers());
    }

    public void onGGAdLeftApp() {
        report(RequestConstants.Signals.GG_LEFTAPP, getTrackers().getAdleftAppTrackers());
    }

    public void onGGAdImpression() {
        report(RequestConstants.Signals.GG_IMPRESSION, getTrackers().getImpressionTrackers());
    }

    public void onGGMediationFailed(String reason) {
        // The reason is added to the signal under the ERROR key and also passed to mListener.
        report(RequestConstants.Signals.GG_FAILED, getTrackers().getFailedTrackers(),
                new SignalData(RequestConstants.ERROR, SignalValue.create(reason)));
        mListener.onMediatedCampaignUnavailable(reason);
    }

    /**
     * Sends GG_PREPARED, then renders the campaign's units from the ad's fields.
     */
    public void onGGMediationAdPrepared(PartnerConfig partnerConfig) {
        // GG_PREPARED is sent before rendering starts. If template preparation later fails,
        // GG_FAILED follows as well.
        report(RequestConstants.Signals.GG_PREPARED, getTrackers().getPreparedTrackers());
        HashMap<String, String> adResponse = new HashMap<>();
        populateAdResponse(adResponse);
        // This object is the listener, so the result returns through onTemplatePreparationSuccess
        // or onTemplatePreparationFailed.
        mTemplatesManager.prepareTemplates(adResponse, this);
    }

    /**
     * The ad's fields under the keys that templates read.
     */
    public void populateAdResponse(HashMap<String, String> adResponse) {
        // The method is public and not final, so a subclass can override it to add or change
        // fields.
        adResponse.put(RequestConstants.TITLE, mPartnerConfig.getMediatedAsset().getTitle());
        adResponse.put(RequestConstants.DESCRIPTION, mPartnerConfig.getMediatedAsset().getDesc());
        adResponse.put(RequestConstants.CTA, mPartnerConfig.getMediatedAsset().getCTA());
        adResponse.put(RequestConstants.IMAGE, mPartnerConfig.getMediatedAsset().getImage());
        adResponse.put(RequestConstants.ICON, mPartnerConfig.getMediatedAsset().getIcon());
        adResponse.put(RequestConstants.REDIRECTION_URL, mPartnerConfig.getMediatedAsset().getRedirectionUrl());
    }

    @Override
    public void onTemplatePreparationSuccess(List<Asset> downloadedAssets) {
        mListener.onMediatedCampaignAvailable(downloadedAssets);
    }

    @Override
    public void onTemplatePreparationFailed() {
        // Template failures take the general failure path, so they send GG_FAILED and fire the
        // failed trackers with this fixed reason.
        onGGMediationFailed("Template preparation failed");
    }

    /**
     * Caches the mediated asset's image and, when it has one, its icon under the campaign's native
     * folder, then reports the ad prepared, or failed with the reason.
     */
    protected void cacheNativeAssets(final String failureReason) {
        List<String> urls = new ArrayList<>();
        // The image URL is always added. The icon URL is added only when it is non-empty.
        urls.add(mPartnerConfig.getMediatedAsset().getImage());
        if (!TextUtils.isEmpty(mPartnerConfig.getMediatedAsset().getIcon())) {
            urls.add(mPartnerConfig.getMediatedAsset().getIcon());
        }
        String dirPath = CampaignManager.getInstance().getCampaignUnderDownload().getId() +
                File.separator + NATIVE_PATH + File.separator;
        CampaignManager.getInstance().getAssetManager().downloadAssets(urls, dirPath, new AssetManager.CacheListener() {
            @Override
            public void onAssetsCacheSuccess() {
                // A successful download starts preparation with mPartnerConfig.
                onGGMediationAdPrepared(mPartnerConfig);
            }

            @Override
            public void onAssetsCacheFailed(@NonNull String error) {
                // The reason reported is the caller's failureReason, not the error text from
                // AssetManager.
                onGGMediationFailed(failureReason);
            }
        });
    }
}
