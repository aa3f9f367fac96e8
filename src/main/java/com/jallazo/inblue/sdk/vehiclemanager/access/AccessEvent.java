/*
 * Watches a vehicle's proximity stream and, while the vehicle stays on its start position and
 * scans keep arriving, repeatedly notifies the listener through onVehicleEventL. The constructor
 * subscribes at once. Each scan emission stamps lastScanTime, and the first one seen on the start
 * position starts a self-renewing 6500 ms timer cycle. The scan observer and the timer observer
 * share taskRunning and lastScanTime. The cycle ends when a check finds the vehicle off its start
 * position, or finds the last scan 8000 ms old or more.
 */
package com.jallazo.inblue.sdk.vehiclemanager.access;

import com.jallazo.inblue.sdk.vehiclemanager.InternalVehicle;
import com.jallazo.inblue.sdk.vehiclemanager.VehicleListener;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class AccessEvent {
    public static final String LOG_TAG = "InBlue.AccessEvent";
    /**
     * Period between checks; it is shorter than MAX_ELAPSED_MS, so the first check after a scan
     * always passes the age test.
     */
    public static final int INITIAL_DELAY_MS = 6500;
    /**
     * Scans older than this end the cycle. Example: scan at 0 ms, no more scans; the check at 6500
     * ms sees 6500 < 8000 and renews, and the check at 13000 ms sees 13000 ≥ 8000 and stops.
     */
    public static final int MAX_ELAPSED_MS = 8000;

    public final VehicleListener manager;
    public InternalVehicle vehicle;
    /**
     * Set by the timer observer's onSubscribe and disposed before each renewal.
     */
    public Disposable timeoutSubscription;

    /**
     * Guards against starting a second timer cycle while one is active; it is cleared only when a
     * check stops the cycle.
     */
    public boolean taskRunning = false;
    public long lastScanTime = 0;

    public AccessEvent(VehicleListener manager, InternalVehicle vehicle) {
        this.manager = manager;
        this.vehicle = vehicle;
        observeVehicleScans();
    }

    private void observeVehicleScans() {
        vehicle.getProximityChanges().subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean isNearby) {
                // Stamped on every emission whatever its value, so any scan keeps the cycle alive.
                lastScanTime = System.nanoTime();

                if (!taskRunning && isVehicleOnStartPosition()) {
                    LogManager.d(LOG_TAG, "vehicle onScanUpdate: starting the task");
                    taskRunning = true;
                    startTimeoutTask();
                }
            }

            @Override
            public void onError(Throwable e) {
                LogManager.e(LOG_TAG, "onScanUpdate Error" + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void startTimeoutTask() {
        // Monotonic nanoTime is used, so wall-clock changes do not skew the age.
        long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - lastScanTime);

        if (!isVehicleOnStartPosition() || elapsedMs >= MAX_ELAPSED_MS) {
            taskRunning = false;
            return;
        }

        Observable<Long> timerObservable = createTimeoutTimer();
        timerObservable.subscribe(createTimeoutObserver());
        // Notifies on the cycle's start and on every renewal, after the next timer is scheduled.
        manager.onVehicleEventL(vehicle);
    }

    private Observable<Long> createTimeoutTimer() {
        return Observable.timer(INITIAL_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    // Observer of the timeout timer: on each tick the check runs again,
    // so the task keeps going as long as recent scan events arrive
    private Observer<Long> createTimeoutObserver() {
        return new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Stored so onNext can dispose this timer before scheduling the next one.
                timeoutSubscription = d;
            }

            @Override
            public void onNext(Long aLong) {
                LogManager.d(LOG_TAG, "AccessEvent timeoutObserver onNext");

                // Dispose the subscription as we're going to reset the timer
                timeoutSubscription.dispose();

                // Check again and restart the timer if the vehicle is still on start position
                startTimeoutTask();
            }

            @Override
            public void onError(Throwable e) {
                LogManager.d(LOG_TAG, "AccessEvent timeoutObserver onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private boolean isVehicleOnStartPosition() {
        return vehicle.isOnStartPosition();
    }

}
