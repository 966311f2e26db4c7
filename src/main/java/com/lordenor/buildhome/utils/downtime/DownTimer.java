/*
 * Runs a countdown on the main looper. startDown sets the remaining time and posts the tick
 * runnable. Each run reports the remaining milliseconds and reposts itself one second later. Once
 * the value is zero or below, the next run reports finish once and stops.
 */
package com.lordenor.buildhome.utils.downtime;

import android.os.Handler;
import android.os.Looper;

/**
 * Countdown that calls onTick(remaining ms) once a second on the main thread, then onFinish().
 */
public class DownTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownTimerListener listener;
    private long remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: a start of 2500 ticks with 2500, 1500 and 500, then finishes on the
            // following run at -500. A start of 0 finishes at once, without a tick.
            if (remaining > 0) {
                if (listener != null) {
                    listener.onTick(remaining);
                }
                remaining -= 1000;
                handler.postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onFinish();
            }
        }
    };

    public void setListener(DownTimerListener listener) {
        this.listener = listener;
    }

    public void startDown(long totalMillis) {
        // Dropping a pending tick first keeps a restart from running two chains that each subtract
        // 1000 a second.
        handler.removeCallbacks(tick);
        remaining = totalMillis;
        handler.post(tick);
    }

    public void stopDown() {
        // Only the pending post is removed, so after a stop onFinish is not called.
        handler.removeCallbacks(tick);
    }
}
