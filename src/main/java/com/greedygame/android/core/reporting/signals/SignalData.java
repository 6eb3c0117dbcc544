/*
 * Pairs a property name with its value, as GGMoPubActivity does for "partner" and "unit_id".
 */
package com.greedygame.android.core.reporting.signals;

/**
 * One named value that a signal carries.
 */
public class SignalData {

    /**
     * The key the value is sent under.
     */
    private final String mProperty;
    private final SignalValue mSignalValue;

    public SignalData(String property, SignalValue signalValue) {
        mProperty = property;
        mSignalValue = signalValue;
    }

    public String getProperty() {
        return mProperty;
    }

    public SignalValue getSignalValue() {
        return mSignalValue;
    }
}
