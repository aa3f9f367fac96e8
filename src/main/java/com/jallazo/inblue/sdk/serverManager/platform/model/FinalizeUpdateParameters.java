/*
 * Request body for PlatformApi.finalizeUpdate, whose app installation id travels in the URL path
 * instead. It carries a TA deployment code and a MonitoringInfos of four timestamp strings. Unlike
 * FinalizeDeploymentParameters, it has no token, no MIB data and no push flags.
 */
package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * Object for finalizeUpdate params in platform API
 */
public class FinalizeUpdateParameters {
    //
    // Data
    //
    public final String taDeploymentCode;

    /**
     * Uses its own MonitoringInfos type, distinct from
     * FinalizeDeploymentParameters.MonitoringInfos, so an instance of one cannot be passed where
     * the other is expected.
     */
    public final MonitoringInfos monitoringInfos;

    //
    // Constructor
    //
    public FinalizeUpdateParameters(String taDeploymentCode, MonitoringInfos monitoringInfos) {
        this.taDeploymentCode = taDeploymentCode;
        this.monitoringInfos = monitoringInfos;
    }

    //
    // Public methods
    //
    public MonitoringInfos getMonitoringInfos() {
        return monitoringInfos;
    }

    public String getTaDeploymentCode() {
        return taDeploymentCode;
    }

    //
    // inner class
    //
    public static class MonitoringInfos {
        //
        // Data
        //
        public String consentRequestTimestamp;
        public String taDownloadEndTimestamp;
        public String taInstallationBeginTimestamp;
        public String taInstallationEndTimestamp;


        //
        // Constructor
        //
        public MonitoringInfos(String consentRequestTimestamp, String taInstallationBeginTimestamp, String taDownloadEndTimestamp, String taInstallationEndTimestamp) {
            // As in the deployment variant, the second argument is the installation-begin
            // timestamp and the third is the download-end timestamp, the reverse of the field
            // declaration order.
            this.consentRequestTimestamp = consentRequestTimestamp;
            this.taInstallationBeginTimestamp = taInstallationBeginTimestamp;
            this.taDownloadEndTimestamp = taDownloadEndTimestamp;
            this.taInstallationEndTimestamp = taInstallationEndTimestamp;
        }

        //
        // Public methods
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
    }
}
