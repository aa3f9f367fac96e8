package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * Object to send parameters from {@link com.jallazo.inblue.sdk.serverManager.platform.api.PlatformApi} with the app installation id.
 *
 */
public class PlatformRequestAppInstallationIdParameters {

    //
    // Data
    //

    public String appInstallationId;

    //
    // Constructor
    //

    public PlatformRequestAppInstallationIdParameters(String appInstallationId) {
        // Base of TaOperationReturnParameters. It has the same shape as PlatformRequestParameters
        // but is a separate type, and the id is stored unchecked.
        this.appInstallationId = appInstallationId;
    }

    //
    // Public methods
    //

    public String getAppInstallationId() {
        return appInstallationId;
    }
}
