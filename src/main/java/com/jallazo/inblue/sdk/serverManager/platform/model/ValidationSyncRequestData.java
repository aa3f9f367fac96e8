package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * Object to send parameters from {@link com.jallazo.inblue.sdk.serverManager.platform.api.ValidationSyncApi} to check if synchronization between sdk and platform is ok
 */
public class ValidationSyncRequestData extends PlatformSyncRequestData {

    //
    // Data
    //

    public String timeOperation;
    /**
     * timeValue is a primitive int and so never null. timeOperation is free text and its values
     * are not checked.
     */
    public int timeValue;

    //
    // Constructor
    //

    public ValidationSyncRequestData(String appInstallationId, String sync, String timeOperation, int timeValue) {
        // Sent through ValidationSyncApi to the same v1/ecus/synchronize path that
        // PlatformSyncRequestData uses.
        super(appInstallationId, sync);
        this.timeOperation = timeOperation;
        this.timeValue = timeValue;
    }

    //
    // Public methods
    //

    public String getTimeOperation() {
        return timeOperation;
    }

    public int getTimeValue() {
        return timeValue;
    }
}
