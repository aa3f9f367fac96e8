/*
 * Three bootstrap outcomes, each carrying an integer code from 0 to 2 that getCode returns.
 */
package com.jallazo.inblue.sdk.virtualkeymanager;

public enum BootstrapState {
    BOOTSTRAP_NOT_YET_DONE(0), KEY_ROTATION_NEEDED(1), NO_NEED_FOR_BOOTSTRAP(2);

    public int code;

    private BootstrapState(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
