package com.jallazo.inblue.communication.vehicle.sdk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jallazo.inblue.communication.vehicle.sdk.manager.AppDataEvent;
import com.jallazo.inblue.communication.vehicle.sdk.manager.VehicleManager;
import com.jallazo.inblue.communication.vehicle.sdk.ble.StatusTracker;
import com.jallazo.inblue.communication.vehicle.sdk.pairing.PairingInfo;
import com.jallazo.inblue.communication.vehicle.sdk.device.DeviceRangeMonitor;
import com.jallazo.inblue.communication.vehicle.sdk.device.DeviceScanner;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;
import com.jallazo.inblue.utils.sdk.Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * Use this facade class to access the Communication Library and perform any action on remote devices.
 */
public final class InBlueComLib {

    public static final String LOG_TAG = "InBlueC.Lib";

    /**
     * Indicates all possible error codes.
     */
    public enum Error implements Parcelable {
        INVALID_CREDENTIALS,
        OS_CONNECTION_ERROR,
        RECEIVED_PACKET_WITH_WRONG_FORMAT,
        CONNECTION_INTERRUPTED,
        TIMEOUT_OCCURRED,
        CONNECTION_BUSY,
        CONNECTION_MAX_REACHED,
        GATT_CNX_LOST,
        BLE_SCAN_FAIL_ERROR,
        NO_ERROR;

        /**
         * Maps a parcelled ordinal back to a constant. Values outside 0..length-1 give null
         * instead of throwing. For example, 9 gives NO_ERROR and 10 gives null.
         */
        public static Error fromOrdinal(int ordinal) {
            if (ordinal < values().length && ordinal >= 0) {
                return values()[ordinal];
            }
            return null;
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * Only the ordinal is written, so the order of the constants is part of the parcel format.
         * Reordering or inserting constants changes the meaning of values parcelled earlier.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        public static final Creator<Error> CREATOR = new Creator<Error>() {
            @Override public Error createFromParcel(Parcel in) {
                return fromOrdinal(in.readInt());
            }

            @Override public Error[] newArray(int size) {
                return new Error[size];
            }
        };
    }

    /**
     * Indicates all possible pairing events.
     */
    public enum PairingEvent implements Parcelable {
        /**
         * The pairing process was successfully finished.
         */
        SUCCESS,
        FAILED,
        /**
         * A paired device has been unpaired.
         */
        UNPAIRED;

        public static PairingEvent fromOrdinal(int ordinal) {
            if (ordinal < values().length && ordinal >= 0) {
                return values()[ordinal];
            }
            return null;
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * The constant order defines the wire value here: SUCCESS=0, FAILED=1, UNPAIRED=2.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        public static final Creator<PairingEvent> CREATOR = new Creator<PairingEvent>() {
            @Override public PairingEvent createFromParcel(Parcel in) {
                return fromOrdinal(in.readInt());
            }

            @Override public PairingEvent[] newArray(int size) {
                return new PairingEvent[size];
            }
        };
    }

    /**
     * Indicates all possible statuses of a connection.
     */
    public enum ConnectionStatus implements Parcelable {
        /**
         * The device is establishing the connection.
         */
        CONNECTING,

        /**
         * The device is connected to the remote peripheral.
         */
        CONNECTED,
        AUTHENTICATING,

        /**
         * The connection is established and the remote peripheral accepted the authentication.
         */
        AUTHENTICATED,


        /**
         * The device disconnected from the remote peripheral.
         */
        DISCONNECTED,

        /**
         * The device is connecting again to the remote peripheral.
         */
        RECONNECTING;

