/*
 * Checks that Jwt converts both ways: raw bytes split into header, payload and signature by the
 * given lengths must survive encode to compact text and decode back. An encrypted token must carry
 * its encrypted key and IV through the same round trip. A compact string with four parts is
 * expected to decode to an empty token.
 */
package fr.pelderio.sop.vk.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tokens between Kamereon (compact base64url text) and the car (raw parts of known sizes). */
@RunWith(RobolectricTestRunner.class)
public class JwtTest {

    @Test
    public void rawPartsAndCompactFormRoundTrip() {
        byte[] raw = "HEADERpayload-bytesSIG".getBytes(StandardCharsets.US_ASCII);
        // The lengths are 6 + 13 + 3 = 22, which is the length of the ASCII string, so the three
        // parts cover every byte in order.
        Jwt jwt = Jwt.create(raw, 6, 13, 3);
        assertEquals("HEADER", new String(jwt.getHeader(), StandardCharsets.US_ASCII));
        assertEquals("payload-bytes", new String(jwt.getPayload(), StandardCharsets.US_ASCII));
        assertEquals("SIG", new String(jwt.getSignature(), StandardCharsets.US_ASCII));

        String compact = jwt.encode();
        assertEquals(3, compact.split("\\.").length);
        // The 13-byte payload would need two '=' of base64 padding, so their absence shows the
        // parts are written unpadded.
        assertFalse(compact.contains("="));
        Jwt decoded = Jwt.decode(compact);
        assertArrayEquals(jwt.getHeader(), decoded.getHeader());
        assertArrayEquals(jwt.getPayload(), decoded.getPayload());
        assertArrayEquals(jwt.getSignature(), decoded.getSignature());
        assertFalse(decoded.isEncrypted());
    }

    @Test
    public void encryptedTokensKeepKeyAndIvAndOtherShapesAreRejected() {
        Jwt jwe = Jwt.create(new byte[] {1, 2}, new byte[] {3}, new byte[] {4, 5, 6});
        // ek and iv are plain fields set after create; once set, the decoded token reports
        // isEncrypted and gives both back.
        jwe.ek = new byte[] {7, 8, 9, 10};
        jwe.iv = new byte[] {11, 12};
        Jwt decoded = Jwt.decode(jwe.encode());
        assertTrue(decoded.isEncrypted());
        assertArrayEquals(jwe.ek, decoded.getEncryptedKey());
        assertArrayEquals(jwe.iv, decoded.getIv());
        assertArrayEquals(jwe.getPayload(), decoded.getPayload());

        // Four dot-separated parts fit neither shape, and decode is expected to return a token
        // with no header and a payload length of 0 rather than throw.
        Jwt fourParts = Jwt.decode("YQ.Yg.Yw.ZA");
        assertNull(fourParts.getHeader());
        assertEquals(0, fourParts.getPayloadLength());
    }
}
