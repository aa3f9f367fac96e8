/*
 * Base of a per-vehicle session: the constructor builds a BleTransportProtocol over the given
 * GattClient and subscribes to its streams, passing each event to the current connection and then
 * to onTransportEvent, and each packet to onReceived, both implemented by the subclass. The
 * manager calls connect or pair first; these store the device, application id and connection data
 * that the authentication helpers read later. sendTrans, handleChallenge and handleFirstAppMessage
 * get values from the Credential and send them through subclass hooks. Results leave through four
 * PublishSubjects, for errors, connection status, application data and pairing, and a single
 * timeout task on the main looper calls onTimeout.
 */
package com.jallazo.inblue.communication.vehicle.sdk.core;

import android.os.Handler;
import android.os.Looper;

import com.jallazo.inblue.communication.vehicle.sdk.Credential;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueDevice;
import com.jallazo.inblue.communication.vehicle.sdk.ble.GattClient;
import com.jallazo.inblue.communication.vehicle.sdk.device.DeviceScanner;
import com.jallazo.inblue.communication.vehicle.sdk.manager.AppDataEvent;
import com.jallazo.inblue.communication.vehicle.sdk.pairing.PairingInfo;
import com.jallazo.inblue.communication.vehicle.sdk.transport.BleTransportProtocol;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;
import com.jallazo.inblue.utils.sdk.Utils;

import io.reactivex.Observer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

/**
 * Session with one vehicle over one GATT link: the transport events and packets go to the
 * protocol state machine of the subclass, which authenticates with the {@link Credential}
 * (derivation parameters, then the response to the vehicle's challenge) and then carries
 * application messages.
 */
public abstract class BaseCommunicationProtocol {
    public static final String TAG = "InBlueC.BaseProtocol";

    /**
     * IDLE is the default; pair sets PAIRING_RUNNING, and going back to IDLE through
     * setProtocolState drops pairingListener.
     */
    public enum ProtocolState {
        IDLE, PAIRING_RUNNING
    }

    public final DeviceScanner scanner;
    public final GattClient gattClient;
    public final Credential credential;
    public final BleTransportProtocol transportProtocol;

    /**
     * Set by connect or pair and read by the helpers; cidpuBytes dereferences it, so it must be
     * set before sendTrans or handleChallenge.
     */
    public InBlueDevice device;
    public InBlueConnection connection;
    public InBlueComLib.ApplicationId applicationId = InBlueComLib.ApplicationId.ACCESS;
    /**
     * Defaults to one zero byte, and only element 0 is passed to the Credential, so an array given
     * to connect needs at least one byte or sendTrans and handleChallenge throw.
     */
    public byte[] connectionData = new byte[] {0};
    /**
     * Passed with the challenge response to sendAppMessageOne; this class only reads it, so it
     * stays 0 unless something else assigns it.
     */
    public byte suffix;
    public int retryCount;
    /**
     * Receives pairing results while pairing runs; notifyPairingEvent falls back to pairingSubject
     * when it is null.
     */
    public Observer<PairingInfo> pairingListener;
    public ProtocolState protocolState = ProtocolState.IDLE;

    /**
     * PublishSubjects give subscribers only what is emitted after they subscribe, which is why
     * VehicleManager subscribes right after building a session.
     */
    public final PublishSubject<InBlueComLib.Error> errorSubject = PublishSubject.create();
    public final PublishSubject<InBlueConnection> connectionSubject = PublishSubject.create();
    public final PublishSubject<AppDataEvent> appDataSubject = PublishSubject.create();
    public final PublishSubject<PairingInfo> pairingSubject = PublishSubject.create();

    /**
     * Bound to the main looper, so onTimeout runs on the main thread whichever thread started the
     * timer.
     */
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance, so removeCallbacks in cancelTimeout finds it, and since
     * startTimeout cancels first, at most one timeout is pending.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    public BaseCommunicationProtocol(DeviceScanner scanner, GattClient gattClient, Credential credential, boolean secure) {
        this.scanner = scanner;
        this.gattClient = gattClient;
        this.credential = credential;
        this.transportProtocol = new BleTransportProtocol(gattClient, secure);
        transportProtocol.getEventStream().subscribe(new Consumer<InBlueConnection.TransportProtocolEvent>() {
            @Override
            public void accept(InBlueConnection.TransportProtocolEvent event) {
                // Null until connect or pair creates a connection; events before that reach only
                // onTransportEvent.
                if (connection != null) {
                    connection.updateEvent(event);
                }
                // The connection is updated before the hook runs, so the subclass already sees the
                // new transport state on it.
                onTransportEvent(event);
            }
        });
        transportProtocol.getPacketStream().subscribe(new Consumer<byte[]>() {
            @Override
            public void accept(byte[] data) {
                onReceived(data);
            }
        });
    }

    /* Hooks of the protocol version. */

    public abstract void onAppData(InBlueComLib.ApplicationId applicationId, byte[] data);

    public abstract void sendAppResponse(byte[] response);

    public abstract void setIdle();

    public abstract byte[] wrapMessage(byte[] message);

    public abstract void sendAppMessageOne(byte[] message, byte suffixByte);

    public abstract void onReceived(byte[] data);

    public abstract void onTransportEvent(InBlueConnection.TransportProtocolEvent event);

