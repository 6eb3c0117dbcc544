package com.greedygame.android.core.imageprocess.model;

import org.json.JSONObject;

/**
 * Fallback layers are constructed based on this class.
 * New fallback layers should be constructed based on this layer
 */
public class FallbackLayer extends Layer {

    //The Id of the layer
    public static final String ID = "id";

    private int mId;    //The id of the layer

    public FallbackLayer(JSONObject layerJson) {
        // The generic Layer constructor parses the shared fields first; layerJson must be non-null
        // here, since optInt is called on it directly.
        super(layerJson); //Call the generic layer constructor
        // A missing or non-numeric id reads as 0.
        mId = layerJson.optInt(ID);
    }

    public int getId() {
        return mId;
    }
}
