package com.greedygame.android.core.mediation.mopub;

import com.greedygame.android.core.mediation.GGMediationActivity;

// Skeleton: filled in by its own issue.
public class GGMoPubActivity extends GGMediationActivity {

    @Override
    public void renderLayout() {
    }

    @Override
    public void clickRegistered() {
    }
}
