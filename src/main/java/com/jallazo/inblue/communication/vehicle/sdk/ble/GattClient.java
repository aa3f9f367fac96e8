/*
 * Manages Bluetooth LE GATT links to one target device at a time. connect posts connectGatt on the
 * main thread and records each BluetoothGatt with its address in gattConnections. currentGatt
 * looks up the entry for currentAddress on every read, write, MTU and notification call.
 * gattCallback and the pairing BroadcastReceiver turn stack events into GattEvent values on
 * eventSubject, notifications into GattPacket values on packetSubject and MTU changes on
 * mtuSubject, which callers reach through the observe methods. Failed links are retried after a
 * delay up to a fixed count, failed bonds lead back into connect while pairingPending is set, and
 * dropped links are closed and removed under lock.
 */
package com.jallazo.inblue.communication.vehicle.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.jallazo.inblue.utils.sdk.LogManager.LogManager;
import com.jallazo.inblue.utils.sdk.Utils;

import app.support.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
@SuppressWarnings("Anonymous2MethodRef")
public class GattClient {
    public final static String TAG = "InBlueC.BleConnection";

    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice bluetoothDevice;
    public GattClient linkedClient;

    /**
     * Upper bound for the delayed reconnects started from the callback's retryConnection; once
     * connectRetryCount reaches it, GATT_FAILED is emitted instead of another connect.
     */
    public final static int MAX_CONNECT_RETRIES = 10;
    public static final short MAX_WRITE_ATTEMPTS_SHORT = (short) 50;

    public String currentAddress;
    public Context context;

    public static final boolean ENABLED = true;
    /**
     * Per-packet and per-descriptor cap on back-to-back write attempts before giving up and
     * calling disconnect.
     */
    public static final int MAX_WRITE_ATTEMPTS = 50;

    public static final String SERVICE_UUID = GattAttributes.SERVICE_UUID;
    public static final String WRITE_CHARACTERISTIC_UUID = GattAttributes.WRITE_CHARACTERISTIC_UUID;
    public static final String NOTIFY_CHARACTERISTIC_UUID = GattAttributes.NOTIFY_CHARACTERISTIC_UUID;

    public final static int NO_RETRIES = 0;
    /**
     * With pairingRetries incremented before the check, bond failures 1 to 5 lead to a new connect
     * and the sixth gives up.
     */
    public final static int MAX_PAIRING_RETRIES = 6;

    public PublishSubject<GattEvent> eventSubject;
    public PublishSubject<GattPacket> packetSubject;
    public PublishSubject<Integer> mtuSubject;

    /**
     * Holds the raw value of each notification from onCharacteristicChanged, in arrival order; the
     * same bytes also go out on packetSubject.
     */
    public Deque<byte[]> receivedData;
    /**
     * Set to the number of packets at the start of writeCharacteristicBatch.
     */
    public int pendingWriteCount;
    /**
     * While true, a BOND_NONE broadcast counts as a failed pairing attempt rather than an
     * unpairing; set by connectWithPin and cleared on bonded, give-up or unpair.
     */
    public boolean pairingPending;

    /**
     * Set when the stack asks for a PIN for the target device; the pairing error handlers use it
     * to choose between reconnecting and giving up.
     */
    public boolean pinSent;
    public String pinCode;

    public int manualPairingRetries;
    public int pairingRetries;

    public int connectRetryCount;
    /**
     * Set by connect and connectWithPin; until then the pairing receiver ignores every broadcast.
     */
    public boolean connectRequested;

    /**
     * One entry per BluetoothGatt opened by connect, keyed by device address; every change to the
     * list happens inside synchronized(lock).
     */
    public ArrayList<GattConnection> gattConnections;
    /**
     * Main-looper handler used for the delayed disconnect task and for retryConnection(int).
     */
    public Handler mainHandler;

    /**
     * addConnection closes every entry when the list holds more than this many, before adding the
     * new one.
     */
    public static final short MAX_CONNECTED_GATTS = 5;
    public static final long CONNECT_RETRY_DELAY_MS = 200;

    // GATT_CONN_TERMINATE_PEER_USER status code
    public final byte peerDisconnectStatus = 19;

    /**
     * Guards gattConnections and the connectGatt call so that adding, closing and looking up
     * entries do not interleave across threads.
     */
    public final Object lock = new Object();

    /**
     * Pairs an open BluetoothGatt with its device address and a flag set once service discovery
     * succeeds, so a later connected callback for the same entry can skip discovery.
     */
    public static class GattConnection {
        public final BluetoothGatt gatt;
        public boolean discovered;
        public final String address;

