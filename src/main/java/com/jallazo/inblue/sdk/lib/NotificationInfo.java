package com.jallazo.inblue.sdk.lib;

/**
 * Holds a push notification system and its token
 *
 */
public class NotificationInfo {

    public String system;

    public String token;

    /**
     * Both fields are stored as given; null is accepted for either one.
     */
    public NotificationInfo(String system, String token) {
        this.system = system;
        this.token = token;
    }

    public String getSystem() {
        return system;
    }

    public String getToken() {
        return token;
    }

}
