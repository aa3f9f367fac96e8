package com.jallazo.inblue.utils.sdk;

/**
 * Turns a stored key into the hex string the callers build their key spec from.
 * The build step that obfuscated the keys is not part of this tree, so the bytes are held in clear.
 */
public class KeyDecryptor {

    public static String getDecryptedKey(byte[] storedKey) {
        return Utils.byteArrayToHexString(storedKey);
    }
}
