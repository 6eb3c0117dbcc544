package com.greedygame.android.core.reporting.crash;

// Skeleton: filled in by its own issue.
public enum ReportField {
    SESSION_ID, CAMPAIGN_ID, PHONE_MODEL, ANDROID_VERSION, AI5, SDK_N, SDK_V, IS_NON_FATAL, TAG
}
