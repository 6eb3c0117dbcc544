/*
 * Receives an init request's outcome: campaign text, or the Volley error.
 */
package com.greedygame.android.core.network.requests;

import com.android.volley.VolleyError;

public interface InitListener {
    void onSuccess(String campaignString);

    void onError(VolleyError error);
}
