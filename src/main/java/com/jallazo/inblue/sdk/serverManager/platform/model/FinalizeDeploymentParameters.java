/*
 * Request body for PlatformApi.finalizeDeployment, carrying a token, a TA deployment code, MIB
 * data and a nested MonitoringInfos with four timestamp strings and two push flags. The outer
 * fields are final, while the MonitoringInfos fields are public and can still be changed after
 * construction. Nothing is validated, so null values are passed on as given.
 */
package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * Object for finalizeDeployment params in platform API
 */
public class FinalizeDeploymentParameters {
    //
    // Data
    //
    public final String token;
    public final String taDeploymentCode;
    public final String mibData;

    /**
     * Nested object rather than flattened fields; FinalizeUpdateParameters has its own
     * MonitoringInfos type with the same four timestamps but without the push flags, so the two
     * types are not interchangeable.
     */
    public final MonitoringInfos monitoringInfos;

    //
    // Constructor
    //

    public FinalizeDeploymentParameters(String token, String taDeploymentCode, String mibData, MonitoringInfos monitoringInfos) {
        this.token = token;
        this.taDeploymentCode = taDeploymentCode;
        this.monitoringInfos = monitoringInfos;
        // The constructor's parameter order is token, taDeploymentCode, mibData, monitoringInfos,
        // which differs from the assignment order here; callers must follow the parameter list,
        // where mibData is the third argument.
        this.mibData =mibData;
    }

    //
    // Public methods
    //

    public String getMibData() {
        return mibData;
    }

    public MonitoringInfos getMonitoringInfos() {
        return monitoringInfos;
    }

    public String getTaDeploymentCode() {
        return taDeploymentCode;
    }

    public String getToken() {
        return token;
    }

    //
    // inner class
    //

    /**
    * class for MonitoringInfos with information required for finalizeDeployment API
    */
    public static class MonitoringInfos {
        //
        // Data
        //
        public String consentRequestTimestamp;
        public String taDownloadEndTimestamp;
        public String taInstallationBeginTimestamp;
        public String taInstallationEndTimestamp;
        public boolean taDeploymentRequestPushUsed;
        public boolean taDeploymentAuthorizationPushUsed;


        //
        // Constructor
        //
        public MonitoringInfos(String consentRequestTimestamp, String taInstallationBeginTimestamp,String taDownloadEndTimestamp, String taInstallationEndTimestamp, boolean taDeploymentRequestPushUsed, boolean taDeploymentAuthorizationPushUsed) {
            // The constructor takes taInstallationBeginTimestamp as its second argument and
            // taDownloadEndTimestamp as its third, the reverse of the field declaration order, so
            // a call such as new MonitoringInfos(consent, installBegin, downloadEnd, installEnd,
            // requestPush, authPush) must pass install-begin before download-end.
            this.consentRequestTimestamp = consentRequestTimestamp;
            this.taInstallationBeginTimestamp = taInstallationBeginTimestamp;
            this.taDownloadEndTimestamp = taDownloadEndTimestamp;
            this.taInstallationEndTimestamp = taInstallationEndTimestamp;
            this.taDeploymentRequestPushUsed = taDeploymentRequestPushUsed;
            this.taDeploymentAuthorizationPushUsed = taDeploymentAuthorizationPushUsed;
        }

        //
        // Getters
        //

        public String getConsentRequestTimestamp() {
            return consentRequestTimestamp;
        }

        public String getTaDownloadEndTimestamp() {
            return taDownloadEndTimestamp;
        }

        public String getTaInstallationBeginTimestamp() {
            return taInstallationBeginTimestamp;
        }

        public String getTaInstallationEndTimestamp() {
            return taInstallationEndTimestamp;
        }

        public boolean isTaDeploymentAuthorizationPushUsed() {
            return taDeploymentAuthorizationPushUsed;
        }

        public boolean isTaDeploymentRequestPushUsed() {
            return taDeploymentRequestPushUsed;
        }
    }

}
