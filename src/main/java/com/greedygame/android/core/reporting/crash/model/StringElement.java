package com.greedygame.android.core.reporting.crash.model;

// Skeleton: filled in by its own issue.
public class StringElement implements Element {
    public StringElement(String value) {
    }
}
