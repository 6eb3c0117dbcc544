package com.greedygame.android.core.imageprocess.model;

/**
 * Where content sits on the X axis of its box; an unknown or missing value centres it.
 */
public enum XAlignment {
    LEFT("left"),
    CENTER("center"),
    RIGHT("right");

    private final String mValue;

    XAlignment(String value) {
        mValue = value;
    }

    /**
     * Matching is exact and case-sensitive; null or "Left" returns CENTER.
     */
    public static XAlignment valueFor(String value) {
        for (XAlignment alignment : values()) {
            if (alignment.mValue.equals(value)) {
                return alignment;
            }
        }
        return CENTER;
    }
}
