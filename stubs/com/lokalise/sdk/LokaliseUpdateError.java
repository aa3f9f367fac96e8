// Stand-in for the Lokalise SDK (com.lokalise.android:sdk, not served): why a translation update failed.
package com.lokalise.sdk;

public final class LokaliseUpdateError {
    private final String reason;

    LokaliseUpdateError(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
