/*
 * Immutable token and TA consent pair that PlatformApi.provideGtoData emits in answer to a
 * PlatformRegistrationData request.
 */
package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * Token and TA consent returned by provideGtoData
 */
public final class ConsentFromSmartphone {

    //
    // Data
    //

    public final String token;
    public final String taConsent;

    //
    // Constructor
    //

    public ConsentFromSmartphone(String token, String taConsent) {
        // Neither value is validated, so either may be null.
        this.token = token;
        this.taConsent = taConsent;
    }

    //
    // Getters
    //

    public String getTaConsent() {
        return taConsent;
    }

    public String getToken() {
        return token;
    }
}
