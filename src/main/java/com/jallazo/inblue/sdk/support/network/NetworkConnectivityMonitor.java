/*
 * Watches connectivity broadcasts and tells a NetworkListener whether a mobile or Wi-Fi network is
 * connected; it can also report whether the Bluetooth adapter is on. The receiver is registered in
 * the constructor, so listening starts as soon as the monitor exists. On every broadcast the
 * monitor checks all networks again instead of reading the intent, so the same callback can arrive
 * several times in a row.
 */
package com.jallazo.inblue.sdk.support.network;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

public class NetworkConnectivityMonitor {
	
	public static final String TAG = "InBlue.NetworkConnect";
	
	public Context context;
	public NetworkListener listener;
	
	public NetworkConnectivityMonitor(Context context, NetworkListener listener) {
		this.context = context;
		this.listener = listener;

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// connectivityReceiver is a field initializer, and those run before the constructor body,
		// so it is already set when it is registered here.
		context.registerReceiver(connectivityReceiver, filter);
	}
	
	public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		
		// Registered without a Handler, so this runs on the main thread, and so do the listener
		// callbacks.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isInternetConnected()){
				LogManager.i(TAG, "Network is connected");
				if(listener != null) {
					listener.onNetworkConnected();
				}
			} else {
				LogManager.i(TAG, "Network is disconnected");
				if(listener != null) {
					listener.onNetworkDisconnected();
				}
			}
		}
	};
	
	public boolean isInternetConnected() {
		boolean isConnected = false;

		// With a null context the result is false and nothing is queried.
		if (context != null) {
			final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final Network[] allNetworks = cm.getAllNetworks();
			// Stops at the first connected mobile or Wi-Fi network; other types do not count, so a
			// device on Ethernet alone gets false.
			for (Network network : allNetworks) {
				final NetworkInfo ni = cm.getNetworkInfo(network);
				if (ni != null) {
					if (((ni.getType() == ConnectivityManager.TYPE_MOBILE) && ni.isConnected()) ||
							((ni.getType() == ConnectivityManager.TYPE_WIFI) && ni.isConnected())) {
						isConnected = true;
						break;
					}
				}
			}
		}
		else {
			LogManager.i(TAG, "isInternetConnectivityEnabled: context is null");
		}
		LogManager.i(TAG, new StringBuilder("isInternetConnectivityEnabled: ").append(Boolean.toString(isConnected)).toString());
		return isConnected;
	}

    public boolean isBluetoothEnabled() {
        boolean isEnabled = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth gets a null adapter and is reported as disabled.
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                isEnabled = true;
        }

        LogManager.i(TAG, new StringBuilder("isBluetoothEnabled: ").append(Boolean.toString(isEnabled)).toString());

        return isEnabled;
    }

	public interface NetworkListener {
		void onNetworkConnected();
		
		void onNetworkDisconnected();
	}

}
