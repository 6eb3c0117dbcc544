/*
 * Parses one mediation partner's JSON into a partner, a fill type, app and placement ids, and a
 * NativeMediatedAsset built from the creative strings and tracking lists under "config".
 * isMediationConfigValid then decides from the fill type and the ids whether the partner can be
 * used. A null input gives a BASIC partner and fill type with no ids and no asset.
 */
package com.greedygame.android.core.mediation;

import com.greedygame.android.core.campaign.model.NativeMediatedAsset;
import com.greedygame.android.core.network.RequestConstants;

import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class PartnerConfig {

    private static final String TAG = PartnerConfig.class.getSimpleName();
    private RequestConstants.AdFillType mType;
    private RequestConstants.MediationPartner mPartner;

    private String mAppId;
    private String mPlacementId;

    private static final String NAME = "name";
    private static final String FILL_TYPE = "type";
    private static final String CONFIG = "config";
    private static final String APP_ID = "app_id";
    private static final String PLACEMENT_ID = "placement_id";

    private static final String CTA = "cta";
    private static final String TITLE = "title";
    private static final String ICON = "icon";
    private static final String IMAGE = "image";
    private static final String DESCRIPTION = "desc";
    private static final String REDIRECT = "redirect";

    private static final String TRACKING = "tracking";
    private NativeMediatedAsset mNativeMediatedAsset;

    public PartnerConfig(JSONObject partnerInfo) {
        if (partnerInfo != null) {
            mPartner = RequestConstants.MediationPartner.valueFor(partnerInfo.optString(NAME));
            mType = RequestConstants.AdFillType.valueFor(partnerInfo.optString(FILL_TYPE));
            // optString returns an empty string for a missing key, so the ids and creative fields
            // read here are empty, not null, when absent.
            JSONObject config = partnerInfo.optJSONObject(CONFIG);
            mAppId = config.optString(APP_ID);
            mPlacementId = config.optString(PLACEMENT_ID);

            String cta = config.optString(CTA),
                    title = config.optString(TITLE),
                    icon = config.optString(ICON),
                    image = config.optString(IMAGE),
                    desc = config.optString(DESCRIPTION),
                    redirect = config.optString(REDIRECT);

            // A missing "tracking" object is replaced by an empty one, so the asset still gets a
            // tracker config whose eight lists are all empty.
            JSONObject tracker = config.optJSONObject(TRACKING);
            if (tracker == null) {
                tracker = new JSONObject();
            }

            MediationTrackerConfig trackerConfig = new MediationTrackerConfig(tracker);
            mNativeMediatedAsset = new NativeMediatedAsset(cta, title, icon, image, desc, redirect, trackerConfig);
        } else {
            mPartner = RequestConstants.MediationPartner.BASIC;
            mType = RequestConstants.AdFillType.BASIC;
        }
    }

    public RequestConstants.MediationPartner getPartnerName() {
        return mPartner;
    }

    public RequestConstants.AdFillType getFillType() {
        return mType;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public NativeMediatedAsset getMediatedAsset() { return mNativeMediatedAsset; }

    /**
     * Returns true for SDK or S2S fills, and an SDK fill also needs both ids non-empty. For
     * example, SDK with an empty app_id gives false, and S2S with empty ids gives true. BASIC
     * stops at the first test, so the ids, which the null-input path leaves null, are never read.
     */
    public boolean isMediationConfigValid() {
        return (mType == RequestConstants.AdFillType.SDK || mType == RequestConstants.AdFillType.S2S) &&
                !(mType == RequestConstants.AdFillType.SDK &&
                (mAppId.isEmpty() || mPlacementId.isEmpty()));
    }
}
