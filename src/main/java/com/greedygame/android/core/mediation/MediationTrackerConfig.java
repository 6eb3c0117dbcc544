/*
 * Turns a tracking JSON object into eight lists of tracker strings, one per ad event: impression,
 * load, click, close, open, leaving the app, failure and prepared. The JSON constructor reads each
 * event key's array into its list, and the no-argument constructor leaves all eight lists empty.
 * Callers read the lists through the public fields or the getters. Both hand back the same list
 * objects rather than copies, so a change made through one holder is seen by every other holder of
 * this config.
 */
package com.greedygame.android.core.mediation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MediationTrackerConfig {

    /**
     * Both constructors create every list, so none is null after construction, and a missing key
     * gives an empty list rather than null.
     */
    public List<String> impressionTrackers, loadedTrackers,
            clickedTrackers, closedTrackers, openedTrackers, adLeftAppTrackers, failedTrackers, preparedTrackers;

    /**
     * These are the JSON keys looked up in the tracking object, one per list; renaming one leaves
     * its list empty for payloads that still use the old key.
     */
    private final String IMPRESSION = "impression",
        LOAD = "load",
        CLICK = "click",
        CLOSE = "close",
        OPEN = "open",
        AD_LEFT_APP = "adleftapp",
        FAILED = "failed",
        PREPARED = "prepared";

    /**
     * Empty config for when no tracking data exists; all getters then return empty lists.
     */
    public MediationTrackerConfig() {

        impressionTrackers = new ArrayList<>();
        loadedTrackers = new ArrayList<>();
        clickedTrackers = new ArrayList<>();
        closedTrackers = new ArrayList<>();
        openedTrackers = new ArrayList<>();
        adLeftAppTrackers = new ArrayList<>();
        failedTrackers = new ArrayList<>();
        preparedTrackers = new ArrayList<>();

    }

    /**
     * Fills each list from the array under its key. optJSONArray returns null both when the key is
     * absent and when its value is not an array, so for {"click":["a","b"],"load":"x"}
     * clickedTrackers becomes [a, b] while loadedTrackers stays empty.
     */
    public MediationTrackerConfig(JSONObject trackerConfig) {
        impressionTrackers = new ArrayList<>();
        loadedTrackers = new ArrayList<>();
        clickedTrackers = new ArrayList<>();
        closedTrackers = new ArrayList<>();
        openedTrackers = new ArrayList<>();
        adLeftAppTrackers = new ArrayList<>();
        failedTrackers = new ArrayList<>();
        preparedTrackers = new ArrayList<>();
        if (trackerConfig.optJSONArray(IMPRESSION) != null) {
            for (int i = 0; i < trackerConfig.optJSONArray(IMPRESSION).length(); i++) {
                // An entry that getString cannot read throws JSONException, which is printed and
                // skipped, so the later entries of the same array are still added and the other
                // keys are still read.
                try {
                    impressionTrackers.add(trackerConfig.optJSONArray(IMPRESSION).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (trackerConfig.optJSONArray(LOAD) != null) {
            for (int i = 0; i < trackerConfig.optJSONArray(LOAD).length(); i++) {
                try {
                    loadedTrackers.add(trackerConfig.optJSONArray(LOAD).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (trackerConfig.optJSONArray(CLICK) != null) {
            for (int i = 0; i < trackerConfig.optJSONArray(CLICK).length(); i++) {
                try {
                    clickedTrackers.add(trackerConfig.optJSONArray(CLICK).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (trackerConfig.optJSONArray(CLOSE) != null) {
            for (int i = 0; i < trackerConfig.optJSONArray(CLOSE).length(); i++) {
                try {
                    closedTrackers.add(trackerConfig.optJSONArray(CLOSE).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (trackerConfig.optJSONArray(OPEN) != null) {
            for (int i = 0; i < trackerConfig.optJSONArray(OPEN).length(); i++) {
                try {
                    openedTrackers.add(trackerConfig.optJSONArray(OPEN).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (trackerConfig.optJSONArray(AD_LEFT_APP) != null) {
            for (int i = 0; i < trackerConfig.optJSONArray(AD_LEFT_APP).length(); i++) {
                try {
                    adLeftAppTrackers.add(trackerConfig.optJSONArray(AD_LEFT_APP).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (trackerConfig.optJSONArray(FAILED) != null) {
            for (int i = 0; i < trackerConfig.optJSONArray(FAILED).length(); i++) {
                try {
                    failedTrackers.add(trackerConfig.optJSONArray(FAILED).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (trackerConfig.optJSONArray(PREPARED) != null) {
            for (int i = 0; i < trackerConfig.optJSONArray(PREPARED).length(); i++) {
                try {
                    preparedTrackers.add(trackerConfig.optJSONArray(PREPARED).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<String> getImpressionTrackers() {
        return impressionTrackers;
    }

    public List<String> getClickedTrackers() {
        return clickedTrackers;
    }

    public List<String> getLoadedTrackers() {
        return loadedTrackers;
    }

    public List<String> getClosedTrackers() {
        return closedTrackers;
    }

    public List<String> getOpenedTrackers() {
        return openedTrackers;
    }

    public List<String> getAdleftAppTrackers() {
        return adLeftAppTrackers;
    }

    public List<String> getFailedTrackers() {
        return failedTrackers;
    }

    public List<String> getPreparedTrackers() {
        return preparedTrackers;
    }
}
