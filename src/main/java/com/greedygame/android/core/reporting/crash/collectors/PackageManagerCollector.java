/*
 * Answers BUNDLE and APP_VERSION from the Context, turning anything it cannot read into "N/A".
 */
package com.greedygame.android.core.reporting.crash.collectors;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.greedygame.android.core.reporting.crash.ReportField;
import com.greedygame.android.core.reporting.crash.model.Element;
import com.greedygame.android.core.reporting.crash.model.StringElement;

/**
 * Answers the app's package and version name.
 */
final class PackageManagerCollector extends Collector {

    /**
     * The element for a value that cannot be had.
     */
    static final Element NOT_AVAILABLE = new StringElement("N/A");

    private final Context mContext;

    PackageManagerCollector(Context context) {
        // These two fields are all that collectReport asks of this collector.
        super(ReportField.BUNDLE, ReportField.APP_VERSION);
        mContext = context;
    }

    @NonNull
    @Override
    Element collect(ReportField key) {
        switch (key) {
            case BUNDLE:
                return new StringElement(mContext.getPackageName());
            case APP_VERSION:
                try {
                    // Flag 0 asks for no extra package data; versionName is null when the manifest
                    // sets none.
                    String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                    return version == null ? NOT_AVAILABLE : new StringElement(version);
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that cannot be found is reported as "N/A", the same as a missing
                    // version.
                    return NOT_AVAILABLE;
                }
            default:
                // Any other field reaching here is reported as "N/A".
                return NOT_AVAILABLE;
        }
    }
}
