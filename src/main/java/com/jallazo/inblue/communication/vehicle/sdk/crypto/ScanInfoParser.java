package com.jallazo.inblue.communication.vehicle.sdk.crypto;

import android.text.TextUtils;

import androidx.annotation.Size;

import com.jallazo.inblue.communication.vehicle.sdk.ScanInfo;
import com.jallazo.inblue.communication.vehicle.sdk.ScanMode;
import com.jallazo.inblue.communication.vehicle.sdk.device.advertising.AdvertisingUtils;
import com.jallazo.inblue.communication.vehicle.sdk.device.advertising.RawPayload;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;
import com.jallazo.inblue.utils.sdk.Utils;

import java.util.ArrayList;

/**
 * This class parse a raw data into a {@link ScanInfo} object
 */
public final class ScanInfoParser extends AdvertisingUtils {
    public static final String TAG = "InBlueCom." + ScanInfoParser.class.getSimpleName();
    public static final int MIN_DATA_LENGTH = 34;
    public static final int OEM_ID_OFFSET = 33;
    public static final int CRYPTED_ID_OFFSET = 12;
    public static final int CRYPTED_ID_LENGTH = 8;
    public static final int KEY_OFFSET = 17;
    public static final int MODE_OFFSET = 4;

    /**
     * Parse a manufacturer data field and return ScanInfo object
     *
     * @param manufacturerData manufacturer data field
     * @param key              hex key used to decrypt the encrypted status, may be empty
     * @return ScanInfo object with all advertising data information
     * @throws IllegalArgumentException if the manufacturer data field is too short
     */
    public static ScanInfo parseScanInfo(byte[] manufacturerData, String key)
            throws IllegalArgumentException {
        // 34 bytes cover the encrypted status at 17 to 32 and the OEM ID at 33. Every fixed offset
        // below relies on this check.
        if (manufacturerData.length < MIN_DATA_LENGTH) {
            throw new IllegalArgumentException("Manufacturer data field is too short");
        }

        ScanInfo.Builder scanInfoBuilder = new ScanInfo.Builder();
        scanInfoBuilder.setVersion(getVersion(manufacturerData));

        // Antenna ID is coded on the two upper bits of the second byte, inverted
        byte antennaId = (byte) (manufacturerData[1] & 0xC0);
        // The two upper bits are shifted down, inverted, and masked to two bits. For example, byte
        // 0x80 gives 0x80 >> 6 = 2, and inverting and masking that gives 1.
        scanInfoBuilder.setAntennaId((byte) (((byte) ~((antennaId & 0xff) >> 6)) & 3));

        // Channel ID is coded on the last two bits of the second byte
        scanInfoBuilder.setChannelId((byte) (manufacturerData[1] & 3));

        // Retrieve the BLE mode
        byte mode = (byte) (manufacturerData[MODE_OFFSET] & 0x7);
        ScanMode.BuilderProtocolV3 modeBuilder = new ScanMode.BuilderProtocolV3();
        scanInfoBuilder.setMode(modeBuilder.build(mode));

        // Retrieve the resynchronization value coded on two bytes
        scanInfoBuilder.setResynchro((short) ((manufacturerData[2] << 8) | (manufacturerData[3] & 0xff)));

        // Retrieve the OEM ID
        if (manufacturerData.length > (OEM_ID_OFFSET)) {
            scanInfoBuilder.setOemId(manufacturerData[OEM_ID_OFFSET]);
        } else {
            LogManager.w(TAG, "Manufacturer data does not contain enough data to get OEM_ID");
        }

        ScanInfo scanInfo = scanInfoBuilder.build();

        // A null or empty key skips decryption, so only the plain fields above are filled.
        if (!TextUtils.isEmpty(key)) {
            // Decrypt the scan status and append it to the scan info
            final EncryptedStatus encryptedStatus =
                    EncryptedStatus.fromBytes(manufacturerData, KEY_OFFSET);
            // Only the first 32 hex characters are used, which makes a 16-byte AES-128 key. A key
            // string shorter than 32 characters throws StringIndexOutOfBoundsException.
            byte[] decryptionKey = Utils.hexStringToByteArray(key.substring(0, 32));
            scanInfo = encryptedStatus.applyStatus(scanInfo, decryptionKey);
        }

        return scanInfo;
    }

    /**
     * This method retrieve the cryptedId part and try to find the matching Id in the list
     * passed in parameter. The cryptedId is made of a random part and a response to this
     * random, computed with the helper method: CryptedIdResponse.createResponse
     *
     * @param manufacturerData the manufacturer data information from the advertising
     * @param ids the list of id to compare
     * @return the first ID that match the request, or an empty string if none matches
     * @throws IllegalArgumentException if the manufacturer data field is too short
     */
    public static String findMatchingId(byte[] manufacturerData, ArrayList<String> ids) {
        RawPayload rawCryptedId = null;
        if (manufacturerData.length < MIN_DATA_LENGTH) {
            throw new IllegalArgumentException("Manufacturer data field is too short");
        }

        try {
            // If the split fails, the error is logged and the method returns an empty string.
            rawCryptedId = getCidpu(manufacturerData);
        } catch (IllegalArgumentException e) {
            LogManager.e(TAG, "error when getting matching Cidpu: " + e.getMessage(), e);
        }

        if (rawCryptedId != null) {
            // A first part that is not 8 or 9 bytes, or a second part that is not 7 or 4 bytes,
            // throws here and is not caught.
            final CryptedIdRandom random = new CryptedIdRandom(rawCryptedId.getFirstPart());
            final CryptedIdResponse response =
                    new CryptedIdResponse(rawCryptedId.getSecondPart());
            // Ids are tried in list order and the first match wins. An empty list gives an empty
            // string.
            for (String id : ids) {
                byte[] cryptingId = Utils.hexStringToByteArray(id);
                final CryptedIdResponse calculatedResponse =
                        CryptedIdResponse.createResponse(cryptingId, random);
                if (response.equals(calculatedResponse)) {
                    return id;
                }
            }
        }

        return "";
    }

    public static RawPayload getCidpu(@Size(min = CRYPTED_ID_OFFSET) byte[] manufacturerData)
            throws IllegalArgumentException {
        return splitPayload(manufacturerData, CRYPTED_ID_OFFSET, CRYPTED_ID_LENGTH);
    }
}
