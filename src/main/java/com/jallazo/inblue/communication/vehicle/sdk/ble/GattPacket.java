package com.jallazo.inblue.communication.vehicle.sdk.ble;

/** A value notified by the vehicle on the notify characteristic. */
public class GattPacket {
    public final byte[] data;

    /**
     * The array is kept as given, not copied, so changing it changes the packet.
     */
    public GattPacket(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
