package com.greedygame.android.core.reporting.crash.collectors;

import android.content.Context;

import com.greedygame.android.agent.GreedyGameImpl;
import com.greedygame.android.core.reporting.crash.ReportField;
import com.greedygame.android.core.reporting.crash.model.Element;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the collectors: each one answers the report fields it was built with.
 */
public abstract class Collector {

    private final ReportField[] mFields;

    /**
     * The fields given here are exactly the ones collect is asked for.
     */
    Collector(ReportField... fields) {
        mFields = fields;
    }

    /**
     * Called once for each field given to the constructor.
     */
    abstract Element collect(ReportField key);

    /**
     * The fields that the device, the exposed preferences and the package manager answer, in one
     * report keyed by each field's name.
     */
    public static JSONObject collectReport(Context context, boolean isFatal, String tag, String campaignId) throws JSONException {
        JSONObject report = new JSONObject();
        // Collectors run in this order, so a later one overwrites an earlier one's key with the
        // same name.
        Collector[] collectors = {
                new SimpleValuesCollector(context, !isFatal, tag),
                new SharedPreferencesCollector(context, GreedyGameImpl.EXPOSED_PREF_NAME, campaignId),
                new PackageManagerCollector(context)};
        for (Collector collector : collectors) {
            for (ReportField field : collector.mFields) {
                // JSONObject.put with a null value removes the key, so a null element leaves the
                // field out of the report.
                report.put(field.toString(), collector.collect(field).value());
            }
        }
        return report;
    }
}
