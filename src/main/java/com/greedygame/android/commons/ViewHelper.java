package com.greedygame.android.commons;

import android.view.View;
import android.view.ViewGroup;

public class ViewHelper {

    /**
     * Detaches the view from its parent, if it has one.
     */
    public static void removeFromParent(View view) {
        // A null view, or a view with no ViewGroup parent, is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void generateViewId(View view) {
        // Ids from generateViewId do not collide with resource ids. Needs API 17 or higher.
        view.setId(View.generateViewId());
    }
}
