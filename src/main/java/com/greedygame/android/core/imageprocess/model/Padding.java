/*
 * Reads the four padding sides from the placement json and returns each one passed through
 * DisplayHelper with the current GreedyConfiguration context. The raw values are kept as read and
 * converted on every getter call, so results follow the context at the time of the call.
 */
package com.greedygame.android.core.imageprocess.model;

import com.greedygame.android.agent.GreedyConfiguration;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.Logger;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Model for padding json key inside the placement json
 * Example :
 *
 * <p>
 * {
 *  "padding": {
 *       "left": 20,
 *       "bottom": 30,
 *       "right": 30,
 *       "top": 20
 *   }
 * }
 */

public class Padding {
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";

    private static final String TAG = Padding.class.getSimpleName();

    private float mLeft;
    private float mRight;
    private float mTop;
    private float mBottom;

    public Padding(JSONObject paddingJson)
    {
        if (paddingJson == null)
        {
            // With no padding object, all four sides keep the float default of 0.
            Logger.d(TAG,"No padding available in the json");
        }
        else
        {
            // A missing or non-numeric side falls back to 0.0; BigDecimal.valueOf keeps the
            // double's decimal form before narrowing, so 20.5 becomes 20.5f.
            mLeft = BigDecimal.valueOf(paddingJson.optDouble(LEFT,0.0)).floatValue();
            mRight = BigDecimal.valueOf(paddingJson.optDouble(RIGHT,0.0)).floatValue();
            mTop = BigDecimal.valueOf(paddingJson.optDouble(TOP,0.0)).floatValue();
            mBottom = BigDecimal.valueOf(paddingJson.optDouble(BOTTOM,0.0)).floatValue();
        }
    }

    public float getLeft() {
        // The same threshold argument 2 is passed for every side, so all four sides are converted
        // alike.
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), mLeft, 2);
    }

    public float getRight() {
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), mRight, 2);

    }

    public float getTop() {
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), mTop, 2);
    }

    public float getBottom() {
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), mBottom, 2);
    }
}
