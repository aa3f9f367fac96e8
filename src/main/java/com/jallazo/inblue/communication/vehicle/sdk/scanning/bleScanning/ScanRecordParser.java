package com.jallazo.inblue.communication.vehicle.sdk.scanning.bleScanning;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import java.util.Arrays;

/**
 * Parses raw advertising bytes as a sequence of length/type/value structures. A null input leaves
 * every field at its Java default. On any exception, manufacturerData and deviceName become null,
 * flags -1 and tx power Integer.MIN_VALUE; rawBytes is kept in both cases.
 */
public class ScanRecordParser
{
    public static final String TAG = "InBlueC.ScanRecord";

    // Advertising data types
    public static final int TYPE_FLAGS = 0x01;
    public static final int TYPE_SHORT_NAME = 0x08;
    public static final int TYPE_COMPLETE_NAME = 0x09;
    public static final int TYPE_TX_POWER = 0x0A;
    public static final int TYPE_MANUFACTURER = 0xFF;

    // Scanned advertising data
    public SparseArray<byte[]> manufacturerData;

    // Scanned device name
    @Nullable
    public String deviceName;

    // Advertising flags
    public int advertisingFlags;

    // Tx power level
    public int txPowerLevel;

    public byte[] rawBytes;

    public ScanRecordParser(byte[] scanRecordBytes)
    {
        // Parse advertising data and name
        if (scanRecordBytes == null)
        {
            return;
        }

        int currentPos = 0;
        int advertiseFlag = -1;
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        String localName = null;
        int txPower = Integer.MIN_VALUE;

        try
        {
            while (currentPos < scanRecordBytes.length)
            {
                // length is unsigned int.
                int length = scanRecordBytes[currentPos++] & 0xFF;
                // A zero length ends parsing, so any trailing zero padding is ignored.
                if (length == 0)
                {
                    break;
                }

                // Note the length includes the length of the field type itself.
                int dataLength = length - 1;
                // fieldType is unsigned int.
                int fieldType = scanRecordBytes[currentPos++] & 0xFF;

                switch (fieldType)
                {
                    case TYPE_FLAGS:
                        advertiseFlag = scanRecordBytes[currentPos] & 0xFF;
                        break;

                    case TYPE_MANUFACTURER:
                        // The id is little-endian: bytes 0xEE then 0x01 give 0x01*256 + 0xEE =
                        // 0x01EE.
                        int manufacturerId = ((scanRecordBytes[currentPos + 1] & 0xFF) * 256) + (scanRecordBytes[currentPos] & 0xFF);
                        // A manufacturer structure shorter than its two id bytes gives a negative
                        // length, which throws and discards the whole record.
                        byte[] newDeviceData = copyRange(scanRecordBytes, currentPos + 2, dataLength - 2);

                        // Detect whether another manufacturer data segment is already present.
                        if (manufacturerData.get(manufacturerId) == null)
                        {
                            manufacturerData.put(manufacturerId, newDeviceData);
                        }
                        else
                        {
                            byte[] previousDeviceData = manufacturerData.get(manufacturerId);
                            byte[] deviceData = new byte[previousDeviceData.length + newDeviceData.length];
                            System.arraycopy(manufacturerData.get(manufacturerId), 0, deviceData, 0,
                                    previousDeviceData.length);
                            System.arraycopy(newDeviceData, 0, deviceData,
                                    previousDeviceData.length, newDeviceData.length);
                            manufacturerData.put(manufacturerId, deviceData);
                        }

                        break;

                    case TYPE_SHORT_NAME:
                    case TYPE_COMPLETE_NAME:
                        localName = new String(copyRange(scanRecordBytes, currentPos, dataLength));
                        break;

                    case TYPE_TX_POWER:
                        // Tx power is read as a signed byte with no mask, so 0xF4 becomes -12.
                        txPower = scanRecordBytes[currentPos];
                        break;
                }

                // Skips the value whether or not its type was handled. A length running past the
                // end makes a later read or copy throw, discarding the record.
                currentPos += dataLength;
            }
        }
        catch (Exception e)
        {
            LogManager.e(TAG, "unable to parse scan record: " + Arrays.toString(scanRecordBytes));

            // As the record is invalid, drop all the parsed data.
            this.manufacturerData = null;
            this.deviceName = null;
            this.advertisingFlags = -1;
            this.txPowerLevel = Integer.MIN_VALUE;
            this.rawBytes = scanRecordBytes;
            return;
        }

        this.manufacturerData = manufacturerData;
        this.deviceName = localName;
        this.advertisingFlags = advertiseFlag;
        this.txPowerLevel = txPower;
        this.rawBytes = scanRecordBytes;
    }

    /**
     * Get the advertising flags indicating the discoverable mode and capability of the device.
     * Returns -1 if the flag field is not set.
     */
    public int getAdvertisingFlags()
    {
        return advertisingFlags;
    }

    /**
     * Returns manufacturer specific data for the specified company ID.
     *
     * @return Returns null if the specific manufacturer data does not exist.
     */
    @Nullable
    public byte[] getManufacturerData(int manufacturerId)
    {
        if (manufacturerData == null)
        {
            return null;
        }
        return manufacturerData.get(manufacturerId);
    }

    public byte[] getBytes()
    {
        return rawBytes;
    }

    /**
     * Returns the local name of the Bluetooth LE advertising device.
     */
    @Nullable
    public String getDeviceName()
    {
        return deviceName;
    }

    /**
     * Returns a map of manufacturerSpecific data.
     */
    public SparseArray<byte[]> getManufacturerDataMap()
    {
        return manufacturerData;
    }

    /**
     * Returns the transmission power level of the Bluetooth LE advertising device.
     * If TX power level field is not set, Integer.MIN_VALUE is returned.
     */
    public int getTxPowerLevel()
    {
        return txPowerLevel;
    }

    /**
     * Return a new byte array containing a sub portion of data.
     *
     * @param source The array to copy this data from.
     * @param offset The starting index within data.
     * @param length The number of array elements to be copied.
     */
    public static byte[] copyRange(byte[] source, int offset, int length)
    {
        // Throws if the length is negative or the range falls outside source.
        byte[] dest = new byte[length];
        System.arraycopy(source, offset, dest, 0, length);
        return dest;
    }
}
