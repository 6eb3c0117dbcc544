/*
 * Facade the game calls. Builder collects the activity, an AdOptions and one campaign listener.
 * build() constructs a new GreedyGameImpl from them and stores it in a static field. Every method
 * then forwards to that instance. Because the field is static, each build replaces the instance
 * that all agents, old and new, forward to.
 */
package com.greedygame.android.agent;

import android.app.Activity;

import com.greedygame.android.core.campaign.CampaignStateListener;

import java.util.List;

/**
 * The class a game calls. It keeps the SDK's instance in mGreedyGame, which the debug window reads
 * by reflection, and passes every call on to it.
 */
public class GreedyGameAgent implements GreedyGameProxy {

    /**
     * Static, so it is shared by every agent and the last build wins; renaming or moving it would
     * break the reflective lookup by the debug window.
     */
    private static GreedyGameImpl mGreedyGame;

    /**
     * The listener is registered only when one was given, and this happens before any init call
     * can reach the instance.
     */
    private GreedyGameAgent(Builder builder) {
        mGreedyGame = new GreedyGameImpl(builder.mActivity, builder.mAdOptions);
        if (builder.mCampaignStateListener != null) {
            mGreedyGame.setCampaignStateListener(builder.mCampaignStateListener);
        }
    }

    @Override
    public Activity getActivity() {
        return mGreedyGame.getActivity();
    }

    @Override
    public void init() {
        mGreedyGame.init();
    }

    @Override
    public void showFloat(Activity activity, String key) {
        mGreedyGame.showFloat(activity, key);
    }

    @Override
    public void removeFloat(String key) {
        mGreedyGame.removeFloat(key);
    }

    @Override
    public void removeAllFloat() {
        mGreedyGame.removeAllFloat();
    }

    @Override
    public void showUII(String key) {
        mGreedyGame.showUII(key);
    }

    @Override
    public String getSDKVersion() {
        return mGreedyGame.getSDKVersion();
    }

    @Override
    public boolean isCampaignAvailable() {
        return mGreedyGame.isCampaignAvailable();
    }

    @Override
    public void setCampaignStateListener(CampaignStateListener campaignStateListener) {
        mGreedyGame.setCampaignStateListener(campaignStateListener);
    }

    @Override
    public void removeCampaignStateListener(CampaignStateListener campaignStateListener) {
        mGreedyGame.removeCampaignStateListener(campaignStateListener);
    }

    @Override
    public String getPath(String unitId) {
        return mGreedyGame.getPath(unitId);
    }

    @Override
    public void startEventRefresh() {
        mGreedyGame.startEventRefresh();
    }

    @Override
    public void sendCrash(Throwable throwable, boolean isFatal) {
        mGreedyGame.sendCrash(throwable, isFatal);
    }

    @Override
    public void sendCrash(String crashString, boolean isFatal) {
        mGreedyGame.sendCrash(crashString, isFatal);
    }

    /**
     * Collects the game's choices into AdOptions before init.
     */
    public static class Builder {
        private final Activity mActivity;
        private final AdOptions mAdOptions = new AdOptions();
        private CampaignStateListener mCampaignStateListener;

        public Builder(Activity activity) {
            mActivity = activity;
            // Crash reporting starts at the configured default; a later enableCrashReporting call
            // overrides it.
            mAdOptions.isCrashEnabled = GreedyConfigurationFactory.DEFAULT_CRASH_VALUE;
        }

        /**
         * Units accumulate in the AdOptions across addUnitId and addUnitList calls, in call order.
         */
        public Builder addUnitId(String unitId) {
            mAdOptions.addUnit(unitId);
            return this;
        }

        public Builder addUnitList(List<String> unitList) {
            mAdOptions.addUnitsList(unitList);
            return this;
        }

        /**
         * Each enable call simply overwrites its flag, so the last call for a network decides it.
         */
        public Builder enableAdmob(boolean enable) {
            mAdOptions.isAdmobEnabled = enable;
            return this;
        }

        public Builder enableFacebook(boolean enable) {
            mAdOptions.isFacebookEnabled = enable;
            return this;
        }

        public Builder enableMopub(boolean enable) {
            mAdOptions.isMopubEnabled = enable;
            return this;
        }

        public Builder enableCrashReporting(boolean enable) {
            mAdOptions.isCrashEnabled = enable;
            return this;
        }

        /**
         * Engine name and version are stored as given; null is not checked here.
         */
        public Builder gameEngine(String gameEngine) {
            mAdOptions.mGameEngine = gameEngine;
            return this;
        }

        public Builder engineVersion(String engineVersion) {
            mAdOptions.mEngineVersion = engineVersion;
            return this;
        }

        /**
         * Only one listener is held; a second call replaces the first. More listeners can be added
         * later through setCampaignStateListener on the agent.
         */
        public Builder withAgentListener(CampaignStateListener listener) {
            mCampaignStateListener = listener;
            return this;
        }

        /**
         * Each call builds a fresh GreedyGameImpl, replacing the one held in the shared static
         * field.
         */
        public GreedyGameAgent build() {
            return new GreedyGameAgent(this);
        }
    }
}
