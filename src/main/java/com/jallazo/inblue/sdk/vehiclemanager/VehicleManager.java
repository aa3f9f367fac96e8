/*
 * Keeps one InternalVehicle per key that keyService.listKeys reports, keyed by the key's cidpu,
 * and publishes a list of VehicleView snapshots on vehiclesSubject whenever a key load, scan
 * result, session datum or status change touches them. initialize must run first: it builds
 * comLib, accessManager and pairingManager, registers comLibListener, wires the access session
 * streams into the vehicles and loads the keys. Scan and connection callbacks from comLib update
 * the vehicles and the connections map. Commands, connections and time synchronization go back out
 * through accessManager, comLib and keyService. The vehicles map is guarded by locking on itself,
 * and the disabled set hides a vehicle from the views, the scan filter and scan events without
 * dropping it.
 */
package com.jallazo.inblue.sdk.vehiclemanager;

import android.content.Context;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLibListener;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueDevice;
import com.jallazo.inblue.sdk.DiagnosticData;
import com.jallazo.inblue.sdk.InBlueLib;
import com.jallazo.inblue.sdk.InsyncData;
import com.jallazo.inblue.sdk.TrxInfo;
import com.jallazo.inblue.sdk.installationmanager.InstallationManager;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.lib.InBlueState;
import com.jallazo.inblue.sdk.vehiclemanager.access.AccessManager;
import com.jallazo.inblue.sdk.vehiclemanager.access.Command;
import com.jallazo.inblue.sdk.vehiclemanager.pairing.PairingKeys;
import com.jallazo.inblue.sdk.vehiclemanager.pairing.PairingManager;
import com.jallazo.inblue.sdk.vehiclemanager.pairing.PairingStatus;
import com.jallazo.inblue.sdk.virtualkeymanager.Cidpu;
import com.jallazo.inblue.sdk.virtualkeymanager.KeyMetaData;
import com.jallazo.inblue.sdk.virtualkeymanager.KeyService;
import com.jallazo.inblue.sdk.virtualkeymanager.SyncData;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The vehicles the user holds keys for: one {@link InternalVehicle} a key of the secure element,
 * kept up to date from the scan and the access sessions, and the commands sent to them.
 */
public class VehicleManager {
    public static final String TAG = "InBlue.VehicleManager";
    /**
     * Passed with RECONNECT_DELAY_MS to accessManager.startSession for every command that
     * sendCommand starts.
     */
    public static final int COMMAND_ATTEMPTS = 2;
    public static final int RECONNECT_DELAY_MS = 500;

    public final Context context;
    public final KeyService keyService;
    public final InstallationManager installationManager;
    /**
     * Null until initialize runs; updateScanFilter, isScanning and reset check for that, while the
     * scan and connect methods expect initialize to have run.
     */
    public InBlueComLib comLib;
    public AccessManager accessManager;
    public PairingManager pairingManager;

    /**
     * Vehicles keyed by the cidpu of their key, in the order each was first added, which is also
     * the order of the published views; the code here locks on this map before reading or changing
     * it.
     */
    public final Map<String, InternalVehicle> vehicles = new LinkedHashMap<>();
    /**
     * Latest connection per vehicle cidpu as reported to onConnectionEvent; read by
     * disconnectVehicle and emptied by reset.
     */
    public final Map<String, InBlueConnection> connections = new LinkedHashMap<>();
    /**
     * Cidpus hidden from the views, the scan filter and scan updates; kept apart from vehicles, so
     * a disabled vehicle stays disabled across key reloads.
     */
    public final Set<String> disabled = new HashSet<>();
    /**
     * Written only by setVehicleActive; null while no vehicle is active.
     */
    public String activeCidpu;
    /**
     * Never null: setServiceProviderCode turns null into the empty string before it reaches the
     * scan filter.
     */
    public String serviceProviderCode = "";
    public String deviceId;
    /**
     * Gates synchronizeTime: while false it reports NETWORK_NOT_ENABLED instead of calling
     * keyService.
     */
    public boolean internetAvailable;
    public boolean backgroundScanEnabled;
    public int synchronizationNetworkRequestTimeout;

