/*
 * Names each crash-report key once, taking its JSON spelling from RequestConstants.
 */
package com.greedygame.android.core.reporting.crash;

import com.greedygame.android.core.network.RequestConstants;

/**
 * The fields of a crash report; toString() is the field's name in the report's JSON.
 */
public enum ReportField {
    /**
     * The JSON key comes from the argument, not from the constant's name, so renaming a constant
     * leaves reports unchanged.
     */
    SESSION_ID(RequestConstants.SESSION_ID),
    CAMPAIGN_ID(RequestConstants.CAMPAIGN_ID),
    AI5(RequestConstants.AI5),
    SDK_N(RequestConstants.SDK_N),
    SDK_V(RequestConstants.SDK_V),
    GAME_ID(RequestConstants.GAME_ID),
    ADVID(RequestConstants.ADVERTISER_ID),
    /**
     * Written from the fatal flag inverted, as Collector passes !isFatal.
     */
    IS_NON_FATAL(RequestConstants.NON_FATAL),
    TAG(RequestConstants.TAG),
    STACKTRACE(RequestConstants.STACKTRACE),
    CRASH_TS(RequestConstants.CRASH_TS),
    PHONE_MODEL(RequestConstants.DEVICE_MODEL),
    ANDROID_VERSION(RequestConstants.ANDROID_VERSION),
    BUNDLE(RequestConstants.BUNDLE),
    APP_VERSION(RequestConstants.APP_VERSION);

    private final String mName;

    ReportField(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
