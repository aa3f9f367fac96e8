package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * Object to send parameters from {@link com.jallazo.inblue.sdk.serverManager.platform.api.PlatformApi} to check if synchronization between sdk and platform is ok
 */
public class PlatformSyncRequestData extends PlatformRequestParameters {

    //
    // Data
    //

    public String sync;

    //
    // Constructor
    //

    public PlatformSyncRequestData(String appInstallationId, String sync) {
        // This is the body of synchronizeEcus, whose reply comes back as PlatformSyncVal. sync is
        // stored unchecked.
        super(appInstallationId);
        this.sync = sync;
    }

    //
    // Public methods
    //

    public String getSync() {
        return sync;
    }
}
