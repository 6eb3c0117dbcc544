package com.greedygame.android.core.campaign;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.debugwindow.DebugWindow;

/**
 * <p>Lifecycle Count down manager</p>
 */

public class LifecycleCountDownManager {

    private static final String TAG = "RefMngr";

    private static final long MINIMUM_TIME_INTERVAL = 60000;

    private CountDownListener mCountDownListener;
    private CountDownTimer mTimer;
    /**
     * <p>flag required to resume the time in any condition</p>
     */
    private volatile boolean isPaused = false;

    /**
     * Every timer runs on this one thread, so it is created, cancelled and cleared in order.
     */
    private final Handler mHandler;

    private LifecycleCountDownManager() {
        HandlerThread handlerThread = new HandlerThread("SampleThread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * <p>returns an instance of the refresh manager</p>
     *
     * @return instance of the refresh manager
     */
    public static synchronized LifecycleCountDownManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * <p>sets up the timer with passed time</p>
     *
     * @param time in millisecond
     *
     * Note: Can ignore the time interval which are less than the specified threshold {@code MINIMUM_TIME_INTERVAL}
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void setRefreshInterval(final long time, @NonNull CountDownListener countDownListener) {
        // update the callback to a new one
        mCountDownListener = countDownListener;

        Logger.d(TAG, "CountDown started with " + time + "ms");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        });
        // Intervals under 60000 ms start no timer, but the cancel posted above stops any running
        // timer, so a short interval stops refresh.
        if (time < MINIMUM_TIME_INTERVAL) {
            Logger.d(TAG, "[ERROR] Ignored the refresh call, since the refresh time is lower than the minimum refresh time");
            DebugWindow.log("Not a good time to call refresh. Try after some time");
        } else {
            startTimer(time);
        }
    }

    /**
     * <p>private helper method to start the timer for the given time</p>
     * Note: timer work done on the separate handler thread
     * @param time time for the timer
     */
    private void startTimer(final long time) {
        Logger.d(TAG, "start timer called");
        // Posted after the cancel above, so at most one timer runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ticks every third of the interval, e.g. 90000 ms ticks at 30000 ms steps; the
                // ticks only log.
                mTimer = new CountDownTimer(time, time / 3) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Logger.d(TAG, "onTick " + millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                        Logger.d(TAG, "Countdown finished");
                        // The listener stored at finish time is called, so a later
                        // setRefreshInterval call redirects a running timer's callback.
                        mCountDownListener.onFinished();
                        mTimer.cancel();
                        mTimer = null;
                    }
                };
                mTimer.start();
                // pauseTimer may run before this posted task creates the timer; the flag makes the
                // new timer start paused in that case.
                if (isPaused) {
                    Logger.d(TAG, "Activity currently paused so pausing the timer");
                    mTimer.pause();
                }
            }
        });
    }

    /**
     * <p>method to resume the countdown</p>
     */
    public synchronized void resumeTimer() {
        isPaused = false;
        // If the timer is not created yet, only the flag changes and no listener callback is made.
        if (mTimer != null) {
            Logger.d(TAG, "Timed refresh resumed");
            long remaining = mTimer.resume();
            Logger.d(TAG, "Remaining time: " + remaining);
            mCountDownListener.onResumed();

        }
    }

    /**
     * <p>method to pause the countdown</p>
     */
    public synchronized void pauseTimer() {
        isPaused = true;
        if (mTimer != null) {
            Logger.d(TAG, "Timed refresh paused");
            long remaining = mTimer.pause();
            Logger.d(TAG, "Remaining time: " + remaining);
            mCountDownListener.onPaused();

        }
    }

    /**
     * <p>singleton helper static class to initialize the instance</p>
     */
    private static class SingletonHelper {
        /**
         * Holder class defers creation until getInstance is first called; class loading makes it
         * created once.
         */
        private final static LifecycleCountDownManager INSTANCE = new LifecycleCountDownManager();
    }
}
