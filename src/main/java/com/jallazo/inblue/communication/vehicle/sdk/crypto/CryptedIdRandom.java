package com.jallazo.inblue.communication.vehicle.sdk.crypto;

import java.util.Arrays;

/**
 * This class store the random part of a cryptedID, it is needed for crypt the expected response.
 * This random part is used by the {@link CryptedIdResponse} to create a {@link CryptedIdResponse}
 */
public class CryptedIdRandom {
    public static final int RANDOM_LONG_LENGTH = 9;
    public static final int RANDOM_SHORT_LENGTH = 8;
    private final byte[] random;

    /**
     * Only an 8-byte (short) or 9-byte (long) random is accepted, and its length later selects the
     * response form. A null array throws NullPointerException.
     */
    public CryptedIdRandom(byte[] random) {
        if (random.length == RANDOM_LONG_LENGTH || random.length == RANDOM_SHORT_LENGTH) {
            this.random = Arrays.copyOf(random, random.length);
        } else {
            throw new IllegalArgumentException("Invalid Random length in cryptedID");
        }
    }

    public byte[] getRandom() {
        return Arrays.copyOf(random, random.length);
    }
}
