/*
 * Countdown callbacks: the remaining milliseconds on each tick, then completion.
 */
package com.lordenor.buildhome.utils.downtime;

public interface DownTimerListener {
    void onTick(long millisUntilFinished);

    void onFinish();
}
