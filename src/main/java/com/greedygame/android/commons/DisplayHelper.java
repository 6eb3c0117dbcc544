package com.greedygame.android.commons;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Keeps the last known screen size in pixels and converts dp to pixels.
 */
public class DisplayHelper {

    /**
     * Both values are 0 until saveMetrics runs with an activity.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * A null activity keeps the values saved earlier.
     */
    public static void saveMetrics(Activity activity) {
        if (activity != null) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
    }

    public static float dpToPx(Context context, float dp) {
        // Float.MAX_VALUE as the cap leaves the density as it is.
        return dpToPxWithThreshold(context, dp, Float.MAX_VALUE);
    }

    /**
     * Like dpToPx, but the density scale is capped at the threshold; without a context the dp
     * value is returned as it is.
     */
    public static float dpToPxWithThreshold(Context context, float dp, float threshold) {
        if (context == null) {
            return dp;
        }
        // Example: density 3, threshold 2 and 10 dp give 20 px; with no cap they give 30 px.
        return dp * Math.min(context.getResources().getDisplayMetrics().density, threshold);
    }
}
