package com.jallazo.inblue.sdk.virtualkeymanager;

import androidx.annotation.Size;

/**
 * PIN code.
 */
public class Pin {

    /**
     * Length of a PIN code.
     */
    public final static int PIN_LENGTH = 6;

    /**
     * Value of the PIN code.
     */
    public final String value;

    /**
     * Constructor.
     *
     * @param value value of the PIN code
     */
    public Pin(@Size(PIN_LENGTH) String value) {
        if (value == null) {
            throw new IllegalArgumentException("PIN Code NULL");
        }

        // Length counts chars, not bytes.
        if (value.length() != PIN_LENGTH) {
            throw new IllegalArgumentException("PIN Code should be " + PIN_LENGTH + ", " + value.length() + " "
                    + "provided");
        }

        this.value = value;
    }

    /**
     * Get bytes of the PIN code.
     * @return PIN code bytes
     */
    public byte[] toBytes() {
        // Uses the default charset, so the result is 6 bytes only when each PIN character encodes
        // to one byte.
        return value.getBytes();
    }

}
