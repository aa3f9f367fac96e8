/*
 * Checks that three crypted-id builders in different packages return the same bytes for the same
 * 32-byte key and random value. Each test recomputes the expected id itself with one AES-ECB
 * block, using no padding and the first 16 key bytes. A 9-byte random gives seven output bytes; an
 * 8-byte random gives four.
 */
package com.jallazo.inblue.communication.vehicle.sdk.crypto;

import static org.junit.Assert.assertArrayEquals;

import com.jallazo.inblue.communication.vehicle.sdk.device.advertising.crypto.CryptedId;
import com.jallazo.inblue.communication.vehicle.sdk.device.advertising.crypto.RandomId;
import com.jallazo.inblue.sdk.virtualkeymanager.Cidpu;
import com.jallazo.inblue.sdk.virtualkeymanager.RandomValue;

import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

/** The scan parser's, the advertising parser's and the key manager's crypted ids are one function. */
public class CryptedIdAgreementTest {

    /**
     * Fixed non-zero key bytes i*7+3, that is 3, 10, 17 and so on; only the first 16 reach AES.
     */
    private static final byte[] CIDPU = new byte[32];
    static {
        for (int i = 0; i < CIDPU.length; i++) CIDPU[i] = (byte) (i * 7 + 3);
    }

    /**
     * The ids come from the scan response builder, the advertising id and the key manager id, in
     * that order, and each must equal the expected bytes.
     */
    private static byte[][] all(byte[] random) {
        return new byte[][] {
                CryptedIdResponse.createResponse(CIDPU, new CryptedIdRandom(random)).getResponse(),
                CryptedId.create(CIDPU, new RandomId(random)).getBytes(),
                com.jallazo.inblue.sdk.virtualkeymanager.CryptedId.create(new Cidpu(CIDPU), new RandomValue(random)).getData()
        };
    }

    @Test
    public void longRandomGivesSevenBytesOfAesOverRandomAndItsComplement() throws Exception {
        byte[] random = {1, 2, 3, 4, 5, 6, 7, 8, (byte) 0xF9};
        byte[] block = new byte[16];
        System.arraycopy(random, 0, block, 0, 9);
        // The last seven block bytes are the bitwise complement of the first seven random bytes,
        // so 1 becomes 0xFE.
        for (int i = 0; i < 7; i++) block[9 + i] = (byte) ~random[i];
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(CIDPU, 16), "AES"));
        // The id is bytes 2 to 8 of the cipher block: seven bytes.
        byte[] expected = Arrays.copyOfRange(aes.doFinal(block), 2, 9);

        for (byte[] id : all(random)) assertArrayEquals(expected, id);
    }

    @Test
    public void shortRandomGivesFourBytesOverTheFixedPadding() throws Exception {
        byte[] random = {(byte) 0xA0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77};
        byte[] block = new byte[16];
        System.arraycopy(random, 0, block, 0, 8);
        // After an 8-byte random, the block's second half is this constant, copied as is.
        System.arraycopy(new byte[] {(byte) 0xBC, 0x14, 0x53, 0x56, (byte) 0xBA, (byte) 0xFE, 0x00, 0x28}, 0, block, 8, 8);
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(CIDPU, 16), "AES"));
        // With the short random, only bytes 2 to 5 are kept: four bytes.
        byte[] expected = Arrays.copyOfRange(aes.doFinal(block), 2, 6);

        for (byte[] id : all(random)) assertArrayEquals(expected, id);
    }
}
