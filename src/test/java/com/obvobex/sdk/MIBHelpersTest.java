package com.obvobex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sdk version rules that decide whether an app upgrade must drop the TA. */
public class MIBHelpersTest {

    @Test
    public void versionsCompareNumericallyPartByPartIgnoringTheFlavourSuffix() {
        assertArrayEquals(new String[] {"4", "10", "3-store"}, MIBHelpers.splitVersion("4.10.3-store"));

        assertEquals(0, MIBHelpers.compareVersions("4.10.3-store", "4.10.3-store"));
        assertEquals(1, MIBHelpers.compareVersions("4.10.0", "4.6.0"));
        assertEquals(-1, MIBHelpers.compareVersions("4.6.0", "4.10.0"));
        assertEquals(-1, MIBHelpers.compareVersions("4.1.0", "4.1.2"));
        assertEquals(1, MIBHelpers.compareVersions("5.0.0", "4.10.3"));
        // a stored "4.10.2-store" against the 4.10.0 threshold of MIBManager.clearTaIfPreviousSdkIncompatible
        assertEquals(1, MIBHelpers.compareVersions("4.10.2-store", "4.10.0"));
        assertEquals(0, MIBHelpers.compareVersions("4.10.0-store", "4.10.0"));
    }
}
