package com.greedygame.android.core.reporting.crash;

import android.content.Context;

// Skeleton: filled in by its own issue.
public class GGCrashReporter {

    public GGCrashReporter(Context context) {
    }

    public void crash(Throwable throwable, boolean isFatal, String tag, String campaignId) {
    }

    public void crash(String throwable, boolean isFatal, String tag, String campaignId) {
    }
}
