package com.jallazo.inblue.sdk.vehiclemanager.payload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.jallazo.inblue.sdk.vehiclemanager.payload2.Payload13;
import com.jallazo.inblue.sdk.vehiclemanager.payload2.VirtualKeyInformation;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

/** The two key-information families (payload and payload2) write and read the same frames. */
public class KeyInformationPayloadsTest {

    @Test
    public void bothBuildersWriteTheSameKeyFrameAndCutALongTail() {
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) key[i] = (byte) (0xC0 + i);
        byte[] tail = "a-user-id-longer-than-twenty-bytes".getBytes(StandardCharsets.UTF_8);

        byte[] fromPayload = new VirtualKeyInformation13Payload.VirtualKeyInformation13Builder()
                .setKeyData(key).setPayloadData(tail).build().getData();
        byte[] fromPayload2 = new Payload13.Payload13Builder().withKeyA(key).withTail(tail).build().getData();

        assertArrayEquals(fromPayload, fromPayload2);
        assertEquals(37, fromPayload.length);
        assertEquals(0x0D, fromPayload[0]);
        assertArrayEquals(key, Arrays.copyOfRange(fromPayload, 1, 17));
        assertArrayEquals(Arrays.copyOf(tail, 20), Arrays.copyOfRange(fromPayload, 17, 37));
    }

    @Test
    public void bothParsersReadTheSameFieldsOfAVehicleKeyFrame() throws Exception {
        byte[] frame = new byte[62];
        frame[0] = 14;
        for (int i = 1; i < frame.length; i++) frame[i] = (byte) i;

        VirtualKeyPayload payload = new VirtualKeyPayload(frame);
        VirtualKeyInformation payload2 = new VirtualKeyInformation(frame);
        assertArrayEquals(payload.getKeyA(), payload2.getFieldA());
        assertArrayEquals(payload.getKeyB(), payload2.getFieldB());
        assertArrayEquals(payload.getTrailingKey(), payload2.getFieldC());
        assertArrayEquals(Arrays.copyOfRange(frame, 30, 46), payload.getKeyB());

        frame[0] = 13;
        assertThrows(Exception.class, () -> new VirtualKeyPayload(frame));
        assertThrows(Exception.class, () -> new VirtualKeyInformation(frame));
        assertThrows(IllegalArgumentException.class, () -> new VirtualKeyPayload(Arrays.copyOf(frame, 61)));
    }
}