    /**
     * A PublishSubject hands a subscriber only the items emitted after it subscribed, so a late
     * subscriber sees the vehicles at the next publish, not the current list.
     */
    public final PublishSubject<List<VehicleView>> vehiclesSubject = PublishSubject.create();
    public final PublishSubject<VehicleView> pinCodeRequestedSubject = PublishSubject.create();
    public final PublishSubject<InBlueLib.KeyStatus> keyStatusSubject = PublishSubject.create();
    public final PublishSubject<InBlueLibError> errorSubject = PublishSubject.create();
    public final PublishSubject<InBlueState> sdkStateSubject = PublishSubject.create();

    /**
     * Only stores the collaborators; nothing else works until initialize has run.
     */
    public VehicleManager(Context context, KeyService keyService, InstallationManager installationManager) {
        this.context = context;
        this.keyService = keyService;
        this.installationManager = installationManager;
    }

    /**
     * comLib is built first because both managers take it. The listener and the stream
     * subscriptions are set up before loadVehicles, so the first key load and any session events
     * after it find everything wired.
     */
    public void initialize() {
        comLib = new InBlueComLib(context, new CredentialAdapter(keyService));
        accessManager = new AccessManager(comLib);
        pairingManager = new PairingManager(comLib, keyService);
        comLib.addListener(comLibListener);

        // Every library error reaches errorSubject; PIN_CODE_EXCEEDED first moves the SDK state to
        // PIN_CODE_BLOCKED, so a state subscriber learns of the block before the error arrives.
        accessManager.observeLibErrors().subscribe(new Consumer<ConnectionHolder<InBlueLibError>>() {
            @Override
            public void accept(ConnectionHolder<InBlueLibError> holder) {
                if (holder.getData() == InBlueLibError.PIN_CODE_EXCEEDED) {
                    sdkStateSubject.onNext(InBlueState.PIN_CODE_BLOCKED);
                }
                errorSubject.onNext(holder.getData());
            }
        });
        // Session data is matched to a vehicle through the holder's device; data from a device
        // whose cidpu has no vehicle is dropped without publishing.
        accessManager.observeInsyncData().subscribe(new Consumer<ConnectionHolder<InsyncData>>() {
            @Override
            public void accept(ConnectionHolder<InsyncData> holder) {
                InternalVehicle vehicle = vehicleOf(holder);
                if (vehicle != null) {
                    vehicle.setInsyncData(holder.getData());
                    publishVehicles();
                }
            }
        });
        accessManager.observeTrxInfo().subscribe(new Consumer<ConnectionHolder<TrxInfo>>() {
            @Override
            public void accept(ConnectionHolder<TrxInfo> holder) {
                InternalVehicle vehicle = vehicleOf(holder);
                if (vehicle != null) {
                    vehicle.setTrxInfo(holder.getData());
                    publishVehicles();
                }
            }
        });
        accessManager.observeRawResponses().subscribe(new Consumer<ConnectionHolder<byte[]>>() {
            @Override
            public void accept(ConnectionHolder<byte[]> holder) {
                // the vehicle asks for the PIN code
                InternalVehicle vehicle = vehicleOf(holder);
                if (vehicle != null) {
                    // The flag is set before the snapshot is taken, so subscribers of
                    // pinCodeRequestedSubject get a view that already shows the request.
                    vehicle.setPinCodeRequested(true);
                    pinCodeRequestedSubject.onNext(new VehicleView(vehicle));
                }
            }
        });
        // Raw session data is handled as a time synchronization request and answered by
        // synchronizeTime.
        accessManager.observeRawData().subscribe(new Consumer<ConnectionHolder<byte[]>>() {
            @Override
            public void accept(ConnectionHolder<byte[]> holder) {
                synchronizeTime(holder);
            }
        });
        // PairingKeys from the status updates go straight to pairingManager, whose events and
        // errors come out through getPairingStatusObservable and getErrorObservable.
        accessManager.observeStatusUpdates().subscribe(new Consumer<PairingKeys>() {
            @Override
            public void accept(PairingKeys keys) {
                pairingManager.processPairingData(keys);
            }
        });
        // notify is true only here, so FINISH_LOADING is emitted for this first load and not for
        // the reloads from setKeysLoaded and onTaUpdated.
        loadVehicles(true);
    }

