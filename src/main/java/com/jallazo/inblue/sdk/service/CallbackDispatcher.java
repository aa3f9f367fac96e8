/*
 * Delivers library events to every registered ServiceListener and runs posted tasks, all on one
 * background thread. Each notify method builds a broadcast Runnable and submits it directly to the
 * executor. post() instead appends to pendingTasks, and runNextTask hands those tasks over one at
 * a time, guarded by the idle flag. wrapTask wraps each posted task in a FinallyRunnable whose
 * completion resets idle and pulls the next task, so at most one posted task sits in the executor.
 * Broadcasts submitted in the meantime can therefore run between two posted tasks.
 */
package com.jallazo.inblue.sdk.service;

import com.jallazo.inblue.sdk.InBlueLib;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.lib.InBlueState;
import com.jallazo.inblue.sdk.vehiclemanager.VehicleView;
import com.jallazo.inblue.sdk.vehiclemanager.pairing.PairingStatus;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Broadcasts callbacks to the registered listeners on a single background thread
 * and runs posted tasks one after another.
 */
public class CallbackDispatcher {
    public static final String TAG = "InBlue.Service";

    /**
     * A single listener call longer than this many milliseconds makes a broadcast log a warning;
     * 1500 ms exceeds it, 1000 ms does not.
     */
    public static final long BLOCKING_THRESHOLD_MS = 1000;
    /**
     * Posted tasks waiting their turn; every read and write of this list is done while holding its
     * own lock.
     */
    public final List<Runnable> pendingTasks = new LinkedList<>();

    /**
     * True while no posted task is queued or running on the executor; runNextTask sets it false
     * when it hands a task over, and that task's completion callback sets it back to true.
     */
    public final AtomicBoolean idle = new AtomicBoolean(true);
    /**
     * One worker thread, so broadcasts and posted tasks never run concurrently and run in the
     * order they reach the executor.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    @SuppressWarnings("FieldAccessNotGuarded")
    public final ArrayList<ServiceListener> listeners;

    public CallbackDispatcher(ArrayList<ServiceListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * Builds the onInitSuccess broadcast; the other broadcast builders below repeat this pattern
     * for their own callback and argument.
     */
    private Runnable broadcastInitSuccess() {
        return new Runnable() {
            @Override
            public void run() {
                long tStart = 0, tStop = 0;
                LogManager.d(TAG, "onInitSuccess(): beginBroadcast()");
                // Walks from the last index down: with three listeners i becomes 2, 1, 0 inside
                // the body, and an empty list skips the loop.
                for (int i = listeners.size(); i > 0; ) {
                    i--;
                    // An Exception from one listener is logged and the loop goes on, so the
                    // remaining listeners still receive the event.
                    try {
                        tStart = System.nanoTime();
                        listeners.get(i).onInitSuccess();
                        tStop = System.nanoTime();
                    } catch (Exception e) {
                        LogManager.w(TAG, "Client is gone");
                    }
                }
                // Both stamps are overwritten on every pass, so this measures one listener call
                // rather than the whole loop; with no listeners it stays 0 ms.
                long time = TimeUnit.MILLISECONDS.convert(tStop - tStart, TimeUnit.NANOSECONDS);
                LogManager.d(TAG, "onInitSuccess(): finishBroadcast(): " + time + "ms");
                // Only warns; a slow call has already delayed every later broadcast and posted
                // task on the shared thread.
                if (time > BLOCKING_THRESHOLD_MS) {
                    LogManager.w(TAG, "Blocking calls shall not be done in InBlue Callbacks!");
                }
            }
        };
    }

    /**
     * Same pattern, passing the captured key status to each listener's onKeyLoading.
     */
    private Runnable broadcastKeyLoading(final InBlueLib.KeyStatus status) {
        return new Runnable() {
            @Override
            public void run() {
                long tStart = 0, tStop = 0;
                LogManager.d(TAG, "onKeyLoading(): beginBroadcast()");
                for (int i = listeners.size(); i > 0; ) {
                    i--;
                    try {
                        tStart = System.nanoTime();
                        listeners.get(i).onKeyLoading(status);
                        tStop = System.nanoTime();
                    } catch (Exception e) {
                        LogManager.w(TAG, "Client is gone");
                    }
                }
                long time = TimeUnit.MILLISECONDS.convert(tStop - tStart, TimeUnit.NANOSECONDS);
                LogManager.d(TAG, "onKeyLoading(): finishBroadcast(): " + time + "ms");
                if (time > BLOCKING_THRESHOLD_MS) {
                    LogManager.w(TAG, "Blocking calls shall not be done in InBlue Callbacks!");
                }
            }
        };
    }

