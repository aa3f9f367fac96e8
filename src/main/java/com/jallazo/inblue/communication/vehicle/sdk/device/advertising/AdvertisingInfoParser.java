package com.jallazo.inblue.communication.vehicle.sdk.device.advertising;

import com.jallazo.inblue.communication.vehicle.sdk.ScanInfo;
import com.jallazo.inblue.communication.vehicle.sdk.device.advertising.crypto.AdvertisingInfoV2;
import com.jallazo.inblue.communication.vehicle.sdk.crypto.ScanInfoParser;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public final class AdvertisingInfoParser {
    public static final String TAG = "InBlue.AdvertisingInfo";

    /**
     * Only bytes 0x00 to 0x03 map to a value. fromValue returns null for any other byte.
     */
    public enum OemType {
        P2((byte) 0x00),
        MIB((byte) 0x01),
        GEELY((byte) 0x02),
        DAIMLER((byte) 0x03);

        public byte value;

        OemType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static OemType fromValue(byte v) {
            for (OemType oemType : OemType.values()) {
                if (oemType.getValue() == v) {
                    return oemType;
                }
            }
            return null;
        }
    }

    /**
     * Parses additional device broadcast data
     *
     * @param broadcastData the byte array containing additional data
     * @throws IllegalArgumentException if there's not enough data or protocol version is unknown
     * @return info that has been parsed
     */
    public static ScanInfo parse(byte[] broadcastData, String bleAddr)
            throws IllegalArgumentException {

        if (broadcastData == null) {
            throw new IllegalArgumentException("Manufacturer data field is null");
        }

        // At least the 5-byte header (AdvertisingUtils.HEADER_SIZE) must be present before the
        // version at index 0 is read.
        if (broadcastData.length < 5) {
            throw new IllegalArgumentException("Manufacturer data field is too short");
        }
        // The version is a signed byte, so 0x83 must be cast to match (it is -125). Versions 3,
        // 0x83 and 4 all use the same parser.
        byte protocolVersion = AdvertisingUtils.getVersion(broadcastData);
        switch (protocolVersion) {
            case 2:
                return AdvertisingInfoV2.parseScanInfo(broadcastData);
            case 3:
            case (byte) 0x83:
                return ScanInfoParser.parseScanInfo(broadcastData, bleAddr);
            case 4:
                return ScanInfoParser.parseScanInfo(broadcastData, bleAddr);
            default:
                // The version is printed as two hex digits, e.g. 5 gives "05".
                throw new IllegalArgumentException("Unknown protocol version: "
                        + String.format("%02X", protocolVersion));
        }
    }

    /**
     * Compares an ID from a byte[] with a list of IDs in String
     *
     * @param manufacturerData byte[] to parse
     * @param idList List of IDs in String
     * @return The ID string that matches byte id (or empty string if not found)
     * @throws IllegalArgumentException if protocol version is unknown
     */
    public static String findMatchingCidpu(byte[] manufacturerData, ArrayList<String> idList)
            throws IllegalArgumentException {
        // There is no null or length check here. A null or empty array fails when the version byte
        // is read, before any IllegalArgumentException.
        byte protocolVersion = AdvertisingUtils.getVersion(manufacturerData);
        switch (protocolVersion) {
            case 2:
                return AdvertisingInfoV2.findMatchingCidpu(manufacturerData, idList);
            case 3:
            case (byte) 0x83:
                return ScanInfoParser.findMatchingId(manufacturerData, idList);
            case 4:
                return ScanInfoParser.findMatchingId(manufacturerData, idList);
            default:
                throw new IllegalArgumentException("Unknown protocol version: "
                        + String.format("%02X", protocolVersion));
        }
    }
}
