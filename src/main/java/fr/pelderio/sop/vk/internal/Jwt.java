/*
 * Holds the parts of a compact JSON Web Token as raw bytes and converts between them and the
 * dot-separated Base64url text. Three-part tokens fill header, payload and signature; five-part
 * ones also fill the encrypted key and IV. Having an IV is what marks a token as encrypted, for
 * both encode and isEncrypted.
 */
package fr.pelderio.sop.vk.internal;

import android.util.Base64;
import android.util.Log;

import java.util.Arrays;

public class Jwt {
    public static final String TAG = "Jwt";

    public byte[] header;
    /**
     * Encrypted key and IV are set only when decode reads a five-part string; the create factories
     * leave them null.
     */
    public byte[] ek;
    public byte[] iv;
    public byte[] payload;
    public byte[] sig;

    /**
     * Slices one buffer laid out as header, then payload, then signature, using the lengths as
     * consecutive offsets; e.g. lengths 10, 20 and 5 give ranges 0-10, 10-30 and 30-35.
     */
    public static Jwt create(byte[] jwt, int headerLength, int payloadLength, int signatureLength) {
        byte[] header = Arrays.copyOfRange(jwt, 0, headerLength);
        byte[] payload = Arrays.copyOfRange(jwt, headerLength, headerLength + payloadLength);
        byte[] signature = Arrays.copyOfRange(jwt, headerLength + payloadLength, headerLength + payloadLength + signatureLength);
        return create(header, payload, signature);
    }

    /**
     * Keeps the given arrays as they are, so later changes by the caller show through.
     */
    public static Jwt create(final byte[] header, final byte[] payload, final byte[] signature) {
        Jwt jwt = new Jwt();
        jwt.header = header;
        jwt.payload = payload;
        jwt.sig = signature;
        return jwt;
    }

    /**
     * A segment count other than three or five returns an instance with every field null rather
     * than throwing.
     */
    public static Jwt decode(final String jwtEncoded) {
        Jwt jwt = new Jwt();
        String[] parts = jwtEncoded.split("\\.");
        if (parts.length == 3 || parts.length == 5) {
            try {
                int index = 0;
                jwt.header = Base64.decode(parts[index++], Base64.URL_SAFE);
                // Five segments are read as header, encrypted key, IV, payload, signature; the
                // shared index keeps the later reads aligned.
                if (parts.length == 5) {
                    jwt.ek = Base64.decode(parts[index++], Base64.URL_SAFE);
                    jwt.iv = Base64.decode(parts[index++], Base64.URL_SAFE);
                }
                jwt.payload = Base64.decode(parts[index++], Base64.URL_SAFE);
                jwt.sig = Base64.decode(parts[index++], Base64.URL_SAFE);
            } catch (IllegalArgumentException e) {
                // Fields decoded before the failing segment keep their values; the rest stay null.
                Log.e(TAG, "Cannot decode the JWT");
            }
        }
        return jwt;
    }

    /**
     * Writes unpadded, unwrapped Base64url segments joined by dots.
     */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        sb.append(Base64.encodeToString(header, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE));
        sb.append('.');
        if (isEncrypted()) {
            // A null encrypted key still leaves an empty segment between its two dots, so an
            // encrypted token keeps five segments.
            if (ek != null)
                sb.append(Base64.encodeToString(ek, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE));
            sb.append('.');
            sb.append(Base64.encodeToString(iv, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE));
            sb.append('.');
        }
        sb.append(Base64.encodeToString(payload, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE));
        sb.append('.');
        sb.append(Base64.encodeToString(sig, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE));
        return sb.toString();
    }

    public byte[] getEncryptedKey() {
        return ek;
    }

    /**
     * Length getters report zero for an absent part instead of throwing.
     */
    public int getEncryptedKeyLength() {
        return ek != null ? ek.length : 0;
    }

    public byte[] getHash() {
        return new byte[] {};
    }

    public byte[] getHeader() {
        return header;
    }

    public int getHeaderLength() {
        return header != null ? header.length : 0;
    }

    public byte[] getIv() {
        return iv;
    }

    public int getIvLength() {
        return iv != null ? iv.length : 0;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getPayloadLength() {
        return payload != null ? payload.length : 0;
    }

    public byte[] getSignature() {
        return sig;
    }

    public int getSignatureLength() {
        return sig != null ? sig.length : 0;
    }

    public boolean isEncrypted() {
        return iv != null;
    }
}
