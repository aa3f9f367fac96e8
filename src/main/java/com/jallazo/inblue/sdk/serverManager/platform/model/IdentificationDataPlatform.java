package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * class holding the token and TA consent from the platform
 */
public class IdentificationDataPlatform {
    //
    // Data
    //
    public String token;
    public String taConsent;


    //
    // Constructor
    //
    public IdentificationDataPlatform(String token, String taConsent) {
        // The fields are public and non-final, so token and taConsent can change after
        // construction.
        this.token = token;
        this.taConsent = taConsent;
    }

    //
    // Public methods
    //


    public String getTaConsent() {
        return taConsent;
    }

    public String getToken(){
        return token;
    }

}
