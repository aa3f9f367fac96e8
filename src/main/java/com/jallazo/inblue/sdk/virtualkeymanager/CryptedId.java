/*
 * Derives a short encrypted identifier from a 32-byte Cidpu and a random value, and holds the
 * result. computeCryptedId builds one 16-byte block from the random value and encrypts it with
 * AES, using the first 16 Cidpu bytes as key. It keeps a slice of the ciphertext, and create wraps
 * that slice in a CryptedId. The constructor accepts only the 7- or 4-byte slice lengths, and
 * equals compares contents.
 */
package com.jallazo.inblue.sdk.virtualkeymanager;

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

/**
 * Encrypted CIDPU.
 */
public class CryptedId {

    /**
     * Log tag.
     */
    public static final String TAG = "InBlue.CryptedId";

    /**
     * Length of a long crypted id.
     */
    public static final int LONG_LENGTH = 7;

    /**
     * Length of a short crypted id.
     */
    public static final int SHORT_LENGTH = 4;

    /**
     * AES block size.
     */
    public static final int AES_BLOCK_SIZE = 16;

    /**
     * Offset of the crypted id in the encrypted block.
     */
    public static final int PADDING_OFFSET = 2;

    /**
     * Constant appended to a short random value to fill an AES block.
     */
    public static final byte[] PAD_CONSTANT = {(byte) 0XBC, 0X14, 0X53, 0X56, (byte) 0XBA, (byte) 0XFE, 0X0, 0X28};

    /**
     * Content of CryptedId.
     */
    public final byte[] data;

    /**
     * Constructor.
     * @param data encrypted CIDPU
     */
    public CryptedId(@Size(max = LONG_LENGTH) byte[] data) {
        if (data == null) {
            throw new IllegalStateException("Null response byte array");
        }
        // Only lengths 7 and 4 are kept, matching the two slices computeCryptedId returns; any
        // other length throws.
        if (data.length == LONG_LENGTH) {
            this.data = Arrays.copyOf(data, LONG_LENGTH);
        } else if (data.length == SHORT_LENGTH) {
            this.data = Arrays.copyOf(data, SHORT_LENGTH);
        } else {
            throw new IllegalStateException("Bad length for response array:" + data.length + ", should be: " + LONG_LENGTH);
        }
    }

    public static byte[] computeCryptedId(Cidpu cidpu, RandomValue r) {
        if (r.getData().length == RandomValue.LONG_LENGTH) {
            // For a 9-byte random value, the block holds those 9 bytes at positions 0 to 8,
            // followed by the bitwise complements of its first 7 bytes at positions 9 to 15; for
            // example, a first byte of 0x00 puts 0xFF at position 9.
            byte[] s = new byte[AES_BLOCK_SIZE];
            System.arraycopy(r.getData(), 0, s, 0, r.getData().length);
            // fill the rest of the block with the complement of the first random bytes
            for (int i = 0; i < LONG_LENGTH; i++) {
                byte b = (byte) ~s[i];
                s[i + RandomValue.LONG_LENGTH] = b;
            }
            byte[] aesEncryptWithPadding = aesEncrypt(Arrays.copyOfRange(cidpu.getBytes(), 0, AES_BLOCK_SIZE), s);
            // Ciphertext bytes 2 to 8 form the 7-byte long identifier.
            return Arrays.copyOfRange(aesEncryptWithPadding, PADDING_OFFSET, PADDING_OFFSET + LONG_LENGTH);
        } else if (r.getData().length == RandomValue.SHORT_LENGTH) {
            // An 8-byte random value plus the 8-byte constant fills exactly one 16-byte block, and
            // ciphertext bytes 2 to 5 give the 4-byte short identifier.
            byte[] data = Utils.concat(r.getData(), PAD_CONSTANT);
            byte[] aesEncryptWithPadding = aesEncrypt(Arrays.copyOfRange(cidpu.getBytes(), 0, AES_BLOCK_SIZE), data);
            aesEncryptWithPadding = Arrays.copyOfRange(aesEncryptWithPadding, PADDING_OFFSET, PADDING_OFFSET + SHORT_LENGTH);
            return aesEncryptWithPadding;
        } else {
            throw new IllegalArgumentException("Invalid Random length");
        }
    }

    public static byte[] aesEncrypt(byte[] data, byte[] s) {
        try {
            Cipher encryptCipher;
            // ECB with no padding encrypts the single block as is, so the input must be exactly 16
            // bytes; the key here is always the 16-byte Cidpu prefix.
            encryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
            SecretKeySpec key = new SecretKeySpec(data, "AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] ciphertext = encryptCipher.doFinal(s);
            return ciphertext;

        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            // Checked crypto exceptions are rethrown unchecked, so callers see only a
            // RuntimeException carrying the message.
            throw new RuntimeException("AES initialisation error: " + e.getMessage());
        }
    }

    public static CryptedId create(Cidpu cidpu, RandomValue r) {
        return new CryptedId(computeCryptedId(cidpu, r));
    }

    /**
     * Duplicate the encrypted CIDPU.
     * @return encrypted CIDPU
     */
    public byte[] getData() {
        return Arrays.copyOf(this.data, this.data.length);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null || obj.getClass() != CryptedId.class) {
            return false;
        }

        CryptedId responseToCompare = (CryptedId) obj;
        return Arrays.equals(this.data, responseToCompare.data);
    }
}
