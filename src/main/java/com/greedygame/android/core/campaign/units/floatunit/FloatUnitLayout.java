package com.greedygame.android.core.campaign.units.floatunit;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.greedygame.android.commons.ViewHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.uii.UiiManager;

/**
 * The view of one float unit: it shows the unit's creative stretched over the box that
 * FloatUnitManager gives it, and a tap on it opens the unit's engagement window.
 */
public class FloatUnitLayout extends ImageView {

    private static final String TAG = "FltULay";
    private final String mUnitId;

    public FloatUnitLayout(Activity activity, String unitId) {
        super(activity);
        mUnitId = unitId;
        // FIT_XY stretches the creative to the whole box and ignores its aspect ratio.
        setScaleType(ScaleType.FIT_XY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "Float unit clicked: " + mUnitId);
                // Only the unit id is passed; UiiManager finds the window for it.
                UiiManager.getInstance().show(mUnitId);
            }
        });
    }

    /**
     * Shows the creative file at the path; an empty path leaves the view without a picture.
     */
    public void configureWith(String path) {
        // Drawable.createFromPath gives null for a file it cannot read or decode. That case also
        // ends with no picture, so show() keeps the unit gone.
        setImageDrawable(TextUtils.isEmpty(path) ? null : Drawable.createFromPath(path));
    }

    /**
     * A unit without a picture stays gone, so it neither shows nor takes the game's taps.
     */
    public void show() {
        setVisibility(getDrawable() != null ? VISIBLE : GONE);
    }

    public void remove() {
        // Hidden first, then detached; the view holds no reference to its old parent.
        setVisibility(GONE);
        ViewHelper.removeFromParent(this);
    }

    public String getUnitId() {
        return mUnitId;
    }
}
