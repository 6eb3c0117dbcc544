package com.greedygame.android.core.campaign.beacons;

import com.greedygame.android.core.campaign.BeaconListener;
import com.greedygame.android.core.campaign.LifecycleHelper;

import org.json.JSONArray;

// Skeleton: filled in by its own issue.
public class BeaconManager implements BeaconListener {

    public BeaconManager(LifecycleHelper lifecycleHelper) {
    }

    @Override
    public void onBeaconAvailable(JSONArray availableBeaconCodes) {
    }

    @Override
    public void onBeaconNotAvailable() {
    }
}
