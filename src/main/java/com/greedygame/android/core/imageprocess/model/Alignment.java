package com.greedygame.android.core.imageprocess.model;

import org.json.JSONObject;

/**
 * Model for alignment config's inside the placement json
 *
 *
 * <p>
 * {
 *  "alignment": {
 *       "x": "left",
 *       "y": "center"
 *   }
 * }
 */

public class Alignment {

    public static final String XALIGNMENT = "x";
    public static final String YALIGNMENT = "y";

    private XAlignment mX;   //The X Alignment value
    private YAlignment mY;   //The Y Alignment value

    public Alignment(JSONObject alignmentJson)
    {
        // A missing alignment object falls back to centering on both axes, matching the
        // no-argument constructor.
        if (alignmentJson == null)
        {
            mX = XAlignment.CENTER;
            mY = YAlignment.CENTER;
        }
        else
        {
            // optString yields an empty string for an absent key, so valueFor decides what an
            // unknown or missing value maps to.
            mX = XAlignment.valueFor(alignmentJson.optString(XALIGNMENT));
            mY = YAlignment.valueFor(alignmentJson.optString(YALIGNMENT));
        }

    }

    //Use below constructor to manually create Alignment Instances
    public Alignment()
    {
        mX = XAlignment.CENTER;
        mY = YAlignment.CENTER;
    }

    public XAlignment getX() {
        return mX;
    }

    public void setX(XAlignment x) {
        mX = x;
    }

    public YAlignment getY() {
    // Unlike getX, this never returns null: a null set through setY reads back as CENTER.
    return mY==null ? YAlignment.CENTER : mY;
    }

    public void setY(YAlignment y) {
        mY = y;
    }
}