    /**
     * Same pattern, passing the captured error to each listener's onError.
     */
    private Runnable broadcastError(final InBlueLibError error) {
        return new Runnable() {
            @Override
            public void run() {
                long tStart = 0, tStop = 0;
                LogManager.d(TAG, "onError(): beginBroadcast()");
                for (int i = listeners.size(); i > 0; ) {
                    i--;
                    try {
                        tStart = System.nanoTime();
                        listeners.get(i).onError(error);
                        tStop = System.nanoTime();
                    } catch (Exception e) {
                        LogManager.w(TAG, "Client is gone");
                    }
                }
                long time = TimeUnit.MILLISECONDS.convert(tStop - tStart, TimeUnit.NANOSECONDS);
                LogManager.d(TAG, "onError(): finishBroadcast(): " + time + "ms");
                if (time > BLOCKING_THRESHOLD_MS) {
                    LogManager.w(TAG, "Blocking calls shall not be done in InBlue Callbacks!");
                }
            }
        };
    }

    /**
     * Same pattern, passing the captured state to each listener's onStateChanged.
     */
    private Runnable broadcastStateChanged(final InBlueState state) {
        return new Runnable() {
            @Override
            public void run() {
                long tStart = 0, tStop = 0;
                LogManager.d(TAG, "onStateHasChanged(): beginBroadcast()");
                for (int i = listeners.size(); i > 0; ) {
                    i--;
                    try {
                        tStart = System.nanoTime();
                        listeners.get(i).onStateChanged(state);
                        tStop = System.nanoTime();
                    } catch (Exception e) {
                        LogManager.w(TAG, "Client is gone");
                    }
                }
                long time = TimeUnit.MILLISECONDS.convert(tStop - tStart, TimeUnit.NANOSECONDS);
                LogManager.d(TAG, "onStateHasChanged(): finishBroadcast(): " + time + "ms");
                if (time > BLOCKING_THRESHOLD_MS) {
                    LogManager.w(TAG, "Blocking calls shall not be done in InBlue Callbacks!");
                }
            }
        };
    }

    /**
     * Same pattern, passing the captured vehicle view to each listener's onPinCodeRequested.
     */
    private Runnable broadcastPinCodeRequested(final VehicleView vehicleView) {
        return new Runnable() {
            @Override
            public void run() {
                long tStart = 0, tStop = 0;
                LogManager.d(TAG, "onPinCodeRequested(): beginBroadcast()");
                for (int i = listeners.size(); i > 0; ) {
                    i--;
                    try {
                        tStart = System.nanoTime();
                        listeners.get(i).onPinCodeRequested(vehicleView);
                        tStop = System.nanoTime();
                    } catch (Exception e) {
                        LogManager.w(TAG, "Client is gone");
                    }
                }
                long time = TimeUnit.MILLISECONDS.convert(tStop - tStart, TimeUnit.NANOSECONDS);
                LogManager.d(TAG, "onPinCodeRequested(): finishBroadcast(): " + time + "ms");
                if (time > BLOCKING_THRESHOLD_MS) {
                    LogManager.w(TAG, "Blocking calls shall not be done in InBlue Callbacks!");
                }
            }
        };
    }

    /**
     * Same pattern, passing the captured pairing status to each listener's onPairingEvent.
     */
    private Runnable broadcastPairingEvent(final PairingStatus event) {
        return new Runnable() {
            @Override
            public void run() {
                long tStart = 0, tStop = 0;
                LogManager.d(TAG, "onPairingEvent(): beginBroadcast()");
                for (int i = listeners.size(); i > 0; ) {
                    i--;
                    try {
                        tStart = System.nanoTime();
                        listeners.get(i).onPairingEvent(event);
                        tStop = System.nanoTime();
                    } catch (Exception e) {
                        LogManager.w(TAG, "Client is gone");
                    }
                }
                long time = TimeUnit.MILLISECONDS.convert(tStop - tStart, TimeUnit.NANOSECONDS);
                LogManager.d(TAG, "onPairingEvent(): finishBroadcast(): " + time + "ms");
                if (time > BLOCKING_THRESHOLD_MS) {
                    LogManager.w(TAG, "Blocking calls shall not be done in InBlue Callbacks!");
                }
            }
        };
    }

