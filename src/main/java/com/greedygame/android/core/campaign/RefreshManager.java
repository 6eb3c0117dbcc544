package com.greedygame.android.core.campaign;

// Skeleton: filled in by its own issue.
public class RefreshManager {

    private RefreshManager(Builder builder) {
    }

    public boolean canRefresh() {
        return true;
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
