/*
 * Drives one Bluetooth LE device as a GATT client. connect registers a receiver for pairing and
 * bond broadcasts and opens the link with this object as its callback; close undoes both.
 * Notification setup, MTU requests and characteristic writes are queued as Runnables, and each
 * starts only after the previous one's framework callback, or its own synchronous failure, calls
 * nextOperation, with the queue and mOperationRunning guarded by this object's monitor.
 * Connection, discovery, bond, MTU, read, write, notification and error events go to every
 * registered Listener, and a status 133 disconnect on a link not marked healthy calls
 * BleRecovery.recover.
 */
package fr.pelderio.sop.vk.internal.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GATT client of one car: connects, runs the GATT operations one at a time and bonds with the PIN the car gave.
 */
public class BleAdapter extends BluetoothGattCallback {

    public static final String TAG = "BleAdapter";
    /**
     * Standard Client Characteristic Configuration descriptor; enableCharacteristicNotification
     * writes the enable or disable value into it.
     */
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int GATT_ERROR = 133;

    public interface Listener {
        void onConnected();

        void onServicesDiscovered(int status);

        void onDisconnected();

        void onBondStateChange(int newState);

        void onMtuChanged(int mtu, int status);

        void onErrorLogReport(String api, String message);

        void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

        void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);
    }

    public final Context mContext;
    public final BluetoothDevice mDevice;
    /**
     * Copy-on-write, so the callback loops can iterate while listeners are added or removed from
     * another thread without a ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    // GATT runs one operation at a time: the next one starts when the previous one calls back.
    public final ArrayDeque<Runnable> mOperations = new ArrayDeque<>();
    /**
     * True from the start of an operation until its callback or synchronous failure pulls the next
     * one; only touched under this object's lock.
     */
    public boolean mOperationRunning = false;
    public BluetoothGatt mGatt;
    public String mPin;
    /**
     * Set by requestBond, cleared by the receiver once bonding ends, so DisplayBlePin.remove runs
     * once per display.
     */
    public boolean mPinDisplayed = false;
    public boolean mHealthy = false;

    public final BroadcastReceiver mBondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Bond and pairing broadcasts arrive for every remote device; other addresses, or a
            // missing device extra, are ignored.
            if (device == null || !mDevice.getAddress().equals(device.getAddress())) {
                return;
            }
            if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
                if (mPin != null) {
                    device.setPin(mPin.getBytes(StandardCharsets.US_ASCII));
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                // Any state but BONDING ends the display, whether bonding reached BONDED or fell
                // back to NONE.
                if (state != BluetoothDevice.BOND_BONDING && mPinDisplayed) {
                    mPinDisplayed = false;
                    DisplayBlePin.remove(mContext);
                }
                for (Listener listener : mListeners) {
                    listener.onBondStateChange(state);
                }
            }
        }
    };

    public BleAdapter(Context context, BluetoothDevice device) {
        mContext = context;
        mDevice = device;
    }

    public void connect() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // Registered before connectGatt, so a pairing request raised while the link comes up is
        // already caught.
        mContext.registerReceiver(mBondReceiver, filter);
        mGatt = mDevice.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE);
    }

    public void close() {
        try {
            // close may run without connect or twice; unregistering an unregistered receiver
            // throws IllegalArgumentException, which is only logged.
            mContext.unregisterReceiver(mBondReceiver);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Receiver not registered");
        }
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    public void registerListener(Listener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void unregisterListener(Listener listener) {
        mListeners.remove(listener);
    }

    /** Forgets the bond with a device the car no longer uses (removeBond is hidden API). */
    public void removeBond(String address) {
        try {
            // Acts on the given address, not on mDevice; a malformed address throws
            // IllegalArgumentException, reported like a failed reflective call.
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            reportError("removeBond", e.toString());
        }
    }

    public void enableCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        // Success ends in onDescriptorWrite, which advances the queue; each early failure calls
        // nextOperation itself because no callback will come.
        enqueue(() -> {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
            // A characteristic without the 0x2902 descriptor counts as a failure.
            if (!mGatt.setCharacteristicNotification(characteristic, enable) || descriptor == null) {
                reportError("setCharacteristicNotification", characteristic.getUuid().toString());
                nextOperation();
                return;
            }
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (!mGatt.writeDescriptor(descriptor)) {
                reportError("writeDescriptor", characteristic.getUuid().toString());
                nextOperation();
            }
        });
    }

    public void requestMtu(int mtu) {
        enqueue(() -> {
            if (!mGatt.requestMtu(mtu)) {
                reportError("requestMtu", String.valueOf(mtu));
                nextOperation();
            }
        });
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Captured now because the characteristic object is shared: with writes of A then B
        // queued, each run restores its own value and sends A then B, where reading at run time
        // would send B twice.
        byte[] value = characteristic.getValue();
        enqueue(() -> {
            characteristic.setValue(value);
            if (!mGatt.writeCharacteristic(characteristic)) {
                reportError("writeCharacteristic", characteristic.getUuid().toString());
                nextOperation();
            }
        });
    }

    public void setPin(String pin) {
        mPin = pin;
    }

    /** Bonds with the car; the PIN is shown to the user until the bond is done. */
    public void requestBond() {
        if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            return;
        }
        if (mPin != null) {
            // Set before createBond so the broadcast that ends bonding finds it.
            mPinDisplayed = true;
            DisplayBlePin.display(mContext, mPin);
        }
        if (!mDevice.createBond()) {
            reportError("createBond", mDevice.getAddress());
        }
    }

    public boolean isPinDisplayed() {
        return mPinDisplayed;
    }

    /** The car answered on this link: a later GATT error is not the adapter's fault. */
    public void setHealthyFlag(boolean healthy) {
        mHealthy = healthy;
    }

    /**
     * Each error goes both to the log and to every listener's onErrorLogReport.
     */
    private void reportError(String api, String message) {
        Log.e(TAG, api + ": " + message);
        for (Listener listener : mListeners) {
            listener.onErrorLogReport(api, message);
        }
    }

    /**
     * Callers and GATT callbacks may run on different threads; a new operation starts at once only
     * when none is running.
     */
    private synchronized void enqueue(Runnable operation) {
        mOperations.add(operation);
        if (!mOperationRunning) {
            nextOperation();
        }
    }

    private synchronized void nextOperation() {
        Runnable operation = mOperations.poll();
        // An empty queue or a closed adapter leaves it idle. The operation runs under the lock; a
        // synchronous failure calls nextOperation again, which the reentrant monitor allows, so
        // with A and B queued and A failing, B starts from within A.
        mOperationRunning = operation != null && mGatt != null;
        if (mOperationRunning) {
            operation.run();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            for (Listener listener : mListeners) {
                listener.onConnected();
            }
            // The result reaches listeners through onServicesDiscovered, outside the operation
            // queue.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            synchronized (this) {
                // Pending operations get no callback after a disconnect; without this reset
                // mOperationRunning would stay true and enqueue would never start anything again.
                mOperations.clear();
                mOperationRunning = false;
            }
            // Recovery runs only for status 133 on a link setHealthyFlag has not marked healthy.
            if (status == GATT_ERROR && !mHealthy) {
                BleRecovery.recover(mContext);
            }
            for (Listener listener : mListeners) {
                listener.onDisconnected();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        for (Listener listener : mListeners) {
            listener.onServicesDiscovered(status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        for (Listener listener : mListeners) {
            listener.onCharacteristicRead(characteristic, status);
        }
        // The read is done, so the next queued operation may start.
        nextOperation();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            reportError("onCharacteristicWrite", characteristic.getUuid() + " status " + status);
        }
        for (Listener listener : mListeners) {
            listener.onCharacteristicWrite(characteristic, status);
        }
        nextOperation();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications are unsolicited, so they do not advance the queue.
        for (Listener listener : mListeners) {
            listener.onCharacteristicChanged(characteristic);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Ends a notification setup; the status is neither checked nor passed to listeners.
        nextOperation();
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        for (Listener listener : mListeners) {
            listener.onMtuChanged(mtu, status);
        }
        nextOperation();
    }
}
