/*
 * Reads version 2 advertising data, which has a five-byte header followed by a 9-byte random and a
 * 7-byte crypted ID. parseScanInfo decodes the header bytes into a ScanInfo. findMatchingCidpu
 * splits out the random and crypted ID, recomputes a crypted ID for each candidate key with
 * CryptedId.create, and returns the first candidate whose result matches the received one.
 */
package com.jallazo.inblue.communication.vehicle.sdk.device.advertising.crypto;

import androidx.annotation.Size;

import com.jallazo.inblue.communication.vehicle.sdk.ScanInfo;
import com.jallazo.inblue.communication.vehicle.sdk.ScanMode;
import com.jallazo.inblue.communication.vehicle.sdk.device.advertising.AdvertisingUtils;
import com.jallazo.inblue.communication.vehicle.sdk.device.advertising.RawPayload;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;
import com.jallazo.inblue.utils.sdk.Utils;

import java.util.ArrayList;

/** Parsing info received in advertising field */
@SuppressWarnings("WeakerAccess")
public final class AdvertisingInfoV2 extends AdvertisingUtils {
    public static final String TAG = "InBlueCom." + AdvertisingInfoV2.class.getSimpleName();

    public static final int RANDOM_ID_SIZE = RandomId.RANDOM_LENGTH_LONG;
    /**
     * 9 random bytes plus 7 crypted-ID bytes, giving 16 payload bytes, so MIN_LENGTH is 21.
     */
    public static final int CIDPU_SIZE = RandomId.RANDOM_LENGTH_LONG + CryptedId.FULL_LENGTH;

    //header (5), random id (9), cidpu (7)
    public static final int MIN_LENGTH = HEADER_SIZE + CIDPU_SIZE;

    /**
     * Returns the first matching hex string from cidpuList, or an empty string when nothing
     * matches, the list is empty or the split fails.
     */
    public static String findMatchingCidpu(byte[] manufacturerData, ArrayList<String> cidpuList)
            throws IllegalArgumentException {
        if (manufacturerData.length < MIN_LENGTH) {
            throw new IllegalArgumentException("Manufacturer data field is too short");
        }

        RawPayload cidpuBundle = null;

        try {
            cidpuBundle = extractCidpu(manufacturerData);
        } catch (IllegalArgumentException error) {
            LogManager.e(TAG, "error when getting matching Cidpu: " + error.getMessage(), error);
        }

        String matchingCidpu = "";

        if (cidpuBundle != null) {
            // The received random is reused for every candidate, so each one is encrypted under
            // the same conditions the sender used.
            RandomId randomObject = new RandomId(cidpuBundle.getFirstPart());
            CryptedId receivedCryptedIdObject = new CryptedId(cidpuBundle.getSecondPart());

            for (String cidpu : cidpuList) {
                // Each hex string is turned into bytes whose first 16 serve as the AES key.
                CryptedId cryptedIdObject = CryptedId.create(Utils.hexStringToByteArray(cidpu), randomObject);
                if (receivedCryptedIdObject.equals(cryptedIdObject)) {
                    //we found it !
                    matchingCidpu = cidpu;
                    break;
                }
            }
        }

        LogManager.d(TAG, "getMatchingCidpu(), advertisingData: "
                + Utils.byteArrayToHexString(manufacturerData) + ", matchingCidpu ? "
                + matchingCidpu);

        return matchingCidpu;
    }

    public static ScanInfo parseScanInfo(byte[] manufacturerData) throws IllegalArgumentException {

        // The full 21 bytes are required even though only the first five are read here.
        if (manufacturerData.length < MIN_LENGTH) {
            throw new IllegalArgumentException("Manufacturer data field is too short");
        }

        ScanInfo.Builder scanInfoBuilder = new ScanInfo.Builder();
        scanInfoBuilder.setVersion(getVersion(manufacturerData));

        byte dataByte = manufacturerData[FIRST_INDEX];

        // The mask widens the byte to an int before shifting, so the top two bits land as 0 to 3;
        // for example 0xC5 gives antenna 3.
        scanInfoBuilder.setAntennaId((byte) ((manufacturerData[FIRST_INDEX] & 0xFC) >> 6));

        // The low six bits carry the mode; for example 0xC5 gives 0x05.
        byte rawModeValue = (byte) (dataByte & 0x3F);
        ScanMode.BuilderProtocolV2 scanModeBuilder = new ScanMode.BuilderProtocolV2();
        ScanMode scanMode = scanModeBuilder.build(rawModeValue);
        scanInfoBuilder.setMode(scanMode);

        int multiplier = 8;
        // Bytes 2 and 3 form a big-endian 16-bit value; the sign bits from byte 2 are dropped by
        // the short cast, so 0x12 and 0x34 give 0x1234.
        scanInfoBuilder.setResynchro((short)
                ((manufacturerData[FIRST_INDEX + 1] << multiplier) | (manufacturerData[FIRST_INDEX + 2] & 0xFF)));

        // Byte 4 is a bit field. Bits 1 and 3 are inverted, so a set bit means not ajar. Bit 7
        // compares against a sign-extended 0x80, which matches because the data byte is
        // sign-extended the same way. Engine status and hood are fixed because this layout has no
        // field for them.
        scanInfoBuilder.setLockStatus((manufacturerData[FIRST_INDEX + 3] & 0x01) == 0x01)
                .setDoorsAjarStatus((manufacturerData[FIRST_INDEX + 3] & 0x02) != 0x02)
                .setTrunkLockStatus((manufacturerData[FIRST_INDEX + 3] & 0x04) == 0x04)
                .setTrunkAjarStatus((manufacturerData[FIRST_INDEX + 3] & 0x08) != 0x08)
                .setIgnitionStatus((manufacturerData[FIRST_INDEX + 3] & 0x10) == 0x10)
                .setCustomStatus1((manufacturerData[FIRST_INDEX + 3] & 0x20) == 0x20)
                .setCustomStatus2((manufacturerData[FIRST_INDEX + 3] & 0x40) == 0x40)
                .setCustomStatus3((manufacturerData[FIRST_INDEX + 3] & (byte) 0x80) == (byte) 0x80)
                .setEngineStatus((byte) 0x00)
                .setHoodAjar(false);

        ScanInfo scanInfo = scanInfoBuilder.build();
        LogManager.d(TAG, "manufacturerData: " + scanInfo.toString());

        return scanInfo;
    }

    public static RawPayload extractCidpu(@Size(min = 16) byte[] manufacturerData)
            throws IllegalArgumentException {
        // Splits the 16 payload bytes into the 9-byte random and the 7-byte crypted ID.
        return AdvertisingUtils.splitPayload(manufacturerData, CIDPU_SIZE, RANDOM_ID_SIZE);
    }

}
