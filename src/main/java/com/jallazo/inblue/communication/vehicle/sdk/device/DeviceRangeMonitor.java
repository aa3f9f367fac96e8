package com.jallazo.inblue.communication.vehicle.sdk.device;

import app.support.util.AppUtils;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueDevice;
import com.jallazo.inblue.communication.vehicle.sdk.scanning.bleScanning.BleStateEvent;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

/**
 * DeviceRangeMonitor is a class created to extend InBlue devices to handle advertising and
 * connection in the same range status specification. It provides an automatic way to detect whether
 * the device is still detected or not.
 */
public class DeviceRangeMonitor {
    public static String TAG = "InBlueC.DeviceInRange";

    // Timeout constants in milliseconds:
    public static final int NOT_SEEN_TIMEOUT_MS = 5000;
    /**
     * This is 4000 ms, one second before the 5000 ms timeout, so the busy notice can fire before
     * NOT_IN_RANGE is reported.
     */
    public static final int BUSY_TIMEOUT_MS = NOT_SEEN_TIMEOUT_MS - 1000;

    public boolean busyNotified = false;
    public boolean enabled = true;

    public PublishSubject<InBlueDevice> deviceSubject = PublishSubject.create();
    public PublishSubject<Boolean> busySubject = PublishSubject.create();

    public InBlueDevice device;
    public DeviceScanner scanner;
    public long lastSeenNanos;

    public Disposable timerSubscription;
    public Disposable connectionSubscription;

    /**
     * Creates the data structure.
     *
     * @param device        Device to monitor
     * @param scanner Scanner providing the Bluetooth state events
     */
    public DeviceRangeMonitor(InBlueDevice device, DeviceScanner scanner) {
        // The scanner must be assigned before observeBleState, which subscribes to its events. The
        // scanner must not be null.
        resetTimer();
        this.device = device;
        this.scanner = scanner;
        observeBleState();
    }

    /**
     * PAIRED, CONNECTED and CONNECTING map to IN_CONNECTION. RCV_PACKET_TIMEOUT and DISCONNECTED
     * map to IN_RANGE. OS_CONNECTION_ERROR maps to NOT_IN_RANGE. Any other event maps to
     * UNAVAILABLE.
     */
    private InBlueDevice.Status statusFor(InBlueConnection.TransportProtocolEvent eventType) {
        InBlueDevice.Status tempStatus;
        switch (eventType) {
            case PAIRED:
            case CONNECTED:
                tempStatus = InBlueDevice.Status.IN_CONNECTION;
                break;
            case RCV_PACKET_TIMEOUT:
            case DISCONNECTED:
                tempStatus = InBlueDevice.Status.IN_RANGE;
                break;
            case OS_CONNECTION_ERROR:
                tempStatus = InBlueDevice.Status.NOT_IN_RANGE;
                break;
            case CONNECTING:
                tempStatus = InBlueDevice.Status.IN_CONNECTION;
                break;
            default:
                tempStatus = InBlueDevice.Status.UNAVAILABLE;
                break;
        }
        return tempStatus;
    }

    private Observable<Long> createTimer() {
        // This is a one-shot timer that fires once after 1 s. The timer observer schedules the
        // next one, which gives a poll about once a second.
        return Observable.timer(1000, TimeUnit.MILLISECONDS);
    }

    private Observer<InBlueConnection.TransportProtocolEvent> createConnectionObserver() {
        return new Observer<InBlueConnection.TransportProtocolEvent>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                connectionSubscription = d;
            }

            @Override
            public void onNext(@NonNull InBlueConnection.TransportProtocolEvent eventType) {
                // This is null only if the device itself reports a null status. A missing device
                // reads as UNAVAILABLE.
                InBlueDevice.Status currentStatus = getCurrentStatus();
                if (currentStatus == null) {
                    LogManager.d(TAG, "Status is going to: " + statusFor(eventType).name());
                    setCurrentStatus(statusFor(eventType));
                    notifyDevice();
                }
                else if (currentStatus != statusFor(eventType)) {
                    LogManager.d(TAG, "Status is switching from " + currentStatus.name() + " to " + statusFor(eventType).name());
                    setCurrentStatus(statusFor(eventType));
                    notifyDevice();
                }
                // the range monitor is reset on every transport protocol event
                resetTimer();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                AppUtils.logExceptionMessage(e, new StringBuilder("getTpEventObserver error: "), TAG);
            }

