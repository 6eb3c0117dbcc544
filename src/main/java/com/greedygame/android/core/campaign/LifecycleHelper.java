package com.greedygame.android.core.campaign;

import android.content.Context;

// Skeleton: filled in by its own issue.
public class LifecycleHelper {

    public LifecycleHelper(Context context) {
    }

    public void addLifeCycleListener(LifeCycleListener listener) {
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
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
