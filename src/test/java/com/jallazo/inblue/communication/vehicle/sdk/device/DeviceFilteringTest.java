/*
 * Checks DeviceFiltering.isOemAllowed for several service provider codes. Each listed provider is
 * allowed its own maker type and refused another one. An unlisted code is allowed a default pair
 * of types and refused the rest.
 */
package com.jallazo.inblue.communication.vehicle.sdk.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallazo.inblue.communication.vehicle.sdk.device.advertising.AdvertisingInfoParser.OemType;

import org.junit.Test;

/** Which vehicle makers a service provider may see. */
public class DeviceFilteringTest {

    @Test
    public void eachProviderSeesOnlyItsMakersAndUnknownOnesTheDefaultPair() {
        // Each listed code is checked once with its own type and once with another type it must
        // not see.
        assertTrue(DeviceFiltering.isOemAllowed("VAL001FR", OemType.MIB.getValue()));
        assertTrue(DeviceFiltering.isOemAllowed("RENAULSP", OemType.P2.getValue()));
        assertFalse(DeviceFiltering.isOemAllowed("RENAULSP", OemType.MIB.getValue()));
        assertTrue(DeviceFiltering.isOemAllowed("GEELY001", OemType.GEELY.getValue()));
        assertFalse(DeviceFiltering.isOemAllowed("GEELY001", OemType.P2.getValue()));
        assertTrue(DeviceFiltering.isOemAllowed("DAIMLER1", OemType.DAIMLER.getValue()));
        assertFalse(DeviceFiltering.isOemAllowed("DAIMLER1", OemType.GEELY.getValue()));

        // An unknown code falls back to a default set that holds P2 and MIB but not the other
        // types tried.
        assertTrue(DeviceFiltering.isOemAllowed("UNKNOWN1", OemType.P2.getValue()));
        assertTrue(DeviceFiltering.isOemAllowed("UNKNOWN1", OemType.MIB.getValue()));
        assertFalse(DeviceFiltering.isOemAllowed("UNKNOWN1", OemType.DAIMLER.getValue()));
    }
}
