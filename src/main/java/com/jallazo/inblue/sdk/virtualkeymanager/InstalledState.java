package com.jallazo.inblue.sdk.virtualkeymanager;

/** Whether the trusted application is installed, as reported to the application. */
public enum InstalledState {
    INSTALLED("INSTALLED"),
    NOT_INSTALLED("NOT_INSTALLED");

    public final String value;

    InstalledState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
