/*
 * Immutable pair of a consent string and the platform token it belongs to, built from a
 * ta_deployment_authorization push; either null value makes the constructor throw
 * IllegalStateException, consent checked first.
 */
package com.jallazo.inblue.sdk.serverManager.pushmanager;

public class TokenConsent {

    public final String consent;
    public final String platformToken;

    public TokenConsent(String consent, String platformToken) {
        if (consent == null) {
            throw new IllegalStateException("Consent can't be null");
        }
        if (platformToken == null) {
            throw new IllegalStateException("Platform token can't be null");
        }
        this.consent = consent;
        this.platformToken = platformToken;
    }

    public String getConsent() {
        return consent;
    }

    public String getPlatformToken() {
        return platformToken;
    }
}
