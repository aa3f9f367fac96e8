/*
 * Models a 7-byte or 4-byte crypted ID and computes one from a 16-byte key and a RandomId. A
 * 9-byte random yields a 7-byte ID and an 8-byte random yields a 4-byte ID, and those lengths are
 * exactly the ones the constructor accepts. Equality compares bytes, which is how a received ID is
 * matched against a computed one.
 */
package com.jallazo.inblue.communication.vehicle.sdk.device.advertising.crypto;

import androidx.annotation.Size;

import com.jallazo.inblue.utils.sdk.Utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/** Class that represents a crypted ID */
@SuppressWarnings("WeakerAccess")
public class CryptedId {

    public static final int FULL_LENGTH = 7;
    public static final int SHORT_LENGTH = 4;
    public static final int KEY_LENGTH = 16;

    public static final int SLICE_START = 2;

    public static final String TAG = "InBlue.CryptedId";
    public static final byte[] PADDING =
            new byte[] {(byte) 0xBC, (byte) 0x14, (byte) 0x53, (byte) 0x56, (byte) 0xBA, (byte) 0xFE, 0x00, 0x28};

    public final byte[] bytes;

    /**
     * @param cryptedIDbyte a byte array containing a crypted ID
     */
    public CryptedId(@Size(max = FULL_LENGTH) byte[] cryptedIDbyte) {
        // Any length other than 7 or 4 is rejected, and the accepted bytes are copied so the
        // caller's array can change afterwards.
        if (cryptedIDbyte == null) {
            throw new IllegalStateException("Null response byte array");
        }
        if (cryptedIDbyte.length == FULL_LENGTH) {
            this.bytes = Arrays.copyOf(cryptedIDbyte, CryptedId.FULL_LENGTH);
        } else if (cryptedIDbyte.length == SHORT_LENGTH) {
            this.bytes = Arrays.copyOf(cryptedIDbyte, CryptedId.SHORT_LENGTH);
        } else {
            throw new IllegalStateException("Bad length for response array:" + cryptedIDbyte.length
                    + ", should be: " + FULL_LENGTH);
        }
    }

    /**
     * Encrypts a single block with AES in ECB mode without padding, so signature must be a
     * multiple of 16 bytes and key a valid AES key length; any failure is rethrown unchecked.
     */
    public static byte[] aesEncrypt(byte[] key, byte[] signature) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return cipher.doFinal(signature);

        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException |
                NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("AES initialisation error: " + e.getMessage());
        }
    }

    public static byte[] computeCryptedId(byte[] cidpu, RandomId bleRandomNumber) {
        byte[] random;
        byte[] plain;
        // A 9-byte random fills bytes 0 to 8 of a 16-byte block, and bytes 9 to 15 are the bitwise
        // NOT of bytes 0 to 6; for example a first random byte of 0x00 puts 0xFF at byte 9.
        if (bleRandomNumber.getRandom().length == RandomId.RANDOM_LENGTH_LONG) {
            random = bleRandomNumber.getRandom();
            plain = new byte[16];
            System.arraycopy(random, 0, plain, 0, bleRandomNumber.getRandom().length);

            // Inverted byte copy from random
            int cidpuOffset = RandomId.RANDOM_LENGTH_LONG;
            for (int i = 0; i < FULL_LENGTH; i++) {
                plain[i + cidpuOffset] = (byte) ~plain[i];
            }
        } else if (bleRandomNumber.getRandom().length == RandomId.RANDOM_LENGTH_SHORT) {
            random = bleRandomNumber.getRandom();
            // An 8-byte random plus the 8-byte PADDING also makes exactly one 16-byte AES block.
            plain = Utils.concat(random, PADDING);
        } else {
            throw new IllegalArgumentException("Invalid Random length");
        }

        // 2. Encrypt "Data" with the aes128 encoder
        byte[] cipherBytes = aesEncrypt(Arrays.copyOfRange(cidpu, 0, KEY_LENGTH), plain);

        // 3. Cut cipher results
        return Arrays.copyOfRange(cipherBytes, SLICE_START,
                bleRandomNumber.getRandom().length == RandomId.RANDOM_LENGTH_LONG ? SLICE_START + FULL_LENGTH:
                        SLICE_START + SHORT_LENGTH);

    }

    /**
     * Computes crypted ID
     *
     * @param cidpu            the byte array containing the key
     * @param bleRandomNumber a RandomId instance
     * @return a new CryptedId instance
     */
    public static CryptedId create(byte[] cidpu, RandomId bleRandomNumber) {
        return new CryptedId(computeCryptedId(cidpu, bleRandomNumber));
    }

    /**
     * Returns a copy, so callers cannot alter the stored ID.
     */
    public byte[] getBytes() {
        return Arrays.copyOf(bytes, bytes.length);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Requires exactly CryptedId rather than a subclass, and then compares contents, so IDs of
        // different lengths never match.
        if (obj == null || obj.getClass() != CryptedId.class) {
            return false;
        }
        CryptedId cryptedId = (CryptedId) obj;

        return Arrays.equals(this.bytes, cryptedId.bytes);
    }

}
