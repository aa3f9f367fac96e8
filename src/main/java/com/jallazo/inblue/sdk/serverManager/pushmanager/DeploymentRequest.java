/*
 * Immutable holder for the platform token carried by a deployment-request push; a null token makes
 * the constructor throw IllegalStateException, while an empty one is accepted.
 */
package com.jallazo.inblue.sdk.serverManager.pushmanager;

public class DeploymentRequest {
    public final String platformToken;

    public DeploymentRequest(String platformToken) {
        if (platformToken == null) {
            throw new IllegalStateException("Platform token can't be null");
        }
        this.platformToken = platformToken;
    }

    public String getPlatformToken() {
        return platformToken;
    }
}
