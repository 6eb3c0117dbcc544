package com.greedygame.android.core.campaign.uii.web;

import android.content.Context;
import android.webkit.WebView;

import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.core.campaign.CampaignManager;

// Skeleton: filled in by its own issue.
public class UiiWebView extends WebView {

    private UiiWebView(Builder builder) {
        super(builder.mContext);
    }

    public void loadEngagementUrl(String url) {
        loadUrl(url);
    }

    public void setUnitID(String unitId) {
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder campaignManager(CampaignManager campaignManager) {
            return this;
        }

        public Builder sharedPref(SharedPrefHelper sharedPrefHelper) {
            return this;
        }

        public Builder unitId(String unitId) {
            return this;
        }

        public UiiWebView build() {
            return new UiiWebView(this);
        }
    }
}
