package com.jallazo.inblue.sdk.vehiclemanager.access.v3;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.vehiclemanager.access.v2.AccessHandlerV2;
import com.jallazo.inblue.sdk.virtualkeymanager.Sidpu;

/**
 * Access application of the protocol v3 vehicles: the v2 frames, except that the 0x83 vehicles
 * exchange no key information after pairing.
 */
public class AccessHandlerV3 extends AccessHandlerV2 {

    @Override
    public byte[] buildPairing(InBlueConnection connection, String userId, InBlueComLib.PairingEvent event, Sidpu sidpu) {
        if (event == InBlueComLib.PairingEvent.SUCCESS && connection.getDevice() != null
                && connection.getDevice().getScanInfo().getVersion() == (byte) 0x83) {
            state = State.IDLE;
            setConnection(connection);
            publishError(InBlueLibError.NO_ERROR);
            return new byte[0];
        }
        return super.buildPairing(connection, userId, event, sidpu);
    }
}
