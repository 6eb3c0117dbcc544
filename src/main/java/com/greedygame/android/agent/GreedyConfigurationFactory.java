/*
 * Fluent builder that stores an activity and ad options and passes both, as set and null included,
 * to the package-private GreedyConfiguration constructor when create is called.
 */
package com.greedygame.android.agent;

import android.app.Activity;

public class GreedyConfigurationFactory {
    static final boolean DEFAULT_CRASH_VALUE = true;

    private Activity mActivity;
    private AdOptions mAdOptions;


    public GreedyConfigurationFactory with(Activity mActivity) {
        this.mActivity = mActivity;
        return this;
    }

    public GreedyConfigurationFactory adOptions(AdOptions adOptions) {
        this.mAdOptions = adOptions;
        return this;
    }

    public GreedyConfiguration create() {
        return new GreedyConfiguration(mActivity, mAdOptions);
    }
}
