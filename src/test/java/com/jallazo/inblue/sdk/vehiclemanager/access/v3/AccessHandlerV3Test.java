package com.jallazo.inblue.sdk.vehiclemanager.access.v3;

import static org.junit.Assert.assertEquals;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueDevice;
import com.jallazo.inblue.communication.vehicle.sdk.ScanInfo;
import com.jallazo.inblue.sdk.lib.InBlueLibError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The end of a pairing with a 0x83 vehicle, which exchanges no key information. */
@RunWith(RobolectricTestRunner.class)
public class AccessHandlerV3Test {

    @Test
    public void onlyASucceededPairingIsReportedWithoutError() {
        AccessHandlerV3 handler = new AccessHandlerV3();
        List<InBlueLibError> published = new ArrayList<>();
        handler.errorSubject.subscribe(holder -> published.add(holder.getData()));
        InBlueDevice device = new InBlueDevice();
        device.scanInfo = new ScanInfo.Builder().setVersion((byte) 0x83).build();
        InBlueConnection connection = new InBlueConnection(device, InBlueComLib.CommunicationType.BLE);

        handler.buildPairing(connection, "user-1", InBlueComLib.PairingEvent.FAILED, null);
        assertEquals(List.of(), published);

        handler.buildPairing(connection, "user-1", InBlueComLib.PairingEvent.SUCCESS, null);
        assertEquals(List.of(InBlueLibError.NO_ERROR), published);
    }
}
