/*
 * Builds and parses the v4 session frames: challenge 0x02, response 0x03, transport 0x01 and
 * application 0x04. Each test checks the offset every field lands at, and these are the same
 * offsets VehicleStandIn reads behind its leading byte. It also checks that a frame with the wrong
 * type byte is refused.
 */
package com.jallazo.inblue.communication.vehicle.sdk.protocol.message2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import org.junit.Test;

/** Frames of the v4 session protocol, built and read back. */
public class SessionPayloadsTest {

    @Test
    public void challengeSplitsIntoCounterNonceAndTrailer() throws Exception {
        // Eight bytes split as type 0x02, counter 7, a 4-byte nonce 1..4, and the last two bytes
        // as the trailer.
        ChallengePayload challenge = new ChallengePayload(new byte[] {0x02, 7, 1, 2, 3, 4, (byte) 0xAA, (byte) 0xBB});
        assertEquals(7, challenge.getCounter());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, challenge.getNonce());
        assertArrayEquals(new byte[] {(byte) 0xAA, (byte) 0xBB}, challenge.getTrailer());
        // A type byte of 0x04 is not a challenge, so the constructor throws.
        assertThrows(Exception.class, () -> new ChallengePayload(new byte[] {0x04, 7, 1, 2}));
    }

    @Test
    public void responseAndTransportCarryTheirFieldsWhereTheVehicleReadsThem() {
        byte[] response = new ResponsePayload.ResponseBuilder()
                .setPayload(new byte[] {1, 2, 3}).setSequence((byte) 7).setTag(new byte[] {(byte) 0xAA, (byte) 0xBB})
                .build().getBytes();
        // The order on the wire is type, payload, sequence byte, tag; without setSequence the
        // sequence byte is left out entirely, as the second frame shows.
        assertArrayEquals(new byte[] {0x03, 1, 2, 3, 7, (byte) 0xAA, (byte) 0xBB}, response);
        byte[] noSequence = new ResponsePayload.ResponseBuilder()
                .setPayload(new byte[] {1, 2, 3}).setTag(new byte[] {(byte) 0xAA, (byte) 0xBB}).build().getBytes();
        assertArrayEquals(new byte[] {0x03, 1, 2, 3, (byte) 0xAA, (byte) 0xBB}, noSequence);

        byte[] data = new byte[64];
        Arrays.fill(data, (byte) 0x5A);
        byte[] transport = new TransportPayload.TransportBuilder()
                .setData(data).setParam1((byte) 0x04).setParam2((byte) 0x00).build().getBytes();
        // 1 type byte + 2 parameter bytes + 64 data bytes gives 67.
        assertEquals(67, transport.length);
        assertArrayEquals(new byte[] {0x01, 0x04, 0x00}, Arrays.copyOf(transport, 3));
        assertArrayEquals(data, Arrays.copyOfRange(transport, 3, 67));
    }

    @Test
    public void applicationDataRoundTrips() throws Exception {
        byte[] data = {0x10, 0x20, 0x30};
        byte[] frame = new ApplicationPayload.ApplicationBuilder().setData(data).build().getBytes();
        assertEquals(0x04, frame[0]);
        assertArrayEquals(data, new ApplicationPayload(frame).getData());
        // A frame typed 0x03 is refused when read as application data.
        assertThrows(Exception.class, () -> new ApplicationPayload(new byte[] {0x03, 1}));
    }
}