    /**
     * Same pattern; the same list reference is handed to every listener.
     */
    private Runnable broadcastUpdate(final List<VehicleView> vehicleViews) {
        return new Runnable() {
            @Override
            public void run() {
                long tStart = 0, tStop = 0;
                LogManager.d(TAG, "onUpdate(): beginBroadcast()");
                for (int i = listeners.size(); i > 0; ) {
                    i--;
                    try {
                        tStart = System.nanoTime();
                        listeners.get(i).onUpdate(vehicleViews);
                        tStop = System.nanoTime();
                    } catch (Exception e) {
                        LogManager.w(TAG, "Client is gone");
                    }
                }
                long time = TimeUnit.MILLISECONDS.convert(tStop - tStart, TimeUnit.NANOSECONDS);
                LogManager.d(TAG, "onUpdate(): finishBroadcast(): " + time + "ms");
                if (time > BLOCKING_THRESHOLD_MS) {
                    LogManager.w(TAG, "Blocking calls shall not be done in InBlue Callbacks!");
                }
            }
        };
    }

    /**
     * Starts the head of pendingTasks unless a posted task is already out; called from post() and
     * from each task's completion callback.
     */
    private void runNextTask() {
        synchronized(pendingTasks) {
            if (pendingTasks.isEmpty()) {
                return;
            }
            // The compare-and-set lets only one posted task reach the executor; while one is still
            // waiting or running, new tasks stay queued until its completion callback calls back
            // in here.
            if (idle.compareAndSet(true, false)) {
                // remove(0) happens under the lock, so each task is taken exactly once even when
                // post() and a completion callback race.
                executor.execute(wrapTask(pendingTasks.remove(0)));
            }
        }
    }

    // Marks the dispatcher idle again after the task and starts the next pending one.
    private FinallyRunnable wrapTask(final Runnable task) {
        return new FinallyRunnable(task,
            new Runnable() {
                @Override
                public void run() {
                    // Idle is expected to still be false here because runNextTask cleared it
                    // before handing this task over; a failed swap is only logged.
                    if (!(idle.compareAndSet(false, true))) {
                        LogManager.e(TAG, "programming error, the callback should always run in execute state.");
                    }
                    // Runs on the executor thread, so the next task is submitted behind anything
                    // already queued there rather than run inline.
                    runNextTask();
                }
            });
    }

    /**
     * Returns at once; listeners are called later on the executor thread, as with every notify
     * method.
     */
    public void notifyInitSuccess() {
        executor.submit(broadcastInitSuccess());
    }

    public void notifyKeyLoading(final InBlueLib.KeyStatus status) {
        executor.submit(broadcastKeyLoading(status));
    }

    public void notifyError(final InBlueLibError error) {
        executor.submit(broadcastError(error));
    }

    public void notifyStateChanged(final InBlueState state) {
        executor.submit(broadcastStateChanged(state));
    }

    public void notifyPinCodeRequested(final VehicleView vehicleView) {
        executor.submit(broadcastPinCodeRequested(vehicleView));
    }

    public void notifyPairingEvent(final PairingStatus event) {
        executor.submit(broadcastPairingEvent(event));
    }

    /**
     * Tasks run in the order posted, one at a time, on the executor thread.
     */
    public void post(Runnable runnable) {
        synchronized(pendingTasks) {
            pendingTasks.add(runnable);
        }
        // Called after releasing the lock; runNextTask takes it again itself.
        runNextTask();
    }

    public void notifyUpdate(final List<VehicleView> vehicleViews) {
        executor.submit(broadcastUpdate(vehicleViews));
    }

    /** Runs a task and then always runs the completion callback. */
    public static class FinallyRunnable implements Runnable {
        public final Runnable task;
        public final Runnable onFinished;

        public FinallyRunnable(Runnable task, Runnable onFinished) {
            this.task = task;
            this.onFinished = onFinished;
        }

        @Override
        public void run() {
            try {
                // An Exception from the task is printed and swallowed, and the finally block still
                // runs onFinished, so the idle flag is reset and the queue keeps moving.
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // A failing completion callback is printed as well, so it does not propagate out
                // of the executor's task.
                try {
                    onFinished.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
