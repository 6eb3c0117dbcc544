/*
 * Keeps the current campaign's beacon codes and sends one BeaconRequest per code each time
 * onActivityResumed runs. onBeaconAvailable replaces the codes and registers with the
 * LifecycleHelper. onBeaconNotAvailable empties them and unregisters. The resume callback is the
 * only place requests are sent, so codes reach the network only while this listener is registered.
 */
package com.greedygame.android.core.campaign.beacons;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.BeaconListener;
import com.greedygame.android.core.campaign.LifecycleHelper;
import com.greedygame.android.core.network.requests.BeaconRequest;

import org.json.JSONArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the beacon codes of the current campaign and sends each of them every time the game comes
 * to the foreground.
 */
public class BeaconManager implements BeaconListener, LifecycleHelper.LifeCycleListener {

    private static final String TAG = "BcnMngr";

    private LifecycleHelper mLifecycleHelper;
    /**
     * Copy-on-write, so the resume loop walks a snapshot even if a campaign callback clears or
     * refills the list while requests are being sent.
     */
    private List<String> mBeaconCodes = new CopyOnWriteArrayList<>();

    public BeaconManager(LifecycleHelper lifecycleHelper) {
        mLifecycleHelper = lifecycleHelper;
    }

    @Override
    public void onBeaconAvailable(JSONArray availableBeaconCodes) {
        Logger.d(TAG, "Beacons available: " + availableBeaconCodes);
        // The new campaign's codes replace the old ones rather than being added to them.
        mBeaconCodes.clear();
        for (int i = 0; i < availableBeaconCodes.length(); i++) {
            // optString gives text for every entry instead of throwing on a missing or non-string
            // one.
            mBeaconCodes.add(availableBeaconCodes.optString(i));
        }
        mLifecycleHelper.addLifeCycleListener(this);
    }

    @Override
    public void onBeaconNotAvailable() {
        Logger.d(TAG, "Beacons not available");
        mBeaconCodes.clear();
        mLifecycleHelper.removeLifeCycleListener(this);
    }

    @Override
    public void onActivityCreated() {

    }

    @Override
    public void onActivityStarted() {

    }

    @Override
    public void onActivityResumed() {
        // With no codes, for example after onBeaconNotAvailable, nothing is sent.
        for (String code : mBeaconCodes) {
            new BeaconRequest(code).submit();
        }
    }

    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onActivityStopped() {

    }

    @Override
    public void onActivityDestroyed() {

    }
}
