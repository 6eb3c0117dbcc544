/*
 * Supplies crash-report values that come straight from the device, the app's resources or the
 * constructor: phone model, OS release, a hashed device id, SDK build number and version, the
 * non-fatal flag and a tag. collect switches on the report field and wraps each value in a string
 * or boolean element, with private helpers doing the lookups. Resource lookups are by name at run
 * time, so a missing resource gives an empty string rather than an exception.
 */
package com.greedygame.android.core.reporting.crash.collectors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.reporting.crash.ReportField;
import com.greedygame.android.core.reporting.crash.model.BooleanElement;
import com.greedygame.android.core.reporting.crash.model.Element;
import com.greedygame.android.core.reporting.crash.model.StringElement;

final class SimpleValuesCollector extends Collector {

    private static final String TAG = SimpleValuesCollector.class.getSimpleName();
    private final Context mContext;
    private final Boolean isNonFatal;
    private final String mTag;

    /**
     * Registers the seven fields handled by collect with the base class. The context is kept for
     * the Android ID and resource lookups, and the flag and tag are reported unchanged.
     */
    SimpleValuesCollector(Context context, Boolean isNonFatal, String tag) {
        super(ReportField.PHONE_MODEL, ReportField.ANDROID_VERSION, ReportField.AI5, ReportField.SDK_N,
                ReportField.SDK_V, ReportField.IS_NON_FATAL, ReportField.TAG);
        this.mContext = context;
        this.isNonFatal = isNonFatal;
        this.mTag = tag;
    }

    @NonNull
    @Override
    Element collect(ReportField key) {

        Element element;
        switch (key) {
            case PHONE_MODEL:
                element = new StringElement(Build.MODEL);
                break;
            case ANDROID_VERSION:
                element = new StringElement(Build.VERSION.RELEASE);
                break;
            case AI5:
                element = new StringElement(getAI5());
                break;
            case SDK_N:
                element = new StringElement(getSdkNumber());
                break;
            case SDK_V:
                element = new StringElement(getSdkVersion());
                break;
            case IS_NON_FATAL:
                // The boxed flag is passed through as given, so whatever the caller supplied, null
                // included, reaches the element.
                element = new BooleanElement(isNonFatal);
                break;
            case TAG:
                element = new StringElement(mTag);
                break;
            default:
                element = PackageManagerCollector.NOT_AVAILABLE;
        }
        return element;
    }

    /**
     * Reads the Android ID from secure settings; the lint suppression covers the
     * hardware-identifier warning that call raises.
     */
    @SuppressLint("HardwareIds")
    private String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Only a non-empty ID is MD5-hashed through StringUtils. A null or empty ID is returned as is,
     * so the AI5 element may wrap null or an empty string.
     */
    private String getAI5() {
        String ai = getAndroidId();
        if (!TextUtils.isEmpty(ai)) {
            ai = StringUtils.getMd5Hash(ai);
        }
        return ai;
    }

    /**
     * Finds the "greedygame_sdk_version" string resource by name in the app's own package.
     * getIdentifier returns 0 when no such resource exists; the check then logs an error and the
     * empty default is kept. A null context also yields the empty string.
     */
    private String getSdkVersion() {

        String sdkVersion = "";
        Context context = mContext;
        if (context != null) {
            String packageName = context.getPackageName();

            int resId = context.getResources().getIdentifier("greedygame_sdk_version", "string", packageName);
            if (resId > 0) {
                sdkVersion = context.getResources().getString(resId);
            } else {
                Logger.e(TAG, "SDK version not available");
            }
        }
        return sdkVersion;
    }

    /**
     * Same name-based lookup as getSdkVersion, for the "greedygame_jenkins_build" string resource,
     * but a miss is logged at debug level. The result is the empty string when the resource or
     * context is absent.
     */
    private String getSdkNumber() {
        String buildNumber = "";
        Context context = mContext;
        if (context != null) {
            String pkg = context.getPackageName();
            int buildNumberResId = context.getResources().getIdentifier("greedygame_jenkins_build", "string", pkg);
            if (buildNumberResId > 0)
                buildNumber = context.getResources().getString(buildNumberResId);
            else
                Logger.d(TAG, "[ERROR] Build number not available");
        }
        return buildNumber;
    }
}
