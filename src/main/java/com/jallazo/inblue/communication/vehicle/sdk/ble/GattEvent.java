/*
 * Lists eleven events of a GATT link, covering connecting and disconnecting, service discovery,
 * MTU change, characteristic subscription and pairing outcomes.
 */
package com.jallazo.inblue.communication.vehicle.sdk.ble;

/** Events reported by the {@link GattClient}. */
public enum GattEvent {
    GATT_CONNECTING,
    GATT_CONNECTED,
    GATT_DISCONNECTED,
    GATT_FAILED,
    GATT_DISCOVERED,
    GATT_DISCOVERY_FAILED,
    GATT_MTU_UPDATED,
    GATT_CHARACTERISTIC_SUBSCRIBED,
    GATT_PAIRED_SUCCESS,
    GATT_PAIRED_FAILED,
    GATT_UNPAIRED
}