        public static ConnectionStatus fromOrdinal(int ordinal) {
            if (ordinal < values().length && ordinal >= 0) {
                return values()[ordinal];
            }
            return null;
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * Parcelled as the ordinal, so CONNECTING=0 through RECONNECTING=5. Keep the order when
         * adding states.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        public static final Creator<ConnectionStatus> CREATOR = new Creator<ConnectionStatus>() {
            @Override public ConnectionStatus createFromParcel(Parcel in) {
                return fromOrdinal(in.readInt());
            }

            @Override public ConnectionStatus[] newArray(int size) {
                return new ConnectionStatus[size];
            }
        };
    }

    /**
     * Indicates the preferred communication type for your Actions.
     */
    public enum CommunicationType implements Parcelable {
        /**
         * Requests that application data are sent over the BLE.
         */
        BLE,

        /**
         * Requests that application data are sent over the HTTP.
         */
        HTTP;

        public static CommunicationType fromOrdinal(int ordinal) {
            if (ordinal < values().length && ordinal >= 0) {
                return values()[ordinal];
            }
            return null;
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        public static final Creator<CommunicationType> CREATOR = new Creator<CommunicationType>() {
            @Override public CommunicationType createFromParcel(Parcel in) {
                return fromOrdinal(in.readInt());
            }

            @Override public CommunicationType[] newArray(int size) {
                return new CommunicationType[size];
            }
        };
    }

    /**
     * Indicates the ID of your Application.
     */
    public enum ApplicationId {
        /**
         * ID for the system.
         */
        RESERVED((byte) 0x00),

        /**
         * ID for the Access application.
         */
        ACCESS((byte) 0x01),

        /**
         * ID for the RemotePark application.
         */
        REMOTE_PARK((byte) 0x02),

        /**
         * ID for the LOCALIZATION application.
         */
        LOCALIZATION((byte) 0x03);

        /**
         * This field is public and not final, so callers can change the byte that toByte and
         * getFromValue use.
         */
        public byte value;

        ApplicationId(byte value) {
            this.value = value;
        }

        /**
         * Looks up by declaration position, not by the byte value; the two coincide only while
         * values stay 0x00..0x03 in order. Use getFromValue for bytes received from a device.
         */
        public static ApplicationId get(int ordinal) {
            if (ordinal < values().length && ordinal >= 0) {
                return values()[ordinal];
            }
            return null;
        }

        /**
         * Linear search over all constants. An unknown byte gives null.
         */
        public static ApplicationId getFromValue(byte val) {
            for (ApplicationId id : ApplicationId.values()) {
                if (id.value == val) {
                    return id;
                }
            }
            return null;
        }

        public byte toByte() {
            return value;
        }
    }

    public ArrayList<InBlueComLibListener> listeners = new ArrayList<>();

    public DeviceScanner scanner;

    public StatusTracker statusTracker;

    public VehicleManager vehicleManager;

    public ArrayList<DeviceRangeMonitor> devicesInRange;

    /**
     * Create an instance of InBlueComLib with a {@link InBlueComLibListener} and a {@link Credential}.
     *
     * @param ctx Context of the application.
     * @param listener InBlueComLibListener.
     * @param credential Credential passed to the vehicle manager.
     */
    public InBlueComLib(Context ctx, InBlueComLibListener listener, Credential credential) {
        this(ctx, credential);
        listeners.add(listener);
    }

    /**
     * Create an instance of InBlueComLib with a {@link Credential}.
     * Use {@link #addListener(InBlueComLibListener)} to add a listener.
     *
     * @param ctx Context of the application.
     * @param credential Credential passed to the vehicle manager.
     */
    public InBlueComLib(Context ctx, Credential credential) {
        // The scanner is created and subscribed first because the vehicle manager is built with
        // it. devicesInRange and statusTracker are assigned only after both sets of subscriptions,
        // so the observers rely on no event arriving before this constructor returns.
        initDeviceScanning(ctx);
        initVehicleManager(ctx, credential);
        devicesInRange = new ArrayList<>();
        statusTracker = new StatusTracker();
    }

    /**
     * Returns the version of the InBlueComLib.
     *
     * @return the version of the InBlueComLib.
     */
    public static String getVersion() {
        return "1.3.105";
    }

