/*
 * Sends a crash payload as a JSON POST body with caller-supplied headers and ignores whatever the
 * server returns. CrashReporterService builds it from a body string and a header map, and Volley
 * then reads getBody, getHeaders, getBodyContentType and getPriority when dispatching it. The
 * target URL is read once from a system property, with a built-in base as the fallback, and the
 * crash path is appended to it.
 */
package com.greedygame.android.core.reporting.crash;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.greedygame.android.core.helper.UrlHelper;

import java.util.HashMap;

class CrashReportRequest extends Request<byte[]> {

    private static final String ERROR_REPORTING_URL = System.getProperty(UrlHelper.API_BASE_PROPERTY, "https://api.adnetwork.example/v1.6") + "/signals/sdk/crash";

    /**
     * Charset for request.
     */
    private static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Content type for request.
     */
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    /**
     * Volley retry policy values
     */
    private static final int VOLLEY_REQ_EXPIRY_MS = 30000;
    /**
     * Volley's DefaultRetryPolicy grows the timeout by the current timeout times 1.2 on each
     * retry, so up to four attempts run with timeouts of 30000, 66000, 145200 and 319440 ms.
     */
    private static final int VOLLEY_RETRY_ATTEMPTS = 3;
    private static final float VOLLEY_INCREMENT_FACTOR = 1.2f;

    //Data which need to be sent to the server
    private final String mErrorData;

    //Headers for the crash json
    private final HashMap<String, String> mHeaders;

    private Priority mPriority = Priority.NORMAL;

    /**
     * Creates a new POST request carrying the given crash data and headers.
     */
    CrashReportRequest(String errorData, HashMap<String, String> headers) {
        // No error listener is passed, so a failure after the last retry is silently dropped.
        // Caching is disabled so that a response is never stored or replayed.
        super(Method.POST, ERROR_REPORTING_URL, null);
        mErrorData = errorData;
        setRetryPolicy(new DefaultRetryPolicy(
                VOLLEY_REQ_EXPIRY_MS,
                VOLLEY_RETRY_ATTEMPTS,
                VOLLEY_INCREMENT_FACTOR));

        setShouldCache(false);

        // The map is kept as given, not copied, so any later changes the caller makes to it appear
        // in the sent headers.
        mHeaders = headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mErrorData.getBytes();
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The raw bytes are wrapped unchanged, but deliverResponse discards them, so nothing
        // downstream reads the result.
        return Response.success(
                response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        //do nothing
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() {
        // The legacy POST path delegates to getBody, and an AuthFailureError falls back to an
        // empty body instead of propagating.
        byte[] body;
        try {
            body = getBody();
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
            body = "".getBytes();
        }
        return body;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        // Every instance is built with POST, so in practice this returns the JSON content type.
        return getMethod() == Method.POST ? PROTOCOL_CONTENT_TYPE : super.getBodyContentType();
    }
}