    public abstract void onTimeout();

    /* Requests of the vehicle manager. */

    public InBlueConnection connect(InBlueComLib.ApplicationId appId, InBlueDevice device,
                                    InBlueComLib.CommunicationType type, byte[] connectionData) {
        this.applicationId = appId;
        this.device = device;
        this.connectionData = connectionData;
        // Each connect makes a new InBlueConnection, and later status and data events refer to
        // this one rather than the previous one.
        this.connection = new InBlueConnection(device, type);
        transportProtocol.connect(device.getMacAddress());
        return connection;
    }

    public void pair(InBlueDevice device, InBlueComLib.CommunicationType type, String pinCode) {
        this.device = device;
        // Unlike connect, pair keeps an existing connection, so pairing on a connected session
        // reports on the same object.
        if (connection == null) {
            connection = new InBlueConnection(device, type);
        }
        // While PAIRING_RUNNING holds, pairing results go to pairingSubject through this field.
        pairingListener = pairingSubject;
        setProtocolState(ProtocolState.PAIRING_RUNNING);
        transportProtocol.pair(device.getMacAddress(), pinCode);
    }

    public void unpair() {
        // With no device set yet, null is passed as the address.
        gattClient.unpairDevice(device != null ? device.getMacAddress() : null);
    }

    public void send(InBlueComLib.ApplicationId appId, byte[] data) {
        // The subclass wraps the message before its own hook receives it.
        onAppData(appId, wrapMessage(data));
    }

    public void disconnect() {
        // Cancelled first, so a pending timeout cannot call onTimeout after the link is closed.
        cancelTimeout();
        transportProtocol.disconnect();
    }

    /* Helpers for the state machines. */

    public ProtocolState getProtocolState() {
        return protocolState;
    }

    public void setProtocolState(ProtocolState state) {
        protocolState = state;
        if (state == ProtocolState.IDLE) {
            pairingListener = null;
        }
    }

    public void notifyConnectionStatus(InBlueComLib.ConnectionStatus status) {
        // Does nothing before a connection exists; otherwise it stores the status on the
        // connection and emits the same object again.
        if (connection != null) {
            connection.setConnectionStatus(status);
            connectionSubject.onNext(connection);
        }
    }

    public void notifyError(InBlueComLib.Error error) {
        errorSubject.onNext(error);
    }

    public void notifyPairingEvent(InBlueComLib.PairingEvent event) {
        // In this class the event reaches pairingSubject either way, since pair only ever sets
        // pairingListener to it.
        Observer<PairingInfo> listener = pairingListener != null ? pairingListener : pairingSubject;
        listener.onNext(new PairingInfo(connection, device != null ? device.getMacAddress() : null, event));
    }

    public void startTimeout(int delayMs) {
        // Restarts rather than stacks: startTimeout(5000) followed a second later by
        // startTimeout(2000) fires once, two seconds after the second call.
        cancelTimeout();
        timeoutHandler.postDelayed(timeoutTask, delayMs);
    }

    public void startConnectionTimeout(int delayMs) {
        startTimeout(delayMs);
    }

    public void cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutTask);
    }

    public byte[] cidpuBytes() {
        // The device's CIDPU hex string becomes the bytes passed as the first argument of each
        // Credential call.
        return Utils.hexStringToByteArray(device.getCidpu());
    }

    /** First message: the derivation parameters of the key for this vehicle. */
    public void sendTrans() {
        // Only connectionData[0] is used, and the result is sent through the subclass's
        // sendAppResponse; a failure goes to credentialError.
        credential.getDerivationParameters(cidpuBytes(), connectionData[0], (byte) 0)
                .subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] parameters) {
                        sendAppResponse(parameters);
                    }
                }, credentialError());
    }

    /** Answers the vehicle's challenge with the key's response. */
    public void handleChallenge(byte[] challenge, byte authenticatorId) {
        // The response goes out through sendAppMessageOne together with suffix; as in sendTrans,
        // only the first byte of connectionData is used.
        credential.getChallengeResponse(cidpuBytes(), authenticatorId, challenge, connectionData[0], (byte) 0, (byte) 0)
                .subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] response) {
                        sendAppMessageOne(response, suffix);
                    }
                }, credentialError());
    }

    /** The first application message tells that the vehicle accepted the response. */
    public void handleFirstAppMessage(byte[] data) {
        // The completion does nothing; only a failure matters, through credentialError.
        credential.acknowledgeChallengeResponse(data).subscribe(new Action() {
            @Override
            public void run() {
            }
        }, credentialError());
    }

    public void dispatchAppMessage(InBlueComLib.ApplicationId appId, byte[] data) {
        appDataSubject.onNext(new AppDataEvent(appId, connection, data));
    }

    /**
     * Shared failure path for the three Credential calls: it logs, emits INVALID_CREDENTIALS,
     * returns the subclass to idle through setIdle and asks the transport to disconnect through
     * disconnectAfter with 750 rather than at once.
     */
    private Consumer<Throwable> credentialError() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                LogManager.e(TAG, "credential error: " + e.getMessage());
                notifyError(InBlueComLib.Error.INVALID_CREDENTIALS);
                setIdle();
                transportProtocol.disconnectAfter(750);
            }
        };
    }
}
