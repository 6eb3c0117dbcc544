/*
 * Fires a GET at a tracker URL and only logs the outcome.
 */
package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.network.RequestConstants;

/**
 * A GET of a tracker URL; one fired from the engagement page carries isrc=1.
 */
public class TrackerRequest extends ApiRequest {

    private static final String TAG = "TrkRqst";

    private final String mUrl;
    /**
     * Decides whether getUri adds the engagement-page marker.
     */
    private final boolean isFromHtml;

    public TrackerRequest(String url, boolean fromHtml) {
        mUrl = url;
        isFromHtml = fromHtml;
    }

    @Override
    public Uri getUri() {
        // The URL is parsed exactly as given; no macros are expanded here.
        Uri uri = Uri.parse(mUrl);
        if (isFromHtml) {
            uri = uri.buildUpon().appendQueryParameter(RequestConstants.ISRC, RequestConstants.ISRC_VALUE).build();
        }
        return uri;
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    public void onSuccess(byte[] response) {
        Logger.d(TAG, "Tracker fired " + mUrl);
    }

    @Override
    public void onError(VolleyError error) {
        Logger.d(TAG, "[ERROR] Tracker failed " + mUrl + " " + error.getMessage());
    }
}
