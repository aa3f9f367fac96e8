/*
 * Immutable holder for a platform token delivered by a key_available push; a null token is refused
 * with IllegalStateException, while an empty one is accepted.
 */
package com.jallazo.inblue.sdk.serverManager.pushmanager;

public class PlatformTokenUpdate {
    public final String platformToken;

    public PlatformTokenUpdate(String platformToken) {
        if (platformToken == null) {
            throw new IllegalStateException("Platform token can't be null");
        }
        this.platformToken = platformToken;
    }

    public String getPlatformToken() {
        return platformToken;
    }
}
