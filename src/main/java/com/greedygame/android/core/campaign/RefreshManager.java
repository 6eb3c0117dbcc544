package com.greedygame.android.core.campaign;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.helper.SDKHelper;

/**
 * Decides when a campaign may be requested again, and requests it again after a stretch of
 * foreground time when the campaign asks for lifecycle refresh.
 */
public class RefreshManager {

    private static final String TAG = "RfrshMngr";

    /**
     * LifecycleCountDownManager ignores intervals under its 60 s minimum, and the campaign gives
     * no interval, so the lifecycle refresh uses that minimum.
     */
    private static final long LIFECYCLE_REFRESH_INTERVAL = 60000;

    private CampaignManager mCampaignManager;
    /**
     * A refresh is refused from the start of a campaign request until its impression fires, the
     * tracker recovers, or the campaign turns out unavailable.
     */
    private volatile boolean isRefreshAllowed = false;

    private SdkOnPreparedListener mSdkOnPreparedListener = new SdkOnPreparedListener() {
        @Override
        public void onPrepared() {
            // Runs when a campaign request starts, so no refresh starts while one is already under
            // way.
            isRefreshAllowed = false;
        }
    };

    private TrackerManager.ImpressionListener mImpressionListener = new TrackerManager.ImpressionListener() {
        @Override
        public void onImpressionFired() {
            isRefreshAllowed = true;
        }

        @Override
        public void onRecovery() {
            isRefreshAllowed = true;
        }
    };

    private CampaignStateListener mCampaignStateListener = new CampaignStateListener() {
        @Override
        public void onFound() {

        }

        @Override
        public void onProceed() {

        }

        @Override
        public void onAvailable(String campaignId) {
            // getActiveCampaign must not be null when onAvailable runs.
            if (mCampaignManager.getActiveCampaign().getLifecycleFlag()) {
                Logger.d(TAG, "Lifecycle refresh enabled for campaign " + campaignId);
                // Every available campaign re-arms the count with the same listener.
                LifecycleCountDownManager.getInstance().setRefreshInterval(LIFECYCLE_REFRESH_INTERVAL, mCountDownListener);
            } else {
                // An interval under the minimum cancels a count that an earlier campaign armed.
                LifecycleCountDownManager.getInstance().setRefreshInterval(0, mCountDownListener);
            }
        }

        @Override
        public void onUnavailable() {
            // An unavailable campaign allows a new attempt; without this, refreshing would stay
            // blocked until an impression.
            isRefreshAllowed = true;
        }

        @Override
        public void onError(String error) {

        }
    };

    private CountDownListener mCountDownListener = new CountDownListener() {
        @Override
        public void onFinished() {
            // A refused refresh is dropped, not queued, by this listener.
            if (canRefresh()) {
                Logger.d(TAG, "Lifecycle refresh time reached. Requesting the campaign again");
                // The SDK is prepared first; the campaign is requested only once preparation is
                // done.
                SDKHelper.getInstance().prepareSDK(new SDKHelper.PreparationListener() {
                    @Override
                    public void onPrepared() {
                        mCampaignManager.prepareCampaign();
                    }
                });
            } else {
                Logger.d(TAG, "Lifecycle refresh time reached but the campaign cannot be refreshed yet");
            }
        }

        @Override
        public void onPaused() {
            //no implementation required
        }

        @Override
        public void onResumed() {
            //no implementation required
        }
    };

    private RefreshManager(Builder builder) {
        mCampaignManager = builder.mCampaignManager;
        mCampaignManager.setSdkOnPreparedListener(mSdkOnPreparedListener);
        mCampaignManager.addStateChangeListener(mCampaignStateListener);
        // Both builder fields must be set; a null tracker manager throws here.
        builder.mTrackerManager.addImpressionListener(mImpressionListener);
    }

    public boolean canRefresh() {
        return isRefreshAllowed;
    }

    public interface SdkOnPreparedListener {
        void onPrepared();
    }

    public static class Builder {
        private CampaignManager mCampaignManager;
        private TrackerManager mTrackerManager;

        public Builder campaignManager(CampaignManager campaignManager) {
            mCampaignManager = campaignManager;
            return this;
        }

        public Builder trackerManager(TrackerManager trackerManager) {
            mTrackerManager = trackerManager;
            return this;
        }

        public RefreshManager build() {
            return new RefreshManager(this);
        }
    }
}
