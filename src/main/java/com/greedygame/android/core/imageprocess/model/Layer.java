package com.greedygame.android.core.imageprocess.model;

import org.json.JSONObject;

// Skeleton: filled in by its own issue.
public class Layer {

    public Layer(JSONObject layerJson) {
    }
}
