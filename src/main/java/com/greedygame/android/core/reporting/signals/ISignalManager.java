/*
 * Contract for sending a signal with its properties and for adding a shared property.
 */
package com.greedygame.android.core.reporting.signals;

import com.greedygame.android.core.network.RequestConstants;

public interface ISignalManager {
    boolean onSignal(RequestConstants.Signals signal, SignalData... properties);

    void addProperty(SignalsManager.Property property, SignalValue value);
}
