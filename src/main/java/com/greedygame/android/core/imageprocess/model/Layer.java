package com.greedygame.android.core.imageprocess.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One layer of a template: its type, its placement, the operations applied to it and, optionally,
 * the id of the fallback layer drawn when its source is empty.
 *
 * <p>
 * {
 *   "type": "text",
 *   "placement": { "position": {...}, "padding": {...}, "alignment": {...} },
 *   "operations": [ { "name": "use_title" }, { "name": "color", "argument": "#FFFFFF" } ],
 *   "fallback": 1
 * }
 */
public class Layer {

    public static final String TYPE = "type";
    public static final String PLACEMENT = "placement";
    public static final String OPERATIONS = "operations";
    public static final String FALLBACK = "fallback";

    @LayerType
    private String mType;
    private Placement mPlacement;
    private List<OperationModel> mOperations = new ArrayList<>();
    private Integer mFallbackId;   //null when the layer names no fallback

    /**
     * An unknown or missing type becomes INVALID instead of throwing, so the template can still be
     * parsed.
     */
    public Layer(JSONObject layerJson) {
        String type = layerJson.optString(TYPE);
        if (LayerType.IMAGE.equals(type) || LayerType.TEXT.equals(type)
                || LayerType.FRAME.equals(type) || LayerType.CTA_ICON.equals(type)) {
            mType = type;
        } else {
            mType = LayerType.INVALID;
        }
        // optJSONObject gives null when placement is absent, and that null is passed on to
        // Placement.
        mPlacement = new Placement(layerJson.optJSONObject(PLACEMENT));
        JSONArray operations = layerJson.optJSONArray(OPERATIONS);
        if (operations != null) {
            for (int i = 0; i < operations.length(); i++) {
                // Entries that are not objects, and operations that are not valid, are skipped
                // silently; the order of the rest is kept.
                JSONObject operationJson = operations.optJSONObject(i);
                if (operationJson != null) {
                    OperationModel operation = new OperationModel(operationJson);
                    if (operation.isValid()) {
                        mOperations.add(operation);
                    }
                }
            }
        }
        // The has() check keeps mFallbackId null when the key is absent, because optInt alone
        // would return 0.
        if (layerJson.has(FALLBACK)) {
            mFallbackId = layerJson.optInt(FALLBACK);
        }
    }

    @LayerType
    public String getType() {
        return mType;
    }

    public Placement getPlacement() {
        return mPlacement;
    }

    public List<OperationModel> getOperations() {
        return mOperations;
    }

    public Integer getFallbackId() {
        return mFallbackId;
    }
}
