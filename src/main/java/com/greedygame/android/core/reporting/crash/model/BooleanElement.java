/*
 * Wraps a Boolean as an Element; value() returns it unchanged, null included.
 */
package com.greedygame.android.core.reporting.crash.model;

public class BooleanElement implements Element {

    private final Boolean mValue;

    public BooleanElement(Boolean value) {
        mValue = value;
    }

    @Override
    public Object value() {
        return mValue;
    }
}
