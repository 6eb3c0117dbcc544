/*
 * Holds the size, margins, opacity and close behaviour of a frame, read from an optional JSON
 * object with a fallback for each key. FrameConfiguration creates it from its "style" object once
 * the frame has passed isValid.
 */
package com.greedygame.android.core.campaign.units;

import java.io.Serializable;

import org.json.JSONObject;

public class Style implements Serializable {

    private static final boolean    SHOW_CROSS              = true;
    private static final boolean    IS_OUTSIDE_CLOSABLE     = false;
    /**
     * These defaults apply per key in the constructor when a key is missing or cannot be
     * converted.
     */
    private static final int        DEFAULT_HEIGHT          = 100;
    private static final int        DEFAULT_WIDTH           = 100;
    private static final int        DEFAULT_MARGIN          = 5;
    private static final String     HEIGHT                  = "height";
    private static final String     WIDTH                   = "width";
    private static final String     MARGIN_TOP              = "margin_top";
    private static final String     MARGIN_LEFT             = "margin_left";
    private static final String     MARGIN_RIGHT            = "margin_right";
    private static final String     MARGIN_BOTTOM           = "margin_bottom";
    private static final String     OPACITY                 = "opacity";
    private static final String     OUTSIDE_CLOSE           = "outside_close";
    private static final String     CROSS_BUTTON            = "cross_button";

    private int mHeight;
    private int mWidth;
    private int mMarginTop;
    private int mMarginLeft;
    private int mMarginRight;
    private int mMarginBottom;
    private float mOpacity;
    private boolean mOutsideClose;
    private boolean mCrossButton;

    public boolean isOutsideClose() {
        return mOutsideClose;
    }

    public boolean isCrossButton() {
        return mCrossButton;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getMarginBottom() {
        return mMarginBottom;
    }

    public int getMarginLeft() {
        return mMarginLeft;
    }

    public int getMarginRight() {
        return mMarginRight;
    }

    public int getMarginTop() {
        return mMarginTop;
    }

    public float getOpacity() {
        return mOpacity;
    }

    /**
     * A null object is swapped for an empty one, so every field takes its default: 100 by 100,
     * margins of 5, opacity 0.51, outside-close off and the cross button shown. Values present in
     * the JSON are taken as given with no range check, so a negative width or an opacity above 1
     * passes through unchanged.
     */
    Style(JSONObject styleJson) {
        if (styleJson == null) {
            styleJson = new JSONObject();
        }
        mHeight = styleJson.optInt(HEIGHT, DEFAULT_HEIGHT);
        mWidth = styleJson.optInt(WIDTH, DEFAULT_WIDTH);
        mMarginBottom = styleJson.optInt(MARGIN_BOTTOM, DEFAULT_MARGIN);
        mMarginLeft = styleJson.optInt(MARGIN_LEFT, DEFAULT_MARGIN);
        mMarginRight = styleJson.optInt(MARGIN_RIGHT, DEFAULT_MARGIN);
        mMarginTop = styleJson.optInt(MARGIN_TOP, DEFAULT_MARGIN);
        // The float default is widened to double for optDouble, and the result is cast back to
        // float.
        mOpacity = (float) styleJson.optDouble(OPACITY, 0.51f);
        mOutsideClose = styleJson.optBoolean(OUTSIDE_CLOSE, IS_OUTSIDE_CLOSABLE);
        mCrossButton = styleJson.optBoolean(CROSS_BUTTON, SHOW_CROSS);
    }
}
