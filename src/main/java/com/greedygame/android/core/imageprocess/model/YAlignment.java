package com.greedygame.android.core.imageprocess.model;

/**
 * Where content sits on the Y axis of its box; an unknown or missing value centres it.
 */
public enum YAlignment {
    TOP("top"),
    CENTER("center"),
    BOTTOM("bottom");

    private final String mValue;

    YAlignment(String value) {
        mValue = value;
    }

    /**
     * Matching is exact and case-sensitive; null or "Top" returns CENTER.
     */
    public static YAlignment valueFor(String value) {
        for (YAlignment alignment : values()) {
            if (alignment.mValue.equals(value)) {
                return alignment;
            }
        }
        return CENTER;
    }
}
