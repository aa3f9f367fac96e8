package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * Object to receive the result to synchronization handshake from platform
 */
public class PlatformSyncVal {

    //
    // Data
    //

    public String sync;


    //
    // Public methods
    //

    public String getSyncVal(){
        // Returns null if sync was never assigned.
        return sync;
    }
}
