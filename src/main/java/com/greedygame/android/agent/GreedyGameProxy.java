/*
 * Public contract of the SDK agent, implemented by GreedyGameImpl: init to start, float units and
 * UII shown by key, unit path lookup, campaign availability and state listeners, event-triggered
 * refresh, and crash reporting from a throwable or a string.
 */
package com.greedygame.android.agent;

import android.app.Activity;

import com.greedygame.android.core.campaign.CampaignStateListener;

public interface GreedyGameProxy {
    Activity getActivity();
    void init();
    void showFloat(Activity activity,String key);
    void removeFloat(String key);
    void removeAllFloat();
    void showUII(String key);
    String getSDKVersion();
    boolean isCampaignAvailable();
    void setCampaignStateListener(CampaignStateListener campaignStateListener);
    void removeCampaignStateListener(CampaignStateListener campaignStateListener);
    String getPath(String unitId);
    void startEventRefresh();
    void sendCrash(Throwable throwable, boolean isFatal);
    void sendCrash(String crashString, boolean isFatal);
}
