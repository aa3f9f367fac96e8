/*
 * Routes BLE access traffic for vehicle devices to one of three protocol handlers, chosen by the
 * version number in each device's scan info. It holds a single current Session that records the
 * device, the credentials, an attempt budget and a reconnect delay. startSession stores the
 * session and connects with a one-byte code from Command.codeForDevice. The listener registered in
 * the constructor forwards connection changes and ACCESS data to the selected handler. On library
 * errors, it reconnects the stored session after the delay while attempts remain. The observe
 * methods merge the same stream from all three handlers, so subscribers receive events whatever
 * protocol a device uses.
 */
package com.jallazo.inblue.sdk.vehiclemanager.access;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLibListener;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueDevice;
import com.jallazo.inblue.sdk.DiagnosticData;
import com.jallazo.inblue.sdk.InsyncData;
import com.jallazo.inblue.sdk.TrxInfo;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.vehiclemanager.ConnectionHolder;
import com.jallazo.inblue.sdk.vehiclemanager.access.v2.AccessHandlerV2;
import com.jallazo.inblue.sdk.vehiclemanager.access.v3.AccessHandlerV3;
import com.jallazo.inblue.sdk.vehiclemanager.action.CommunicationAccess;
import com.jallazo.inblue.sdk.vehiclemanager.pairing.PairingKeys;
import com.jallazo.inblue.sdk.virtualkeymanager.Sidpu;
import com.jallazo.inblue.sdk.virtualkeymanager.SyncData;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 *  Class managing vehicle access sessions over BLE
 */
public class AccessManager {
    public static final String LOG_TAG = "AccessManager";

    /**
     * Retry state for one connection target. It is replaced wholesale by each startSession call,
     * never mutated to a new device.
     */
    public class Session {
        public Session(InBlueDevice device, Command credentials) {
            this.device = device;
            this.credentials = credentials;
            // With maxAttempts 0, isAttemptLimitReached is true immediately, so a session made
            // this way is never reconnected after an error.
            maxAttempts = 0;
            attemptCount = 0;
            channel = 0;
        }

        public Session(InBlueDevice device, Command credentials, int attempts, int channel) {
            this.device = device;
            this.credentials = credentials;
            maxAttempts = attempts;
            attemptCount = 0;
            this.channel = channel;
        }

        public Command getCredentials() {
            return credentials;
        }

        public InBlueDevice getDevice() {
            return device;
        }

        public int getChannel() { return channel; }

        public void incrementAttempts() {
            attemptCount++;
        }

        public boolean isAttemptLimitReached() {
            // Example: with maxAttempts 3, errors raise attemptCount to 1, 2 and 3, each
            // scheduling a reconnect; the fourth error finds 3 ≥ 3 and stops.
            return attemptCount >= maxAttempts;
        }

        public InBlueDevice device;
        public Command credentials;
        public int     maxAttempts;
        public int     attemptCount;
        // delay in milliseconds before reconnecting after an error
        public int     channel;
    }

    public AccessManager(InBlueComLib comLib) {
        this.comLib = comLib;
        // The listener field initializer has already run before this constructor body, so a
        // non-null listener is registered.
        comLib.addListener(listener);
        handlerV2 = new AccessHandlerV2();
        handlerV3 = new AccessHandlerV3();
        handlerLegacy = new CommunicationAccess();
    }

    /**
     * Returns null until a startSession call with a non-null device has succeeded.
     */
    public InBlueDevice getDevice() {
        return session != null ? session.getDevice(): null;
    }

    public void handleConnectionEvent(InBlueConnection connection) {

        if (comLib == null ||
                connection == null ||
                connection.getDevice() == null) {
            return;
        }

        // Calls abort on the handler chosen by the device's version.
        selectHandler(connection.getDevice()).abort();
    }

    public void startSession(Command credentials, InBlueDevice device) {
        if (comLib != null && device != null) {
            // Overwrites any earlier session, so retries and data dispatch then use this device
            // and these credentials.
            session = new Session(device, credentials);
            comLib.connect(InBlueComLib.ApplicationId.ACCESS, device,
                    InBlueComLib.CommunicationType.BLE,
                    new byte[] {Command.codeForDevice(device, credentials)});
        }
    }

    public void startSession(Command credentials, InBlueDevice device, int attemptLimit, int channel) {
        if (comLib != null && device != null) {
            session = new Session(device, credentials, attemptLimit, channel);
            comLib.connect(InBlueComLib.ApplicationId.ACCESS, device,
                    InBlueComLib.CommunicationType.BLE,
                    new byte[] {Command.codeForDevice(device, credentials)});
        }
    }

    public byte[] buildPairing(InBlueConnection connection, String deviceId, InBlueComLib.PairingEvent event, Sidpu sidpu) {
        return selectHandler(connection.getDevice()).buildPairing(connection, deviceId, event, sidpu);
    }

    public byte[][] buildKeyFrames(InBlueConnection connection, SyncData syncData) {
        return selectHandler(connection.getDevice()).buildKeyFrames(syncData);
    }

    public Observable<ConnectionHolder<DiagnosticData>> observeDiagnosticData()
    {
      // Every call builds a fresh merged observable; emissions from the three handlers interleave
      // in arrival order.
      return  handlerLegacy.diagnosticObservable()
              .mergeWith(handlerV3.diagnosticObservable())
              .mergeWith(handlerV2.diagnosticObservable());
    }

