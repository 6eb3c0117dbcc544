/*
 * Builds the GET URI for the init API call and passes its outcome to an InitListener. The
 * constructor assembles the base URI and a fixed sequence of query keys, and addAdUnitList may
 * then append unit ids. The overridden getters supply the URI, method, priority and retry policy
 * to the ApiRequest base, while onSuccess and onError turn the network result into listener calls.
 */
package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.network.NetworkUtilities;
import com.greedygame.android.core.network.RequestConstants;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.net.MalformedURLException;
import java.util.List;

public class InitRequest extends ApiRequest
{
    private static final String TAG = "IniRqst";

    /**
     * A 30000 ms timeout with zero retries means a single attempt that gives up after 30 seconds,
     * so the factor of 1 has no effect.
     */
    private static final int REQ_EXPIRY_MS = 30000;
    private static final int RETRY_ATTEMPTS = 0;
    private static final float RETRY_FACTOR = 1f;

    private Uri mUri;
    private InitListener mInitListener;
    private List<String> mAdUnitList;

    public InitRequest(InitListener initListener)
    {
        mInitListener = initListener;
        // Each step passes the current URI and one key to appendQuery and keeps the returned URI,
        // so the keys are added in this order. A MalformedURLException is only logged, and mUri
        // keeps its last assigned value, which is null if getApiUri itself threw.
        try
        {
            mUri = UrlHelper.getApiUri(RequestConstants.API.INIT);
            mUri = NetworkUtilities.appendQuery(mUri, "ll");
            mUri = NetworkUtilities.appendQuery(mUri, "lla");
            mUri = NetworkUtilities.appendQuery(mUri, "os");
            mUri = NetworkUtilities.appendQuery(mUri, "model");
            mUri = NetworkUtilities.appendQuery(mUri, "carrier");
            mUri = NetworkUtilities.appendQuery(mUri, "netn");
            mUri = NetworkUtilities.appendQuery(mUri, "ct");
            mUri = NetworkUtilities.appendQuery(mUri, "cr");
            mUri = NetworkUtilities.appendQuery(mUri, "bundle");
            mUri = NetworkUtilities.appendQuery(mUri, "mcc");
            mUri = NetworkUtilities.appendQuery(mUri, "d");
            mUri = NetworkUtilities.appendQuery(mUri, "screen");
            mUri = NetworkUtilities.appendQuery(mUri, "optout");
            mUri = NetworkUtilities.appendQuery(mUri, "ts");
            mUri = NetworkUtilities.appendQuery(mUri, "enginev");
            mUri = NetworkUtilities.appendQuery(mUri, "manufacturer");
            mUri = NetworkUtilities.appendQuery(mUri, "locale");
            mUri = NetworkUtilities.appendQuery(mUri, "di");
            mUri = NetworkUtilities.appendQuery(mUri, "llf");
            mUri = NetworkUtilities.appendQuery(mUri, "play_version");
            mUri = NetworkUtilities.appendQuery(mUri, "admob_enabled");
            mUri = NetworkUtilities.appendQuery(mUri, "facebook enabled");
            mUri = NetworkUtilities.appendQuery(mUri, "mopub enabled");
        } catch (MalformedURLException e)
        {
            Logger.d(TAG, "[ERROR] Building initialize url failed " + e.getMessage());
        }
    }

    public void addAdUnitList(List<String> adUnitList)
    {
        // Adds one unit_id parameter per entry and repeats the key, so ["a","b"] yields
        // unit_id=a&unit_id=b; an empty list leaves the URI unchanged.
        for (String adUnitId : adUnitList)
        {
            mUri = mUri.buildUpon().appendQueryParameter("unit_id", adUnitId).build();
        }
    }

    @Override
    public void onSuccess(byte[] response)
    {
        // A null or zero-length body is reported through onError, so the listener never receives
        // an empty string; other bodies are decoded with the platform default charset.
        if (response != null && response.length > 0)
        {
            mInitListener.onSuccess(new String(response));
        } else
        {
            mInitListener.onError(new VolleyError("Init Request received with no response from the server"));
        }
    }

    @Override
    public void onError(VolleyError error)
    {
        Logger.d(TAG, "[ERROR] Init job has given up hope. -_- \n" + error.getMessage());
        mInitListener.onError(error);
    }

    @Override
    public int getRequestMethod()
    {
        return Request.Method.GET;
    }

    @Override
    public RetryPolicy getRetryPolicy()
    {
        return new DefaultRetryPolicy(REQ_EXPIRY_MS, RETRY_ATTEMPTS, RETRY_FACTOR);
    }

    @Override
    public Uri getUri()
    {
        // Returns the URI as built so far, including any unit ids added before this call.
        return mUri;
    }

    @Override
    public Request.Priority getRequestPriority()
    {
        // HIGH lets Volley dispatch this ahead of NORMAL and LOW requests waiting in the same
        // queue.
        return Request.Priority.HIGH;
    }
}
