package com.greedygame.android.core.imageprocess;

import android.content.Context;

import com.greedygame.android.core.campaign.AssetManager;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.mediation.TemplatePreparationListener;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

// Skeleton: filled in by its own issue.
public class TemplatesManager {

    private TemplatesManager(Builder builder) {
    }

    public void prepareTemplates(HashMap<String, String> adResponse, TemplatePreparationListener listener) {
        listener.onTemplatePreparationFailed();
    }

    public static class Builder {
        public Builder context(Context context) {
            return this;
        }

        public Builder assetManager(AssetManager assetManager) {
            return this;
        }

        public Builder campaignManager(CampaignManager campaignManager) {
            return this;
        }

        public Builder executorService(ExecutorService executorService) {
            return this;
        }

        public TemplatesManager build() {
            return new TemplatesManager(this);
        }
    }
}
