package com.greedygame.android.core.campaign;

/**
 * <p>Listener for the refresh manger</p>
 */

public interface CountDownListener {
    /**
     * <p>callback on finished of the timer</p>
     */
    void onFinished();

    /**
     * <p>callback for any timer paused</p>
     */
    void onPaused();

    /**
     * <p>callback for any timer resumed</p>
     */
    void onResumed();
}
