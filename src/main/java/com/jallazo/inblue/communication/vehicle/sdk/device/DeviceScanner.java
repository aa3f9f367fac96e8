/*
 * Wraps one BleScanning instance and republishes what it finds: each ScannedDevice becomes an
 * InBlueDevice pushed to the devices subject, and the scanner's error stream is piped into the
 * errors subject. Nothing reaches either subject until initialize has run, because both
 * subscriptions are made there. Start and stop are forwarded only when they change the scanning
 * state. The userStopped flag records whether the last user-driven call was a stop, and pause and
 * resume reuse the same paths without touching it.
 */
package com.jallazo.inblue.communication.vehicle.sdk.device;

import android.content.Context;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueDevice;
import com.jallazo.inblue.communication.vehicle.sdk.scanning.bleScanning.BleScanning;
import com.jallazo.inblue.communication.vehicle.sdk.scanning.bleScanning.BleStateEvent;
import com.jallazo.inblue.communication.vehicle.sdk.scanning.bleScanning.ScannedDevice;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public final class DeviceScanner {
    public static final String TAG = "InBlueC.DeviceScan";

    public BleScanning bleScanning;
    /**
     * A PublishSubject is hot, so a subscriber gets only the devices emitted after it subscribed;
     * getDevices hands this same subject out as an Observable.
     */
    public PublishSubject<InBlueDevice> devices;
    /**
     * This subject is subscribed directly to the BleScanning error stream, so an error or
     * completion on that stream also ends this subject for all its subscribers.
     */
    public PublishSubject<InBlueComLib.Error> errors;
    /**
     * Changed only when startScanning or stopScanning is called with userRequest true; the pause
     * and resume paths leave it alone.
     */
    public boolean userStopped = false;

    /**
     * One shared observer for the device stream: it maps each ScannedDevice to an InBlueDevice and
     * resubscribes itself whenever the stream errors or completes, so devices keep flowing across
     * scanner restarts.
     */
    public Observer<ScannedDevice> deviceObserver = new Observer<ScannedDevice>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            // nothing
        }

        @Override
        public void onNext(ScannedDevice scannedDevice) {
            InBlueDevice device = new InBlueDevice(scannedDevice);
            devices.onNext(device);
        }

        @Override
        public void onError(Throwable throwable) {
            LogManager.e(TAG, "Error in BleDevice Observer, resubscribing");
            // Resubscribing calls getDeviceObservable again and attaches this same observer to the
            // result.
            subscribeDevices();
        }

        @Override
        public void onComplete() {
            subscribeDevices();
        }
    };

    public DeviceScanner() {
        this.devices = PublishSubject.create();
        this.errors = PublishSubject.create();
        this.bleScanning = new BleScanning();
    }

    /**
     * Subscription work runs on a new fixed pool of four threads, and delivery runs on a second
     * one; the returned Disposable is not kept, since onSubscribe ignores it.
     */
    private void subscribeDevices() {
        if (this.bleScanning != null) {
            this.bleScanning
                    .getDeviceObservable()
                    .subscribeOn(Schedulers.from(Executors.newFixedThreadPool(4)))
                    .observeOn(Schedulers.from(Executors.newFixedThreadPool(4)))
                    .subscribe(deviceObserver);
        }
    }

    private void subscribeErrors() {
        if (this.bleScanning != null) {
            this.bleScanning
                    .getErrorObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(errors);
        }
    }

    public Observable<InBlueDevice> getDevices() {
        return this.devices;
    }

    public void unregister(Context context) {
        if (this.bleScanning != null) {
            this.bleScanning.unregister(context);
        }
    }

    public void setNamedFilter(final String name, final ArrayList<String> addresses) {
        if (this.bleScanning != null) {
            this.bleScanning.setVehicleConfig(name, addresses);
        }
    }

    public void setFilter(final ArrayList<String> addresses) {
        if (this.bleScanning != null) {
            this.bleScanning.setAddressFilter(addresses);
        }
    }

    /**
     * A user request clears userStopped even when scanning is already running; the underlying
     * start happens only if not already scanning, so repeated calls start it once.
     */
    public void startScanning(boolean userRequest) {
        if (userRequest) {
            this.userStopped = false;
        }
        if (this.bleScanning != null && !this.bleScanning.isScanning()) {
            this.bleScanning.startScanning(userRequest);
        }
    }

    /**
     * BleScanning is initialized with the context before the device and error subscriptions are
     * attached.
     */
    public void initialize(Context context) {
        if (this.bleScanning != null) {
            this.bleScanning.initialize(context);
            subscribeDevices();
            subscribeErrors();
        }
    }

    /**
     * A user request sets userStopped even when nothing is scanning; the underlying stop happens
     * only while scanning.
     */
    public void stopScanning(boolean userRequest) {
        if (userRequest) {
            this.userStopped = true;
        }
        if (this.bleScanning != null && this.bleScanning.isScanning()) {
            this.bleScanning.stopScanning(userRequest);
        }
    }

    public boolean isUserStopped() {
        return this.userStopped;
    }

    /**
     * Returns false when there is no BleScanning instance, as isScanning does.
     */
    public boolean isRestartLimitReached() {
        return this.bleScanning != null && this.bleScanning.isRestartLimitReached();
    }

    public boolean isScanning() {
        return this.bleScanning != null && this.bleScanning.isScanning();
    }

    public Observable<BleStateEvent> getScanEvents() {
        return this.bleScanning.getStateEvents();
    }

    public Observable<InBlueComLib.Error> getErrors() {
        return errors;
    }

    public void restartScanning() {
        if (this.bleScanning != null) {
            this.bleScanning.restartScanning();
        }
    }

    /**
     * Passes false, so userStopped keeps whatever value the last user call left.
     */
    public void resume() {
        startScanning(false);
    }

    public void pause() {
        stopScanning(false);
    }
}
