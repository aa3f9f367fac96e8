/*
 * Power-cycles the Bluetooth adapter, running at most one cycle at a time. recover() creates the
 * single instance under the class lock and posts startRecovery to the main thread. startRecovery
 * registers for adapter state changes and asks the adapter to disable. Once OFF is reported, or
 * disabling cannot start, finalizeRecovery waits 500 ms, enables the adapter, unregisters the
 * receiver and clears the static instance so a later recovery can begin.
 */
package fr.pelderio.sop.vk.internal.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

/**
 * Restarts the Bluetooth adapter: disables it, waits for the OFF state, then enables it again.
 */
public class BleRecovery {

    public static final String TAG = "BleRecovery";

    /**
     * Non-null while a recovery is in progress; read and written only under the BleRecovery.class
     * lock.
     */
    public static BleRecovery sRecovery;

    public final Context mContext;
    public final Handler mHandler;
    public final BroadcastReceiver mBluetoothReceiver;

    public BleRecovery(Context context) {
        mContext = context;
        // Every step runs on the main looper, so receiver callbacks and the delayed steps are
        // serialized.
        mHandler = new Handler(context.getMainLooper());
        mBluetoothReceiver = getReceiver();
    }

    private BroadcastReceiver getReceiver() {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    // A missing state extra counts as OFF and ends the recovery.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.STATE_OFF);
                    if (state == BluetoothAdapter.STATE_OFF) {
                        finalizeRecovery();
                    }
                }
            }
        };
    }

    private void startRecovery() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Start Bluetooth recovery");
                mContext.registerReceiver(mBluetoothReceiver,
                        new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // If the adapter is already off or disable() is refused, no OFF broadcast will
                // follow, so the recovery finishes at once.
                if (adapter.getState() == BluetoothAdapter.STATE_OFF || !adapter.disable()) {
                    finalizeRecovery();
                }
            }
        });
    }

    private void finalizeRecovery() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "finalize bluetooth recovery");
                BluetoothAdapter.getDefaultAdapter().enable();
                mContext.unregisterReceiver(mBluetoothReceiver);

                synchronized (BleRecovery.class) {
                    sRecovery = null;
                }
            }
        }, 500);
    }

    public static void recover(Context context) {
        BleRecovery recovery = null;

        Log.i(TAG, "Request Bluetooth recovery");

        synchronized (BleRecovery.class) {
            if (sRecovery == null) {
                // The application context is kept because the instance lives in a static field
                // beyond the caller.
                recovery = new BleRecovery(context.getApplicationContext());
                sRecovery = recovery;
            }
        }
        if (recovery != null) {
            recovery.startRecovery();
        }
    }
}
