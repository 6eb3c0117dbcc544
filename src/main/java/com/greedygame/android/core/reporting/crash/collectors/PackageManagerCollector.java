package com.greedygame.android.core.reporting.crash.collectors;

import com.greedygame.android.core.reporting.crash.model.Element;
import com.greedygame.android.core.reporting.crash.model.StringElement;

// Skeleton: filled in by its own issue.
final class PackageManagerCollector {
    static final Element NOT_AVAILABLE = new StringElement("N/A");
}
