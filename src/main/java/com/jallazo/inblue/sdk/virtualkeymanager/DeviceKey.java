package com.jallazo.inblue.sdk.virtualkeymanager;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueDevice;
import com.jallazo.inblue.utils.sdk.Utils;

import java.util.Arrays;

/**
 * Key for an InBlue device.
 */
public class DeviceKey {

    /**
     * Length of the key in bytes.
     */
    public static final int KEY_LENGTH = 32;

    /**
     * Bytes contained in the virtual key.
     */
    public final byte[] key;

    /**
     * Device to which the key belongs.
     */
    public final InBlueDevice device;

    /**
     * Constructor.
     * @param device device to which the key belongs
     * @param key bytes of the key
     */
    public DeviceKey(@NonNull InBlueDevice device, @Size(KEY_LENGTH) byte[] key) {
        // A shorter key is zero-padded to 32 bytes, and a longer one is cut.
        this.key = Arrays.copyOf(key, KEY_LENGTH);
        this.device = device;
    }

    /**
     * Get key bytes.
     * @return key bytes
     */
    public byte[] getKey() {
        return Arrays.copyOf(this.key, KEY_LENGTH);
    }

    /**
     * Get device.
     * @return device to which the key belongs
     */
    public InBlueDevice getDevice() {
        return this.device;
    }

    @Override
    public String toString() {
        // Prints the key bytes themselves in hex.
        return Utils.byteArrayToHexString(this.key);
    }
}
