package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * Object to send parameters from {@link com.jallazo.inblue.sdk.serverManager.platform.api.PlatformApi} with the app installation id.
 *
 */
public class PlatformRequestParameters {

    //
    // Data
    //

    public String appInstallationId;

    //
    // Constructor
    //

    public PlatformRequestParameters(String appInstallationId) {
        // Base of PlatformSyncRequestData and, through it, ValidationSyncRequestData.
        // appInstallationId is public, mutable and may be null.
        this.appInstallationId = appInstallationId;
    }

    //
    // Public methods
    //

    public String getAppInstallationId() {
        return appInstallationId;
    }
}
