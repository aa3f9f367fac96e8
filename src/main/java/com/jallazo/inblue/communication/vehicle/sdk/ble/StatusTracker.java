package com.jallazo.inblue.communication.vehicle.sdk.ble;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;

/** Keeps the last connection status, to tell a lost link from a failed connection. */
public class StatusTracker {
    /**
     * Starts as DISCONNECTED, so an OS error before any status update stays OS_CONNECTION_ERROR.
     */
    public InBlueComLib.ConnectionStatus lastStatus = InBlueComLib.ConnectionStatus.DISCONNECTED;

    public void updateConnectionStatus(InBlueComLib.ConnectionStatus status) {
        lastStatus = status;
    }

    /** An OS connection error on a link that was up is reported as a lost GATT connection. */
    public InBlueComLib.Error resolveError(InBlueComLib.Error error) {
        // Only applies once the link reached CONNECTED or AUTHENTICATED. Other errors and other
        // states pass through unchanged.
        if (error == InBlueComLib.Error.OS_CONNECTION_ERROR
                && (lastStatus == InBlueComLib.ConnectionStatus.CONNECTED
                || lastStatus == InBlueComLib.ConnectionStatus.AUTHENTICATED)) {
            return InBlueComLib.Error.GATT_CNX_LOST;
        }
        return error;
    }
}
