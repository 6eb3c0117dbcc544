/*
 * Runs on an IntentService worker thread and turns a JSON crash string carried in an intent extra
 * into a queued CrashReportRequest. getIntent builds the explicit intent, and onHandleIntent
 * parses the error_info extra. populateHeaders then moves the identifying fields out of the JSON
 * into headers, and the trimmed JSON becomes the request body.
 */
package com.greedygame.android.core.reporting.crash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.greedygame.android.core.network.VolleyMan;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporterService extends IntentService {

    private final static String TAG = CrashReporterService.class.getSimpleName();

    public CrashReporterService() {
        super(TAG);

    }

    /**
     * Callers must add the error_info string extra themselves, because without it nothing is sent.
     */
    public static Intent getIntent(Context context) {
        return (new Intent(context, CrashReporterService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Log.d(TAG,"Sending crash from CrashReporterService");
            String data = intent.getStringExtra("error_info");

            // The shared queue is initialized before the empty check, so it gets the application
            // context even when the intent carries no data.
            VolleyMan.getInstance().init(getApplicationContext());

            if (TextUtils.isEmpty(data)) {
                Log.d(TAG, "[ERROR] No values to be sent for the crash");
                return;
            }
            try {

                // Headers must be extracted before toString, because populateHeaders removes those
                // keys from dataObj and the body then leaves them out. Malformed JSON ends in the
                // JSONException branch, and the crash is dropped.
                JSONObject dataObj = new JSONObject(data);
                HashMap<String, String> headers = populateHeaders(dataObj);

                CrashReportRequest crashReportRequest = new CrashReportRequest(dataObj.toString(), headers);

                VolleyMan.getInstance().addToRequestQueue(crashReportRequest);
                Log.d(TAG,"Crash added to Volley request queue");
            } catch (JSONException je) {
                Log.d(TAG,"Crash not able to add to Volley Queue");
            }
        }
    }

    /**
     * Missing keys become empty-string headers, so all six headers are always present. For
     * example, {"ai5":"x","trace":"t"} gives header ai5=x and five empty headers, and leaves
     * {"trace":"t"} in dataObj.
     */
    private HashMap<String, String> populateHeaders(@NonNull JSONObject dataObj) {

        HashMap<String, String> headers = new HashMap<>();

        headers.put("ai5", dataObj.optString("ai5", ""));
        headers.put("session_id", dataObj.optString("session_id", ""));
        headers.put("sdkv", dataObj.optString("sdkv", ""));
        headers.put("sdkn", dataObj.optString("sdkn", ""));
        headers.put("game_id", dataObj.optString("game_id", ""));
        headers.put("advid", dataObj.optString("advid", ""));

        dataObj.remove("ai5");
        dataObj.remove("session_id");
        dataObj.remove("sdkv");
        dataObj.remove("sdkn");
        dataObj.remove("game_id");
        dataObj.remove("advid");

        return headers;
    }

}
