/*
 * Holds one piece of application data with the application id and the connection it arrived on;
 * dispatchAppMessage in the protocol session builds one for each message it passes to the manager.
 */
package com.jallazo.inblue.communication.vehicle.sdk.manager;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;

/** Application data received from a vehicle on a connection. */
public class AppDataEvent {
    public final InBlueComLib.ApplicationId applicationId;
    public final InBlueConnection connection;
    /**
     * Stored as given, not copied, so the sender and every receiver share the same array.
     */
    public final byte[] data;

    public AppDataEvent(InBlueComLib.ApplicationId applicationId, InBlueConnection connection, byte[] data) {
        this.applicationId = applicationId;
        this.connection = connection;
        this.data = data;
    }

    public InBlueComLib.ApplicationId getApplicationId() {
        return applicationId;
    }

    public InBlueConnection getConnection() {
        return connection;
    }

    public byte[] getData() {
        return data;
    }
}
