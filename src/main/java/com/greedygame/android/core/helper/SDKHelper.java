/*
 * Answers string values for request keys from the device, the app's resources and the SDK's
 * options, and prepares identifier properties for the signal manager. The single instance starts
 * with no context. Builder.build fills that same instance, so build must run before getValue or
 * the resource getters return anything but "". prepareSDK also needs the signal manager that build
 * sets. getValue sends each key through readValue's switch and turns null results and runtime
 * exceptions into "". The network and location keys also answer "" when the needed permission is
 * missing.
 */
package com.greedygame.android.core.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.ISignalManager;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * Answers the device, app and SDK values that requests carry. The one instance exists from the
 * start; until the Builder sets it up, every value is empty.
 */
public class SDKHelper {

    private static final String TAG = "SDKHlpr";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * Public statics read as they stand; ENGINE_VERSION answers with engineVersion, and a null
     * there becomes "".
     */
    public static String gameEngine;
    public static String engineVersion;

    private Context mContext;
    private SharedPrefHelper mSharedPrefHelper;
    private AdOptions mAdOptions;
    private ISignalManager mSignalManager;

    private SDKHelper() {
    }

    public static SDKHelper getInstance() {
        return SingleTonHelper.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once across threads.
     */
    private static final class SingleTonHelper {
        private static final SDKHelper INSTANCE = new SDKHelper();
    }

    /**
     * Called back on the main thread once prepareSDK has gathered its values.
     */
    public interface PreparationListener {
        void onPrepared();
    }

    /**
     * Gathers the identifiers off the main thread, hands them to the signal manager and then calls
     * the listener on the main thread.
     */
    public void prepareSDK(final PreparationListener listener) {
        // Needs build first, since the worker uses mSignalManager. The listener is posted only
        // after all three properties have been added.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // None of these is null: getValue and getAppString answer "" when they have
                // nothing.
                mSignalManager.addProperty(SignalsManager.Property.GAME_ID, SignalValue.create(getGameId()));
                // AI5 is the MD5 of ANDROID_ID, computed in readValue.
                mSignalManager.addProperty(SignalsManager.Property.AI5, SignalValue.create(getValue(RequestConstants.AI5)));
                mSignalManager.addProperty(SignalsManager.Property.ADV_ID, SignalValue.create(getValue(RequestConstants.ADVERTISER_ID)));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPrepared();
                    }
                });
            }
        }).start();
    }

    public String getGameId() {
        return getAppString("greedygame_profile");
    }

    public String getSDKVersion() {
        return getAppString("greedygame_sdk_version");
    }

    public File getStorageBasePath() {
        // Uses the context directly, so it needs build to have run with a context.
        return mContext.getFilesDir();
    }

    /**
     * The value for a request key; "" for a key that it does not know or that Android does not
     * give.
     */
    public String getValue(String key) {
        // Before build, or for a null key, the answer is "" without touching any system service.
        if (mContext == null || key == null) {
            return "";
        }
        String value = null;
        try {
            value = readValue(key);
        } catch (RuntimeException e) {
            Logger.d(TAG, "[ERROR] Value not available for " + key, e);
        }
        return value == null ? "" : value;
    }

    private String readValue(String key) {
        // Read for every key, even those that do not use the metrics.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        switch (key) {
            case RequestConstants.DEVICE_MODEL:
                return Build.MODEL;
            case RequestConstants.DEVICE_MANUFACTURER:
                return Build.MANUFACTURER;
            case RequestConstants.DEVICE_OS:
                return Build.VERSION.RELEASE;
            case RequestConstants.LOCALE:
                return Locale.getDefault().toString();
            case RequestConstants.DEVICE_RES:
                // Pixel width by height, for example "1080x1920".
                return metrics.widthPixels + "x" + metrics.heightPixels;
            case RequestConstants.SCREEN_DENSITY:
                return String.valueOf(metrics.density);
            case RequestConstants.DIAGONAL_INCHES:
                // Each side in inches is pixels over that axis's dpi, then the diagonal. For
                // example, 1080/420 = 2.571 and 1920/420 = 4.571 give about 5.245, formatted as
                // "5.2". Locale.US keeps the decimal point a dot.
                double inches = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
                return String.format(Locale.US, "%.1f", inches);
            case RequestConstants.BUNDLE:
                return mContext.getPackageName();
            case RequestConstants.APP_VERSION:
                return getPackageInfo(mContext.getPackageName()) == null ? null : getPackageInfo(mContext.getPackageName()).versionName;
            case RequestConstants.PLAY_VERSION:
                PackageInfo play = getPackageInfo(PLAY_SERVICES_PACKAGE);
                // Play services' versionCode, or "" when the package is not installed.
                return play == null ? null : String.valueOf(play.versionCode);
            case RequestConstants.CARRIER_NAME:
                return getTelephonyManager().getNetworkOperatorName();
            case RequestConstants.MCC:
                String operator = getTelephonyManager().getNetworkOperator();
                // The network operator string starts with the three-digit MCC; for example,
                // "40445" gives "404". Anything shorter gives "".
                return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : null;
            case RequestConstants.CONNECTION_NAME:
            case RequestConstants.CONNECTION_TYPE:
            case RequestConstants.CONNECTION_ON_ROAM:
                // Three keys share one lookup, which tells them apart again by key.
                return getNetworkValue(key);
            case RequestConstants.LATITUDE_LONGITUDE:
            case RequestConstants.LOCATION_ACCURACY:
            case RequestConstants.LOCATION_FRESHNESS:
                return getLocationValue(key);
            case RequestConstants.ANDROID_ID:
                return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            case RequestConstants.AI5:
                // Calls readValue, not getValue, so a failure here reaches getValue's catch and
                // makes AI5 "".
                String androidId = readValue(RequestConstants.ANDROID_ID);
                // An empty or missing ANDROID_ID gives "" instead of the hash of an empty string.
                return TextUtils.isEmpty(androidId) ? null : StringUtils.getMd5Hash(androidId);
            case RequestConstants.UUID:
                // Made once and stored, so later calls return the same UUID. This case needs the
                // shared-pref helper from build.
                String uuid = mSharedPrefHelper.get(RequestConstants.UUID);
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString();
                    mSharedPrefHelper.add(RequestConstants.UUID, uuid);
                }
                return uuid;
            case RequestConstants.TIMESTAMP:
                // Milliseconds since the epoch, taken fresh on each call.
                return String.valueOf(System.currentTimeMillis());
            case RequestConstants.ENGINE_VERSION:
                return engineVersion;
            case RequestConstants.SDK_N:
                return getAppString("greedygame_jenkins_build");
            case RequestConstants.ADMOB_ENABLED:
                // These three read AdOptions; without it, the exception is caught in getValue and
                // the answer is "".
                return String.valueOf(mAdOptions.isAdmobEnabled);
            case RequestConstants.FACEBOOK_ENABLED:
                return String.valueOf(mAdOptions.isFacebookEnabled);
            case RequestConstants.MOPUB_ENABLED:
                return String.valueOf(mAdOptions.isMopubEnabled);
            default:
                // The advertising id and its opt-out come from Google Play services, not from
                // Android, so they stay empty here, like every key not listed above.
                return null;
        }
    }

    private String getAppString(String name) {
        if (mContext == null) {
            return "";
        }
        // Looks the string resource up by name in the app's own package. An id of 0 means it was
        // not found, and the answer is "".
        int resId = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
        return resId > 0 ? mContext.getString(resId) : "";
    }

    /**
     * null means the package is not installed; callers turn that into "".
     */
    private PackageInfo getPackageInfo(String packageName) {
        try {
            return mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private boolean isPermitted(String permission) {
        // In the app's own process, this checks the permissions granted to the app.
        return mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private String getNetworkValue(String key) {
        if (!isPermitted(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return null;
        }
        // Only the active network counts; with no connection, all three keys answer "".
        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null) {
            return null;
        } else if (RequestConstants.CONNECTION_NAME.equals(key)) {
            // The network's type name, such as "WIFI" or "MOBILE"; the subtype below is, for
            // example, "LTE".
            return info.getTypeName();
        } else if (RequestConstants.CONNECTION_TYPE.equals(key)) {
            return info.getSubtypeName();
        }
        // CONNECTION_ON_ROAM: ROAMING_VALUE while roaming, otherwise "".
        return info.isRoaming() ? RequestConstants.ROAMING_VALUE : null;
    }

    private String getLocationValue(String key) {
        // Either fine or coarse location is enough.
        if (!isPermitted(Manifest.permission.ACCESS_FINE_LOCATION) && !isPermitted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked, and the newest fix wins. For example, a gps fix at
        // time 100 and a network fix at time 200 give the network fix.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            return null;
        } else if (RequestConstants.LATITUDE_LONGITUDE.equals(key)) {
            return best.getLatitude() + "," + best.getLongitude();
        } else if (RequestConstants.LOCATION_ACCURACY.equals(key)) {
            return String.valueOf(best.getAccuracy());
        }
        // LOCATION_FRESHNESS: the age of that newest fix in milliseconds.
        return String.valueOf(System.currentTimeMillis() - best.getTime());
    }

    public static class Builder {
        private final Context mContext;
        private SharedPrefHelper mSharedPrefHelper;
        private AdOptions mAdOptions;
        private ISignalManager mSignalManager;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder sharedPrefHelper(SharedPrefHelper sharedPrefHelper) {
            mSharedPrefHelper = sharedPrefHelper;
            return this;
        }

        public Builder adOptions(AdOptions adOptions) {
            mAdOptions = adOptions;
            return this;
        }

        public Builder signalManager(ISignalManager signalManager) {
            mSignalManager = signalManager;
            return this;
        }

        /**
         * Sets up the one instance, as CampaignManager's builder does.
         */
        public SDKHelper build() {
            // Fills the shared instance, so a second build overwrites the values every caller of
            // getInstance sees.
            SDKHelper helper = getInstance();
            helper.mContext = mContext;
            helper.mSharedPrefHelper = mSharedPrefHelper;
            helper.mAdOptions = mAdOptions;
            helper.mSignalManager = mSignalManager;
            return helper;
        }
    }
}
