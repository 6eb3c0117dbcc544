package com.greedygame.android.core.campaign;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.mediation.PartnerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic Campaign object with all the data parsed from the campaign response.
 * <ul>
 * <li>Id - {@link #mId}</li>
 * <li>Wait time - {@link #mWaitTime} </li>
 * <li>Failed asset for debugging purpose - {@link #mFailedAsset}</li>
 * </ul>
 *
 */

public class Campaign {
    private static final String TAG = "CampObj";
    private static final String CAMPAIGN_ID = "campaign_id";
    private static final String CAMPAIGN_WAIT_TIME = "wait";
    private static final String ASSETS = "assets";
    private static final String IMPRESSIONS = "impressions";
    private static final String EPOCH_SEPARATOR = "-";
    private static final String PARTNER = "partner";
    public static final String LIFECYCLE_FLAG = "lifecycle";
    public static final String RANDOM = "random";
    private static final String PRIORITY="priority";

    private String mId = "";
    private String mFailedAsset;
    private int mWaitTime;
    private String mSessionId;
    private boolean mLifecycleFlag;
    private ArrayList<Asset> mAssetsList = new ArrayList<>();
    private JSONArray mBeaconArray = new JSONArray();
    private List<String> mImpressionList = new ArrayList<>();
    private int totalAssets = 0;

    private PartnerConfig partnerConfig;

    /**
     * Constructor with the json string.
     *
     * @param response JSON string containing the campaign data.
     */
    public Campaign(String response) {
        // On malformed JSON the object keeps its defaults: empty id, zero wait, null session id,
        // false lifecycle flag, no assets, null partner config.
        JSONObject initJson;
        try {
            initJson = new JSONObject(response);
        } catch (JSONException e) {
            Logger.d(TAG, "[ERROR] Parsing with response json failed. Campaign object cannot be populated");
            return;
        }

        mId = initJson.optString(CAMPAIGN_ID);
        mWaitTime = initJson.optInt(CAMPAIGN_WAIT_TIME);

//        Cap the wait time returned from the ad server
        if (mWaitTime > 15 * 1000) {
            mWaitTime = 15 * 1000;
        } else if (mWaitTime < 0) {
            mWaitTime = 0;
        }
        mSessionId = initJson.optString(Campaign.RANDOM);
        // Unlike the field default, this sets null when "beacons" is absent, so callers of
        // getBeaconArray must handle null.
        mBeaconArray = initJson.optJSONArray("beacons");
        // Lifecycle refresh defaults to enabled when the key is missing.
        mLifecycleFlag = initJson.optBoolean(Campaign.LIFECYCLE_FLAG, true);
        partnerConfig = new PartnerConfig(initJson.optJSONObject(PARTNER));
        JSONArray assetArray = initJson.optJSONArray(ASSETS);
        // totalAssets are the number of assets present in the campaign initially
        if (assetArray != null) {
            // totalAssets counts every array entry, including non-object and invalid ones, so
            // areAllAssetsValid reports false whenever any entry was dropped.
            totalAssets = assetArray.length();
            for (int i = 0; i < totalAssets; i++) {
                JSONObject assetObject = assetArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped without setting mFailedAsset, yet
                // still count against totalAssets.
                if (assetObject != null) {
                    Asset asset = new Asset(assetObject);
//                    Check if the asset is valid. If not valid then do not add it to the list
                    if (asset.isValid()) {
                        mAssetsList.add(asset);
                    } else {
//                        Remember which asset failed, for debugging.
                        if (asset.getUnitData() != null) {
                            // Only the last invalid asset is kept, since each failure overwrites
                            // mFailedAsset.
                            if (TextUtils.isEmpty((asset.getUnitData().getId()))) {
                                mFailedAsset = "Unit id not available";
                            } else {
                                mFailedAsset = asset.getUnitData().getId();
                            }
                        } else {
                            mFailedAsset = "UnitData null";
                        }
                    }
                }
            }
        }
        JSONArray impressionArray = initJson.optJSONArray(IMPRESSIONS);
        if (impressionArray != null) {
            for (int i = 0; i < impressionArray.length(); i++) {
                String impression = impressionArray.optString(i);
                // Empty and missing entries are dropped; optString yields "" for them.
                if (!TextUtils.isEmpty(impression)) {
                    mImpressionList.add(impression);
                }
            }
        }

    }

    public String getFailedAsset() {
        return mFailedAsset;
    }

    /**
     * @param unitId Id of the asset whose data is desired.
     * @return Asset for the unitId if present. If no Asset is available for the complete unit id then a null is return.
     */
    Asset getAssetFor(String unitId) {
        Asset res = null;
        // The loop does not stop early, so with duplicate ids (compared case-insensitively) the
        // last match wins.
        for (int i = 0; i < mAssetsList.size(); i++) {
            if (mAssetsList.get(i).getUnitData().getId().equalsIgnoreCase(unitId)) {
                res = mAssetsList.get(i);
            }
        }
        return res;

    }

    /**
     * Gives the Id of the Campaign
     *
     * @return Id of the campaign.
     */
    public String getId() {
        return mId;
    }

    /**
     * <p> checks if the campaign has lifecycle refresh enabled or not </p>
     *
     * @return campaign's lifecycle flag
     */
    public boolean getLifecycleFlag() {
        return mLifecycleFlag;
    }

    /**
     * <p>Returns the session id or random value of the campaign</p>
     *
     * @return Random value or session id associated with the campaign
     */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Provides the beacons attached with the campaign response.
     *
     * @return JSONArray containing beacons.
     */
    public JSONArray getBeaconArray() {
        return mBeaconArray;
    }

    /**
     * Provides the list of assets in the campaign response.
     *
     * @return ArrayList containing the assets of the campaign.
     */
    public ArrayList<Asset> getAssetsList() {
        return mAssetsList;
    }

    /**
     * Sets the assets list
     *
     * @param assets List of the assets
     */
    public void setAssetsList(List<Asset> assets) {
        // The cast throws ClassCastException for any List that is not an ArrayList; the list is
        // kept as passed, not copied.
        mAssetsList = (ArrayList) assets;
        // Resetting totalAssets makes areAllAssetsValid true right after this call.
        totalAssets = mAssetsList.size();
    }

    /**
     * Provides the impression trackers for the campaign response.
     *
     * @return List containing the trackers for Impressions contained in the campaign response.
     */
    public List<String> getImpressionList() {
        return mImpressionList;
    }

    /**
     * Validation for the complete campaign response.
     *
     * @return boolean indicating if the campaign is valid. If it is not then
     * either the campaign response was wrong or the some/all of the assets are failing.
     */
    public boolean areAllAssetsValid() {
        // True only when no asset was dropped while parsing or after setAssetsList; an empty
        // campaign is also true.
        return totalAssets == mAssetsList.size();
    }

    /**
     * Method to check creativeUrl exists for every asset.
     * @return true if every asset has a creative url else false
     */
    public boolean allAssetsHaveCreativeUrl() {
        for (Asset asset : mAssetsList) {
            if ((asset.getUnitData().getCreativeUrl()) == null) return false;
        }
        return true;
    }

    /**
     * Check if the campaign contains a Float asset.
     *
     * @return boolean indicating if the campaign contains a Float asset
     */
    public boolean hasFloat() {
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.FLOAT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the campaign contains a Native asset.
     *
     * @return boolean indicating if the campaign contains a Native asset
     */
    public boolean hasNative() {
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.NATIVE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Count the number of Float assets that the campaign contains
     *
     * @return count of the Float assets that the campaign contain.
     */
    public int getFloatCount() {
        int count = 0;
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.FLOAT) {
                count++;
            }
        }
        return count;
    }

    /**
     * Count the number of Native assets that the campaign contains
     *
     * @return count of the Native assets that the campaign contain.
     */
    public int getNativeCount() {
        int count = 0;
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.NATIVE) {
                count++;
            }
        }
        return count;
    }

    /**
     * Provides the campaign id without its trailing epoch part.
     *
     * @return String containing the campaign Id of the ad.
     */
    String getBaseId() {
        String res = mId;
        // Strips from the last separator on, e.g. "abc-12-1500" gives "abc-12"; an id without "-"
        // is returned unchanged.
        if (mId.contains(EPOCH_SEPARATOR)) {
            res = mId.substring(0, mId.lastIndexOf(EPOCH_SEPARATOR));
        }
        return res;
    }

    /**
     * A function to get the list of all float type assets from the campaign
     * @return a {@link List} of all @code Type.FLOAT assets are present in the response
     */
    @NonNull
    List<Asset> getFloatAssets() {
        List<Asset> assets = new ArrayList<>();

        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.FLOAT) {
                assets.add(asset);
            }
        }
        return assets;
    }

    /**
     * A function to get the list of all native type assets from the campaign
     * @return a {@link List} of all @code Type.NATIVE assets are present in the response
     */
    @NonNull
    List<Asset> getNativeAssets() {
        List<Asset> assets = new ArrayList<>();

        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.NATIVE) {
                assets.add(asset);
            }
        }
        return assets;
    }

    /**
     * Returns the wait time from the campaign response, capped between 0 and 15000 ms.
     *
     * @return Wait time in ms.
     */
    int getWaitTime() {
        return mWaitTime;
    }

    /**
     * @hide
     */
    public PartnerConfig getPartnerConfig() {
        return partnerConfig;
    }
}
