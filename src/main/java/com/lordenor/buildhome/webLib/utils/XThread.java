/*
 * Thread that starts at minimum priority and keeps its own cancelled flag, set by interrupt; the
 * static cancelled() lets code on any thread ask whether it should stop.
 */
package com.lordenor.buildhome.webLib.utils;

public class XThread extends Thread {

    private boolean cancelled = false;

    @Override
    public State getState() {
        try {
            return super.getState();
        } catch (ArrayIndexOutOfBoundsException e) {
            // An ArrayIndexOutOfBoundsException from the platform's state lookup is reported as
            // TERMINATED.
            return State.TERMINATED;
        }
    }

    @Override
    public synchronized void start() {
        setPriority(Thread.MIN_PRIORITY);
        super.start();
    }

    @Override
    public synchronized void interrupt() {
        super.interrupt();
        // Once set, the flag stays set, unlike the interrupt status, which Thread.interrupted
        // clears.
        cancelled = true;
    }

    @SuppressWarnings("unused")
    public synchronized void interruptWithoutCancel() {
        // Interrupts without setting the flag, so isCancelled stays false.
        super.interrupt();
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * 检查当前线程是否已被取消
     */
    public static boolean cancelled() {
        if (Thread.currentThread() instanceof XThread) {
            return ((XThread)Thread.currentThread()).isCancelled();
        }else {
            // Other threads fall back to Thread.interrupted, which also clears the interrupt
            // status, so a second call returns false.
            return Thread.interrupted();
        }
    }

}
