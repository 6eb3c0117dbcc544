/*
 * Reports whether Google Play services is installed and whether the AdMob loader class can be
 * loaded. Each check attempts a lookup and turns the not-found exception into false.
 */
package com.greedygame.android.core.helper.play;

import android.content.Context;
import android.content.pm.PackageManager;

public class PlayHelper {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final String ADMOB_LOADER_CLASS = "com.google.android.gms.ads.AdLoader";

    /**
     * Whether Google Play services is installed on the device.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        try {
            // Flags 0: only whether the package exists matters.
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the AdMob classes are on the classpath.
     */
    public static boolean isAdMobServicesAvailable() {
        try {
            // When found, forName also initialises the class.
            Class.forName(ADMOB_LOADER_CLASS);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
