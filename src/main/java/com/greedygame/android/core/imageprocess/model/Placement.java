package com.greedygame.android.core.imageprocess.model;

import com.greedygame.android.commons.utilities.Logger;

import org.json.JSONObject;

/**
 * This is a class representing the placement parameters that can be applied onto any layer.
 *
 * Example Placement Json :
 *
 *    <p>
 *   {
 *      "position": {
 *        "x": 0,
 *        "y": 0,
 *        "width": 367,
 *        "height": 154
 *    },
 *      "padding": {
 *        "left": 11,
 *        "bottom": 11,
 *        "right": 11,
 *        "top": 11
 *    },
 *    "alignment": {
 *        "x": "center",
 *        "y": "bottom"
 *      }
 *   }
 */
public class Placement {


    //Placement Json keys
    public static final String POSITION = "position";
    public static final String PADDING = "padding";
    public static final String ALIGNMENT = "alignment";

    private static final String TAG = Placement.class.getSimpleName();

    private Position mPosition;
    private Padding mPadding;
    private Alignment mAlignment;

    public Placement(JSONObject placementJson)
    {
        if (placementJson == null)
        {
            // With no placement json, position, padding and alignment all stay null, so isValid
            // returns false and the getters return null.
            Logger.d(TAG,"No placement available in the json");
        }
        else
        {
            // Sub-objects are built even when their keys are absent; each constructor handles a
            // null json with its own defaults.
            mPosition = new Position(placementJson.optJSONObject(POSITION));
            mPadding = new Padding(placementJson.optJSONObject(PADDING));
            // Alignment defaults to centering on both axes when "alignment" is missing.
            mAlignment = new Alignment(placementJson.optJSONObject(ALIGNMENT));
        }
    }

    public Position getPosition() {
        return mPosition;
    }

    //Returns if the placement is a valid one (Checks any parameters need to present for it to be valid)
    public boolean isValid()
    {
        /*
         * The position parameter of the placement needs to be well-defined, that is,
         * It should consist at-least "width" and "height" with non-zero value.
         */
        return (mPosition!=null && mPosition.isValid());
    }

    /**
     * Setting a null position makes isValid return false.
     */
    public void setPosition(Position position) {
        mPosition = position;
    }

    public Padding getPadding() {
        return mPadding;
    }

    public void setPadding(Padding padding) {
        mPadding = padding;
    }

    public Alignment getAlignment() {
        return mAlignment;
    }

    public void setAlignment(Alignment alignment) {
        mAlignment = alignment;
    }
}
