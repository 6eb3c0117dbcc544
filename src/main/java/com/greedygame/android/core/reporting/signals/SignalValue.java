package com.greedygame.android.core.reporting.signals;

/**
 * A signal value, kept as its text.
 */
public class SignalValue {

    private final String mValue;

    private SignalValue(String value) {
        mValue = value;
    }

    public static SignalValue create(String value) {
        return new SignalValue(value);
    }

    /**
     * A long is stored as its decimal text, so 42 becomes "42".
     */
    public static SignalValue create(long value) {
        return new SignalValue(String.valueOf(value));
    }

    /**
     * 0 when the value is not a number.
     */
    public long toLong() {
        try {
            // Null text, text like "12a", and numbers outside the long range all throw here and
            // give 0.
            return Long.parseLong(mValue);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return mValue;
    }
}
