/*
 * POSTs one signal, built from a path, headers and params the caller fills beforehand. The URI is
 * the API's signals address with the path appended; the headers are laid over the defaults and the
 * params form the POST body. Both outcomes are only logged.
 */
package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * POSTs a signal's params to the API's signals path plus the signal path, with its headers.
 */
public class SignalsRequest extends ApiRequest {

    private static final String TAG = "SigRqst";

    private final RequestConstants.SignalPath mPath;
    private final RequestHeaders mHeaders;
    private final RequestParams mParams;

    /**
     * The holders are kept by reference, so changes made to them before Volley reads headers and
     * params are still sent.
     */
    public SignalsRequest(RequestConstants.SignalPath path, RequestHeaders headers, RequestParams params) {
        mPath = path;
        mHeaders = headers;
        mParams = params;
    }

    @Override
    public Uri getUri() {
        try {
            // The path's string form becomes one more segment, so a path printing as "campaign"
            // gives the /signals/campaign address that the tests check.
            return Uri.withAppendedPath(UrlHelper.getApiUri(RequestConstants.API.SIGNALS), String.valueOf(mPath));
        } catch (MalformedURLException e) {
            Logger.d(TAG, "[ERROR] Building signals url failed " + e.getMessage());
            return null;
        }
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected void addHeaders(RequestHeaders headers) {
        // Copied straight into the map after the defaults, so these headers win on equal keys; a
        // null value held here is copied too.
        headers.getValues().putAll(mHeaders.getValues());
    }

    @Override
    protected Map<String, String> getParams() {
        // The params object's own map, read by Volley when it encodes the body.
        return mParams.getValues();
    }

    @Override
    public void onSuccess(byte[] response) {
        Logger.d(TAG, "Signal " + mPath + " delivered");
    }

    @Override
    public void onError(VolleyError error) {
        Logger.d(TAG, "[ERROR] Signal " + mPath + " failed " + error.getMessage());
    }
}
