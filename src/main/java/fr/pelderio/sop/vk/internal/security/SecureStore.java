/*
 * Defines the key-handling contract used by the rest of the program. It covers decrypting with
 * smartphone key pairs, signing JWS requests, building a signed token that publishes the
 * smartphone public keys, and keeping per-kid device keys for MAC generation. getInstance lazily
 * creates a single process-wide instance, always a SecureStoreAndroidM. The convenience overloads
 * here fill in algorithms from getSupportedEncAlgos and getSupportedSigAlgo, so the subclass
 * decides which algorithms are actually used. Keys are addressed by a numeric kid combined with an
 * Algo.
 */
package fr.pelderio.sop.vk.internal.security;

import android.content.Context;
import android.security.keystore.KeyProperties;
import android.util.Log;

import fr.pelderio.sop.vk.internal.kamereon.VkLog;

import java.util.List;
import java.util.Map;

public abstract class SecureStore {

    /**
     * Each constant bundles what key generation and use need. That is the KeyPairGenerator name,
     * the keystore purpose bit and the key size, 0 for EC where the curve fixes the size. It also
     * holds the Cipher or Signature transformation, the encryption padding (null for signature and
     * EC keys) and the EC curve name (null for RSA).
     */
    public enum Algo {
        ALGO_ENC_RSA_2048_OAEP("RSA",
                KeyProperties.PURPOSE_DECRYPT,
                2048,
                "RSA/ECB/OAEPWithSHA-256AndMGF1Padding",
                KeyProperties.ENCRYPTION_PADDING_RSA_OAEP,
                null),
        ALGO_ENC_RSA_2048_PKCS1v5("RSA",
                KeyProperties.PURPOSE_DECRYPT,
                2048,
                "RSA/ECB/PKCS1Padding",
                KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1,
                null),
        /**
         * Listed among encryption algorithms, but SecureStoreAndroidM.decode accepts only the two
         * RSA constants.
         */
        ALGO_ENC_EC_256("EC",
                KeyProperties.PURPOSE_DECRYPT,
                0,
                "EC",
                null,
                "secp256r1"),
        ALGO_SIG_RSA_2048("RSA",
                KeyProperties.PURPOSE_SIGN,
                2048,
                "SHA256withRSA",
                null,
                null),
        ALGO_SIG_EC_256("EC",
                KeyProperties.PURPOSE_SIGN,
                0,
                "SHA256withECDSA",
                null,
                "secp256r1");

        public final String kg_name;
        public final int key_size;
        public final String algo;
        public final String enc_padding;
        public final int purpose;
        public final String ec_curve_name;

        /**
         * Argument order is kg_name, purpose, key_size, which differs from the field declaration
         * order; the constants above follow this constructor order.
         */
        Algo(String kg_name, int purpose, int key_size, String algo, String enc_padding, String ec_curve_name) {
            this.key_size = key_size;
            this.purpose = purpose;
            this.kg_name = kg_name;
            this.algo = algo;
            this.enc_padding = enc_padding;
            this.ec_curve_name = ec_curve_name;
        }
    }

    /**
     * Returned in place of a token when signing fails, so callers get a non-null string and can
     * compare against this value to detect failure.
     */
    public static final String TOKEN_ERROR = "<empty token due to nested exception>";

    /**
     * Claim name under which the MAC algorithm name is published in the smartphone info token.
     */
    public static final String JWT_MAC_CLAIM = "mac";
    /**
     * Sentinel kid; SecureStoreAndroidM.getKidFromSpInfoToken returns -1 when a token cannot be
     * parsed.
     */
    public static final int KID_INVALID = -1;
    public static SecureStore sInstance;

    /**
     * Uses the application context so the singleton does not keep a shorter-lived context alive;
     * the second null check inside the lock stops two racing threads from both constructing an
     * instance.
     */
    public static SecureStore getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SecureStore.class) {
                if (sInstance == null) {
                    sInstance = new SecureStoreAndroidM(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Logs to logcat and also queues the message through VkLog under the SecStoreError tag, so
     * keystore failures reach the pending log too.
     */
    public void logError(String tag, String msg) {
        Log.e(tag, msg);
        VkLog.addPendingLog("SecStoreError", "[" + tag + "]" + msg);
    }

    /**
     * Defaults to RSA PKCS#1 v1.5 padding, so the private key used is the smartphone key generated
     * for that algorithm and kid.
     */
    public byte[] decode(int kid, byte[] data, int offset, int len) {
        return decode(kid, Algo.ALGO_ENC_RSA_2048_PKCS1v5, data, offset, len);
    }

    public abstract byte[] generateMac(long kid, byte[] data, int offset, int len, int mac_length);

    public abstract byte[] decode(int kid, Algo algo, byte[] data, int offset, int len);

    public abstract void storeDeviceKey(long kid, byte[] device_key);

    public abstract void deleteDeviceKey(long kid);

    /**
     * Creates, where absent, one key pair per supported encryption algorithm and then one for the
     * signature algorithm. These are exactly the keys generateSpInfoToken reads, so without them
     * that method returns TOKEN_ERROR.
     */
    public void generateAllSpKeyIfNeeded(int kid) {
        for (Algo algo :
                getSupportedEncAlgos()) {
            generateSpKeyIfNeeded(kid, algo);
        }
        generateSpKeyIfNeeded(kid, getSupportedSigAlgo());
    }

    public abstract byte[] generateHash(String msg);

    public abstract boolean verify(String pubKeyJwtHexStr, byte[] data, int offset, int len, int sig_offset, int sig_len);

    public abstract boolean verifyJws(String jws, String pubKeyJwtHexStr);

    /**
     * Generate a JWS token signed by the smartphone key
     *
     * @param map claims of the token
     * @return serialized JWS token
     */
    public String generateSignedRequest(int kid, Map<String, String> map) {
        return generateSignedRequest(kid, getSupportedSigAlgo(), map);
    }

    public abstract String generateSignedRequest(int kid, Algo algorithm, Map<String, String> map);

    /**
     * Builds the info token with the subclass's default algorithms and no extra claims.
     */
    public String generateSpInfoToken(int kid) {
        return generateSpInfoToken(kid, getSupportedSigAlgo(),
                getSupportedEncAlgos(),
                null);
    }

    public String generateSpInfoToken(int kid, Map<String, String> customMap) {
        return generateSpInfoToken(kid, getSupportedSigAlgo(),
                getSupportedEncAlgos(),
                customMap);
    }

    public abstract String generateSpInfoToken(int kid, Algo signature_algo,
                                               List<Algo> encryption_algo_list,
                                               Map<String, String> custom_map);

    public abstract void generateSpKeyIfNeeded(int kid, Algo algo);

    public abstract int getKidFromSpInfoToken(String token);

    public abstract List<Algo> getSupportedEncAlgos();

    public abstract Algo getSupportedSigAlgo();
}
