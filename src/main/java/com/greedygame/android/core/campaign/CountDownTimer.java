package com.greedygame.android.core.campaign;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count down that runs on the looper of the thread that creates it, and that can be paused and
 * resumed. onTick is called every interval until the time is up, then onFinish once. An interval
 * of 0 or less ticks only once, at the start.
 */
public abstract class CountDownTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final Handler mHandler;
    private long mStopTimeInFuture;
    private long mPausedTimeLeft;
    private boolean mCancelled = false;
    private boolean mPaused = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long left;
            // State is read under the lock, but the callbacks run outside it, so a pause from
            // another thread does not wait for user code.
            synchronized (CountDownTimer.this) {
                if (mCancelled || mPaused) {
                    return;
                }
                left = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (left > 0) {
                    // The shorter of the interval and the time left, so the last wait ends at the
                    // stop time. Example: 2500 ms left with a 1000 ms interval waits 1000; 400 ms
                    // left waits 400.
                    long delay = mCountdownInterval > 0 ? Math.min(mCountdownInterval, left) : left;
                    // The next run is posted before onTick, so a cancel inside onTick removes it.
                    mHandler.postDelayed(this, delay);
                }
            }
            if (left <= 0) {
                onFinish();
            } else {
                onTick(left);
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        // A thread without a looper falls back to the main looper.
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountDownTimer start() {
        mCancelled = false;
        mPaused = false;
        // A negative duration counts as 0, so the first run finishes.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + Math.max(0, mMillisInFuture);
        // Removing first keeps a restart from running two chains of ticks.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
        return this;
    }

    public synchronized void cancel() {
        mCancelled = true;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Stops the count where it is.
     *
     * @return the time left
     */
    public synchronized long pause() {
        if (!mPaused) {
            mPaused = true;
            mHandler.removeCallbacks(mTick);
            // The time left is frozen, so a second pause returns the same value.
            mPausedTimeLeft = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        }
        return mPausedTimeLeft;
    }

    /**
     * Goes on from where pause stopped; a timer that is not paused keeps running.
     *
     * @return the time left
     */
    public synchronized long resume() {
        if (!mPaused) {
            return Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        }
        mPaused = false;
        // The stop time moves forward by the time spent paused.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mPausedTimeLeft;
        // A timer cancelled while paused is unpaused but not restarted.
        if (!mCancelled) {
            mHandler.postDelayed(mTick, mCountdownInterval > 0 ? Math.min(mCountdownInterval, mPausedTimeLeft) : mPausedTimeLeft);
        }
        return mPausedTimeLeft;
    }
}
