/*
 * Supplies crash-report values for the session id and campaign id by reading a private
 * SharedPreferences file opened once at construction. A campaign id passed to the constructor wins
 * over the stored one. Missing or empty values come back as the shared not-available element,
 * never as null.
 */
package com.greedygame.android.core.reporting.crash.collectors;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.greedygame.android.core.reporting.crash.ReportField;
import com.greedygame.android.core.reporting.crash.model.Element;
import com.greedygame.android.core.reporting.crash.model.StringElement;

final class SharedPreferencesCollector extends Collector {
    private final String mCampaignId;
    private final SharedPreferences mPrefs;

    /**
     * The base constructor receives the two fields this collector answers; collect handles exactly
     * those and maps anything else to not available.
     */
    SharedPreferencesCollector(@NonNull Context context, String prefName, String campaignId) {
        super(ReportField.SESSION_ID, ReportField.CAMPAIGN_ID);
        this.mCampaignId = campaignId;
        this.mPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    Element collect(ReportField key) {
        Element element;
        switch (key) {
            case CAMPAIGN_ID:
                String campaignId;
                if (TextUtils.isEmpty(mCampaignId)) {
                    campaignId = mPrefs.getString("campaign_id", null);
                } else {
                    campaignId = mCampaignId;
                }
                element = TextUtils.isEmpty(campaignId) ? PackageManagerCollector.NOT_AVAILABLE : new StringElement(campaignId);
                break;
            case SESSION_ID:
                // The session id is stored under the "random" key, not under a session-named key.
                String sessionId = mPrefs.getString("random", null);
                element = TextUtils.isEmpty(sessionId) ? PackageManagerCollector.NOT_AVAILABLE : new StringElement(sessionId);
                break;
            default:
                element = PackageManagerCollector.NOT_AVAILABLE;
        }
        return element;

    }
}
