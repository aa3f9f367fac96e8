package com.jallazo.inblue.communication.vehicle.sdk.pairing;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;

/**
 * PairingInfo represents the information linked to a pairing event.
 */
public class PairingInfo {
    /**
     * All fields are final and set once in the constructor. The getters return the same references
     * without copying them.
     */
    public final InBlueConnection connection;
    public final String address;
    public final InBlueComLib.PairingEvent event;

    /**
     * Constructor.
     *
     * @param connection connection
     * @param address    address
     * @param event      event
     */
    public PairingInfo(InBlueConnection connection, String address, InBlueComLib.PairingEvent event) {
        this.connection = connection;
        this.address = address;
        this.event = event;
    }

    /**
     * Provides connection.
     *
     * @return connection.
     */
    public InBlueConnection getConnection() {
        return connection;
    }

    /**
     * Returns address.
     *
     * @return address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Returns event.
     *
     * @return event
     */
    public InBlueComLib.PairingEvent getEvent() {
        return event;
    }
}
