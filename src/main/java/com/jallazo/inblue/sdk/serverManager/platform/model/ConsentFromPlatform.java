/*
 * Immutable holder for the consent answer that PlatformApi.getNewConsent emits; the outer object
 * only wraps one SdkData, which carries a message string and a TA consent string.
 */
package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * Consent data received from the platform
 */
public final class ConsentFromPlatform {

    //
    // Data
    //

    public final SdkData sdkData;

    //
    // Constructor
    //

    public ConsentFromPlatform(SdkData sdkData) {
        // Stored as given with no null check, so a null argument comes back as null from
        // getSdkData.
        this.sdkData = sdkData;
    }

    //
    // Public methods
    //

    public SdkData getSdkData() {
        return sdkData;
    }

    //
    // internal class
    //

    public final class SdkData {

        //
        // Data
        //

        public final String message;
        public final String taConsent;

        //
        // Constructor
        //

        public SdkData(String message, String taConsent) {
            // Both strings are kept as given without validation, and either may be null.
            this.message = message;
            this.taConsent = taConsent;
        }

        //
        // Public methods
        //

        public String getMessage() {
            return message;
        }

        public String getTaConsent() {
            return taConsent;
        }
    }
}
