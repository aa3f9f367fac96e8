/*
 * Holds one scanned device as a mutable record: a cidpu, a MAC address, signal strength, a bond
 * flag, the parsed advertisement data and a connection status. The ScannedDevice constructor
 * copies the scan results across, while the no-argument constructor starts with empty strings,
 * rssi zero and scanInfo null. Equality and hashing key on the cidpu when it is present and fall
 * back to the MAC address only when neither side has a cidpu, so instances can serve as set or map
 * keys.
 */
package com.jallazo.inblue.communication.vehicle.sdk;

import android.text.TextUtils;

import com.jallazo.inblue.communication.vehicle.sdk.scanning.bleScanning.ScannedDevice;

/**
 * Data structure describing a scanned InBlue Server device.
 */
public final class InBlueDevice {

    public enum Status {

        /**
         * The device is not in range
         */
        NOT_IN_RANGE,
        /**
         * The device is in range
         */
        IN_RANGE,
        /**
         * The device is in connection
         */
        IN_CONNECTION,
        /**
         * The device status is unavailable
         */
        UNAVAILABLE;

        public static Status get(final int ordinal) {
            // Maps a stored ordinal back to a constant; any value outside 0..3 yields null instead
            // of throwing, e.g. get(2) gives IN_CONNECTION and get(4) gives null.
            return (0 <= ordinal && ordinal < values().length) ? values()[ordinal] : null;
        }
    }

    public static final String TAG = "InBlueC.Device";

    public String cidpu;

    public String macAddress;

    public int rssi;

    public boolean bonded = false;

    public ScanInfo scanInfo;

    /**
     * Neither constructor sets this, so every new instance, including one built from a
     * ScannedDevice, reports UNAVAILABLE until setStatus is called.
     */
    public Status status = Status.UNAVAILABLE;

    public InBlueDevice() {
        this.cidpu = "";
        this.macAddress = "";
    }

    public InBlueDevice(ScannedDevice scannedDevice) {
        this.cidpu = scannedDevice.getCidpu();
        this.macAddress = scannedDevice.getAddress();
        this.rssi = scannedDevice.getRssi();
        this.scanInfo = scannedDevice.getScanInfo();
        this.bonded = scannedDevice.isBonded();
    }

    public String getCidpu() {
        return cidpu;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getRssi() {
        return rssi;
    }

    public ScanInfo getScanInfo() {
        return scanInfo;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isBonded() {
        return bonded;
    }

    public void setCidpu(String cidpu) {
        this.cidpu = cidpu;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setStatus(final Status status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        else if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        else {

            // Two devices with the same cidpu match whatever their MAC addresses. A device with a
            // cidpu never equals one without, even when the MACs agree, and two devices with
            // neither a cidpu nor a MAC address are unequal to each other.
            InBlueDevice inBlueDevice = (InBlueDevice) obj;
            // Match on the cidpu when it is known, otherwise on the MAC address
            return (!TextUtils.isEmpty(cidpu) && TextUtils.equals(cidpu, inBlueDevice.getCidpu())) || (
                    !TextUtils.isEmpty(macAddress) && TextUtils.isEmpty(cidpu)
                            && TextUtils.isEmpty(inBlueDevice.getCidpu()) && TextUtils.equals(macAddress,
                            inBlueDevice.getMacAddress()));
        }
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals: objects equal through cidpu share the cidpu hash, and
        // objects equal through MAC address both lack a cidpu and so share the MAC hash.
        if (!TextUtils.isEmpty(cidpu)) {
            return cidpu.hashCode();
        }
        return macAddress == null ? 0 : macAddress.hashCode();
    }

    @Override
    public String toString() {
        // Requires a non-null status, because name() is called on it; scanInfo is appended through
        // its own toString, or as null.
        return new StringBuilder("[ ").append("cidpu = ")
                .append(cidpu)
                .append(" ,")
                .append("macAddress = ")
                .append(macAddress)
                .append(" ,")
                .append("status = ")
                .append(this.status.name())
                .append(" ,")
                .append("bonded = ")
                .append(bonded)
                .append(" ,")
                .append("rssi = ")
                .append(rssi)
                .append(" ,")
                .append("manufacturerData = ")
                .append(scanInfo)
                .append(" ]")
                .toString();
    }
}
