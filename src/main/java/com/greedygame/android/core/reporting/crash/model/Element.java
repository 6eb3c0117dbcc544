package com.greedygame.android.core.reporting.crash.model;

/**
 * One value of a crash report, as it goes into the report's JSON.
 */
public interface Element {
    /**
     * Returning null leaves the field out of the report.
     */
    Object value();
}