    public Observable<ConnectionHolder<InBlueLibError>> observeLibErrors()
    {
        return  handlerLegacy.errorObservable()
                .mergeWith(handlerV3.errorObservable())
                .mergeWith(handlerV2.errorObservable());
    }

    public Observable<ConnectionHolder<InsyncData>> observeInsyncData()
    {
        return  handlerLegacy.insyncObservable()
                .mergeWith(handlerV3.insyncObservable())
                .mergeWith(handlerV2.insyncObservable());
    }

    public Observable<PairingKeys> observeStatusUpdates()
    {
        return  handlerLegacy.eventObservable()
                .mergeWith(handlerV3.eventObservable())
                .mergeWith(handlerV2.eventObservable());
    }

    public Observable<ConnectionHolder<byte[]>> observeRawData()
    {
        return  handlerLegacy.rawObservable()
                .mergeWith(handlerV3.rawObservable())
                .mergeWith(handlerV2.rawObservable());
    }

    public Observable<ConnectionHolder<ArrayList<byte[]>>> observeDataPackets()
    {
        return  handlerLegacy.listObservable()
                .mergeWith(handlerV3.listObservable())
                .mergeWith(handlerV2.listObservable());
    }

    public Observable<ConnectionHolder<TrxInfo>> observeTrxInfo()
    {
        return  handlerLegacy.trxInfoObservable()
                .mergeWith(handlerV3.trxInfoObservable())
                .mergeWith(handlerV2.trxInfoObservable());
    }

    public Observable<ConnectionHolder<byte[]>> observeRawResponses()
    {
        return  handlerLegacy.dataObservable()
                .mergeWith(handlerV3.dataObservable())
                .mergeWith(handlerV2.dataObservable());
    }

    // select the appropriate vehicle communication access handler
    private VehicleCommunicationAccess selectHandler(InBlueDevice device) {
        VehicleCommunicationAccess handler;

        // select the handler based on the version in the device scan info
        switch (device.getScanInfo().getVersion()) {
            case 2:
                handler = handlerV2;
                break;
            case 3:
            // Versions 3 and -125 share the V3 handler.
            case -125:
                handler = handlerV3;
                break;
            // Any other version, including 2's neighbours like 1 or 4, falls back to the legacy
            // handler.
            default:
                handler = handlerLegacy;
                break;
        }

        return handler;
    }

    /**
     * Emits a single tick after the given number of milliseconds and then completes.
     */
    private Observable<Long> createDelay(int delay) {
        return Observable.timer(delay, TimeUnit.MILLISECONDS);
    }

    private byte[] dispatchData(InBlueConnection connection, InBlueComLib.ApplicationId applicationId, Command credentials, byte[] rawCommand) {
        return selectHandler(connection.getDevice()).buildCommand(connection, applicationId, credentials, rawCommand);
    }

    private Observer<Long> createConnectObserver() {
        return new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Long t) {
                // Reads session when the timer fires, not when it was scheduled, so a startSession
                // in between redirects the reconnect to the newer session.
                comLib.connect(InBlueComLib.ApplicationId.ACCESS, session.getDevice(),
                        InBlueComLib.CommunicationType.BLE,
                        new byte[] {Command.codeForDevice(session.getDevice(), session.getCredentials())});
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }

    public final AccessHandlerV2                    handlerV2;
    public final AccessHandlerV3                    handlerV3;
    public final CommunicationAccess                handlerLegacy;
    public InBlueComLib                             comLib;
    public Session                                  session                     = null;
    public InBlueComLibListener                     listener                    = new InBlueComLibListener() {
        @Override
        public void onConnectionEvent(InBlueConnection connection) {

            // Connection events reach the handler for the event's own device, not necessarily the
            // session's device.
            VehicleCommunicationAccess handler = selectHandler(connection.getDevice());
            handler.onConnectionChanged(connection);
        }

        @Override
        public void onDeviceStatusEvent(InBlueDevice device) {

        }

        @Override
        public void onScanEvent(InBlueDevice device) {

        }

        @Override
        public void onPairingEvent(InBlueConnection connection, String deviceId, InBlueComLib.PairingEvent event) {

        }

        @Override
        public void onDataReceived(InBlueConnection target, InBlueComLib.ApplicationId id, byte[] rawData) {
            // Only ACCESS application traffic is handled; data for other application ids is
            // ignored.
            if (id.equals(InBlueComLib.ApplicationId.ACCESS)) {
                // With no session, the handler receives null credentials.
                Command credentials = session != null ? session.getCredentials() : null;

                dispatchData(target, id, credentials, rawData);
            }
        }

        @Override
        public void onError(InBlueComLib.Error error) {
            if (session != null) {
                // NO_ERROR reports cause no retry, and the attempt is counted before the reconnect
                // is scheduled.
                if (!error.equals(InBlueComLib.Error.NO_ERROR) && !session.isAttemptLimitReached()) {
                    session.incrementAttempts();

                    // The session's channel value is used as the delay in milliseconds before the
                    // reconnect.
                    createDelay(session.getChannel()).subscribe(createConnectObserver());
                }
            }
        }
    };
}
