package com.glide.io.ble.mib;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.glide.io.utils.PreferenceHelper;

/**
 * The app's MIB (Obvobex) settings: the broadcasts MIBGlobalListener sends to the MIB screens, the device lock the
 * MIB keys require, and the key user (the signed-in member).
 */
public class MIBConfig {

    /**
     * Both createMibActionFilter and MIBGlobalListener use these constants, so a renamed action
     * changes the sender and the receiver together.
     */
    public static final String ACTION_MIB_LIB_INIT_SUCCESS = "com.rcimobility.engie.carsharing.ACTION_MIB_LIB_INIT_SUCCESS";
    public static final String ACTION_MIB_LIB_INIT_FAILURE = "com.rcimobility.engie.carsharing.ACTION_MIB_LIB_INIT_FAILURE";
    public static final String ACTION_MIB_LIB_INIT_PROGRESS = "com.rcimobility.engie.carsharing.ACTION_MIB_LIB_INIT_PROGRESS";
    public static final String ACTION_MIB_CONNECTING = "com.rcimobility.engie.carsharing.ACTION_MIB_CONNECTING";
    public static final String ACTION_MIB_VEHICLE_READY = "com.rcimobility.engie.carsharing.ACTION_MIB_VEHICLE_READY";
    public static final String ACTION_MIB_COMMAND_SUCCESS = "com.rcimobility.engie.carsharing.ACTION_MIB_COMMAND_SUCCESS";
    public static final String ACTION_MIB_COMMAND_FAILURE = "com.rcimobility.engie.carsharing.ACTION_MIB_COMMAND_FAILURE";
    public static final String ACTION_MIB_SYNC_FAILURE = "com.rcimobility.engie.carsharing.ACTION_MIB_SYNC_FAILURE";
    public static final String ACTION_MIB_MISSING_BLE_GPS = "com.rcimobility.engie.carsharing.ACTION_MIB_MISSING_BLE_GPS";

    /**
     * Extra of ACTION_MIB_LIB_INIT_PROGRESS, holding the installation progress as an int.
     */
    public static final String EXTRA_MIB_INIT_PERCENTAGE = "com.rcimobility.engie.carsharing.EXTRA_MIB_INIT_PERCENTAGE";
    /**
     * Extra of the failure broadcasts, holding an error name or an installation status name; it is
     * absent when there is no message.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Builds a new filter on each call; an action left out of it never reaches the MIB screens.
     */
    public static IntentFilter createMibActionFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_MIB_LIB_INIT_SUCCESS);
        filter.addAction(ACTION_MIB_LIB_INIT_FAILURE);
        filter.addAction(ACTION_MIB_LIB_INIT_PROGRESS);
        filter.addAction(ACTION_MIB_CONNECTING);
        filter.addAction(ACTION_MIB_VEHICLE_READY);
        filter.addAction(ACTION_MIB_COMMAND_SUCCESS);
        filter.addAction(ACTION_MIB_COMMAND_FAILURE);
        filter.addAction(ACTION_MIB_SYNC_FAILURE);
        filter.addAction(ACTION_MIB_MISSING_BLE_GPS);
        return filter;
    }

    /** Registers the MIB screens' receiver for the broadcasts above, which only this app may send. */
    public static void registerMibReceiver(Context context, BroadcastReceiver receiver) {
        // The export flag exists from Android 13 (TIRAMISU); older versions take the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, createMibActionFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, createMibActionFilter());
        }
    }

    /** MIB keys are only installed on a device protected by a screen lock (PIN, pattern, password or biometrics). */
    public static boolean isDeviceSecure(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // With no keyguard service the device counts as unsecured.
        if (keyguardManager == null) {
            return false;
        }
        // Before API 23 only isKeyguardSecure is available.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? keyguardManager.isDeviceSecure() : keyguardManager.isKeyguardSecure();
    }

    /** The MIB key user is the signed-in member. */
    public static String getKeyUserId() {
        return PreferenceHelper.getInstance().getMemberId();
    }
}
