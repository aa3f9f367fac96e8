package com.jallazo.inblue.communication.vehicle.sdk.crypto;

import androidx.annotation.Size;

import com.jallazo.inblue.utils.sdk.Utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class to compute the response used to validate the cryptedID field.
 * The response length is 7 bytes (long response) or 4 bytes (short response), depending on
 * the length of the random part:
 * * Long response: 9 bytes random followed by the inverse of its first 7 bytes.
 * * Short response: 8 bytes random followed by 8 padding bytes.
 *
 * The response is computed using AES-128 with the given key
 */
public class CryptedIdResponse {
    public static final String TAG = "InBlue.CryptedId";

    public static final int RESPONSE_LENGTH = 7; // Long response
    public static final int SHORT_RESPONSE_LENGTH = 4;
    public static final byte[] PAD = new byte[]{
            (byte) 0xBC, 0x14, 0x53, 0x56, (byte) 0xBA, (byte) 0xFE, 0x00, 0x28,
    };
    public static final int BLOCK_SIZE = 16;
    public static final int COPY_OFFSET = 2;
    private final byte[] response;

    /**
     * Only a 7-byte (long) or 4-byte (short) response is accepted, and the array is copied. A null
     * array or any other length throws IllegalStateException.
     */
    public CryptedIdResponse(@Size(max = RESPONSE_LENGTH) byte[] response) {
        if (response == null) {
            throw new IllegalStateException("Null response byte array");
        }
        if (response.length == RESPONSE_LENGTH) { // Long Response
            this.response = Arrays.copyOf(response, RESPONSE_LENGTH);
        } else if (response.length == SHORT_RESPONSE_LENGTH) { // Short Response
            this.response = Arrays.copyOf(response, SHORT_RESPONSE_LENGTH);
        } else {
            throw new IllegalStateException(
                    "Bad length for response array:" + response.length + ", should be: "
                            + RESPONSE_LENGTH);
        }
    }

    /**
     * This is a method to compute the correct response depending on the key and Random part
     * For the long response the response is computed as followed (summarized):
     * ExpectedResponse = Encryption (DataToCrypt[16 bytes], Key)
     * Response = bytes 2 to 8 of expectedResponse
     * This kind of encryption use the AES-128 algorithm, the random is 9 bytes length in this case
     *
     * @param key    the key the response is computed with
     * @param random the random part of the cryptedID
     * @return response computed (7 bytes for a long response, 4 bytes for a short one)
     */
    public static byte[] encryptWithRandom(byte[] key, CryptedIdRandom random) {
        // The random's length selects the form: 9 bytes give a 7-byte response and 8 bytes give a
        // 4-byte one. Any other length reaches the exception at the end.
        if (random.getRandom().length == CryptedIdRandom.RANDOM_LONG_LENGTH) {
            byte[] dataToEncrypt = new byte[BLOCK_SIZE];
            System.arraycopy(random.getRandom(), 0, dataToEncrypt, 0, random.getRandom().length);

            // The 7 other bytes are just the inverse of the 7first
            for (int i = 0; i < RESPONSE_LENGTH; i++) {
                // This fills indices 9 to 15, so the block is 9 random bytes plus 7 inverted ones,
                // exactly one 16-byte AES block. For example, random byte 0x0F becomes 0xF0.
                dataToEncrypt[i + 9] = (byte) (~dataToEncrypt[i]);
            }

            // Only the first 16 bytes of the key are used, so the AES key is always 128 bits.
            byte[] expectedResponse =
                    aesEncrypt(Arrays.copyOfRange(key, 0, BLOCK_SIZE), dataToEncrypt);
            // Bytes 2 up to 9 (exclusive) of the encrypted block give the 7-byte long response.
            return Arrays.copyOfRange(expectedResponse,
                    COPY_OFFSET,
                    CryptedIdRandom.RANDOM_LONG_LENGTH);
        } else if (random.getRandom().length == CryptedIdRandom.RANDOM_SHORT_LENGTH) {
            // in this case, the padding is used instead of the inverted bytes
            byte[] dataToEncrypt = Utils.concat(random.getRandom(), PAD);
            byte[] expectedResponse =
                    aesEncrypt(Arrays.copyOfRange(key, 0, BLOCK_SIZE), dataToEncrypt);
            // Bytes 2 up to 6 (exclusive) give the 4-byte short response.
            return Arrays.copyOfRange(expectedResponse,
                    COPY_OFFSET,
                    SHORT_RESPONSE_LENGTH + COPY_OFFSET);
        }
        throw new IllegalArgumentException("Invalid Random length");
    }

    /**
     * This method is implementation of the AES-128 algorithm to encrypt a data by using a key
     */
    public static byte[] aesEncrypt(byte[] key, byte[] data) {
        try {
            // ECB with no padding needs data in whole 16-byte blocks and a key of 16, 24 or 32
            // bytes. Otherwise the checked exception is rethrown as a RuntimeException.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            Key secretKey = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(data);
        } catch (NoSuchPaddingException
                | NoSuchAlgorithmException
                | InvalidKeyException
                | BadPaddingException
                | IllegalBlockSizeException e) {
            throw new RuntimeException("AES initialisation error: " + e.getMessage());
        }
    }

    /**
     * This is the helper method that will be used to compute the response
     * @param key the key the response is computed with
     * @param random random part extracted from the advertising field
     * @return a CryptedIdResponse with the correct response
     */
    public static CryptedIdResponse createResponse(byte[] key, CryptedIdRandom random) {
        byte[] rawResponse = CryptedIdResponse.encryptWithRandom(key, random);
        return new CryptedIdResponse(rawResponse);
    }

    public byte[] getResponse() {
        return Arrays.copyOf(response, response.length);
    }

    /**
     * Equals implementation to compare if a response is consistant with this CryptedIdResponse
     */
    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if (other == this) {
            return true;
        }
        // Long and short responses differ in length, so one of each never compares equal.
        if (other == null || other.getClass() != CryptedIdResponse.class) {
            result = false;
        } else {
            CryptedIdResponse rep = (CryptedIdResponse) other;
            result = Arrays.equals(this.response, rep.response);
        }
        return result;
    }
}
