/*
 * A fire-and-forget GET whose two outcomes are only logged.
 */
package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.network.RequestConstants;

import java.net.MalformedURLException;

/**
 * A GET of the API's beacon path carrying one beacon code as its query parameter.
 */
public class BeaconRequest extends ApiRequest {

    private static final String TAG = "BcnRqst";

    /**
     * Sent as the value of the RequestConstants.PARAMS query parameter.
     */
    private final String mCode;

    public BeaconRequest(String code) {
        mCode = code;
    }

    @Override
    public Uri getUri() {
        try {
            // appendQueryParameter encodes the code, so a code "a b" is sent as "a%20b".
            return UrlHelper.getApiUri(RequestConstants.API.BEACON).buildUpon()
                    .appendQueryParameter(RequestConstants.PARAMS, mCode).build();
        } catch (MalformedURLException e) {
            Logger.d(TAG, "[ERROR] Building beacon url failed " + e.getMessage());
            // A null URI makes ApiRequest.submit hand a null URL to Volley.
            return null;
        }
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    public void onSuccess(byte[] response) {
        // The response body is ignored; only the delivery is logged.
        Logger.d(TAG, "Beacon fired " + mCode);
    }

    @Override
    public void onError(VolleyError error) {
        Logger.d(TAG, "[ERROR] Beacon failed " + mCode + " " + error.getMessage());
    }
}
