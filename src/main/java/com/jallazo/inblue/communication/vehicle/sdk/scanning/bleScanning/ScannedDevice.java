/*
 * Holds one BLE scan hit: the address read from the BluetoothDevice at construction, the matched
 * cidpu, parsed scan info, RSSI and bond state. Equality and hashing use only the address, so two
 * results from the same device with different RSSI or scan info count as equal.
 */
package com.jallazo.inblue.communication.vehicle.sdk.scanning.bleScanning;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.jallazo.inblue.communication.vehicle.sdk.ScanInfo;

/**
 * Class that represents a single scanned BLE device and its attributes.
 */
public final class ScannedDevice
{
	public static final String TAG = "InBlueC.BleScanning";

	public final String address;
	public final String cidpu;
	public ScanInfo scanInfo;
	public final int rssi;
	public final boolean bonded;

	public ScannedDevice(String cidpu, ScanInfo scanInfo, BluetoothDevice device, int rssi, boolean bonded)
	{
		this.cidpu = cidpu;
		this.scanInfo = scanInfo;
		this.address = device.getAddress();
		this.rssi = rssi;
		this.bonded = bonded;
	}

	@Override
	public int hashCode()
	{
		return address.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		else if ((obj == null) || (obj.getClass() != ScannedDevice.class))
		{
			return false;
		}

		// Just compare Bluetooth address to decide equality
		final ScannedDevice device = (ScannedDevice) obj;
		return address.equals(device.address);
	}

	public String getAddress()
	{
		return address;
	}

	public String getCidpu()
	{
		return cidpu;
	}

	public ScanInfo getScanInfo()
	{
		return scanInfo;
	}

	public int getRssi()
	{
		return rssi;
	}

	public boolean isUnidentified()
	{
		// True only when the scan info version is not 2 and cidpu is null or empty; version 3 with
		// an empty cidpu gives true, version 2 with an empty cidpu gives false.
		return (scanInfo.getVersion() != 2 && TextUtils.isEmpty(cidpu));
	}

	public boolean isBonded()
	{
		return bonded;
	}
}
