// Stand-in for the secure element SDK's error (com.obvobex.secure.sdk), which is not published.
package com.obvobex.secure.sdk;

public class MSRException extends Exception {
    private final int code;

    public MSRException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