    /**
     * Before initialize the code is only stored, because updateScanFilter returns while comLib is
     * null; the key load started by initialize then applies it.
     */
    public void setServiceProviderCode(String serviceProviderCode) {
        this.serviceProviderCode = serviceProviderCode == null ? "" : serviceProviderCode;
        updateScanFilter();
    }

    /* Vehicles */

    /** Reads the keys of the secure element and makes a vehicle of each new one. */
    public void loadVehicles(final boolean notify) {
        keyService.listKeys().subscribe(new Consumer<List<KeyMetaData>>() {
            @Override
            public void accept(List<KeyMetaData> keys) {
                // Reconciles the map with the key list: a map holding A and B with keys [B, C]
                // updates B, adds C and drops A, leaving the order B, C.
                synchronized (vehicles) {
                    Set<String> present = new HashSet<>();
                    for (KeyMetaData key : keys) {
                        present.add(key.getCidpu());
                        InternalVehicle vehicle = vehicles.get(key.getCidpu());
                        if (vehicle == null) {
                            // A new vehicle gets its status change subscription here, once, as it
                            // enters the map.
                            addVehicle(new InternalVehicle(key));
                        } else {
                            vehicle.setKeyMetaData(key);
                        }
                    }
                    // Drops the vehicles whose key is no longer listed; removing through keySet
                    // removes the map entries.
                    vehicles.keySet().retainAll(present);
                }
                // The filter update and the publish run after the lock is released; both take it
                // again themselves.
                updateScanFilter();
                publishVehicles();
                if (notify) {
                    keyStatusSubject.onNext(InBlueLib.KeyStatus.FINISH_LOADING);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                LogManager.w(TAG, "Keys not loaded: " + e.getMessage());
            }
        });
    }

    /**
     * Called from loadVehicles with the vehicles lock held; every status change, whatever its
     * value, republishes the whole list.
     */
    private void addVehicle(final InternalVehicle vehicle) {
        vehicles.put(vehicle.getCidpu(), vehicle);
        vehicle.getStatusChanges().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean changed) {
                publishVehicles();
            }
        });
    }

    /**
     * Hands comLib the service provider code and the cidpus of every enabled vehicle: with A, B
     * and C loaded and B disabled the filter is [A, C]. The list is built under the lock and
     * handed over after it is released.
     */
    private void updateScanFilter() {
        if (comLib == null) {
            return;
        }
        ArrayList<String> cidpus = new ArrayList<>();
        synchronized (vehicles) {
            for (String cidpu : vehicles.keySet()) {
                if (!disabled.contains(cidpu)) {
                    cidpus.add(cidpu);
                }
            }
        }
        comLib.setScanFilter(serviceProviderCode, cidpus);
    }

    public void publishVehicles() {
        vehiclesSubject.onNext(getVehicleViews());
    }

    /**
     * Builds a new list of snapshots in map order, leaving out disabled vehicles; empty when no
     * key is loaded.
     */
    public List<VehicleView> getVehicleViews() {
        List<VehicleView> views = new ArrayList<>();
        synchronized (vehicles) {
            for (InternalVehicle vehicle : vehicles.values()) {
                if (!disabled.contains(vehicle.getCidpu())) {
                    views.add(new VehicleView(vehicle));
                }
            }
        }
        return views;
    }

    /**
     * Upper-cases the hex string before the lookup, so "0a1b" finds a vehicle stored under "0A1B";
     * a null cidpu gives null.
     */
    public InternalVehicle getVehicleByCidpuHex(String cidpu) {
        synchronized (vehicles) {
            return cidpu == null ? null : vehicles.get(cidpu.toUpperCase());
        }
    }

    public InternalVehicle getVehicle(Cidpu cidpu) {
        return getVehicleByCidpuHex(cidpu.toString());
    }

    /**
     * Null when the holder has no device or its cidpu matches no vehicle; the callers then drop
     * the data.
     */
    private InternalVehicle vehicleOf(ConnectionHolder<?> holder) {
        InBlueDevice device = holder.getDevice();
        return device == null ? null : getVehicleByCidpuHex(device.getCidpu());
    }

    /**
     * Only the PIN code flag is copied from the view, and the list is republished even when no
     * vehicle matches.
     */
    public void updateVehicleView(VehicleView view) {
        InternalVehicle vehicle = getVehicleByCidpuHex(view.getCidpu());
        if (vehicle != null) {
            vehicle.setPinCodeRequested(view.isPinCodeRequested());
        }
        publishVehicles();
    }

    /**
     * The vehicle is gone only until the next key load, which adds it back if its key is still
     * listed.
     */
    public void removeVehicleView(VehicleView view) {
        synchronized (vehicles) {
            vehicles.remove(view.getCidpu());
        }
        updateScanFilter();
        publishVehicles();
    }

    /**
     * A null vehicle, as from an unknown cidpu, is ignored. The filter and the views are rebuilt,
     * so a disabled vehicle leaves the list and is no longer matched by scan events.
     */
    public void setVehicleEnabled(InternalVehicle vehicle, boolean enabled) {
        if (vehicle == null) {
            return;
        }
        if (enabled) {
            disabled.remove(vehicle.getCidpu());
        } else {
            disabled.add(vehicle.getCidpu());
        }
        updateScanFilter();
        publishVehicles();
    }

    /**
     * Deactivating clears activeCidpu only when this vehicle is the active one: with A active,
     * deactivating B leaves A active.
     */
    public void setVehicleActive(InternalVehicle vehicle, boolean active) {
        if (vehicle == null) {
            return;
        }
        if (active) {
            activeCidpu = vehicle.getCidpu();
        } else if (vehicle.getCidpu().equals(activeCidpu)) {
            activeCidpu = null;
        }
    }

    /* Commands */

    public boolean sendCommand(VehicleView view, Command command) {
        // Emits BLE_OUT_OF_RANGE and returns false when the vehicle is unknown or has no device
        // yet; otherwise it starts the session and returns true at once, and the outcome arrives
        // through the access manager's streams.
        InternalVehicle vehicle = getVehicleByCidpuHex(view.getCidpu());
        if (vehicle == null || vehicle.getDevice() == null) {
            errorSubject.onNext(InBlueLibError.BLE_OUT_OF_RANGE);
            return false;
        }
        accessManager.startSession(command, vehicle.getDevice(), COMMAND_ATTEMPTS, RECONNECT_DELAY_MS);
        return true;
    }

    public void lockVehicle(VehicleView view) {
        // The result is dropped; a missing vehicle shows only as the BLE_OUT_OF_RANGE error.
        sendCommand(view, Command.LOCK);
    }

    public void unlockVehicle(VehicleView view) {
        sendCommand(view, Command.UNLOCK);
    }

    public void stopVehicle(VehicleView view) {
        sendCommand(view, Command.STOP_ENGINE);
    }

    public void activateVehicle(VehicleView view) {
        // An unknown cidpu yields a null vehicle, which setVehicleActive ignores.
        setVehicleActive(getVehicleByCidpuHex(view.getCidpu()), true);
    }

    public void deactivateVehicle(VehicleView view) {
        setVehicleActive(getVehicleByCidpuHex(view.getCidpu()), false);
    }

    public void disableVehicle(VehicleView view) {
        setVehicleEnabled(getVehicleByCidpuHex(view.getCidpu()), false);
    }

    /** Forgets the time synchronization data of the vehicle. */
    public void resetVehicle(VehicleView view) {
        InternalVehicle vehicle = getVehicleByCidpuHex(view.getCidpu());
        if (vehicle != null) {
            // Both caches and the stored SyncData of the cidpu are cleared, so nothing from an
            // earlier synchronization stays for this vehicle.
            vehicle.setKeyDataCache(null);
            vehicle.setKeyInfoCache(null);
            SyncData.delete(vehicle.getCidpu());
        }
    }

    public void connectVehicle(VehicleView view) {
        InternalVehicle vehicle = getVehicleByCidpuHex(view.getCidpu());
        // Fails like sendCommand for a vehicle not yet seen with a device; a connection that
        // follows is recorded when comLib reports it to onConnectionEvent.
        if (vehicle == null || vehicle.getDevice() == null) {
            errorSubject.onNext(InBlueLibError.BLE_OUT_OF_RANGE);
            return;
        }
        comLib.connect(InBlueComLib.ApplicationId.ACCESS, vehicle.getDevice(), InBlueComLib.CommunicationType.BLE);
    }

    public void disconnectVehicle(VehicleView view) {
        // Uses the connection recorded by onConnectionEvent; does nothing when none is recorded
        // for the cidpu.
        InBlueConnection connection = connections.get(view.getCidpu());
        if (connection != null) {
            comLib.disconnect(connection);
        }
    }

    public void unpairVehicle(VehicleView view) {
        InternalVehicle vehicle = getVehicleByCidpuHex(view.getCidpu());
        // Does nothing, and reports no error, when the vehicle is unknown or has no device.
        if (vehicle != null && vehicle.getDevice() != null) {
            comLib.unpair(vehicle.getDevice(), InBlueComLib.CommunicationType.BLE);
        }
    }

    /** Answers the vehicle's time synchronization request with the platform's value. */
    private void synchronizeTime(final ConnectionHolder<byte[]> holder) {
        final InternalVehicle vehicle = vehicleOf(holder);
        if (vehicle == null) {
            return;
        }
        // The request is cached before the network check, so it is kept even when no answer can be
        // fetched.
        vehicle.setKeyDataCache(holder);
        // Offline, only NETWORK_NOT_ENABLED is emitted and keyService is not called.
        if (!internetAvailable) {
            errorSubject.onNext(InBlueLibError.NETWORK_NOT_ENABLED);
            return;
        }
        // keyService gets the cidpu parsed from the vehicle's hex string and the request cached
        // just above.
        keyService.sendSync(Cidpu.fromHexString(vehicle.getCidpu()), vehicle.getKeyDataCache())
                .subscribe(new Consumer<SyncData>() {
                    @Override
                    public void accept(SyncData syncData) {
                        // The answer is cached, then turned into frames by accessManager and sent
                        // in list order on the same connection the request came on.
                        vehicle.setKeyInfoCache(syncData);
                        for (byte[] frame : accessManager.buildKeyFrames(holder.getConnection(), syncData)) {
                            comLib.send(InBlueComLib.ApplicationId.ACCESS, holder.getConnection(), frame);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A failed request is logged and surfaces as NETWORK_ERROR; no frame is
                        // sent.
                        LogManager.e(TAG, "Time synchronization failed: " + e.getMessage());
                        errorSubject.onNext(InBlueLibError.NETWORK_ERROR);
                    }
                });
    }

    /* Scan */

    public void startScan() {
        // startScan and stopScan pass true to comLib, resumeScan and suspendScan pass false; all
        // four need initialize first.
        comLib.startScan(true);
    }

    public void stopScan() {
        comLib.stopScan(true);
    }

    public void suspendScan() {
        comLib.stopScan(false);
    }

    public void resumeScan() {
        comLib.startScan(false);
    }

    public boolean isScanning() {
        // False before initialize instead of failing on the null comLib.
        return comLib != null && comLib.isScanning();
    }

    public void setScanEnabled(boolean enabled) {
        if (enabled) {
            startScan();
        } else {
            stopScan();
        }
    }

    public void setBackgroundScanEnabled(boolean enabled) {
        // Stores the flag and starts or stops the scan with the same value.
        backgroundScanEnabled = enabled;
        setScanEnabled(enabled);
    }

    public void setSynchronizationNetworkRequestTimeout(int timeoutInMilliseconds) {
        this.synchronizationNetworkRequestTimeout = timeoutInMilliseconds;
    }

    /* State */

    public void setInternetAvailable(boolean available) {
        internetAvailable = available;
    }

    public void setKeysLoaded(boolean loaded) {
        // Reloads the keys without emitting FINISH_LOADING; false changes nothing.
        if (loaded) {
            loadVehicles(false);
        }
    }

    public void onTaUpdated() {
        loadVehicles(false);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Stops the scan and closes the open connections; the vehicles (the keys) stay. */
    public void reset(Context context) {
        // Connections are closed only when comLib exists, but the map is cleared in both cases;
        // vehicles and the disabled set are kept.
        if (comLib != null) {
            comLib.stopScan(true);
            for (InBlueConnection connection : connections.values()) {
                comLib.disconnect(connection);
            }
        }
        connections.clear();
    }

    /* Observables */

    public Observable<List<VehicleView>> getVehiclesObservable() {
        return vehiclesSubject;
    }

    public Observable<VehicleView> getPinCodeRequestedObservable() {
        return pinCodeRequestedSubject;
    }

    public Observable<InBlueLib.KeyStatus> getKeyStatusObservable() {
        return keyStatusSubject;
    }

    public Observable<InBlueLibError> getErrorObservable() {
        // Needs initialize first, as pairingManager is created there; merges this manager's errors
        // with the pairing errors.
        return errorSubject.mergeWith(pairingManager.getErrors());
    }

    public Observable<InBlueState> getSdkStateObservable() {
        return sdkStateSubject;
    }

    public Observable<PairingStatus> getPairingStatusObservable() {
        return pairingManager.getEvents();
    }

    public Observable<ConnectionHolder<DiagnosticData>> getDiagnosticDataObservable() {
        return accessManager.observeDiagnosticData();
    }

    public final InBlueComLibListener comLibListener = new InBlueComLibListener() {
        @Override
        public void onScanEvent(InBlueDevice device) {
            // Only known, enabled vehicles are updated and republished; advertisements of any
            // other device are ignored.
            InternalVehicle vehicle = getVehicleByCidpuHex(device.getCidpu());
            if (vehicle != null && !disabled.contains(vehicle.getCidpu())) {
                vehicle.updateFromDevice(device, true);
                publishVehicles();
            }
        }

        @Override
        public void onDeviceStatusEvent(InBlueDevice device) {
            // Status events take the same path as scan results.
            onScanEvent(device);
        }

        @Override
        public void onConnectionEvent(InBlueConnection connection) {
            // The latest connection replaces any earlier one of the vehicle and its status is
            // forwarded; connections of unknown devices are not recorded.
            InternalVehicle vehicle = getVehicleByCidpuHex(connection.getDevice().getCidpu());
            if (vehicle != null) {
                connections.put(vehicle.getCidpu(), connection);
                vehicle.onConnectionStatus(connection.getConnectionStatus());
            }
        }

        @Override
        public void onDataReceived(InBlueConnection connection, InBlueComLib.ApplicationId id, byte[] data) {
        }

        @Override
        public void onPairingEvent(InBlueConnection connection, String deviceName, InBlueComLib.PairingEvent event) {
        }

        @Override
        public void onError(InBlueComLib.Error error) {
            // Errors are only logged; they do not reach errorSubject.
            LogManager.w(TAG, "Communication error: " + error);
        }
    };
}
