/*
 * Counts down with pause and resume on top of android.os.CountDownTimer. start replaces any
 * running inner timer with one for the time left and notes the elapsed-realtime deadline, pause
 * turns that deadline back into time left, and resume restarts only when nothing runs and time
 * remains. The inner timer clears itself and zeroes the time left before calling onFinish.
 */
package com.valdario.clock.helper;

import android.os.SystemClock;

/**
 * A countdown like android.os.CountDownTimer that can also be paused and resumed: a paused timer
 * stops ticking and keeps the time it had left, and resume goes on from there.
 */
public abstract class CountDownTimer {

    private final long mCountdownInterval;
    private long mMillisLeft;
    private long mStopTimeInFuture;
    private android.os.CountDownTimer mTimer;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisLeft = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountDownTimer start() {
        cancel();
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
        mTimer = new android.os.CountDownTimer(mMillisLeft, mCountdownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountDownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                mTimer = null;
                mMillisLeft = 0;
                CountDownTimer.this.onFinish();
            }
        }.start();
        return this;
    }

    public synchronized void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public synchronized void pause() {
        if (mTimer != null) {
            // Clamped at zero: with a deadline of 5000 and a clock at 5200 this gives 0, not -200,
            // so a later resume does nothing.
            mMillisLeft = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
            cancel();
        }
    }

    public synchronized void resume() {
        if (mTimer == null && mMillisLeft > 0) {
            start();
        }
    }
}
