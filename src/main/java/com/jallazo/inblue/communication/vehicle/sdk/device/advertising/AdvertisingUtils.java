/*
 * Shared layout helpers for manufacturer advertising data: byte 0 holds the protocol version,
 * status bytes start at index 1, and the payload follows a five-byte header.
 */
package com.jallazo.inblue.communication.vehicle.sdk.device.advertising;

import java.util.Arrays;

/** Class containing generic methods for advertising parsing */
@SuppressWarnings("WeakerAccess")
public abstract class AdvertisingUtils {
    public static final int VERSION_INDEX = 0;
    public static final int FIRST_INDEX = 1;
    public static final int HEADER_SIZE = 5;

    public static final int CHECK_SIZE = 2;
    public static final int RESPONSE_SIZE_FIELD = 4;

    public static byte getVersion(byte[] manufacturerData) {
        return manufacturerData[VERSION_INDEX];
    }

    /**
     * Splits the payload after the header into two parts. For example, payloadSize 16 and
     * firstPartSize 9 need at least 21 bytes and give bytes 5 to 13 as the first part and bytes 14
     * to 20 as the second.
     */
    public static RawPayload splitPayload(byte[] manufacturerData, int payloadSize, int firstPartSize)
            throws IllegalArgumentException {
        // Checked first, so neither copyOfRange call below reads past the end and zero-pads.
        if (manufacturerData.length - HEADER_SIZE < payloadSize) {
            throw new IllegalArgumentException("Scan response data should be at least "
                    + payloadSize + " bytes");
        }
        byte[] firstPart = Arrays
                .copyOfRange(manufacturerData, HEADER_SIZE, HEADER_SIZE + firstPartSize);
        byte[] secondPart = Arrays
                .copyOfRange(manufacturerData, HEADER_SIZE + firstPartSize,
                        HEADER_SIZE + payloadSize);
        return new RawPayload(firstPart, secondPart);
    }

}
