package com.c.c;

public final class TeaDecipher {

    /**
     * Works in place on rawKey[0] and rawKey[1]; + binds tighter than ^, so each term is summed
     * before mixing.
     */
    public static void decipher(char[] rawKey, char key0, char key1, char key2, char key3) {
        // Round sum, starting at 16 * delta and stepping back by delta each round
        char combinedSum = '\ue370';

        // Each decipher iteration updates both chars of the input in place
        for (int iterations = 0; iterations < 16; iterations++) {

            // Update second value from the first value
            rawKey[1] -= rawKey[0] + combinedSum ^ (rawKey[0] << 4) + key2 ^ (rawKey[0] >>> 5) + key3;

            // Update first value from the updated second value
            char value0 = rawKey[0];
            int mixed = rawKey[1] + combinedSum ^ (rawKey[1] << 4) + key0;
            rawKey[0] = (char) (value0 - ((rawKey[1] >>> 5) + key1 ^ mixed));

            // char arithmetic wraps modulo 65536.
            combinedSum -= 40503;
        }

    }

}
