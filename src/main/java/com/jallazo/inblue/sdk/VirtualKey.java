package com.jallazo.inblue.sdk;

import java.util.Date;

/** A virtual key held in the secure element for one vehicle. */
public interface VirtualKey {

    String getCidpu();

    Date getTsr();

    Date getStartDate();

    Date getEndDate();

    /**
     * Each right is a separate flag, and none is derived from another here.
     */
    boolean isAuthorizedToUnlockTrunk();

    boolean isAuthorizedToStart();

    boolean isAuthorizedToUnlockDriverDoor();

    boolean isAuthorizedToUnlockOtherDoors();

    boolean isAuthorizedForRemoteDiagnostic();
}
