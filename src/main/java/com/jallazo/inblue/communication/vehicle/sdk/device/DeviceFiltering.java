package com.jallazo.inblue.communication.vehicle.sdk.device;

import com.jallazo.inblue.communication.vehicle.sdk.device.advertising.AdvertisingInfoParser;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;
import com.jallazo.inblue.utils.sdk.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a collection of OEM SP codes and the OEM IDs allowed for each of them.
 */
public final class DeviceFiltering {

    public static final String TAG = "DeviceFiltering";

    /**
     * Map of packaged OEM IDs per service provider.
     */
    public static final Map<String, byte[]> OEM_IDS = createOemIds();

    /**
     * Builds the look-up table of OEM IDs per service provider.
     *
     * @return the data structure to use for look-up.
     */
    public static Map<String, byte[]> createOemIds() {
        // The table is filled here and only exposed through the read-only wrapper returned below.
        Map<String, byte[]> temp = new HashMap<>();

        // OEM P2, MIB
        temp.put("VAL001FR", new byte[]{AdvertisingInfoParser.OemType.P2.getValue(), AdvertisingInfoParser.OemType.MIB.getValue()});
        temp.put("VAL002FR", new byte[]{AdvertisingInfoParser.OemType.P2.getValue(), AdvertisingInfoParser.OemType.MIB.getValue()});
        temp.put("VAL003FR", new byte[]{AdvertisingInfoParser.OemType.P2.getValue(), AdvertisingInfoParser.OemType.MIB.getValue()});
        temp.put("VALEOREC", new byte[]{AdvertisingInfoParser.OemType.P2.getValue()});
        temp.put("RENAULSP", new byte[]{AdvertisingInfoParser.OemType.P2.getValue()});
        temp.put("BMWACC01", new byte[]{AdvertisingInfoParser.OemType.P2.getValue()});
        // OEM GEELY
        temp.put("GEELY001", new byte[]{AdvertisingInfoParser.OemType.GEELY.getValue()});
        // OEM DAIMLER
        temp.put("DAIMLER1", new byte[]{AdvertisingInfoParser.OemType.DAIMLER.getValue()});

        // Only the map itself is read-only. getOemIds returns the stored arrays themselves, so
        // writing into one changes the table for every caller.
        return Collections.unmodifiableMap(temp);
    }

    /**
     * Checks whether the given OEM ID is allowed for the given service provider.
     *
     * @param spCode one of the allowed SP codes in the pairs above.
     * @param oemId  target ID.
     * @return true if the spCode is compatible, false otherwise.
     */
    public static boolean isOemAllowed(String spCode, byte oemId) {
        byte[] tempOemIds = getOemIds(spCode);

        // Returns true if any entry equals oemId. An unknown spCode falls back to the default
        // list, so P2 and MIB are then always allowed.
        boolean result = false;
        for (int i = 0; i < tempOemIds.length; i++) {
            if (tempOemIds[i] == oemId) {
                result = true;
            }
        }
        return result;
    }

    /**
     * @param spCode one of the allowed SP codes in the pairs above.
     * @return Oem identifier linked to given service provider.
     */
    public static byte[] getOemIds(String spCode) {
        // An unknown or null spCode finds no entry here, because HashMap accepts a null key
        // lookup.
        byte[] tempId = OEM_IDS.get(spCode);
        if (tempId == null) {
            // A new default array is built on each miss, so callers can modify it without
            // affecting the table.
            tempId = new byte[]{AdvertisingInfoParser.OemType.P2.getValue(), AdvertisingInfoParser.OemType.MIB.getValue()}; // default OEM ID.

            LogManager.w(TAG, "getOemId() : NO oemId found for given spCode: " + spCode + " using DEFAULT OEM_ID: " + Utils.byteArrayToHexString(tempId));
        }
        return tempId;
    }
}
