package com.greedygame.android.core.campaign.units.floatunit;

import android.app.Activity;
import android.widget.ImageView;

// Skeleton: filled in by its own issue.
public class FloatUnitLayout extends ImageView {

    private final String mUnitId;

    public FloatUnitLayout(Activity activity, String unitId) {
        super(activity);
        mUnitId = unitId;
    }

    public void configureWith(String path) {
    }

    public void show() {
    }

    public void remove() {
    }

    public String getUnitId() {
        return mUnitId;
    }
}
