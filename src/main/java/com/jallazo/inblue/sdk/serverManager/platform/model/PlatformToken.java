package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * class holding a platform token
 */
public final class PlatformToken {

    //
    // Data
    //

    public final String token;

    //
    // Constructor
    //

    public PlatformToken(String token) {
        // Holds a single immutable value; a null token is accepted without error.
        this.token = token;
    }

    //
    // Public methods
    //

    public String getToken() {
        return token;
    }

}
