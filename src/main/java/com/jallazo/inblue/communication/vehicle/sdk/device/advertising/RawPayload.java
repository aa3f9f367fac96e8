/*
 * Holds two byte arrays that were split from one payload, with value equality over their contents.
 */
package com.jallazo.inblue.communication.vehicle.sdk.device.advertising;

import java.util.Arrays;

/** A container class to for two byte arrays */
public final class RawPayload {
    public final byte[] firstPart;
    public final byte[] secondPart;

    public RawPayload(byte[] firstPart, byte[] secondPart) {
        // The arrays are stored as given, not copied, so later changes by the caller show through.
        this.firstPart = firstPart;
        this.secondPart = secondPart;
    }

    public final byte[] getSecondPart() {
        return secondPart;
    }

    public final byte[] getFirstPart() {
        return firstPart;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        RawPayload payload = (RawPayload) obj;

        return Arrays.equals(this.firstPart, payload.getFirstPart())
                && Arrays.equals(this.secondPart, payload.getSecondPart());
    }

    @Override
    public int hashCode() {
        // Hashes the two parts joined end to end, so payloads with equal contents hash equally, as
        // equals requires.
        byte[] concat = new byte[firstPart.length + secondPart.length];
        System.arraycopy(firstPart, 0, concat, 0, firstPart.length);
        System.arraycopy(secondPart, 0, concat, firstPart.length, secondPart.length);

        return Arrays.hashCode(concat);
    }
}
