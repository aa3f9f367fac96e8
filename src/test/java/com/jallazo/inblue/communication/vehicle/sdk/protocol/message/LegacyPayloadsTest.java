/*
 * Checks the byte layout that the legacy session frames produce and read: a type byte first, then
 * the fields in order. TransPayload keeps 32 of the 64 parameter bytes it is given.
 * ResponsePayload appends its suffix only when one is set. ChallengePayload strips the type byte
 * and refuses a frame of another type.
 */
package com.jallazo.inblue.communication.vehicle.sdk.protocol.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames of the legacy session protocol: trans [01|32 B], challenge [02|challenge], response [03|response|suffix]. */
@RunWith(RobolectricTestRunner.class)
public class LegacyPayloadsTest {

    @Test
    public void framesHaveTheirTypeByteAndLayout() throws Exception {
        byte[] parameters = new byte[64];
        for (int i = 0; i < parameters.length; i++) parameters[i] = (byte) (i + 1);
        byte[] trans = new TransPayload.Builder().setChallengeData(parameters).build().getPayload();
        // Of the parameters 1..64, only the first 32 follow the 0x01 type byte, so the frame is 33
        // bytes long.
        assertArrayEquals(concat(new byte[] {0x01}, Arrays.copyOf(parameters, 32)), trans);

        byte[] response = {9, 8, 7};
        assertArrayEquals(new byte[] {0x03, 9, 8, 7, 0x42},
                new ResponsePayload.Builder().setResponse(response).setSuffix((byte) 0x42).build().getPayload());
        assertArrayEquals(new byte[] {0x03, 9, 8, 7},
                new ResponsePayload.Builder().setResponse(response).build().getPayload());

        assertArrayEquals(new byte[] {5, 6, 7}, new ChallengePayload(new byte[] {0x02, 5, 6, 7}).getChallenge());
        // trans starts with 0x01, not 0x02, so reading it as a challenge throws.
        assertThrows(Exception.class, () -> new ChallengePayload(trans));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
