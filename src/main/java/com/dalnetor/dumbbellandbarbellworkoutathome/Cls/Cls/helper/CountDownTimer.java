package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Same API as android.os.CountDownTimer, run on the main looper. Unlike that class, cancel()
 * also works when it is called from inside onTick: no tick and no onFinish follow it.
 */
public abstract class CountDownTimer {

    private final long mMillisInFuture;

    private final long mCountdownInterval;

    private long mStopTimeInFuture;

    private boolean mCancelled = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    /**
     * @param millisInFuture    time until onFinish(), in milliseconds
     * @param countDownInterval time between onTick() calls, in milliseconds
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Stops the countdown. Safe to call from onTick().
     */
    public synchronized final void cancel() {
        mCancelled = true;
        mHandler.removeCallbacks(mStep);
    }

    /**
     * Starts the countdown. With no time left, onFinish() runs at once.
     */
    public synchronized final CountDownTimer start() {
        mCancelled = false;
        mHandler.removeCallbacks(mStep);
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.post(mStep);
        return this;
    }

    private synchronized void step() {
        if (mCancelled) {
            return;
        }
        long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
        if (millisLeft <= 0) {
            onFinish();
            return;
        }
        long tickStart = SystemClock.elapsedRealtime();
        onTick(millisLeft);
        if (mCancelled) {
            return;
        }
        long tickTime = SystemClock.elapsedRealtime() - tickStart;
        long delay;
        if (millisLeft < mCountdownInterval) {
            // Last stretch: wake up at the finish time.
            delay = millisLeft - tickTime;
            if (delay < 0) {
                delay = 0;
            }
        } else {
            delay = mCountdownInterval - tickTime;
            // A tick longer than the interval skips to the next interval.
            while (delay < 0) {
                delay += mCountdownInterval;
            }
        }
        mHandler.postDelayed(mStep, delay);
    }
}
