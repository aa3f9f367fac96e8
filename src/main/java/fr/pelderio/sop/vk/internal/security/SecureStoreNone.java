/*
 * Implements SecureStore with no cryptography: storage and key-generation calls do nothing, and
 * every other call returns a fixed value (zeroed or empty arrays, null, 0 or false) whatever its
 * input.
 */
package fr.pelderio.sop.vk.internal.security;

import java.util.List;
import java.util.Map;

public class SecureStoreNone extends SecureStore {
    @Override
    public void storeDeviceKey(long jti, byte[] key) {
        // nothing to do
    }

    @Override
    public void generateSpKeyIfNeeded(int kid, Algo alg) {
        // nothing to do
    }

    public void generateSpKeyIfNeeded(Algo alg) {
        // nothing to do
    }

    @Override
    public void deleteDeviceKey(long jti) {
        // nothing to do
    }

    @Override
    public byte[] generateMac(long jti, byte[] data, int offset, int length, int size) {
        // Gives an all-zero array of the requested length, so size 16 yields 16 zero bytes; a
        // negative size throws NegativeArraySizeException.
        return new byte[size];
    }

    @Override
    public byte[] generateHash(String data) {
        return new byte[0];
    }

    @Override
    public String generateSignedRequest(int keyType, Algo alg, Map<String, String> payload) {
        return null;
    }

    @Override
    public String generateSpInfoToken(int keyType, Algo alg, List<Algo> encAlg, Map<String, String> params) {
        return null;
    }

    @Override
    public int getKidFromSpInfoToken(String token) {
        // The token is never read, so even null gives 0.
        return 0;
    }

    @Override
    public boolean verifyJws(String jws, String key) {
        // No signature is ever accepted.
        return false;
    }

    @Override
    public byte[] decode(int algResp, Algo encAlg, byte[] key, int spKey, int dKey) {
        return new byte[0];
    }

    @Override
    public boolean verify(String payload, byte[] signature, int signatureOffset, int signatureLength, int algoResponse, int spKey) {
        return false;
    }

    @Override
    public List<Algo> getSupportedEncAlgos() {
        // Null rather than an empty list, so iterating the result throws NullPointerException.
        return null;
    }

    @Override
    public Algo getSupportedSigAlgo() {
        return null;
    }
}
