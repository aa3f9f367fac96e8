package com.jallazo.inblue.communication.vehicle.sdk.scanning.bleScanning;

/**
 * Events related to the BLE state of the device
 */
public enum BleStateEvent
{
	/**
	 * TURNING_OFF is also reported as BLE_DISABLED; TURNING_ON produces no event.
	 */
	BLE_ENABLED, BLE_DISABLED
}
