/*
 * Static helpers that encode and decode little-endian fields inside byte arrays and pick
 * manufacturer data out of BLE scan results.
 */
package fr.pelderio.sop.vk.internal.ble;

import android.bluetooth.le.ScanResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BleUtils {

    /**
     * Returns the sign-extended short, so bytes 0x34,0x12 give 0x1234 but 0xFF,0xFF give -1, not
     * 65535.
     */
    public static int decode16bit(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    public static int decode32bit(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Only the low 16 bits of value are written; higher bits are dropped.
     */
    public static void encode16bit(int value, byte[] data, int offset) {
         ByteBuffer.wrap(data, offset, 2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)value);
    }

    public static void encode32bit(int value, byte[] data, int offset) {
         ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(value);
    }

    /**
     * Codes are tried in array order; an empty array, never null, means none matched.
     */
    public static byte[] getFirstAvailableManufacturerData(ScanResult scan, int[] codes) {
        for(int code : codes) {
            byte[] data = scan.getScanRecord().getManufacturerSpecificData(code);
            if (data != null) {
                return data;
            }
        }
        return new byte[0];
    }


}
