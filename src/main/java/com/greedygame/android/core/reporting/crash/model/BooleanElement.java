package com.greedygame.android.core.reporting.crash.model;

// Skeleton: filled in by its own issue.
public class BooleanElement implements Element {
    public BooleanElement(Boolean value) {
    }
}
