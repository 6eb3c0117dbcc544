/*
 * Shows a floating debug panel over the app's activities, but only while a DEBUG-level log tag
 * built from the game id is loggable and a companion package is installed. The constructor keeps a
 * weak reference to the application context, reads the log tag, registers lifecycle callbacks and,
 * if the panel is enabled and not yet built, creates the shared static panel and attaches it to
 * the calling activity. On each resume the panel moves into the resumed activity's content, and on
 * pause it is detached. The static log method forwards text to that shared panel.
 */
package com.greedygame.android.core.debugwindow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.greedygame.android.commons.ViewHelper;
import com.greedygame.android.commons.utilities.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class DebugWindow {
    private static final String TAG = DebugWindow.class.getSimpleName();
    private static final String CHECK_DEBUG = "GG_";

    public static final String DEBUG_PACKAGE = "com.greedygame.androididfinder";
    /**
     * Shared by every DebugWindow instance and by the static log method; it is built at most once,
     * when it is still null, and then moved between activities.
     */
    private static DebugWindowView mDebugWindowView;

    /**
     * Weak so this object does not keep the context alive; once it is cleared,
     * isDebugWindowEnabled returns false and the callbacks do nothing.
     */
    private WeakReference<Context> mContextWeakReference;
    private AtomicBoolean isDebugEnabled = new AtomicBoolean();

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

            // A view can have only one parent, so it is detached from the previous activity first;
            // adding a view that still has a parent throws IllegalStateException.
            if (isDebugWindowEnabled() && mDebugWindowView != null) {
                ViewHelper.removeFromParent(mDebugWindowView);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                activity.addContentView(mDebugWindowView, params);
                mDebugWindowView.bringToFront();
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {

            // The parent can be null if the panel was never attached or was already removed.
            if (isDebugWindowEnabled() && mDebugWindowView != null &&
                    mDebugWindowView.getParent() != null) {
                ((ViewGroup) mDebugWindowView.getParent()).removeView(mDebugWindowView);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public DebugWindow(Activity activity, String gameId) {
        mContextWeakReference = new WeakReference<>(activity.getApplicationContext());

        // Only set up on API 17 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            Logger.d(TAG, "Lifecycle callbacks registered");

            // The tag is the prefix plus the game id, e.g. "GG_" + "123" gives "GG_123".
            // Log.isLoggable throws for tags longer than 23 characters on older releases.
            try {
                isDebugEnabled.set(Log.isLoggable(CHECK_DEBUG + gameId, Log.DEBUG));
            } catch (IllegalArgumentException e) {
                // Such a tag can't be set there, so the window stays off.
            }

            ((Application) activity.getApplicationContext()).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

            // If condition to check whether the Global Variable is set or not
            // If it is not initialized, Initialize it
            // Else, uses the older value

            if (isDebugWindowEnabled() && mDebugWindowView == null) {
                isDebugEnabled.set(true);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // Built with the application context, not the activity, so the same view can be
                // reattached to later activities.
                mDebugWindowView = new DebugWindowView(activity.getApplicationContext());
                activity.addContentView(mDebugWindowView, params);
                mDebugWindowView.bringToFront();
            }
        }
    }

    private boolean isDebugWindowEnabled() {
        // All three conditions are checked on every call, so the installed-package lookup runs
        // again on each resume and pause.
        return mContextWeakReference.get() != null &&
                isDebugEnabled.get() && isDebugPackageAvailable(mContextWeakReference.get());
    }

    /**
     * Returns true only when getPackageInfo finds the package; a NameNotFoundException leaves the
     * result false.
     */
    private boolean isDebugPackageAvailable(Context context) {
        boolean isAvailable = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(DEBUG_PACKAGE, 0);
            isAvailable = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return isAvailable;
    }

    /**
     * Does nothing before the panel exists or for null or empty text; the panel posts to the main
     * thread, so this can be called from any thread.
     */
    public static void log(String log) {
        if (mDebugWindowView != null && !TextUtils.isEmpty(log)) {
            mDebugWindowView.log(log);
        }
    }
}
