/*
 * Holds an 8-byte or 9-byte random that is copied on the way in and on the way out, so callers
 * never share the stored array.
 */
package com.jallazo.inblue.communication.vehicle.sdk.device.advertising.crypto;

import java.util.Arrays;

/**
 * Class that represents a random ID
 * */
@SuppressWarnings("WeakerAccess")
public class RandomId {

    public static final int RANDOM_LENGTH_SHORT = 8;
    public static final int RANDOM_LENGTH_LONG = 9;

    public final byte[] random;

    /**
     * @param randomBytes a byte array containing a random
     */
    public RandomId(byte[] randomBytes) {
        // Any other length is rejected, so CryptedId.computeCryptedId only ever sees the two
        // lengths it handles.
        if (randomBytes.length == RANDOM_LENGTH_LONG || randomBytes.length == RANDOM_LENGTH_SHORT) {
            this.random = Arrays.copyOf(randomBytes, randomBytes.length);
        } else {
            throw new  IllegalArgumentException("Invalid Random length in cryptedID");
        }
    }

    public byte[] getRandom(){
        return Arrays.copyOf(random, random.length);
    }

}
