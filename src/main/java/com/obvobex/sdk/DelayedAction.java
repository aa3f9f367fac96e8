package com.obvobex.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a task once on the main thread after a delay; it can be cancelled, scheduled again, or all cancelled at once.
 */
public class DelayedAction {

    /**
     * Shared by all instances and guarded by its own lock. Each schedule() call adds one entry.
     */
    private static final List<DelayedAction> pending = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final long delayMs;
    /**
     * Entries are forgotten before the task runs, so a task that schedules its own action again
     * keeps its new entry.
     */
    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            forget(DelayedAction.this);
            task.run();
        }
    };

    /**
     * Scheduled at once on construction.
     */
    public DelayedAction(Runnable task, long delayMs) {
        this.task = task;
        this.delayMs = delayMs;
        schedule();
    }

    /** Posts the task again, delayMs from now. */
    public void schedule() {
        synchronized (pending) {
            pending.add(this);
        }
        // An already pending post is not cancelled, so calling schedule() twice runs the task
        // twice. cancel() removes every pending post.
        handler.postDelayed(runner, delayMs);
    }

    /** Cancels the pending run, then schedules it again. */
    public void reschedule() {
        cancel();
        schedule();
    }

    public void restart() {
        reschedule();
    }

    public void cancel() {
        handler.removeCallbacks(runner);
        forget(this);
    }

    public static void cancelAll() {
        List<DelayedAction> actions;
        synchronized (pending) {
            // The list is copied under the lock because cancel() removes entries from it while the
            // copy is walked.
            actions = new ArrayList<>(pending);
        }
        for (DelayedAction action : actions) {
            action.cancel();
        }
    }

    private static void forget(DelayedAction action) {
        synchronized (pending) {
            while (pending.remove(action)) {
                // an action scheduled twice is listed twice
            }
        }
    }
}
