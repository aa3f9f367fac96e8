package com.jallazo.inblue.communication.vehicle.sdk.ble;

/** GATT service and characteristics of an InBlue transceiver. */
public class GattAttributes {
    /**
     * Service holding the write and notify characteristics below.
     */
    public static final String SERVICE_UUID = "0000fee0-494e-424c-5545-000000000001";
    public static final String WRITE_CHARACTERISTIC_UUID = "0000fee1-494e-424c-5545-000000000001";
    /**
     * Values from this characteristic arrive as GattPacket once notifications are enabled through
     * the descriptor below.
     */
    public static final String NOTIFY_CHARACTERISTIC_UUID = "0000fee2-494e-424c-5545-000000000001";
    /** Standard Client Characteristic Configuration descriptor. */
    public static final String CLIENT_CHARACTERISTIC_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
}
