/*
 * Turns a throwable or a trace string into a JSON crash report. The Throwable overload renders the
 * trace and hands off to the String overload. That overload gathers the collected fields, adds
 * trace, time, game id and advertiser id, and starts CrashReporterService with the report.
 */
package com.greedygame.android.core.reporting.crash;

import android.content.Context;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.crash.collectors.Collector;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a crash report and hands it to CrashReporterService, which sends it.
 */
public class GGCrashReporter {

    private static final String TAG = "CrshRpt";

    private final Context mContext;

    public GGCrashReporter(Context context) {
        mContext = context;
    }

    public void crash(Throwable throwable, boolean isFatal, String tag, String campaignId) {
        StringWriter stackTrace = new StringWriter();
        // printStackTrace writes the trace with its cause chain, so the String overload gets the
        // full text.
        throwable.printStackTrace(new PrintWriter(stackTrace));
        crash(stackTrace.toString(), isFatal, tag, campaignId);
    }

    public void crash(String stackTrace, boolean isFatal, String tag, String campaignId) {
        try {
            // Collector fields go in first; the four puts below add what no collector supplies,
            // replacing any equal key.
            JSONObject report = Collector.collectReport(mContext, isFatal, tag, campaignId);
            report.put(ReportField.STACKTRACE.toString(), stackTrace);
            // Milliseconds since the epoch at the moment the report is built.
            report.put(ReportField.CRASH_TS.toString(), System.currentTimeMillis());
            report.put(ReportField.GAME_ID.toString(), SDKHelper.getInstance().getGameId());
            report.put(ReportField.ADVID.toString(), SDKHelper.getInstance().getValue(RequestConstants.ADVERTISER_ID));
            // The report travels as JSON text in the error_info extra of the service intent.
            mContext.startService(CrashReporterService.getIntent(mContext).putExtra("error_info", report.toString()));
        } catch (JSONException e) {
            // On a JSON error the report is dropped after logging.
            Logger.d(TAG, "[ERROR] Crash report could not be built", e);
        }
    }
}
