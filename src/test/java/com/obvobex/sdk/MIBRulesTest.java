package com.obvobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallazo.inblue.sdk.InBlueLib;
import com.jallazo.inblue.sdk.VirtualKey;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keys, sync data and errors as the MIB sdk reads, compares and names them. */
@RunWith(RobolectricTestRunner.class)
public class MIBRulesTest {

    @Test
    public void aServerKeyIsReadAndHandedToTheAppInUtcWithItsIds() throws Exception {
        MIBKey key = new MIBKey(new JSONObject("{\"cidpu\":\"ab12cd34\",\"startDate\":\"2026-12-01T08:00:00.0\","
                + "\"endDate\":\"2026-12-31T18:30:00.0\",\"status\":\"active\",\"vehicle\":\"veh-1\",\"id\":\"key-1\"}"));
        assertEquals("AB12CD34", key.getTransceiverID());
        assertEquals(MIBKey.Status.ACTIVE, key.getStatus());
        assertEquals(Date.UTC(126, 11, 1, 8, 0, 0), key.getStartDate().getTime());

        JSONObject json = key.toJSON();
        assertEquals("AB12CD34", json.getString("cidpu"));
        assertEquals("2026-12-01T08:00:00Z", json.getString("startDate"));
        assertEquals("2026-12-31T18:30:00Z", json.getString("endDate"));
        assertEquals("key-1", json.getString("apiKeyId"));
        assertEquals("veh-1", json.getString("apiVehicleId"));

        MIBKey deleted = new MIBKey(new JSONObject(json.put("status", "deleted").put("vehicle", "v").put("id", "i")
                .put("startDate", "2026-12-01T08:00:00.0").put("endDate", "2026-12-31T18:30:00.0").toString()));
        assertEquals(MIBKey.Status.DELETED, deleted.getStatus());
    }

    @Test
    public void aVehicleKeyIsTheSameOnlyWithTheSameDatesTransceiverAndRights() throws Exception {
        Date start = new Date(1_796_000_000_000L);
        Date end = new Date(1_797_000_000_000L);
        Date tsr = new Date(1_795_000_000_000L);
        MIBKey key = new MIBKey(virtualKey("ab12cd34", tsr, start, end, true));

        assertEquals(tsr.getTime() - 24 * 3600 * 1000L, key.getTsr().getTime());
        assertTrue(key.isSameKey(new MIBKey(virtualKey("AB12CD34", tsr, start, end, true))));
        assertFalse(key.isSameKey(new MIBKey(virtualKey("AB12CD34", tsr, start, new Date(end.getTime() + 1000), true))));
        assertFalse(key.isSameKey(new MIBKey(virtualKey("AB12CD35", tsr, start, end, true))));
        assertFalse(key.isSameKey(new MIBKey(virtualKey("AB12CD34", tsr, start, end, false))));
        assertEquals(MIBKey.getKeyHash(key), MIBKey.getKeyHash(new MIBKey(virtualKey("AB12CD34", tsr, start, end, false))));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MIBHelpers.md5(""));   // two hex digits a byte, as MD5 is written
    }

    @Test
    public void syncDataReadBackFromItsJsonIsTheSameAndAnyChangedValueIsSeen() throws Exception {
        JSONObject sent = new JSONObject().put("batteryLevel", 12).put("energyLevel", 47.5).put("genDataTimeStamp", 1_796_000_000_000L)
                .put("latitude", 48.85).put("longitude", 2.35).put("mileage", 12345);
        MIBSyncData data = new MIBSyncData(sent);

        assertTrue(data.isSameAs(new MIBSyncData(data.toJSON())));
        assertEquals(47.5, new MIBSyncData(data.toJSON()).getEnergyLevel(), 0);
        for (String field : new String[] {"batteryLevel", "energyLevel", "latitude", "longitude", "mileage"}) {
            JSONObject changed = new JSONObject(sent.toString()).put(field, sent.getDouble(field) + 1);
            assertFalse(field, data.isSameAs(new MIBSyncData(changed)));
        }
        JSONObject later = new JSONObject(sent.toString()).put("genDataTimeStamp", 1_796_000_060_000L);
        assertTrue(data.isSameAs(new MIBSyncData(later)));
    }

    @Test
    public void inBlueErrorsGetTheirMibNamesAndUnknownOnesTheUnknownName() {
        assertEquals(MIBError.Name.NO_ERROR, new MIBError(InBlueLib.Error.NO_ERROR).getName());
        assertEquals(MIBError.Name.TA_DEPLOYMENT_ERROR, new MIBError(InBlueLib.Error.TA_DEPLOYMENT).getName());
        assertEquals(MIBError.Name.TA_WRONG_PIN_CODE, new MIBError(InBlueLib.Error.WRONG_PIN_CODE).getName());
        assertEquals(MIBError.Name.TRX_REJECT_CMD_INVALID_CREDENTIALS, new MIBError(InBlueLib.Error.INVALID_CREDENTIALS).getName());
        assertEquals(MIBError.Name.TRX_REJECT_KEY_EXPIRED, new MIBError(InBlueLib.Error.KEY_IS_EXPIRED).getName());
        assertEquals(MIBError.Name.TRX_DESYNCHRONIZED, new MIBError(InBlueLib.Error.KEY_NOT_YET_ACTIVE).getName());
        assertEquals(MIBError.Name.NB_COMMAND_MAX_REACHED, new MIBError(InBlueLib.Error.NB_COMMAND_MAX_REACHED).getName());
        assertEquals(MIBError.Name.TRX_PACKET_RECEPTION_TIMEOUT, new MIBError(InBlueLib.Error.TIMEOUT_OCCURRED).getName());
        assertEquals(MIBError.Name.TRX_CNX_INITIALIZATION_ERROR, new MIBError(InBlueLib.Error.BLE_CONNECTION_ERROR).getName());
        assertEquals(MIBError.Name.BLE_GATT_CNX_LOST, new MIBError(InBlueLib.Error.GATT_CNX_LOST).getName());
        assertEquals(MIBError.Name.UNKNOWN_INBLUE_ERROR, new MIBError(InBlueLib.Error.RIGHTS_REFUSED).getName());
    }

    @Test
    public void theFallbackPreferencesPasswordIsTheDeviceIdShiftedBySix() {
        assertEquals("gh67:;", SecurityHelper.shiftChars("ab0145"));
        assertEquals("", SecurityHelper.shiftChars(""));
    }

    private static VirtualKey virtualKey(final String cidpu, final Date tsr, final Date start, final Date end,
                                         final boolean remoteDiagnostic) {
        return new VirtualKey() {
            @Override public String getCidpu() { return cidpu; }
            @Override public Date getTsr() { return tsr; }
            @Override public Date getStartDate() { return start; }
            @Override public Date getEndDate() { return end; }
            @Override public boolean isAuthorizedToUnlockTrunk() { return false; }
            @Override public boolean isAuthorizedToStart() { return true; }
            @Override public boolean isAuthorizedToUnlockDriverDoor() { return true; }
            @Override public boolean isAuthorizedToUnlockOtherDoors() { return true; }
            @Override public boolean isAuthorizedForRemoteDiagnostic() { return remoteDiagnostic; }
        };
    }
}
