package com.greedygame.android.core.reporting.crash.collectors;

import com.greedygame.android.core.reporting.crash.ReportField;
import com.greedygame.android.core.reporting.crash.model.Element;

// Skeleton: filled in by its own issue.
abstract class Collector {

    Collector(ReportField... fields) {
    }

    abstract Element collect(ReportField key);
}
