/*
 * Checks decryption helpers against encryptions computed independently: JDK AES with the usual
 * ShiftRows table through DecryptingInputStream, a CBC TEA built in teaCbcEncrypt through
 * TeaInputStream, a 16-bit TEA round loop through TeaDecipher, and ByteMasker's masked XOR.
 * readAll drains a stream by one read() then bulk reads, and the truncated case expects
 * IllegalStateException.
 */
package com.c.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

/** The com.c.c ciphers against independent encryptions written here or taken from the JDK. */
public class CipherStreamsTest {

    private static final byte[] PLAIN =
            "Glide: the car is yours until the end of the booking.".getBytes(StandardCharsets.UTF_8);

    private static byte[] readAll(InputStream in) throws Exception {
        // Byte by byte and in bulk, so both read paths are used.
        byte[] out = new byte[PLAIN.length + 32];
        out[0] = (byte) in.read();
        int n = 1;
        for (int r; (r = in.read(out, n, out.length - n)) > 0; ) n += r;
        return Arrays.copyOf(out, n);
    }

    @Test
    public void decryptingInputStreamReadsJdkAesWithTheStandardRowShift() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // PKCS5 padding turns the 53-byte text into 64 bytes, four 16-byte blocks.
        byte[] cipherText = aes.doFinal(PLAIN);
        // Row r of ShiftRows takes column c from column c + r.
        byte[][] shiftRows = {{0, 1, 2, 3}, {1, 2, 3, 0}, {2, 3, 0, 1}, {3, 0, 1, 2}};

        InputStream in = new DecryptingInputStream(new ByteArrayInputStream(cipherText), 10, key, shiftRows);
        assertArrayEquals(PLAIN, readAll(in));
        assertEquals(-1, in.read());

        // 20 bytes is one full block plus 4, which the stream must reject rather than return.
        InputStream truncated = new DecryptingInputStream(
                new ByteArrayInputStream(Arrays.copyOf(cipherText, 20)), 10, key, shiftRows);
        assertThrows(IllegalStateException.class, () -> readAll(truncated));
    }

    /** Plain TEA encryption with the stream's key schedule for a non-zero value. */
    private static byte[] teaCbcEncrypt(byte[] plain, int[] key, int value, byte[] iv, int rounds) {
        // Every round word but d derives from key[1] and value; round k uses k*delta, the same as
        // the running sum of classic TEA.
        int lo = key[1], a = lo, b = lo * value, c = lo ^ value, d = key[0];
        int delta = TeaInputStream.delta;
        // Always 1 to 8 zero bytes whose last byte holds the count: 53 bytes get 3, giving 56.
        int pad = 8 - plain.length % 8;
        byte[] data = Arrays.copyOf(plain, plain.length + pad);
        data[data.length - 1] = (byte) pad;
        byte[] chain = iv.clone();
        ByteBuffer out = ByteBuffer.allocate(data.length);
        for (int off = 0; off < data.length; off += 8) {
            // CBC: each plaintext block is XORed with the previous ciphertext block, the IV for
            // the first.
            for (int i = 0; i < 8; i++) data[off + i] ^= chain[i];
            ByteBuffer block = ByteBuffer.wrap(data, off, 8);
            int v0 = block.getInt(), v1 = block.getInt();
            for (int k = 1; k <= rounds; k++) {
                v0 += ((v1 << 4) + a) ^ (v1 + k * delta) ^ ((v1 >>> 5) + b);
                v1 += ((v0 << 4) + c) ^ (v0 + k * delta) ^ ((v0 >>> 5) + d);
            }
            chain = ByteBuffer.allocate(8).putInt(v0).putInt(v1).array();
            out.put(chain);
        }
        return out.array();
    }

    @Test
    public void teaInputStreamReadsCbcTeaAndClampsTheRounds() throws Exception {
        int[] key = {0x01234567, 0x89abcdef};
        byte[] iv = {9, 8, 7, 6, 5, 4, 3, 2};
        // Encrypted with 16 rounds while the stream is given 40 among its arguments; the plaintext
        // must still come back.
        byte[] cipherText = teaCbcEncrypt(PLAIN, key, 0x5a5a, iv, 16);

        InputStream in = new TeaInputStream(new ByteArrayInputStream(cipherText), key, 0x5a5a, iv, 40, 3);
        assertArrayEquals(PLAIN, readAll(in));
        assertEquals(-1, in.read());
    }

    @Test
    public void teaDecipherUndoesSixteenBitTea() {
        char k0 = 0x1234, k1 = 0xabcd, k2 = 0x0f0f, k3 = 0x7777;
        char v0 = 'G', v1 = 'o';
        char sum = 0;
        // char arithmetic wraps at 16 bits, as compound assignment narrows each result back to
        // char.
        for (int i = 0; i < 16; i++) {
            sum += 0x9E37;
            v0 += ((v1 << 4) + k0) ^ (v1 + sum) ^ ((v1 >>> 5) + k1);
            v1 += ((v0 << 4) + k2) ^ (v0 + sum) ^ ((v0 >>> 5) + k3);
        }
        char[] block = {v0, v1};
        TeaDecipher.decipher(block, k0, k1, k2, k3);
        assertArrayEquals(new char[] {'G', 'o'}, block);
    }

    @Test
    public void byteMaskerXorsOnlyTheMaskedPositions() {
        byte[] bytes = {0x10, 0x20, 0x30, 0x40};
        ByteMasker.xorMasked(bytes, (byte) 0x0f, 0b1010L);
        // Bits 1 and 3 of 0b1010 select indexes 1 and 3: 0x20 ^ 0x0f = 0x2f and 0x40 ^ 0x0f =
        // 0x4f, others unchanged.
        assertArrayEquals(new byte[] {0x10, 0x2f, 0x30, 0x4f}, bytes);
    }
}