            @Override
            public void onComplete() {
            }
        };

    }

    private Observer<Long> createTimerObserver() {
        return new Observer<Long>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                timerSubscription = d;
            }

            @Override
            public void onNext(@NonNull Long t) {
                // This must run before the next subscribe, because that subscribe's onSubscribe
                // overwrites timerSubscription with the new timer.
                timerSubscription.dispose();

                createTimer().subscribe(createTimerObserver());

                // Elapsed time since the last reset. nanoTime is used because it is monotonic and
                // not affected by wall-clock changes.
                long notSeenFor = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - lastSeenNanos);

                // Gaps of 1000 ms or less are ignored. A sighting 1500 ms ago goes on to the
                // timeout checks.
                if (notSeenFor > 1000) {
                    onNotSeenFor(notSeenFor);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // nothing
            }

            @Override
            public void onComplete() {
                // nothing
            }
        };
    }

    private void onNotSeenFor(long notSeenFor) {
        boolean communicationIsBusy;
        // While the device is in a connection, silence in advertising is not treated as leaving
        // range.
        if (InBlueDevice.Status.IN_CONNECTION.equals(getCurrentStatus())) {
            communicationIsBusy = true;
        }
        else {
            communicationIsBusy = false;
        }

        LogManager.d(TAG, "Device with Cidpu " + (device != null ? device.getCidpu() : "") + " (Not seen for " + notSeenFor + "ms) and communicationIsBusy = " + Boolean.toString(communicationIsBusy));

        // When busy, the counters are reset and polling goes on.
        if (communicationIsBusy) {
            handleNotInRange(false);
        }
        else if (notSeenFor >= NOT_SEEN_TIMEOUT_MS) {
            handleNotInRange(true);
        }
        else if (notSeenFor >= BUSY_TIMEOUT_MS && !busyNotified && !scanner.isUserStopped()) { // don't filter when scanning
            // timeout did not pass, but it will soon:
            busyNotified = true;
            busySubject.onNext(true);
        }
    }

    /**
     * true stops polling and reports NOT_IN_RANGE. false only resets the counters and leaves the
     * poll running.
     */
    private void handleNotInRange(boolean handle) {
        if (handle) {
            if (timerSubscription != null) {
                timerSubscription.dispose();
            }

            setCurrentStatus(InBlueDevice.Status.NOT_IN_RANGE);
            notifyDevice();
        }
        else {
            resetTimer();
        }
    }

    private void setCurrentStatus(InBlueDevice.Status status) {
        if (device != null) {
            LogManager.d(TAG, "setCurrentStatus(), new status = " + status.name());
            device.setStatus(status);
        }
    }

    private InBlueDevice.Status getCurrentStatus() {
        // UNAVAILABLE for a missing device makes isInRange false.
        return device != null ? device.getStatus() : InBlueDevice.Status.UNAVAILABLE;
    }

    private void notifyDevice() {
        if (device != null) {
            deviceSubject.onNext(device);
        }
    }

    // reset all timeout counters
    private void resetTimer() {
        busyNotified = false;
        lastSeenNanos = System.nanoTime();
    }

    /**
     * Binds to connection status updates.
     *
     * @param connection binded connection.
     */
    public void bindConnection(InBlueConnection connection) {
        resetTimer();

        // Only one connection drives the status. The previous connection's events are dropped
        // before the new one is subscribed.
        if (connectionSubscription != null) {
            connectionSubscription.dispose();
            connectionSubscription = null;
        }

        // connection must not be null.
        connection.tpEvents().subscribe(createConnectionObserver());
    }

    /**
     * Set the new device to monitor.
     *
     * @param device new device to monitor
     */
    public void setDevice(InBlueDevice device) {
        // When a device is already monitored, the new device must not be null, because its status
        // is overwritten with the old one.
        if (this.device != null) {
            // keep the status of the previously monitored InBlueDevice
            device.setStatus(this.device.getStatus());
        }

        this.device = device;
    }

    /**
     * Returns currently monitored InBlueDevice.
     *
     * @return InBlueDevice monitored InBlueDevice
     */
    public InBlueDevice getDevice() {
        return this.device;
    }

    @Override
    public boolean equals(Object that) {
        if (that == this) {
            return true;
        }
        // The exact-class check means a subclass instance is never equal to this one. Equality
        // depends only on the monitored device.
        if (that == null || that.getClass() != DeviceRangeMonitor.class) {
            return false;
        }

        DeviceRangeMonitor thatMon = (DeviceRangeMonitor) that;

        return device != null && device.equals(thatMon.getDevice());
    }

    /**
     * Getter to get notified about the fact that the app has not seen the device recently and it might be busy around 4 seconds
     * let's call it soft timeout
     *
     * @return observable that is triggered after busyTimeout is reached
     */
    public Observable<Boolean> getBusyObservable() {
        // PublishSubject delivers only the events emitted after a subscriber subscribes. There is
        // no replay.
        return this.busySubject;
    }

    /**
     * Getter to notify about the range device status
     *
     * @return observable that is notified when the device status changes (i.e. out of range -> in range)
     */
    public Observable<InBlueDevice> getDeviceObservable() {
        return this.deviceSubject;
    }

    /**
     * Initiate listening to scan events to detect Bluetooth state.
     */
    public void observeBleState() {
        scanner.getScanEvents().subscribe(new Observer<BleStateEvent>() {

            @Override
            public void onComplete() {
                // not used
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // not used
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // not used
            }

            @Override
            public void onNext(@NonNull BleStateEvent bleStateEvent) {
                switch (bleStateEvent) {
                    case BLE_ENABLED:
                        enabled = true;
                        break;
                    case BLE_DISABLED:
                        enabled = false;
                        // From here, onDeviceSeen is ignored until BLE_ENABLED arrives.
                        // handleNotInRange(true) also stops the poll.
                        setCurrentStatus(InBlueDevice.Status.NOT_IN_RANGE);
                        handleNotInRange(true);
                        notifyDevice();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Notify the monitor that the monitored InBlueDevice has been seen by BLE stack.
     */
    public void onDeviceSeen() {
        if (!enabled) {
            // do not trigger events when Bluetooth disabled
            return;
        }

        // The reset comes first so the elapsed time counts from this sighting.
        resetTimer();

        // device must not be null here. Only a move from out of range starts polling. An in-range
        // sighting only refreshes the timestamp.
        if (!isInRange() && !device.getStatus().equals(InBlueDevice.Status.IN_CONNECTION)) {
            setCurrentStatus(InBlueDevice.Status.IN_RANGE);

            if (timerSubscription != null) {
                timerSubscription.dispose();
            }

            // Polling starts only at this point, never in the constructor.
            createTimer().subscribe(createTimerObserver());
            notifyDevice();
        }
    }

    private boolean isInRange() {
        InBlueDevice.Status currentStatus = getCurrentStatus();
        return currentStatus != InBlueDevice.Status.NOT_IN_RANGE && currentStatus != InBlueDevice.Status.UNAVAILABLE;
    }

    @Override
    public String toString() {
        return "[ device = " + device + " ]";
    }
}
