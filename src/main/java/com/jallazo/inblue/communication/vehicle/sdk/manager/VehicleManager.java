/*
 * Keeps at most one protocol session per BLE address, creating it on the first connect, pair or
 * unpair for that device and choosing the session class from the protocol version in the device's
 * scan info. Each new session's four subjects are subscribed to the manager's matching subjects,
 * so callers observe every vehicle through one stream per kind. disconnect and send only look
 * sessions up and never create one.
 */
package com.jallazo.inblue.communication.vehicle.sdk.manager;

import android.content.Context;

import com.jallazo.inblue.communication.vehicle.sdk.Credential;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueDevice;
import com.jallazo.inblue.communication.vehicle.sdk.ScanInfo;
import com.jallazo.inblue.communication.vehicle.sdk.ble.GattClient;
import com.jallazo.inblue.communication.vehicle.sdk.core.BaseCommunicationProtocol;
import com.jallazo.inblue.communication.vehicle.sdk.device.DeviceScanner;
import com.jallazo.inblue.communication.vehicle.sdk.pairing.PairingInfo;
import com.jallazo.inblue.communication.vehicle.sdk.protocol.CommunicationProtocol;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one protocol session a vehicle (by BLE address), made for the protocol version the
 * vehicle advertises, and merges their errors, connection events, data and pairing results.
 */
public class VehicleManager {
    public static final String TAG = "InBlueC.VehicleManager";

    public final DeviceScanner scanner;
    public final Context context;
    public final Credential credential;
    /**
     * Keyed by MAC address; no entry is ever removed here, so a session and its GattClient stay
     * for later connections to the same address.
     */
    public final Map<String, BaseCommunicationProtocol> sessions = new HashMap<>();

    /**
     * Each of these receives emissions from all sessions, since each session's subject is
     * subscribed to it.
     */
    public final PublishSubject<InBlueComLib.Error> errors = PublishSubject.create();
    public final PublishSubject<InBlueConnection> connectionEvents = PublishSubject.create();
    public final PublishSubject<AppDataEvent> incomingAppData = PublishSubject.create();
    public final PublishSubject<PairingInfo> pairingInfo = PublishSubject.create();

    public VehicleManager(DeviceScanner scanner, Context context, Credential credential) {
        this.scanner = scanner;
        this.context = context;
        this.credential = credential;
    }

    private BaseCommunicationProtocol sessionFor(InBlueDevice device) {
        BaseCommunicationProtocol session = sessions.get(device.getMacAddress());
        if (session == null) {
            // Each session gets its own GattClient, so two vehicles never share one.
            GattClient gattClient = new GattClient(context);
            ScanInfo scanInfo = device.getScanInfo();
            // Only scan info advertising the V4 version selects the session package's
            // CommunicationProtocol; missing scan info or any other version falls back to the
            // protocol package's class of the same name.
            if (scanInfo != null && scanInfo.getVersion() == ScanInfo.VERSION_PROTOCOL_STD_INBLUE_V4) {
                session = new com.jallazo.inblue.communication.vehicle.sdk.protocol.session.CommunicationProtocol(scanner, gattClient, credential);
            } else {
                session = new CommunicationProtocol(scanner, gattClient, credential);
            }
            // Subscribing a subject as an Observer forwards every item, and a completion or error
            // of the session subject would end the manager's subject too.
            session.errorSubject.subscribe(errors);
            session.connectionSubject.subscribe(connectionEvents);
            session.appDataSubject.subscribe(incomingAppData);
            session.pairingSubject.subscribe(pairingInfo);
            sessions.put(device.getMacAddress(), session);
        }
        // Set even on an existing session so it works with the latest device object, such as newer
        // scan info, while the session class chosen the first time is kept.
        session.device = device;
        return session;
    }

    public InBlueConnection connect(InBlueComLib.ApplicationId appId, InBlueDevice device,
                                    InBlueComLib.CommunicationType type, byte[] connectionData) {
        LogManager.i(TAG, "connect " + device);
        // Creates and registers the session on the first call for this address.
        return sessionFor(device).connect(appId, device, type, connectionData);
    }

    public void disconnect(InBlueDevice device, InBlueComLib.CommunicationType type) {
        // For an unknown address nothing happens, and no error is emitted.
        BaseCommunicationProtocol session = sessions.get(device.getMacAddress());
        if (session != null) {
            session.disconnect();
        }
    }

    /** Disconnects; the code is only logged, the link has no field to carry it. */
    public void disconnectWithCode(InBlueDevice device, InBlueComLib.CommunicationType type, int code) {
        LogManager.i(TAG, "disconnect " + device + " with code " + code);
        disconnect(device, type);
    }

    public void pair(InBlueDevice device, InBlueComLib.CommunicationType type, String pinCode) {
        sessionFor(device).pair(device, type, pinCode);
    }

    public void unpair(InBlueDevice device, InBlueComLib.CommunicationType type) {
        // Goes through sessionFor, so unpairing an address never seen before first creates and
        // registers a session.
        sessionFor(device).unpair();
    }

    public void send(InBlueComLib.ApplicationId appId, InBlueDevice device, InBlueComLib.CommunicationType type, byte[] data) {
        BaseCommunicationProtocol session = sessions.get(device.getMacAddress());
        // Without a session the data is dropped and CONNECTION_INTERRUPTED is emitted on errors
        // instead of throwing.
        if (session == null) {
            errors.onNext(InBlueComLib.Error.CONNECTION_INTERRUPTED);
            return;
        }
        session.send(appId, data);
    }

    /**
     * Backed by a PublishSubject, so a subscriber sees only errors emitted after it subscribes and
     * should subscribe before connecting.
     */
    public Observable<InBlueComLib.Error> getErrors() {
        return errors;
    }

    public Observable<InBlueConnection> getConnectionEvents() {
        return connectionEvents;
    }

    public Observable<AppDataEvent> getIncomingAppData() {
        return incomingAppData;
    }

    public Observable<PairingInfo> getPairingInfo() {
        return pairingInfo;
    }
}
