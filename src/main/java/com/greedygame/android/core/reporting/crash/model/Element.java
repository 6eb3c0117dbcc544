package com.greedygame.android.core.reporting.crash.model;

// Skeleton: filled in by its own issue.
public interface Element {
}
