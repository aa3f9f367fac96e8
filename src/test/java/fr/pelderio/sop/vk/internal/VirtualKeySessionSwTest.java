/*
 * Checks the access codes a software session expects from a car. identityKeys is read as one
 * 16-byte key per 24-hour period from hour START_HOUR, and each hour's code is recomputed in
 * accessCode for comparison. isAdvertisement must accept a code for either hour of the given pair.
 * Hours outside the key table expect six zero bytes, which do not match, while the first
 * advertisement matches anyway.
 */
package fr.pelderio.sop.vk.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import fr.pelderio.sop.vk.VirtualKey;
import fr.pelderio.sop.vk.internal.security.SecureStoreNone;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A car advertises the access code of the hour: the first 6 bytes of HMAC-SHA256(identity key of the period,
 * hour index little-endian); before its first period, it advertises identityKeyFirst.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualKeySessionSwTest {
    /**
     * This is an hour count since the epoch; the key receives it as seconds, so hours START_HOUR
     * to START_HOUR + 23 form period 0.
     */
    private static final int START_HOUR = 480_000;
    private static final int PERIOD_S = 24 * 3600;
    private static final byte[] FIRST = {1, 2, 3, 4, 5, 6};

    /**
     * 32 bytes hold two 16-byte identity keys, so only periods 0 and 1 have a code.
     */
    private final byte[] identityKeys = new byte[32];
    private final VirtualKeySessionSw session;

    public VirtualKeySessionSwTest() {
        // The values i * 7 + 1 are distinct for i in 0..31, so the two halves are different keys.
        for (int i = 0; i < identityKeys.length; i++) identityKeys[i] = (byte) (i * 7 + 1);
        VirtualKey vk = new VirtualKey(1, 0, "car", null, null, "jti", "VIN", "R", -1, -1, -1, null, 0,
                START_HOUR * 3600L, PERIOD_S, identityKeys, FIRST, null, 0);
        session = new VirtualKeySessionSw(vk, null, new SecureStoreNone(), new VirtualKeySessionSw.SessionData(1));
    }

    @Test
    public void accessCodeOfEachHourComesFromTheIdentityKeyOfItsPeriod() throws Exception {
        // 30 hours after the start, 30 / 24 = 1 gives period 1, so the key is bytes 16..31.
        int hour = START_HOUR + 30;   // second day: second identity key
        byte[] expected = accessCode(Arrays.copyOfRange(identityKeys, 16, 32), hour);
        assertArrayEquals(expected, session.getExpectedAdvertisement(hour));
        assertArrayEquals(accessCode(Arrays.copyOf(identityKeys, 16), START_HOUR),
                session.getExpectedAdvertisement(START_HOUR));

        // Matches on either hour of the window, not on another hour.
        assertTrue(session.isAdvertisement(expected, new Pair<>(hour, hour - 1)));
        // (hour + 1, hour) still contains hour. (hour + 1, hour + 2) does not, and a 5-byte prefix
        // fails even at the right hour.
        assertTrue(session.isAdvertisement(expected, new Pair<>(hour + 1, hour)));
        assertFalse(session.isAdvertisement(expected, new Pair<>(hour + 1, hour + 2)));
        assertFalse(session.isAdvertisement(Arrays.copyOf(expected, 5), new Pair<>(hour, hour)));
    }

    @Test
    public void noAccessCodeOutsideTheIdentityKeyTableButTheFirstAdvertisementAlwaysMatches() {
        byte[] none = new byte[6];
        // START_HOUR - 1 lies before period 0. START_HOUR + 48 lies in period 2, past the two keys
        // in the table.
        assertArrayEquals(none, session.getExpectedAdvertisement(START_HOUR - 1));   // before the first period
        assertArrayEquals(none, session.getExpectedAdvertisement(START_HOUR + 48));  // third day: no third key
        assertFalse(session.isAdvertisement(none, new Pair<>(START_HOUR - 1, START_HOUR + 48)));
        assertTrue(session.isAdvertisement(FIRST.clone(), new Pair<>(START_HOUR - 1, START_HOUR + 48)));
    }

    /**
     * Reference computation: HMAC-SHA256 of the hour as 4 little-endian bytes, keeping the first 6
     * bytes.
     */
    private static byte[] accessCode(byte[] key, int hour) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        byte[] code = mac.doFinal(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(hour).array());
        return Arrays.copyOf(code, 6);
    }
}
