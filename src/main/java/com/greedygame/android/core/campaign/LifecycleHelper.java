/*
 * Registers one set of activity callbacks with the Application when constructed, and passes each
 * event, except saved instance state, on to every registered listener. On resume and pause it
 * first resumes or pauses the WaitManager and LifecycleCountDownManager timers, then calls the
 * listeners. Events from any activity of the application count, not only the one that created this
 * helper.
 */
package com.greedygame.android.core.campaign;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.greedygame.android.commons.utilities.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the application's activity events on to its listeners, and keeps the wait and lifecycle
 * refresh timers running only while an activity of the game is in the foreground.
 */
public class LifecycleHelper {

    private static final String TAG = "LfcHlpr";

    /**
     * CopyOnWriteArrayList lets a listener add or remove listeners during dispatch; each loop
     * walks the list as it stood when the loop began.
     */
    private List<LifeCycleListener> mLifeCycleListeners = new CopyOnWriteArrayList<>();

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (LifeCycleListener listener : mLifeCycleListeners) {
                listener.onActivityCreated();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (LifeCycleListener listener : mLifeCycleListeners) {
                listener.onActivityStarted();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Timers resume before the listeners run, so a listener already sees them running.
            WaitManager.getInstance().resumeTimer();
            LifecycleCountDownManager.getInstance().resumeTimer();
            for (LifeCycleListener listener : mLifeCycleListeners) {
                listener.onActivityResumed();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Any activity pause stops the timers; moving between two activities pauses, then
            // resumes them, so that gap is not counted.
            WaitManager.getInstance().pauseTimer();
            LifecycleCountDownManager.getInstance().pauseTimer();
            for (LifeCycleListener listener : mLifeCycleListeners) {
                listener.onActivityPaused();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (LifeCycleListener listener : mLifeCycleListeners) {
                listener.onActivityStopped();
            }
        }

        // Saving instance state is not passed on; LifeCycleListener has no method for it.
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (LifeCycleListener listener : mLifeCycleListeners) {
                listener.onActivityDestroyed();
            }
        }
    };

    /**
     * The callbacks are never unregistered here, and each instance registers its own, so every
     * instance pauses and resumes the shared timers.
     */
    public LifecycleHelper(Context context) {
        Logger.d(TAG, "Lifecycle callbacks registered");
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    /**
     * A listener already added is not added again.
     */
    public void addLifeCycleListener(LifeCycleListener listener) {
        // contains compares with equals, so a listener equal to one already added is skipped.
        if (!mLifeCycleListeners.contains(listener)) {
            mLifeCycleListeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        // Removing a listener that was never added does nothing.
        mLifeCycleListeners.remove(listener);
    }

    public interface LifeCycleListener {
        void onActivityCreated();

        void onActivityStarted();

        void onActivityResumed();

        void onActivityPaused();

        void onActivityStopped();

        void onActivityDestroyed();
    }
}
