/*
 * Builds manufacturer data for protocol versions 2, 3, 0x83, 4 and 5 with the library's own crypto
 * helpers. It then checks that AdvertisingInfoParser picks the matching key out of a list and
 * reads the lock flag. Version 2 carries the flag in clear. The later versions carry it in an
 * AES-encrypted status block, so a correct lock state there shows the parser decrypted it with the
 * matched key.
 */
package com.jallazo.inblue.communication.vehicle.sdk.device.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jallazo.inblue.communication.vehicle.sdk.ScanInfo;
import com.jallazo.inblue.communication.vehicle.sdk.crypto.CryptedIdRandom;
import com.jallazo.inblue.communication.vehicle.sdk.crypto.CryptedIdResponse;
import com.jallazo.inblue.communication.vehicle.sdk.device.advertising.crypto.CryptedId;
import com.jallazo.inblue.communication.vehicle.sdk.device.advertising.crypto.RandomId;
import com.jallazo.inblue.utils.sdk.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Advertisements of each protocol version, built the way a vehicle sends them. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingInfoParserTest {

    /**
     * Two keys of 64 hex digits each; KEYS puts OTHER ahead of MINE, so a match on MINE shows the
     * search goes past a first entry that fails.
     */
    private static final String OTHER = "11111111111111111111111111111111" + "22222222222222222222222222222222";
    private static final String MINE = "00112233445566778899AABBCCDDEEFF" + "0123456789ABCDEF0123456789ABCDEF";
    private static final ArrayList<String> KEYS = new ArrayList<>(Arrays.asList(OTHER, MINE));

    /** v2: status byte in clear, a 9-byte random and its 7-byte crypted id. */
    private static byte[] v2(String cidpu, boolean locked) {
        // 21 bytes: version at 0, antenna at 1, lock flag at 4, a 9-byte random at 5..13 and 7
        // bytes of its crypted id at 14..20; bytes 2 and 3 stay zero.
        byte[] adv = new byte[21];
        adv[0] = 2;
        adv[1] = 0x40; // antenna 1
        adv[4] = (byte) (locked ? 0x01 : 0x00);
        byte[] random = {9, 8, 7, 6, 5, 4, 3, 2, 1};
        System.arraycopy(random, 0, adv, 5, 9);
        // The crypted id is derived from the whole decoded key and the random, so the parser can
        // tie this advertisement to MINE by recomputing it.
        System.arraycopy(CryptedId.create(Utils.hexStringToByteArray(cidpu), new RandomId(random)).getBytes(), 0, adv, 14, 7);
        return adv;
    }

    /** v3/v4: an 8-byte random, its 4-byte crypted id, then the status block encrypted with the key. */
    private static byte[] v3v4(byte version, String cidpu, boolean locked) throws Exception {
        // 34 bytes: version at 0, antenna and channel at 1, zeros at 2..4, the random at 5..12,
        // the crypted id at 13..16, the encrypted status at 17..32 and a zero last byte.
        byte[] adv = new byte[34];
        adv[0] = version;
        adv[1] = (byte) 0x80; // antenna 1 (inverted), channel 37
        byte[] random = {0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, (byte) 0x80};
        byte[] key = Utils.hexStringToByteArray(cidpu);
        System.arraycopy(random, 0, adv, 5, 8);
        System.arraycopy(CryptedIdResponse.createResponse(key, new CryptedIdRandom(random)).getResponse(), 0, adv, 13, 4);
        byte[] status = new byte[16];
        // Only byte 4 of the 16-byte status carries the lock flag; the other bytes stay zero.
        status[4] = (byte) (locked ? 0x01 : 0x00);
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        // AES keyed with the first 16 of the key's 32 bytes; one block under ECB with no padding
        // gives exactly the 16 bytes that fill 17..32.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
        System.arraycopy(aes.doFinal(status), 0, adv, 17, 16);
        return adv;
    }

    @Test
    public void v2FindsItsKeyAndReadsTheClearStatus() {
        assertEquals(MINE, AdvertisingInfoParser.findMatchingCidpu(v2(MINE, true), KEYS));
        ScanInfo info = AdvertisingInfoParser.parse(v2(MINE, true), MINE);
        assertEquals(2, info.getVersion());
        assertTrue(info.isLocked());
        assertFalse(AdvertisingInfoParser.parse(v2(MINE, false), MINE).isLocked());
    }

    @Test
    public void v3AndV4FindTheirKeyAndDecryptTheStatusWithIt() throws Exception {
        // 0x83 is run alongside 3 and 4, so the parser must accept that version byte as well.
        for (byte version : new byte[] {3, (byte) 0x83, 4}) {
            assertEquals(MINE, AdvertisingInfoParser.findMatchingCidpu(v3v4(version, MINE, true), KEYS));
            ScanInfo locked = AdvertisingInfoParser.parse(v3v4(version, MINE, true), MINE);
            assertEquals(version, locked.getVersion());
            assertTrue(locked.isLocked());
            assertFalse(AdvertisingInfoParser.parse(v3v4(version, MINE, false), MINE).isLocked());
        }
    }

    @Test
    public void aStrangerMatchesNoKeyAndAnUnknownVersionIsRefused() throws Exception {
        ArrayList<String> others = new ArrayList<>(Arrays.asList(OTHER));
        // With only OTHER on offer, neither layout matches, and findMatchingCidpu gives an empty
        // string rather than throwing.
        assertEquals("", AdvertisingInfoParser.findMatchingCidpu(v2(MINE, true), others));
        assertEquals("", AdvertisingInfoParser.findMatchingCidpu(v3v4((byte) 4, MINE, true), others));
        // Version 5 uses the v3/v4 layout unchanged, so the refusal rests on the version byte
        // alone.
        byte[] v5 = v3v4((byte) 5, MINE, true);
        assertThrows(IllegalArgumentException.class, () -> AdvertisingInfoParser.parse(v5, MINE));
    }
}
