/*
 * Posts a Runnable to the main thread's Looper after a delay as soon as it is built; cancel
 * removes it if it has not run yet.
 */
package com.jallazo.inblue.sdk.support;

import android.os.Handler;
import android.os.Looper;

/**
 * Facilitate task creation and cancellation with a delay.
 */
public class DelayedTask {

    public Handler handler;
    public Runnable task;

    public DelayedTask(Runnable task, long delayMs) {
        this.handler = new Handler(Looper.getMainLooper());
        this.task = task;
        handler.postDelayed(task, delayMs);
    }

    public void cancel() {
        if ((handler != null) && (task != null)) {
            // Cancelling after the task has run, or cancelling twice, does nothing.
            handler.removeCallbacks(task);
        }
    }
}
