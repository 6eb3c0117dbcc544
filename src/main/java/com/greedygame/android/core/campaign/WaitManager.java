/*
 * Runs one pausable countdown at a time and reports its end to a CountDownListener. startWait
 * posts work to a private handler thread, which cancels any earlier timer, builds a new one
 * ticking every third of the wait, and starts it. pauseTimer and resumeTimer run on the caller's
 * thread, set the shared isPaused flag and act on the current timer if one exists.
 */
package com.greedygame.android.core.campaign;

import android.os.Handler;
import android.os.HandlerThread;

import com.greedygame.android.commons.utilities.Logger;

public class WaitManager {
    private static final String TAG = "WaitMngr";

    private CountDownListener mWaitListener;
    private CountDownTimer mTimer;
    /**
     * <p>flag required to resume the time in any condition</p>
     */
    private volatile boolean isPaused = false;

    /**
     * Every wait runs on this one thread, so its timer is created, replaced and cleared in order.
     */
    private final Handler mHandler;

    private WaitManager() {
        HandlerThread handlerThread = new HandlerThread("WaiterThread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    public static synchronized WaitManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * time is in ms; for example, 900 gives a tick every 300 ms.
     */
    public void startWait(final int time, final CountDownListener waitListener) {
        Logger.d(TAG, "start timer called");
        mWaitListener = waitListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mTimer = new CountDownTimer(time, time / 3) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Logger.d(TAG, "onTick " + millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                        Logger.d(TAG, "Countdown finished");
                        mWaitListener.onFinished();
                        // A wait that the listener started runs after this returns, on this thread.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        mTimer = null;
                    }
                };
                mTimer.start();
                // isPaused is read after the start, so a pause that came before this posted task
                // ran still takes effect.
                if (isPaused) {
                    Logger.d(TAG, "Activity currently paused so pausing the timer");
                    if (mTimer != null) {
                        mTimer.pause();
                    }
                }
            }
        });
    }

    public void resumeTimer() {
        isPaused = false;
        // With no timer yet, only the flag changes, and a wait started later reads it.
        if (mTimer != null) {
            Logger.d(TAG, "Timed refresh resumed");
            long remaining = mTimer.resume();
            Logger.d(TAG, "Remaining time: " + remaining);
            mWaitListener.onResumed();

        }
    }

    /**
     * The listener hears onPaused only when a timer exists to pause.
     */
    public void pauseTimer() {
        isPaused = true;
        if (mTimer != null) {
            Logger.d(TAG, "Timed refresh paused");
            long remaining = mTimer.pause();
            Logger.d(TAG, "Remaining time: " + remaining);
            mWaitListener.onPaused();

        }
    }

    /**
     * The nested holder class is loaded on the first getInstance call, so the handler thread
     * starts only then.
     */
    private static class SingletonHelper {
        private final static WaitManager INSTANCE = new WaitManager();
    }
}
