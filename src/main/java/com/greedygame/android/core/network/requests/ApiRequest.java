/*
 * Subclasses must supply the URI, the method and both outcome callbacks. Retry policy, priority,
 * extra headers and POST params have defaults that they may override. Each submit builds a fresh
 * anonymous Volley request whose overrides call back into these methods, so headers and params are
 * read when Volley asks for them, not when submit runs.
 */
package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.greedygame.android.core.network.NetworkUtilities;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.VolleyMan;

import java.util.Map;

/**
 * Base of the SDK's requests: submit() builds a Volley request from the subclass's answers, with
 * the default headers, and hands it to VolleyMan. The outcome comes back as onSuccess or onError.
 */
public abstract class ApiRequest {

    public abstract Uri getUri();

    public abstract int getRequestMethod();

    public abstract void onSuccess(byte[] response);

    public abstract void onError(VolleyError error);

    /**
     * A new DefaultRetryPolicy on each call, with Volley's default timeout and retry count.
     */
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy();
    }

    public Request.Priority getRequestPriority() {
        return Request.Priority.NORMAL;
    }

    /**
     * Headers on top of the default ones.
     */
    protected void addHeaders(RequestHeaders headers) {
    }

    /**
     * Parameters sent in the body of a POST; null sends none.
     */
    protected Map<String, String> getParams() {
        return null;
    }

    public void submit() {
        Uri uri = getUri();
        // A null URI, which subclasses return when building fails, is passed on as a null URL;
        // submit does not stop.
        Request<byte[]> request = new Request<byte[]>(getRequestMethod(), uri == null ? null : uri.toString(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error);
            }
        }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // The raw body is delivered unparsed; subclasses decode the bytes themselves.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                onSuccess(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                RequestHeaders headers = new RequestHeaders();
                // Defaults go in first, so a subclass header with the same key replaces them.
                NetworkUtilities.setDefaultHeaders(headers);
                addHeaders(headers);
                return headers.getValues();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Qualified with ApiRequest.this because the anonymous Request has its own
                // getParams; an unqualified call would call itself forever.
                return ApiRequest.this.getParams();
            }

            @Override
            public Priority getPriority() {
                return getRequestPriority();
            }
        };
        request.setRetryPolicy(getRetryPolicy());
        // Volley keeps no cached copy of these responses, so a repeated request goes to the
        // network again.
        request.setShouldCache(false);
        VolleyMan.getInstance().addToRequestQueue(request);
    }
}
