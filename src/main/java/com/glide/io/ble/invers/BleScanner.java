/*
 * Scans for a Bluetooth LE device whose advertised name matches a given string and reports the
 * outcome through a listener. scanForBleDevice creates a Handler and a name-matching callback,
 * schedules a timeout runnable, and then starts the LE scan. When a device name matches, the
 * callback stops the scan, reports the device and cancels the timeout. When the timeout fires
 * first, it stops the scan and reports failure. The no-argument Handler binds to the calling
 * thread's Looper, so scanForBleDevice must be called from a thread that has one.
 */
package com.glide.io.ble.invers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

public class BleScanner
{

	/**
	 * Timeout in milliseconds, handed to postDelayed.
	 */
	public static final int BLE_SCAN_TIMEOUT = 10 * 1000; // 10 sec

	public BleScanCallback bleScanCallback;
	public BleScanListener bleScanListener;
	public Handler bleScanHandler;
	public BluetoothAdapter bluetoothAdapter;

	/**
	 * Runs only if no matching device cancelled it first; it stops the scan with the current
	 * callback and then reports failure.
	 */
	public Runnable stopBleScanRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			bluetoothAdapter.stopLeScan(bleScanCallback);
			bleScanListener.onScanFailed();
		}
	};

	public BleScanner(Context context, BleScanListener bleScanListener)
	{

		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		this.bluetoothAdapter = bluetoothManager.getAdapter();
		this.bleScanListener = bleScanListener;
	}

	/**
	 * Scan for a BLE device with the given name
	 */
	public void scanForBleDevice(String deviceBLEName)
	{
		bleScanHandler = new Handler();
		bleScanCallback = new BleScanCallback(deviceBLEName);
		// Each call replaces the handler and callback fields, so the stop runnable and onLeScan
		// always refer to the latest scan.
		bleScanHandler.postDelayed(stopBleScanRunnable, BLE_SCAN_TIMEOUT);
		bluetoothAdapter.startLeScan(bleScanCallback);
	}

	public interface BleScanListener
	{

		public void onDeviceDetected(BluetoothDevice bluetoothDevice);

		public void onScanFailed();
	}

	public class BleScanCallback implements BluetoothAdapter.LeScanCallback
	{

		public String expectedDeviceName;

		private BleScanCallback(String deviceDisplayName)
		{
			expectedDeviceName = deviceDisplayName;
		}

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			// Devices that advertise no name are skipped, and the name comparison is exact and
			// case-sensitive.
			if (device.getName() != null && expectedDeviceName.equals(device.getName()))
			{
				bluetoothAdapter.stopLeScan(bleScanCallback);
				bleScanListener.onDeviceDetected(device);
				// Removing the pending timeout after a match keeps onScanFailed from also firing
				// for the same scan.
				bleScanHandler.removeCallbacks(stopBleScanRunnable);
			}
		}
	}


}
