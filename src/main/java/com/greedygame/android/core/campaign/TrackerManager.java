package com.greedygame.android.core.campaign;

import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.requests.TrackerRequest;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p> Manager which manages the impression calls.</p>
 */

public class TrackerManager implements CampaignImpressionListener, CampaignStateListener {
    public static final String TAG = "TrkrMgr";
    private CampaignManager mCampaignManager;
    private AtomicBoolean isImpressionSent = new AtomicBoolean();
    private List<ImpressionListener> mImpressionListeners =  new ArrayList<>();

    private int mFloatCount;
    private int mNativeCount;
    private String mFloatUnit;
    private String mNativeUnit;

    public TrackerManager(CampaignManager manager) {
        mCampaignManager = manager;
        mCampaignManager.setCampaignPathListener(this);
        mCampaignManager.addStateChangeListener(this);
        mCampaignManager.addTrackerManager(this);
    }

/**
 * The method is used to send the separate impression tracker for each unit
 */
    public synchronized void pathSupplied(String unitId) {
        Logger.d(TAG, "Path supplied by the campaign manager for unitId: " + unitId);
            if (isImpressionSent.get()) {
                Logger.d(TAG, "Impression Tracker already fired");
            } else {

                // Any type other than FLOAT counts as native.
                Asset.Type type = mCampaignManager.getAsset(unitId).getType();
                Campaign campaign = mCampaignManager.getActiveCampaign();
                if (type == Asset.Type.FLOAT) {
                    mFloatCount++;
                    // Keeps the first unit of each type of the campaign; later units do not
                    // replace it.
                    if (TextUtils.isEmpty(mFloatUnit)) {
                        mFloatUnit = unitId;
                    }
                } else {
                    mNativeCount++;
                    if (TextUtils.isEmpty(mNativeUnit)) {
                        mNativeUnit = unitId;
                    }
                }

                if (campaign.hasFloat() && campaign.hasNative()) {
                    // Counts are only reset by onFound, onError or resetImpressionStatus, so
                    // supplies from a previous campaign count here unless one of those ran.
                    if (mFloatCount > 0 && mNativeCount > 0) {
                        sendImpressions();
                        isImpressionSent.set(true);
                    }
                }else if (campaign.hasFloat()){
                    sendImpressions();
                    isImpressionSent.set(true);
                }else if (campaign.hasNative()){
                    sendImpressions();
                    isImpressionSent.set(true);
                }

            }
    }

    /**
     * Checks whether the impression has been fired.
     * @return if the impression is fired or not
     */
    public boolean isImpressionFired() {
        return isImpressionSent.get();
    }

    /**
     * Forces the impression when the request comes from html entities. In this case
     * pathSupplied will not be hit and hence the impression is sent here.
     */
    public synchronized void sendRequestFromHtml() {
        Logger.d(TAG, "Send impression request received via html hence sending the impression.");
        if (isImpressionSent.get()) {
            Logger.d(TAG, "Impression Tracker already fired");
        } else {

            sendImpressions(true);
            isImpressionSent.set(true);

        }
    }


    /**
     * Resets the impression status so that the trackers of a newly found campaign can be fired.
     */
    @Override
    public void onFound() {
        resetImpressionStatus();
    }

    @Override
    public void onProceed() {

    }

    @Override
    public void onUnavailable() {
//        No-Op
    }


    public void addImpressionListener(ImpressionListener impressionListener) {
        if (impressionListener != null) {
            mImpressionListeners.add(impressionListener);
        }
    }

    @Override
    public void onAvailable(String campaignId) {
        // Campaigns with no float or native asset never reach pathSupplied, so impressions are
        // sent on availability; this path does not set isImpressionSent.
        Campaign campaign = CampaignManager.getInstance().getActiveCampaign();
        if (!campaign.hasFloat() && !campaign.hasNative()) {
            sendImpressions();
        }
    }

    @Override
    public void onError(String message) {
        resetImpressionStatus();
    }


    /**
     * The method which fires the impression on the campaign. In order to fire the impression from html,
     * look for {@link #sendRequestFromHtml()}. This impression fires when
     * 1. All the units are rendered for the particular campaign response in case if it has both native and float
     * 2. 1st unit is rendered in case the campaign has only native or only float
     * @param fromHtml the flag which helps to let us know if the impression is to be sent from the piggybacked html or not
     */
    private void sendImpressions(boolean fromHtml) {

        Campaign campaign = mCampaignManager.getActiveCampaign();

        List<SignalData> signalDataList = new ArrayList<>();

        if (campaign.hasFloat()) {
            // mFloatUnit may be null if only html requests fired the impression.
            signalDataList.add(new SignalData("clickable", SignalValue.create(mFloatUnit)));
        }
        if (campaign.hasNative()) {
            signalDataList.add(new SignalData("non_clickable", SignalValue.create(mNativeUnit)));
        }

        if (!TextUtils.isEmpty(mCampaignManager.getActivePartnerDetails())) {
            signalDataList.add(new SignalData("partner", SignalValue.create(mCampaignManager.getActivePartnerDetails())));
        }

        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_UNIT_IMPRESSION, signalDataList.toArray(new SignalData[signalDataList.size()]));

        // Listeners are notified before the tracker requests are submitted.
        for (ImpressionListener impressionListener : mImpressionListeners) {
            impressionListener.onImpressionFired();
        }

        //        Fire impressions of campaign
        List<String> impressionList = mCampaignManager.getActiveCampaign().getImpressionList();
        for (String url : impressionList) {
            TrackerRequest trackerRequest = new TrackerRequest(url, fromHtml);
            trackerRequest.submit();
        }

//        Fire impressions of the partner.
        GGAdView ggAdView = mCampaignManager.getMediatedAdView();
        RequestConstants.AdFillType adFillType = mCampaignManager.getActiveAdFillType();
        // Partner impression trackers are sent only for S2S fills with a mediated view.
        if (adFillType == RequestConstants.AdFillType.S2S && ggAdView != null) {

            if (ggAdView.getNativeMediatedAsset() != null && ggAdView.getNativeMediatedAsset().getTrackerConfig() != null) {
                for (String tracker : ggAdView.getNativeMediatedAsset().getTrackerConfig().impressionTrackers) {
                    TrackerRequest trackerRequest = new TrackerRequest(tracker, fromHtml);
                    trackerRequest.submit();
                }
            }
        }

    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void resetImpressionStatus() {
        isImpressionSent.set(false);
        mFloatCount = 0;
        mNativeCount = 0;
        mFloatUnit = null;
        mNativeUnit = null;
    }


    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void sendImpressions() {
        sendImpressions(false);
    }

    /**
     * Lets listeners free a refresh that is blocked because no impression was sent.
     */
    void makeRecovery() {
        Logger.d(TAG, "Campaign stuck and not able to send the impression. So freeing up the Refresh call");

        for (ImpressionListener impressionListener : mImpressionListeners) {
            impressionListener.onRecovery();
        }
    }

    public interface ImpressionListener {
        void onImpressionFired();
        void onRecovery();
    }
}
