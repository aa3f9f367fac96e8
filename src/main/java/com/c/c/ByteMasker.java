package com.c.c;

/** XORs a single byte into the positions of an array selected by a bit mask. */
public final class ByteMasker {

    /** XORs the key into every byte whose index bit is set in the mask. */
    public static void xorMasked(final byte[] bytes, final byte key, final long mask) {
        // Long shifts use i mod 64, so index 64 reuses bit 0 of the mask.
        for (int i=0; i<bytes.length; ++i) {
            if ((((long)1<<i) & mask) != 0) bytes[i] ^= key;
        }
    }

}