    /**
     * Add a listener to the listeners array.
     *
     * @param listener InBlueComLibListener.
     */
    public void addListener(InBlueComLibListener listener) {
        // contains uses equals, so a listener equal to one already registered is not added twice.
        // The constructor that takes a listener adds it without this check.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Connects to a specified remote device using the default connection ID.
     * This is the same as calling {@link #connect(ApplicationId, InBlueDevice, CommunicationType, byte[])}
     * with the connectionId byte's default value (0).
     *
     * @param appID The ID of your application.
     * @param device The device instance that will be connected to.
     * @param commType Preferred method of communication with the remote device (such as BLE or HTTP).
     *
     * @return The InBlueConnection representing the connection, or null if none could be created.
     */
    public InBlueConnection connect(ApplicationId appID, InBlueDevice device,
                  CommunicationType commType) {
        // The single-byte array {0} is the default connection ID.
        return connect(appID, device, commType, new byte[] {(byte) 0});
    }

    /**
     * Connects to a specified remote device with a specific connectionId byte.
     *
     *
     * @param appID The ID of your application.
     * @param device The device instance that will be connected to.
     * @param commType Preferred method of communication with the remote peripheral.
     * @param connectionData The data sent with the connection request.
     *
     * @return The InBlueConnection representing the connection, or null if none could be created.
     */
    public InBlueConnection connect(ApplicationId appID, InBlueDevice device,
                  CommunicationType commType, byte[] connectionData) {
        LogManager.i(LOG_TAG, "Connect to the device: " + device + " with com type: " + commType + " and data: "
                + Utils.byteArrayToHexString(connectionData) + " and appId: " + appID);
        // Once the scanner's restart limit is reached, listeners get CONNECTION_MAX_REACHED and no
        // connection is attempted; the method then returns null. It also returns null when
        // vehicleManager is null. scanner is dereferenced without a null check.
        if (scanner.isRestartLimitReached()) {
            fireOnError(Error.CONNECTION_MAX_REACHED);
        } else {
            if (vehicleManager != null) {
                InBlueConnection inBlueConnection = vehicleManager.connect(appID, device, commType, connectionData);
                // The connection is bound to a range monitor only if the scanner has already
                // reported this device; a device never seen in a scan gets an unbound connection.
                DeviceRangeMonitor drm = findInRange(device);
                if (drm != null) {
                    drm.bindConnection(inBlueConnection);
                }
                return inBlueConnection;
            }
        }
        return null;
    }

    /**
     * Disconnect from a remote Communication device.
     *
     * @param connection InBlueConnection that represents a connection.
     */
    public void disconnect(final InBlueConnection connection) {
        LogManager.i(LOG_TAG, "Disconnect from device: " + connection.getDevice());
        if (vehicleManager != null) {
            vehicleManager.disconnect(connection.getDevice(), connection.getCommunicationType());
        }
    }

    /**
     * Same as disconnect(InBlueConnection) but forwards errorcode to the vehicle manager.
     */
    public void disconnect(final InBlueConnection connection, int errorcode) {
        LogManager.i(LOG_TAG, "Disconnect from device: " + connection.getDevice());
        if (vehicleManager != null) {
            vehicleManager.disconnectWithCode(connection.getDevice(), connection.getCommunicationType(), errorcode);
        }
    }

    /**
     * Call this function when the library is not needed anymore. This releases the scanner and removes all listeners.
     *
     * @param ctx Context of the application.
     */
    public void finalize(Context ctx) {
        // Unregisters the scanner and drops all listeners. The vehicle manager subscriptions are
        // left as they are.
        if (scanner != null) {
            scanner.unregister(ctx);
        }
        listeners.clear();
    }

    /**
     * Returns a InBlueDevice with the given cidpu (id). This method will return the device without checking if it is
     * in range or not.
     *
     * @param cidpu The CIDPU of the requested device.
     *
     * @return {@link InBlueDevice} or null if the desired device cannot be found. It will return a device either
     * if it's in range or not.
     */
    public InBlueDevice getDevice(String cidpu) {
        LogManager.i(LOG_TAG, "getDevice with cidpu: " + cidpu);
        return findDeviceByCidpu(cidpu);
    }

    /**
     * Check if the device is currently scanning.
     *
     * @return true if the device is scanning else false.
     */
    public boolean isScanning() {
        // Returns false when there is no scanner.
        return (scanner != null && scanner.isScanning());
    }

    /**
     * Start the pairing procedure with a remote peripheral.
     *
     * @param device InBlueDevice.
     * @param commType CommunicationType.
     */
    public void pair(InBlueDevice device, CommunicationType commType) {
        LogManager.i(LOG_TAG, "pair to device: " + device + " with com type: " + commType);
        // A null pin code is passed through to the vehicle manager unchanged.
        pair(device, commType, null);
    }

    /**
     * Start the pairing procedure with a remote peripheral.
     *
     * @param device InBlueDevice.
     * @param commType CommunicationType.
     * @param pinCode The pin code that will be used for the pairing.
     */
    public void pair(InBlueDevice device, CommunicationType commType, String pinCode) {
        LogManager.i(LOG_TAG, "pair to device: " + device + " with com type: "
                + commType + " and pinCode: " + (pinCode == null ? "null" : "****"));
        if (vehicleManager != null) {
            vehicleManager.pair(device, commType, pinCode);
        }
    }

    /**
     * Transmits the given data to the remote peripheral.
     *
     * @param appID ApplicationId is the ID of your application.
     * @param connection InBlueConnection object that will be sent the data.
     * @param data Data to send.
     */
    public void send(ApplicationId appID, InBlueConnection connection, byte[] data) {
        LogManager.i(LOG_TAG, "Send data: " + Utils.getHexString(data));
        if (vehicleManager != null) {
            vehicleManager.send(appID, connection.getDevice(), connection.getCommunicationType(), data);
        }
    }

    /**
     * Only logs the supplied data; nothing is sent.
     * Use {@link #send(ApplicationId, InBlueConnection, byte[])} to send data over the open connection.
     *
     * @param connection Connection to send it over.
     * @param data Data to send.
     */
    public void send(InBlueConnection connection, byte[] data) {
        LogManager.i(LOG_TAG, "Send data: " + Utils.getHexString(data));
    }

    /**
     * Specify an array of Beacon Ids that can be discovered, only the InBlue devices with beacon ID included
     * in that array will be discovered.
     *
     * @param whiteList The list of the beacon ids.
     */
    public void setScanBeaconFilter(ArrayList<String> whiteList) {
        LogManager.i(LOG_TAG, "Set a filter for scanning.");
        if (scanner != null) {
            scanner.setFilter(whiteList);
        }
    }

    /**
     * Specify a filter for scanning.
     *
     * @param id The filter id.
     * @param whiteList The list of values to filter on.
     */
    public void setScanFilter(String id, ArrayList<String> whiteList) {
        LogManager.i(LOG_TAG, "Set a filter for scanning.");
        if (scanner != null) {
            scanner.setNamedFilter(id, whiteList);
        }
    }

    /**
     * Start the scan managed by the scanner.
     *
     * @param userRequest Passed on to the scanner.
     */
    public void startScan(boolean userRequest) {
        if (scanner != null) {
            scanner.startScanning(userRequest);
        }
    }

    /**
     * Stop the scan managed by the scanner.
     *
     * @param userRequest Passed on to the scanner.
     */
    public void stopScan(boolean userRequest) {
        if (scanner != null) {
           scanner.stopScanning(userRequest);
        }
    }

    /**
     * Starts the unpairing procedure with a remote peripheral.
     *
     * @param device InBlueDevice device.
     * @param commType CommunicationType communicationType.
     */
    public void unpair(InBlueDevice device, CommunicationType commType) {
        LogManager.i(LOG_TAG, "unpair from device: " + device + " with com type: " + commType);
        if (vehicleManager != null) {
            vehicleManager.unpair(device, commType);
        }
    }

    /**
     * Searches only devices that entered devicesInRange through a scan, by exact CIDPU match, and
     * returns the first match.
     */
    private InBlueDevice findDeviceByCidpu(String cidpu) {
        if (devicesInRange != null || devicesInRange.size() > 0) {
            for (int i = 0; i < devicesInRange.size(); i++) {
                if (devicesInRange.get(i).getDevice().getCidpu().equals(cidpu)) {
                    return devicesInRange.get(i).getDevice();
                }
            }
        }
        return null;
    }

    /**
     * Linear search using InBlueDevice.equals. Monitors whose device is null are skipped.
     */
    private DeviceRangeMonitor findInRange(InBlueDevice device) {
        for (int i = 0; i < devicesInRange.size(); i++) {
            if (devicesInRange.get(i).getDevice() != null && devicesInRange.get(i).getDevice().equals(device)) {
                return devicesInRange.get(i);
            }
        }
        return null;
    }

    private void initDeviceScanning(Context context) {
        LogManager.i(LOG_TAG, "initDeviceScanning()");
        scanner = new DeviceScanner();
        scanner.initialize(context);
        subscribeToScanner();
    }

    private void subscribeToScanner() {
        if (scanner != null) {
            scanner.getDevices().subscribe(deviceObserver);
            scanner.getErrors().subscribe(errorObserver);
        }
    }

    /**
     * Receives every device the scanner reports and keeps devicesInRange up to date.
     */
    public Observer<InBlueDevice> deviceObserver = new Observer<InBlueDevice>() {
        @Override public void onSubscribe(Disposable disposable) {
            LogManager.d(LOG_TAG, "InBlueDevice Observer onSubscribe");
        }

        // There are three cases. A new device with a non-empty CIDPU gets a range monitor. A known
        // device replaces the monitor's copy and reports that copy. A new device whose CIDPU is
        // null or empty is forwarded to listeners but never tracked, so later connects and
        // getDevice calls cannot find it.
        @Override public void onNext(InBlueDevice inBlueDevice) {
            DeviceRangeMonitor drm = findInRange(inBlueDevice);
            if (drm == null && !TextUtils.isEmpty(inBlueDevice.getCidpu())) {
                drm = createDeviceInRange(inBlueDevice);
                drm.onDeviceSeen();
                fireOnScanEvent(drm.getDevice());
            } else {
                if (drm != null) {
                    drm.setDevice(inBlueDevice);
                    drm.onDeviceSeen();
                    fireOnScanEvent(drm.getDevice());
                    return;
                }
                fireOnScanEvent(inBlueDevice);
            }
        }

        @Override public void onError(Throwable throwable) {
            LogManager.e(LOG_TAG, "Error in InBlueDevice Observer, resubscribing");
            // After onError or onComplete this subscription is finished, so it must subscribe
            // again to keep receiving devices. subscribeToScanner also subscribes errorObserver to
            // the scanner errors once more.
            subscribeToScanner();
        }

        @Override public void onComplete() {
            LogManager.e(LOG_TAG, "InBlueDevice Observer completed, resubscribing");
            subscribeToScanner();
        }
    };

    public Observer<Error> errorObserver = new Observer<Error>() {
        @Override public void onSubscribe(Disposable disposable) {
        }

        // statusTracker may replace the reported error before listeners see it, so listeners get
        // the resolved value, not the raw one.
        @Override public void onNext(Error error) {
            error = statusTracker.resolveError(error);
            fireOnError(error);
        }

        @Override public void onError(Throwable throwable) {
            LogManager.e(LOG_TAG, "Error in Error Observer, resubscribing");
            // This resubscribes only to the vehicle manager's error stream, although the same
            // observer is also subscribed to the scanner's errors in subscribeToScanner.
            subscribeToErrors();
        }

        @Override public void onComplete() {
            LogManager.e(LOG_TAG, "Error Observer completed, resubscribing");
            subscribeToErrors();
        }
    };

    public Observer<InBlueConnection> connectionObserver = new Observer<InBlueConnection>() {
        @Override public void onSubscribe(Disposable disposable) {
        }

        // The tracker is updated with the new status before listeners are notified.
        @Override public void onNext(InBlueConnection connection) {
            statusTracker.updateConnectionStatus(connection.getConnectionStatus());
            fireOnConnectionEvent(connection);
        }

        @Override public void onError(Throwable throwable) {
            LogManager.e(LOG_TAG, "Error in Connection events Observer, resubscribing");
            subscribeToConnectionEvents();
        }

        @Override public void onComplete() {
            LogManager.e(LOG_TAG, "Connection events Observer completed, resubscribing");
            subscribeToConnectionEvents();
        }
    };

    public Observer<AppDataEvent> appDataObserver = new Observer<AppDataEvent>() {
        @Override public void onSubscribe(Disposable disposable) {
        }

        @Override public void onNext(AppDataEvent ape) {
            ApplicationId appId = ape.getApplicationId();
            InBlueConnection connection = ape.getConnection();
            byte[] data = ape.getData();
            fireOnDataReceived(connection, appId, data);
        }

        @Override public void onError(Throwable throwable) {
            LogManager.e(LOG_TAG, "Error in Incoming appData Observer, resubscribing");
            subscribeToIncomingAppData();
        }

        @Override public void onComplete() {
            LogManager.e(LOG_TAG, "Incoming appData Observer completed, resubscribing");
            subscribeToIncomingAppData();
        }
    };

    public Observer<PairingInfo> pairingObserver = new Observer<PairingInfo>() {
        @Override public void onSubscribe(Disposable disposable) {
        }

        @Override public void onNext(PairingInfo pairingInfo) {
            fireOnPairingEvent(pairingInfo.getConnection(), pairingInfo.getAddress(), pairingInfo.getEvent());
        }

        @Override public void onError(Throwable throwable) {
            LogManager.e(LOG_TAG, "Error in pairing info Observer, resubscribing");
            subscribePairingInfo();
        }

        @Override public void onComplete() {
            LogManager.e(LOG_TAG, "Pairing info Observer completed, resubscribing");
            subscribePairingInfo();
        }
    };

    private void fireOnScanEvent(InBlueDevice device) {
        LogManager.i(LOG_TAG, "fireOnScanEvent() device: " + device);
        // Listeners are notified from a snapshot, so a listener that adds or removes listeners
        // inside onScanEvent does not disturb this loop.
        ArrayList<InBlueComLibListener> listenersCopy = new ArrayList<>(listeners);
        for (InBlueComLibListener listener : listenersCopy) {
            listener.onScanEvent(device);
        }
    }

    private void fireOnConnectionEvent(InBlueConnection connection) {
        LogManager.d(LOG_TAG, "fireOnConnectionEvent() connection status: " + connection.getConnectionStatus()
                + " for device: " + connection.getDevice().getMacAddress());
        for (InBlueComLibListener l : listeners) {
            l.onConnectionEvent(connection);
        }
    }

    private void fireOnDataReceived(InBlueConnection connection, ApplicationId appID, byte[] data) {
        for (InBlueComLibListener l : listeners) {
            l.onDataReceived(connection, appID, data);
        }
    }

    private void fireOnPairingEvent(InBlueConnection connection, String deviceName, PairingEvent event) {
        LogManager.i(LOG_TAG, "fireOnPairingEvent() device: "
                + connection.getDevice() + " device name: " + deviceName + " event: " + event);
        for (InBlueComLibListener l : listeners) {
            l.onPairingEvent(connection, deviceName, event);
        }
    }

    private void fireOnError(Error error) {
        LogManager.d(LOG_TAG, "fireOnError() error: " + error);
        for (InBlueComLibListener l : listeners) {
            l.onError(error);
        }
    }

    private void fireOnDeviceStatusEvent(InBlueDevice device) {
        LogManager.i(LOG_TAG, "fireOnDeviceStatusEvent() device: " + device);
        for (InBlueComLibListener l : listeners) {
            l.onDeviceStatusEvent(device);
        }
    }

    private void subscribeToErrors() {
        if (vehicleManager != null) {
            LogManager.i(LOG_TAG, "subscribeToErrors()");
            vehicleManager.getErrors().subscribe(errorObserver);
        }
    }

    private void subscribeToConnectionEvents() {
        if (vehicleManager != null) {
            LogManager.i(LOG_TAG, "subscribeToConnectionEvents()");
            vehicleManager.getConnectionEvents().subscribe(connectionObserver);
        }
    }

    private void subscribeToIncomingAppData() {
        if (vehicleManager != null) {
            LogManager.i(LOG_TAG, "subscribeToIncomingAppData()");
            vehicleManager.getIncomingAppData().subscribe(appDataObserver);
        }
    }

    private void subscribePairingInfo() {
        if (vehicleManager != null) {
            LogManager.i(LOG_TAG, "subscribeToPairingInfo()");
            vehicleManager.getPairingInfo().subscribe(pairingObserver);
        }
    }

    private DeviceRangeMonitor createDeviceInRange(InBlueDevice device) {
        LogManager.i(LOG_TAG, "Creating new DeviceInRange from device: " + device);
        // The monitor is added to devicesInRange before its streams are subscribed, so findInRange
        // already sees it if those streams emit at once.
        DeviceRangeMonitor drm = new DeviceRangeMonitor(device, scanner);
        devicesInRange.add(drm);
        drm.getDeviceObservable().subscribe(new Observer<InBlueDevice>() {
            @Override public void onSubscribe(Disposable disposable) {}

            @Override public void onNext(InBlueDevice inBlueDevice) {
                LogManager.d(LOG_TAG, "DeviceInRange onStatusUpdate: "
                        + inBlueDevice.getStatus() + " / " + inBlueDevice.getCidpu());
                fireOnDeviceStatusEvent(inBlueDevice);
            }

            @Override public void onError(Throwable throwable) {
                LogManager.e(LOG_TAG, "onInRangeStatusUpdate onError()" + throwable.getMessage());
            }

            @Override public void onComplete() {}
        });

        // A busy signal from a monitor restarts the running scan.
        drm.getBusyObservable().subscribe(new Observer<Boolean>() {
            @Override public void onSubscribe(Disposable disposable) {}

            // The Boolean value is ignored. Any busy signal restarts the scan, but only while a
            // scan is already running.
            @Override public void onNext(Boolean aBoolean) {
                LogManager.d(LOG_TAG, "onRestartScanning onNext()");
                if (isScanning() && scanner != null) {
                    scanner.restartScanning();
                }
            }

            @Override public void onError(Throwable throwable) {
                LogManager.e(LOG_TAG, "onRestartScanning onError()" + throwable.getMessage());
            }

            @Override public void onComplete() {}
        });
        return drm;
    }

    private void initVehicleManager(Context context, Credential credential) {
        LogManager.i(LOG_TAG, "initVehicleManager()");
        // The four subscriptions below start as soon as the manager exists. Each observer
        // resubscribes itself through the matching method if its stream ends.
        vehicleManager = new VehicleManager(scanner, context, credential);
        subscribeToErrors();
        subscribeToConnectionEvents();
        subscribeToIncomingAppData();
        subscribePairingInfo();
    }
}
