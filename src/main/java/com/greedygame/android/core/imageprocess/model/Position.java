package com.greedygame.android.core.imageprocess.model;

import com.greedygame.android.agent.GreedyConfiguration;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.Logger;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Model for Position json key inside the placement json
 * Example :
 *
 * <p>
 * {
 *     "position": {
 *           "x": 11,
 *           "y": 11,
 *           "width": 367,
 *           "height": 154
 *       }
 *  }
 *
 *
 *  Note: x and y are optional parameters. If not provided 0 will be taken as a default value
 */
public class Position {
    public static final String X = "x";
    public static final String Y = "y";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    private static final String TAG = Position.class.getSimpleName();

    private float x;
    private float y;
    private float width;
    private float height;

    public Position(JSONObject positionJson)
    {
        if (positionJson == null)
        {
            // All fields stay 0, so a missing position is reported invalid by isValid.
            Logger.d(TAG,"No position available in the json");
        }
        else
        {
            // All four are read as doubles, so a width of 367.8 stays 367.8.
            x = BigDecimal.valueOf(positionJson.optDouble(X, 0)).floatValue();
            y = BigDecimal.valueOf(positionJson.optDouble(Y, 0)).floatValue();
            width = BigDecimal.valueOf(positionJson.optDouble(WIDTH, 0)).floatValue();
            height = BigDecimal.valueOf(positionJson.optDouble(HEIGHT, 0)).floatValue();
        }
    }

    //A valid position instance is one with non zero width and height values
    public boolean isValid()
    {
        // Negative sizes pass this check; only exact zero fails it.
        return width!=0 && height!=0;
    }

    public float getX() {
        // Fields are held in dp; each getter converts to pixels at call time using the current
        // context.
        return  DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), x, 2);
    }

    public float getY() {
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), y, 2);
    }

    public float getWidth() {
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), width, 2);
    }

    public float getHeight() {
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), height, 2);
    }
}