        public GattConnection(BluetoothGatt connectedGatt, String deviceAddress) {
            this.gatt = connectedGatt;
            this.address = deviceAddress;
            this.discovered = false;
        }

        public String getAddress() {
            return address;
        }

        public void setDiscovered(boolean discovered) {
            this.discovered = discovered;
        }

        public BluetoothGatt getGatt() {
            return gatt;
        }

        public boolean isDiscovered() {
            return discovered;
        }
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Each connection change is matched to its gattConnections entry by address. If there is
        // none, a temporary entry is built only so that its address and discovered flag can be
        // read. That entry is never added to the list.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogManager.d(TAG, "onConnectionStateChange, Status = " + statusName(status) + " , NewState = " + stateName(newState));
            GattConnection bleGattConnection = findConnection(gatt.getDevice().getAddress());
            if(bleGattConnection == null) {
                LogManager.d(TAG, "bleGattConnection is null.");
                bleGattConnection = new GattConnection(gatt, gatt.getDevice().getAddress());
            }
            String intentAction;
            // On success, a connected state starts discovery or re-emits GATT_DISCOVERED, and a
            // disconnected state closes and removes the entry. Status 19 is treated as a normal
            // remote close. Any other status closes the entry and schedules a reconnect.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    LogManager.i(TAG, "BTLE CONNECTED : " + Integer.toString(status));
                    eventSubject.onNext(GattEvent.GATT_CONNECTED);
                    try {
                        if(!bleGattConnection.isDiscovered()) {
                            // Discovery is started on currentGatt(), the entry for currentAddress,
                            // rather than on the gatt passed in. The result arrives in
                            // onServicesDiscovered. The catch also covers a null currentGatt()
                            // when currentAddress has no entry.
                            LogManager.i(TAG, "Attempting to start service discovery:" + currentGatt().discoverServices());
                        } else {
                            LogManager.i(TAG, "ACTION_GATT_SERVICES_DISCOVERED already done before");
                            eventSubject.onNext(GattEvent.GATT_DISCOVERED);
                        }
                    } catch (Exception e) {
                        LogManager.w(TAG, "An exception occurred while trying to start the services discovery");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    intentAction = "BTLE DISCONNECTED : " + Integer.toString(status);
                    LogManager.i(TAG, intentAction);
                    eventSubject.onNext(GattEvent.GATT_DISCONNECTED);

                    // The link is down, so the BluetoothGatt is closed and its entry dropped; a
                    // later connect starts from a fresh connectGatt.
                    releaseGattFor(bleGattConnection.getAddress());

                } else {
                    LogManager.w(TAG, "onConnectionStateChange : = " + status);
                }
            } else if(status == peerDisconnectStatus) {
                intentAction = "Remote device has closed connection";
                LogManager.i(TAG, intentAction);
                eventSubject.onNext(GattEvent.GATT_DISCONNECTED);

                // close GATT client side
                releaseGattFor(bleGattConnection.getAddress());

            } else {
                LogManager.e(TAG, "GATT connection/disconnection failed, Status = " + status + " , NewState = " + stateName(newState));
                // The failed BluetoothGatt is closed before retrying, so the retry's connect does
                // not find an old entry for the same address.
                releaseGattFor(bleGattConnection.getAddress());
                retryConnection();
            }
        }

        // Counts retries in connectRetryCount. The first ten failures each schedule one connect
        // after CONNECT_RETRY_DELAY_MS. The next failure emits GATT_FAILED and schedules nothing.
        private void retryConnection() {
            LogManager.i(TAG, "Retry BleGatt Connection handled");

            if (connectRetryCount >= MAX_CONNECT_RETRIES) {
                eventSubject.onNext(GattEvent.GATT_FAILED);
            } else {
                connectRetryCount++;
                LogManager.i(TAG, "Retry BleGatt Connection for the :" + connectRetryCount + " time");

                // The 200 ms timer waits on the io scheduler and delivers on the main thread, so
                // connect(currentAddress) runs there with whatever address is current when the
                // timer fires.
                Observable.timer(CONNECT_RETRY_DELAY_MS, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onError(Throwable e) {
                                AppUtils.logExceptionMessage(e, 
                                        AppUtils.newBuilderWithString("Retry Ble Gatt Connection exception :"), TAG );
                            }

                            @Override
                            public void onComplete() {
                                LogManager.i(TAG, "Retry Ble Gatt Connection: on complete");
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                LogManager.i(TAG, "Retry Ble Gatt Connection : onSubscribe");
                            }

                            @Override
                            public void onNext(Long l) {
                                LogManager.i(TAG, "Retry Ble Gatt Connection : onNext");
                                connect(currentAddress);
                            }
                        });


            }

        }


        @Override
        public void onMtuChanged(BluetoothGatt gatt, int nbBytesMtu, int status) {
            LogManager.i(TAG,  "onMtuChanged(): " + nbBytesMtu + ", status: " + status);
            // The negotiated MTU is pushed before the event, so a subscriber reacting to
            // GATT_MTU_UPDATED can already have the new size; both are emitted whatever the
            // status.
            mtuSubject.onNext(nbBytesMtu);
            eventSubject.onNext(GattEvent.GATT_MTU_UPDATED);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            LogManager.i(TAG, "onReliableWriteCompleted(): " + status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Discovery results for a gatt with no entry are dropped, so no event is emitted for
            // it.
            GattConnection bleGattConnection = findConnection(gatt.getDevice().getAddress());
            if(bleGattConnection == null) {
                return;
            }

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Marking the entry lets a later connected callback on the same entry emit
                // GATT_DISCOVERED without discovering again.
                bleGattConnection.setDiscovered(true);

                LogManager.i(TAG, "ACTION_GATT_SERVICES_DISCOVERED");
                eventSubject.onNext(GattEvent.GATT_DISCOVERED);

            } else {
                LogManager.w(TAG, "BLE Discovery FAILED");
                eventSubject.onNext(GattEvent.GATT_DISCOVERY_FAILED);
                // A failed discovery tears the link down; the disconnected callback then closes
                // and removes the entry.
                currentGatt().disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A read that completes without a characteristic or without a value disconnects the
            // link; a good value is only logged, and nothing is emitted.
            if (characteristic == null) {
                LogManager.e(TAG, "onCharacteristicRead(): null characteristic, status: " + status);
                disconnect();
                return;
            }
            if (characteristic.getValue() == null) {
                LogManager.e(TAG, "onCharacteristicRead(): null value, status: " + status);
                disconnect();
                return;
            }

            LogManager.i(TAG, "onCharacteristicRead(): " + Utils.getHexString(characteristic.getValue()) + ", status=" + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogManager.i(TAG, "onCharacteristicWrite(): status=" + status + " " + bytesToHex(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogManager.i(TAG, "onCharacteristicChanged(): " + Utils.getHexString(characteristic.getValue()));
            // The same byte array is both wrapped for packetSubject subscribers and appended to
            // receivedData.
            packetSubject.onNext(new GattPacket(characteristic.getValue()));
            receivedData.add(characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogManager.i(TAG, "onDescriptorWrite(): " + status);
            // Emits GATT_CHARACTERISTIC_SUBSCRIBED only for a successful descriptor write, which
            // is the write made by setNotification.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                eventSubject.onNext(GattEvent.GATT_CHARACTERISTIC_SUBSCRIBED);
            }
        }
    };

    /**
     * Maps a GATT status to a log label. Only success and 19 have names; for example 133 becomes
     * "UNKNOWN: 133".
     */
    public static String statusName(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "SUCCESS";
            case 19:
                return "GATT_CONN_TERMINATE_PEER_USER";
            default:
                return "UNKNOWN: " + status;
        }
    }

    /**
     * Maps a BluetoothProfile connection state to a log label; unknown values keep their number,
     * as in "STATE_UNKNOWN: 7".
     */
    public static String stateName(int newState) {
        switch (newState) {
            case BluetoothProfile.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "STATE_CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "STATE_DISCONNECTING";
            case BluetoothProfile.STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";
            default:
                return "STATE_UNKNOWN: " + newState;
        }
    }

    /**
     * Posted on mainHandler by scheduleDisconnect and removed by cancelDisconnectTimer; when it
     * runs it only asks the current gatt to disconnect.
     */
    public final Runnable disconnectTask = new Runnable() {
        @Override
        public void run() {
            disconnect();
        }
    };

    public final BroadcastReceiver mPairingRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts that arrive before any connect request are ignored entirely, including
            // ACL events.
            if(!connectRequested) {
                return;
            }

            final String action = intent.getAction();
            final BluetoothDevice currentDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LogManager.i(TAG, "mBroadcast Receiver: " + action + " from " + currentDevice.getAddress());

            // Pairing and bond events are handled only when they concern the device most recently
            // passed to connect or unpairDevice; ACL events below are checked for any device.
            if ( ((BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).equals(bluetoothDevice)) {
                if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                    int variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
                    // Only the PIN variant is answered; pinSent is set even when no pinCode is
                    // held, which then steers the pairing error handlers towards giving up.
                    if (variant == BluetoothDevice.PAIRING_VARIANT_PIN) {
                        //the user will never need to enter the Pin. This is done programmatically.
                        pinSent = true;
                        if(pinCode != null) {
                            LogManager.d(TAG, "setPin");
                            bluetoothDevice.setPin(pinToBytes(pinCode));
                            // abortBroadcast stops this ordered broadcast from reaching further
                            // receivers once the PIN has been supplied.
                            abortBroadcast();
                        }
                    }
                }
                else if(action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);

                    switch (bondState) {
                        case BluetoothDevice.BOND_NONE:
                            LogManager.i(TAG, "Bonding State: NONE");
                            handleBondNone();
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            LogManager.i(TAG, "Bond State: BONDING");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            LogManager.i(TAG, "Bonding State: BONDED");
                            // A completed bond ends the pairing attempt and resets both retry
                            // counters for the next connectWithPin.
                            eventSubject.onNext(GattEvent.GATT_PAIRED_SUCCESS);
                            pairingPending = false;
                            manualPairingRetries = 0;
                            pairingRetries = 0;
                            break;
                        default:
                            break;
                    }
                }
            }

            // ACL events are checked against gattConnections. An ACL link with no entry is only
            // logged. An ACL disconnect with no entry emits GATT_DISCONNECTED, since no gatt
            // callback for it would follow.
            if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                GattConnection gattConnection = findConnection(currentDevice.getAddress());
                if(gattConnection == null) {
                    LogManager.w(TAG, "Unexpected connection");
                }
            } else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                LogManager.w(TAG, "Unexpected disconnection");

                GattConnection gattConnection = findConnection(currentDevice.getAddress());
                if(gattConnection == null) {
                    eventSubject.onNext(GattEvent.GATT_DISCONNECTED);
                }
            }
        }
    };

    /**
     * Renders each byte as two upper-case hex digits plus a trailing space, for example {0x0A,
     * (byte) 0xFF} gives "0A FF ".
     */
    public static String formatHex(byte buf[]) {
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        return formatHex(bytes);
    }

    /**
     * Closes and removes only the first entry whose address matches. The loop stops right after
     * the removal, so the index shift caused by remove does not skip anything. An unknown address
     * changes nothing.
     */
    private void closeGattFor(String address) {
        // Close the connection to the given address
        synchronized (lock) {
            for (int idx = 0; idx < gattConnections.size(); ++idx) {
                GattConnection bleGattConnection = gattConnections.get(idx);
                if(bleGattConnection.getAddress().equals(address)) {
                    BluetoothGatt gatt = bleGattConnection.getGatt();
                    if(gatt != null) {
                        gatt.close();
                    }
                    gattConnections.remove(idx);
                    break;
                }
            }
        }
    }

    /**
     * Single entry point used by the callbacks to drop a connection; it currently only closes the
     * entry.
     */
    private void releaseGattFor(String address) {
        closeGattFor(address);
    }

    /**
     * The list is cleared only once it holds more than MAX_CONNECTED_GATTS entries. For example,
     * with 6 entries every gatt is closed and the list then holds just the new one, while with 5
     * nothing is closed and it grows to 6.
     */
    public void addConnection(GattConnection connection) {
        if(gattConnections.size() > MAX_CONNECTED_GATTS) {
            closeAllConnections();
        }
        synchronized (lock) {
            gattConnections.add(connection);
        }
    }

    /**
     * Removes a pending disconnectTask so that a disconnect scheduled earlier does not run.
     */
    public void cancelDisconnectTimer() {
        if (mainHandler != null && disconnectTask != null)
            mainHandler.removeCallbacks(disconnectTask);
    }

    /**
     * The delay is in milliseconds, as taken by Handler.postDelayed; each call posts another run,
     * so two calls without a cancel disconnect twice.
     */
    public void scheduleDisconnect(int delay) {
        if (mainHandler != null && disconnectTask != null)
            mainHandler.postDelayed(disconnectTask, delay);
    }

    /**
     * The queue, list and handler must exist before initialize, because initialize registers the
     * receiver that can reach findConnection and the handlers right away.
     */
    public GattClient(Context context) {
        this.context = context;
        receivedData = new ArrayDeque<byte[]>();
        gattConnections = new ArrayList<GattConnection>();
        mainHandler = new Handler(this.context.getMainLooper());
        initialize();
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    private boolean initialize() {

        // The subjects are created before the Bluetooth checks, so observe methods return usable
        // streams even when initialization fails.
        eventSubject = PublishSubject.create();
        packetSubject = PublishSubject.create();
        mtuSubject = PublishSubject.create();

        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LogManager.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // The constructor does not use the returned flag; on failure bluetoothAdapter stays null,
        // which connect, disconnect and the read and write helpers test before acting.
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            LogManager.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        else {
            LogManager.i(TAG, "PAIRING register");
            IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // The receiver is registered only when an adapter exists, so without one no pairing or
            // ACL broadcast is ever seen.
            this.context.registerReceiver(mPairingRequestReceiver, intentFilter);
        }

        return true;
    }

    /**
     * A bond falling to NONE means a failed attempt while pairingPending is set, handled by the
     * manual path when a PIN is held and the automatic path otherwise; without a pending pairing
     * it is reported as GATT_UNPAIRED and counters reset.
     */
    private void handleBondNone() {
        LogManager.d(TAG, "handleBondNone()");

        if(pairingPending) {
            if(pinCode != null) {
                handleManualPairingError();
            } else {
                handlePairingAutoError();
            }
        }
        else {
            eventSubject.onNext(GattEvent.GATT_UNPAIRED);
            pairingPending = false;
            manualPairingRetries = 0;
            pairingRetries = 0;
        }
    }


    private void handleManualPairingError() {
        LogManager.d(TAG, "handleManualPairingError()");

        // The counter is raised before the check, so with MAX_PAIRING_RETRIES at 6, failures 1 to
        // 5 without a PIN request reconnect and the sixth falls through.
        pairingRetries++;
        if (!pinSent && (pairingRetries < MAX_PAIRING_RETRIES)) {
            // retry pairing process
            LogManager.d(TAG, "PinCode not sent : retry manual pairing process counter = " + pairingRetries);
            connect(currentAddress);
        }
        else if (!pinSent || (manualPairingRetries >= NO_RETRIES)) {
            // pairing is unsuccessful
            giveUpPairing();
        }
        else {
            // retry no more often
            manualPairingRetries++;
            LogManager.d(TAG, "PinCode has been sent : retry manual pairing process counter = " + manualPairingRetries);
            pinSent = false;
            pairingRetries = 0;
            Observable timeoutObservable = Observable.timer(3, TimeUnit.SECONDS);
            timeoutObservable.subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    LogManager.d(TAG, "timeoutObserver onSubscribe");
                }

                @Override
                public void onNext(Long aLong) {
                    LogManager.i(TAG, "Executing the connection...");
                    connect(currentAddress);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

            });
        }
    }

    /**
     * Same budget as the manual path but with no PIN-specific branch: a PIN request that led to
     * failure, or the sixth failure, gives up at once.
     */
    private void handlePairingAutoError() {
        LogManager.d(TAG, "handlePairingAutoError()");

        pairingRetries++;
        if (!pinSent && (pairingRetries < MAX_PAIRING_RETRIES)) {
            // retry pairing process
            LogManager.d(TAG, "PinCode not sent : retry auto pairing process counter = " + pairingRetries);
            connect(currentAddress);
        }
        else {
            // pairing is unsuccessful
            giveUpPairing();
        }
    }

    /**
     * Ends the pairing attempt: GATT_PAIRED_FAILED is emitted and all pairing state is cleared, so
     * later BOND_NONE broadcasts report GATT_UNPAIRED.
     */
    private void giveUpPairing() {
        LogManager.d(TAG, "Giving up pairing...");
        eventSubject.onNext(GattEvent.GATT_PAIRED_FAILED);
        pairingPending = false;
        pairingRetries = 0;
        manualPairingRetries = 0;
    }

    /**
     * Get a pin code in a byte array using the hidden API
     * @param pinCode the pin code in String format
     * @return a byte array of the supposed pin
     */
    private byte[] pinToBytes(String pinCode){

        // Starts as an empty array so that any reflection failure returns zero bytes instead of
        // throwing; the length is logged either way.
        byte[] pinBytesArray = new byte[0];

        try {
            Method m = BluetoothDevice.class.getMethod("convertPinToBytes", String.class );
            // convertPinToBytes is static, so the receiver passed to invoke is ignored.
            pinBytesArray = (byte[])m.invoke(BluetoothDevice.class, pinCode);
        } catch (NoSuchMethodException nsme) {
            LogManager.e(TAG, nsme.getMessage(), nsme);
        } catch (InvocationTargetException ite) {
            LogManager.e(TAG, ite.getMessage(), ite);
        } catch (IllegalAccessException iae) {
            LogManager.e(TAG, iae.getMessage(), iae);
        }

        LogManager.d(TAG, "getPinCode() result: " + pinBytesArray.length + " bytes");

        return pinBytesArray;
    }

    /**
     * Request a connection to a Bluetooth GATT capable device and complete pairing process using the given Pin Code.
     *
     * The connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     *
     * @param address The device address of the destination device.
     * @param pinCode the pinCode required to complete pairing process
     */
    public boolean connectWithPin(final String address, String pinCode) {
        // Pairing state is reset before connecting so that bond broadcasts for this attempt are
        // counted from zero and BOND_NONE is read as a failure.
        connectRequested = true;
        this.pinCode = pinCode;
        pinSent = false;
        manualPairingRetries = NO_RETRIES;
        pairingRetries = 0;
        pairingPending = true;
        return connect(address);
    }

    /**
     * Request a connection to a Bluetooth GATT capable device.
     *
     * The connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     *
     * @param address The device address of the destination device.
     *
     * @return Return true if the connection is initiated successfully. The connection
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {

        LogManager.i(TAG, "connectToDevice");

        // Set before the argument checks, so even a rejected call lets the pairing receiver act on
        // later broadcasts.
        connectRequested = true;

        if (bluetoothAdapter == null || address == null) {
            LogManager.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Close any previous connection to this device.
        if (findGatt(address) != null) {
            // Dropping the existing entry first keeps at most one entry per address, so findGatt
            // and currentGatt cannot pick up a stale gatt for this device.
            closeGattFor(address);
        }

        bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.

        // connectGatt() is executed on the main thread
        Handler mainHandler = new Handler(context.getMainLooper());
        // connectGatt runs later on the main thread under lock; until addConnection runs there,
        // currentGatt() finds no entry for the new address and the helpers that need it log and
        // return.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // autoConnect is false for a direct connection, and TRANSPORT_LE forces a
                    // Bluetooth LE link; the result arrives in
                    // gattCallback.onConnectionStateChange.
                    BluetoothGatt gatt = bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                    LogManager.i(TAG, "Connect Gatt is done ");


                    if (gatt != null) {
                        addConnection(new GattConnection(gatt, address));
                        eventSubject.onNext(GattEvent.GATT_CONNECTING);
                        LogManager.d(TAG, "Android version >= 5.0 --> request HIGH priority (connection interval 7,5ms)");
                        // Requested right after connectGatt; the stack applies the higher-priority
                        // interval once the link is up.
                        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    } else {
                        LogManager.e(TAG, "Null BluetoothGatt client!");
                        eventSubject.onNext(GattEvent.GATT_FAILED);
                    }
                }
            }
        });

        // Set before the posted connectGatt has run, so the value returned and retries driven from
        // currentAddress always target the latest request.
        currentAddress = address;

        // True means only that the attempt was queued; failure to create a gatt shows up later as
        // GATT_FAILED.
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection.
     */
    public void disconnect() {
        LogManager.i(TAG, "BluetoothLeService.disconnect()");
        if (bluetoothAdapter != null && currentGatt() != null) {
            // Only disconnects; the gatt is closed and removed later, when onConnectionStateChange
            // reports the disconnected state.
            currentGatt().disconnect();
            return;
        }

        LogManager.w(TAG, "BluetoothAdapter not initialized 1");
        if(bluetoothAdapter == null) {
            LogManager.w(TAG, "mBluetoothAdapter is null");
        }
        if(currentGatt() == null) {
            LogManager.w(TAG, "BluetoothGatt is null");
        }
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void closeAllConnections() {
        LogManager.i(TAG, "closeAllCurrentConnection");
        // Walks from the end because each closeGattFor removes an entry. With 3 entries it closes
        // indices 2, 1 and 0, and each index is still valid when it is read.
        for (int idx = gattConnections.size() - 1; idx >= 0; --idx) {
            LogManager.i(TAG, "BluetoothLeService.close(): close index " + idx);
            closeGattFor(gattConnections.get(idx).getAddress());
        }
    }

    /**
     * Requests to read a given {@code BluetoothGattCharacteristic}.  The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth
     * .BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The read result comes back through onCharacteristicRead, which only logs a good value
        // and disconnects on a missing one.
        if (bluetoothAdapter == null || currentGatt() == null) {
            LogManager.w(TAG, "BluetoothAdapter not initialized 2");
            return;
        }
        currentGatt().readCharacteristic(characteristic);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param subscribe If true, enable notification.  False otherwise.
     */
    public void setNotification(boolean subscribe) {
        LogManager.d(TAG, "subscribeToReadCharacteristic()");
        BluetoothGatt gatt = currentGatt();
        if (bluetoothAdapter == null || gatt == null) {
            LogManager.w(TAG, "BluetoothAdapter not initialized 2");
            return;
        }

        // The service, notify characteristic and its client configuration descriptor must all be
        // present, which needs a completed service discovery; any missing one logs and returns
        // without subscribing.
        BluetoothGattService service = gatt.getService(UUID.fromString(SERVICE_UUID));
        if (service == null) {
            LogManager.e(TAG, "Service not found");
            return;
        }

        BluetoothGattCharacteristic characteristic =
                service.getCharacteristic(UUID.fromString(NOTIFY_CHARACTERISTIC_UUID));
        if (characteristic == null) {
            LogManager.e(TAG, "characteristic not found");
            return;
        }

        // setCharacteristicNotification only enables local delivery to onCharacteristicChanged;
        // the descriptor write below tells the device to send notifications.
        currentGatt().setCharacteristicNotification(characteristic, subscribe);

        BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG_UUID));
        if (descriptor == null) {
            LogManager.e(TAG, "descriptor not found");
            return;
        }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        boolean success;
        short attempts = 0;
        // Retries writeDescriptor back to back, without delay, up to MAX_WRITE_ATTEMPTS times. A
        // success is later confirmed by GATT_CHARACTERISTIC_SUBSCRIBED. If all 50 attempts fail,
        // the link is disconnected.
        do {
            ++attempts;
            success = gatt.writeDescriptor(descriptor);
            if (!success) {
                LogManager.w(TAG, "Error writing descriptor");
            }
        }
        while (!success && attempts < MAX_WRITE_ATTEMPTS);
        if (!success) {
            LogManager.e(TAG, "Error subscribing to read characteristic");
            disconnect();
        }
    }

    /**
     * Returns false when there is no adapter, gatt, service, characteristic or value. Otherwise it
     * returns the result of queuing the write, and writeCharacteristicBatch retries on false.
     */
    private boolean writePacket (byte[] value) {
        BluetoothGatt gatt = currentGatt();
        if (bluetoothAdapter == null || gatt == null) {
            LogManager.w(TAG, "writeCharacteristic(): BluetoothAdapter not initialized");
            return false;
        }

        BluetoothGattService service = gatt.getService(UUID.fromString(SERVICE_UUID));
        if (service == null) {
            LogManager.e(TAG, "writeCharacteristic(): Service not found");
            return false;
        }
        BluetoothGattCharacteristic charac =
                    service.getCharacteristic(UUID.fromString(WRITE_CHARACTERISTIC_UUID));
        if (charac == null) {
            LogManager.e(TAG, "writeCharacteristic(): characteristic not found");
            return false;
        }

        if (value == null) {
            LogManager.e(TAG, "writeCharacteristic(): Null value");
            return false;
        }

        LogManager.d(TAG, "writeCharacteristic(" + WRITE_CHARACTERISTIC_UUID + "): " +
                                    formatHex(value));

        charac.setValue(value);
        return gatt.writeCharacteristic(charac);
    }

    /**
     * Each packet is retried on its own up to MAX_WRITE_ATTEMPTS times. Attempts 27 to 50 are each
     * preceded by a 50 ms sleep, up to 1.2 s per packet. This method blocks its caller.
     */
    public void writeCharacteristicBatch(byte[][] data) {
        pendingWriteCount = data.length;
        for(byte[] datum: data) {
            boolean success;
            short attempts = 0;
            do {
                // back off after many failed attempts
                if(attempts > 25) {
                    try { Thread.sleep(50); } catch (InterruptedException e) {
                        LogManager.e(TAG,
                                 AppUtils.newBuilderWithString("error writeCharacteristicBatch: ").
                                 append(e.getMessage()).toString(), e);
                    }
                }
                ++attempts;
                success = writePacket(datum);
            } while (!success && attempts < MAX_WRITE_ATTEMPTS);
            // A packet that fails all attempts triggers disconnect, but the loop still goes on to
            // attempt the remaining packets.
            if (!success) {
                LogManager.e(TAG, "Error writing data");
                disconnect();
            }
        }
    }

    /**
     * Finds the notify characteristic under the same service as writes and reads it once; the
     * value only reaches the log through onCharacteristicRead.
     */
    private void readNotifyCharacteristic() {
        BluetoothGatt gatt = currentGatt();
        if (bluetoothAdapter == null || gatt == null) {
            return;
        }

        BluetoothGattService service = gatt.getService(
                UUID.fromString(SERVICE_UUID));
        if (service == null) {
            LogManager.e(TAG, "Service not found");
            return;
        }

        BluetoothGattCharacteristic charac =
                service.getCharacteristic(UUID.fromString(NOTIFY_CHARACTERISTIC_UUID));
        if (charac == null) {
            LogManager.e(TAG, "characteristic not found");
            return;
        }
        readCharacteristic(charac);
    }

    /**
     * The granted size arrives later through onMtuChanged and mtuSubject; with no current gatt the
     * request is silently dropped.
     */
    public void requestMtu(int mtuSize) {
        LogManager.i(TAG, "requestMtu: " + mtuSize);
        if(currentGatt() != null) {
            currentGatt().requestMtu(mtuSize);
        }
    }

    /**
     * Returns null when no adapter was found during initialization.
     */
    public String getAdapterName() {
        if(bluetoothAdapter == null) {
            return null;
        }
        return bluetoothAdapter.getName();
    }

    /**
     * Replaces bluetoothDevice with the given address, so later pairing and bond broadcasts are
     * matched against this device.
     */
    public void unpairDevice(String deviceAddress) {
        if (bluetoothAdapter == null || deviceAddress == null) {
            LogManager.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return;
        }

        bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);

        if (bluetoothDevice == null) {
            return;
        } else {
            try {
                // removeBond is called by reflection. When the bond drops, a BOND_NONE broadcast
                // reaches the receiver, provided a connect was requested. With no pairing pending,
                // that becomes GATT_UNPAIRED.
                Method m = bluetoothDevice.getClass().getMethod("removeBond");
                Boolean result = (Boolean)m.invoke(bluetoothDevice);
                LogManager.d(TAG, "unpairDevice: " + deviceAddress + " result: " + result);
            } catch (Exception e) {
                LogManager.e(TAG, AppUtils.newBuilderWithString("error unpairDevice: ").
                                 append(e.getMessage()).toString(), e);
            }

        }
    }

    public void discoverServices() {
        BluetoothGatt gatt = currentGatt();
        if (gatt != null) {
            // The outcome arrives through onServicesDiscovered, which marks the entry and emits
            // GATT_DISCOVERED or GATT_DISCOVERY_FAILED.
            gatt.discoverServices();
        }
    }

    /** Writes a command given as a hex string. */
    public void sendCommand(String command) {
        // The hex string is converted by Utils.hexStringToByteArray and sent as a one-packet
        // batch, so it gets the same retry and disconnect handling.
        writeCharacteristicBatch(new byte[][] {Utils.hexStringToByteArray(command)});
    }

    /** Connects again to the current device after the given delay. */
    public void retryConnection(int delayMs) {
        // Reads currentAddress when the runnable runs, not when it is posted.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect(currentAddress);
            }
        }, delayMs);
    }

    /** Bonds with the device when a pairing is pending and it is required, otherwise subscribes to its notifications. */
    public void requestPairing(boolean pairingRequired) {
        // Bonding is started only when the caller needs it, connectWithPin left a pairing pending
        // and the device is not already bonded. Its outcome arrives as BOND_STATE_CHANGED
        // broadcasts. In every other case notifications are enabled directly.
        if (pairingRequired && pairingPending && bluetoothDevice != null
                && bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            bluetoothDevice.createBond();
        } else {
            setNotification(true);
        }
    }

    public String getAddress() {
        return currentAddress;
    }

    /**
     * The subjects are returned as plain Observables; as PublishSubjects they give subscribers
     * only items emitted after subscription.
     */
    public Observable<GattPacket> observePackets() {
        return packetSubject;
    }

    public Observable<Integer> observeMtu() {
        return mtuSubject;
    }

    public Observable<GattEvent> observeEvents() {
        return eventSubject;
    }

    /*
    * Managing the GATT client connection(s).
    */
    private BluetoothGatt findGatt(String address) {
        // Returns the gatt of the first entry with an equal address; a null address matches
        // nothing and yields null.
        if(gattConnections.size() == 0) {
            return null;
        }

        for (int idx = 0; idx < gattConnections.size(); ++idx) {
            GattConnection connection = gattConnections.get(idx);
            if (connection.getAddress().equals(address)) {
                return connection.getGatt();
            }
        }

        return null;
    }

    /**
     * Scans a read-only view of gattConnections without taking lock and returns the first entry
     * whose address matches, or null.
     */
    private GattConnection findConnection(String address) {
        List<GattConnection> copyGattConnections;

        copyGattConnections = Collections.unmodifiableList(gattConnections);
        if(copyGattConnections.isEmpty()) {
            return null;
        }
        for(int idx = 0; idx < copyGattConnections.size(); ++idx) {
            GattConnection connection = copyGattConnections.get(idx);
            if (connection.getAddress().equals(address)) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Resolved anew on each call from currentAddress, so after connect switches address it is null
     * until the new entry is added, and after a release it is null until the next connect.
     */
    private BluetoothGatt currentGatt() {
        synchronized (lock) {
            return findGatt(currentAddress);
        }
    }
}
