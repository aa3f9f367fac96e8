/*
 * Implements the secure store on the Android Keystore, API 23 and up. Smartphone key pairs are
 * generated inside the keystore under aliases built from kid and Algo name. Their public halves
 * are exported as JWKs, and their private halves decrypt RSA data and sign JWS tokens through
 * Nimbus JOSE. Device keys are HMAC-SHA256 secrets imported under a separate per-kid alias and
 * used by generateMac. Most public operations are synchronized on the instance around the shared
 * KeyStore, and most failures are logged and turned into null, false or TOKEN_ERROR.
 */
package fr.pelderio.sop.vk.internal.security;

import static fr.pelderio.sop.vk.internal.security.SecureStore.Algo.ALGO_ENC_EC_256;
import static fr.pelderio.sop.vk.internal.security.SecureStore.Algo.ALGO_ENC_RSA_2048_OAEP;
import static fr.pelderio.sop.vk.internal.security.SecureStore.Algo.ALGO_ENC_RSA_2048_PKCS1v5;
import static fr.pelderio.sop.vk.internal.security.SecureStore.Algo.ALGO_SIG_EC_256;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;
import android.util.Log;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.RSAKey;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.minidev.json.JSONObject;

@TargetApi(Build.VERSION_CODES.M)
public class SecureStoreAndroidM extends SecureStore {
    public static final String TAG = "SecStoreAnM";
    public static final String KEY_STORE_PROVIDER = "AndroidKeyStore";

    /**
     * Alias prefix for imported device secrets; getDeviceKeyAlias appends the kid directly.
     */
    public static final String DEVICE_KEY = "fr.pelderio.sop.vk.M.DEVICE_KEY.";
    /**
     * Alias prefix for generated key pairs; getSmartphoneKeyAlias appends the kid, a dot and the
     * Algo constant name.
     */
    public static final String SMARTPHONE_KEY = "fr.pelderio.sop.vk.M.SMARTPHONE_KEY.";
    public static final String MAC_ALGO = "HmacSHA256";
    public static final String RSA_SIG_ALGO = "SHA256withRSA";

    /**
     * Encryption algorithms offered by this store: generateAllSpKeyIfNeeded makes a key pair for
     * each, and each is published in the info token in this order.
     */
    public static final Algo[] ENC_ALGOS = {ALGO_ENC_RSA_2048_PKCS1v5
            , ALGO_ENC_EC_256};

    /**
     * Signature algorithm used both for signed requests and for the info token.
     */
    public static final Algo SIG_ALGO = ALGO_SIG_EC_256;

    public final Context mContext;
    public KeyStore mKeyStore;

    /**
     * Opens the AndroidKeyStore once and loads it with no parameters before any entry is read. Any
     * failure is logged and rethrown as RuntimeException, so getInstance propagates it and leaves
     * no instance set.
     */
    public SecureStoreAndroidM(Context context) {
        mContext = context;
        try {
            mKeyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
            mKeyStore.load(null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            mKeyStore = null;
            logError(TAG, "Cannot initialize android KeyStore: " + e);
            throw new RuntimeException("Cannot instantiate " + TAG);
        }
    }

    /**
     * Reads the public key from the keystore certificate for this kid and algorithm and wraps it
     * as a JWK. Only RSA and P-256 EC are handled. A missing key or any other type throws
     * IllegalArgumentException, which generateSpInfoToken catches.
     */
    private JWK generateJwk(int kid, Algo algorithm) throws KeyStoreException {
        PublicKey pubKey = getPublicKey(kid, algorithm);
        if (pubKey == null) {
            throw new IllegalArgumentException("Missing/Invalid key for:" + getSmartphoneKeyAlias(kid, algorithm));
        }
        JWK jwk;
        if ("RSA".equals(algorithm.kg_name)) {
            RSAKey.Builder jwkBuilder = new RSAKey.Builder((RSAPublicKey) pubKey);
            // Purpose is a bit mask, so this tests for any encryption bit; failing that, any
            // signing bit marks the key for signatures.
            if ((algorithm.purpose & (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) != 0) {
                jwkBuilder.keyUse(KeyUse.ENCRYPTION);
            } else if ((algorithm.purpose & (KeyProperties.PURPOSE_VERIFY | KeyProperties.PURPOSE_SIGN)) != 0) {
                jwkBuilder.keyUse(KeyUse.SIGNATURE);
            }
            jwk = jwkBuilder.build();
        } else if ("EC".equals(algorithm.kg_name) && "secp256r1".equals(algorithm.ec_curve_name)) {
            ECKey.Builder jwkBuilder = new ECKey.Builder(Curve.P_256, (ECPublicKey) pubKey);
            if ((algorithm.purpose & (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) != 0) {
                jwkBuilder.keyUse(KeyUse.ENCRYPTION);
            } else if ((algorithm.purpose & (KeyProperties.PURPOSE_VERIFY | KeyProperties.PURPOSE_SIGN)) != 0) {
                jwkBuilder.keyUse(KeyUse.SIGNATURE);
            }
            jwk = jwkBuilder.build();
        } else {
            throw new IllegalArgumentException("Do not support key:" + algorithm);
        }
        return jwk;
    }

    /**
     * Signs the JSON payload with the smartphone private key, using RS256 for RSA and ES256 for
     * P-256. The kid goes into the header key ID as a decimal string, which getKidFromSpInfoToken
     * reads back. A missing key or unsupported algorithm yields TOKEN_ERROR, while signing and
     * keystore exceptions propagate to the caller.
     */
    private String generateJws(int kid, Algo algorithm, JSONObject msgObject) throws JOSEException,
            UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException {

        Key key = mKeyStore.getKey(getSmartphoneKeyAlias(kid, algorithm), null);
        if (key != null && key instanceof PrivateKey) {
            JWSHeader header;
            JWSSigner signer;

            if ("RSA".equals(algorithm.kg_name)) {
                signer = new RSASSASigner((PrivateKey) key);
                JWSHeader.Builder headerBuilder = new JWSHeader.Builder(JWSAlgorithm.RS256);
                header = headerBuilder.keyID(String.valueOf(kid)).build();

            } else if ("EC".equals(algorithm.kg_name) && "secp256r1".equals(algorithm.ec_curve_name)) {
                signer = new ECDSASigner((PrivateKey) key, Curve.P_256);
                JWSHeader.Builder headerBuilder = new JWSHeader.Builder(JWSAlgorithm.ES256);
                header = headerBuilder.keyID(String.valueOf(kid)).build();
            } else {
                logError(TAG, "Key algo not supported for " + algorithm);
                return TOKEN_ERROR;
            }
            JWSObject jwsObject = new JWSObject(header, new Payload(msgObject));
            jwsObject.sign(signer);
            return jwsObject.serialize();
        }
        return TOKEN_ERROR;
    }

    /**
     * Has the AndroidKeyStore provider create the key pair, which stores it under the smartphone
     * alias as a side effect; nothing is returned.
     */
    private void generateSpKey(long kid, Algo algo) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 99);
        try {
            KeyGenParameterSpec.Builder keyAttributeBuilder = new KeyGenParameterSpec.Builder(
                    getSmartphoneKeyAlias(kid, algo), algo.purpose)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512);
            // A key size of 0 marks EC entries, whose size comes from the curve instead.
            if (algo.key_size != 0) {
                keyAttributeBuilder.setKeySize(algo.key_size);
            }
            if (algo.enc_padding != null) {
                keyAttributeBuilder.setEncryptionPaddings(algo.enc_padding);
            }
            if (algo.ec_curve_name != null) {
                keyAttributeBuilder.setAlgorithmParameterSpec(new ECGenParameterSpec(algo.ec_curve_name));
            }

            KeyPairGenerator kpg = KeyPairGenerator.getInstance(algo.kg_name, KEY_STORE_PROVIDER);
            kpg.initialize(keyAttributeBuilder.build());
            kpg.generateKeyPair();

        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            logError(TAG, "generateSpKey: " + e);
        }
    }

    /**
     * For example, kid 5 gives DEVICE_KEY followed by 5.
     */
    public static String getDeviceKeyAlias(long kid) {
        return DEVICE_KEY + kid;
    }

    /**
     * Returns null rather than throwing when no certificate exists; generateJwk turns that into
     * IllegalArgumentException.
     */
    private PublicKey getPublicKey(int kid, Algo algorithm) throws KeyStoreException {
        Certificate spCertificate = mKeyStore.getCertificate(getSmartphoneKeyAlias(kid, algorithm));
        if (spCertificate == null) {
            Log.i(TAG, "No certificate for alias key: " + getSmartphoneKeyAlias(kid, algorithm));
            return null;
        } else {
            return spCertificate.getPublicKey();
        }
    }

    /**
     * For example, kid 3 with ALGO_SIG_EC_256 gives SMARTPHONE_KEY followed by 3.ALGO_SIG_EC_256.
     * The enum constant name is part of the alias, so renaming a constant stops existing keys from
     * being found.
     */
    public static String getSmartphoneKeyAlias(long kid, Algo algorithm) {
        return SMARTPHONE_KEY + String.valueOf(kid) + "." + algorithm.toString();
    }

    private boolean verifyEC(ECKey ecKey, byte[] data, int data_offset, int data_len, int signature_offset, int signature_len) {
        Log.e(TAG, "verifyEC: not implemented");
        return false;
    }

    /**
     * Checks a SHA256withRSA signature where the signed bytes and the signature sit in the same
     * array at different offsets; any crypto error logs and returns false.
     */
    private boolean verifyRSA(RSAKey rsaKey, byte[] data, int data_offset, int data_len, int signature_offset, int signature_len) {
        boolean result;
        try {
            Signature sig = Signature.getInstance(RSA_SIG_ALGO);
            sig.initVerify(rsaKey.toRSAPublicKey());
            sig.update(data, data_offset, data_len);
            result = sig.verify(data, signature_offset, signature_len);
        } catch (NoSuchAlgorithmException | InvalidKeyException | JOSEException | SignatureException e) {
            logError(TAG, "verifyRSA: " + e);
            result = false;
        }
        return result;
    }

    @Override
    public synchronized byte[] decode(int kid, Algo algorithm, byte[] data, int offset, int len) {
        byte[] decodedData = null;

        if (algorithm != ALGO_ENC_RSA_2048_PKCS1v5 && algorithm != ALGO_ENC_RSA_2048_OAEP) {
            throw new IllegalArgumentException(algorithm + " is not supported");
        }

        try {
            Key key = mKeyStore.getKey(getSmartphoneKeyAlias(kid, algorithm), null);
            // instanceof is false for null as well, so a missing alias also lands here and returns
            // null.
            if (!(key instanceof PrivateKey)) {
                Log.w(TAG, "Not an instance of a PrivateKeyEntry");
            } else {
                Cipher cipher = Cipher.getInstance(algorithm.algo);
                cipher.init(Cipher.DECRYPT_MODE, key);

                decodedData = cipher.doFinal(data, offset, len);
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException |
                NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException |
                InvalidKeyException e) {
            logError(TAG, "decode: " + e);
            Log.e(TAG, "offset: " + offset + " len: " + len);
        }
        return decodedData;
    }

    @Override
    public synchronized void deleteDeviceKey(long kid) {
        try {
            mKeyStore.deleteEntry(getDeviceKeyAlias(kid));
            Log.i(TAG, "Device key for " + kid + " successfully deleted!");
        } catch (KeyStoreException e) {
            logError(TAG, "deleteDeviceKey: " + e);
        }
    }

    /**
     * SHA-256 over the string's bytes in the platform default charset.
     */
    @Override
    public byte[] generateHash(String data) {
        byte[] hashBytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            hashBytes = md.digest(data.getBytes());
        } catch (NoSuchAlgorithmException e) {
            logError(TAG, "generateHash: " + e);
        }
        return hashBytes;
    }

    @Override
    public synchronized byte[] generateMac(long kid, byte[] message, int offset, int len, int mac_len) {
        byte[] hashBytes = null;
        try {
            Key key = mKeyStore.getKey(getDeviceKeyAlias(kid), null);
            if (key instanceof SecretKey) {
                Mac mac = Mac.getInstance(MAC_ALGO);
                mac.init(key);
                mac.update(message, offset, len);
                hashBytes = mac.doFinal();
            } else {
                Log.w(TAG, "Not an instance of a SecretKeyEntry");
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException |
                InvalidKeyException e) {
            logError(TAG, "generate mac: " + e);
        }
        return hashBytes != null ? Arrays.copyOfRange(hashBytes, 0, mac_len) : null;
    }

    @Override
    public synchronized String generateSignedRequest(int kid, Algo algorithm, Map<String, String> map) {
        JSONObject additionalObject = new JSONObject(map);
        try {
            return generateJws(kid, algorithm, additionalObject);
        } catch (JOSEException | UnrecoverableEntryException | NoSuchAlgorithmException | KeyStoreException e) {
            logError(TAG, "generateSignedRequest: " + e);
            return TOKEN_ERROR;
        }
    }

    /**
     * Publishes the public keys for each encryption algorithm, then the signature key, as a JWK
     * set. Its extra top-level members are the custom claims plus the mac claim, and the set is
     * signed with the signature key. The mac claim is put after the custom ones, so it overrides
     * any custom mac entry. A missing key returns TOKEN_ERROR.
     */
    @Override
    public synchronized String generateSpInfoToken(int kid, Algo signature_algo,
                                                   List<Algo> encryption_algo_list,
                                                   Map<String, String> additionalClaimsMap) {
        List<JWK> jwkList = new ArrayList<>();
        Map<String, Object> additionalClaims = new HashMap<>();

        // Add additional claims
        if (additionalClaimsMap != null) {
            additionalClaims.putAll(additionalClaimsMap);
        }

        try {
            // Public JWK for every encryption algorithm
            for (Algo algo : encryption_algo_list) {
                JWK jwk = generateJwk(kid, algo);
                jwkList.add(jwk);
            }
            // Public JWK of the signature algorithm
            JWK mainKey = generateJwk(kid, signature_algo);
            jwkList.add(mainKey);
            additionalClaims.put(JWT_MAC_CLAIM, MAC_ALGO);
            JWKSet jwkSet = new JWKSet(jwkList, additionalClaims);
            return generateJws(kid, signature_algo, jwkSet.toJSONObject());
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            logError(TAG, "generateSpInfoToken (keystore): " + e);
        } catch (JOSEException e) {
            logError(TAG, "generateSpInfoToken (jwt): " + e);
        } catch (ClassCastException | IllegalArgumentException e) {
            logError(TAG, "generateSpInfoToken (privateKey): " + e);
        }
        return TOKEN_ERROR;
    }

    @Override
    public synchronized void generateSpKeyIfNeeded(int kid, Algo algo) {

        String alias = getSmartphoneKeyAlias(kid, algo);
        try {
            if (!mKeyStore.containsAlias(alias)) {
                Log.w(TAG, "No key with alias:" + alias);
                generateSpKey(kid, algo);
            }
        } catch (KeyStoreException e) {
            logError(TAG, "generateSpKeyIfNeeded: " + e);
        }
    }

    @Override
    public int getKidFromSpInfoToken(String jwt) {
        JWSObject jwsObject = null;
        int kid = -1;
        try {
            jwsObject = JWSObject.parse(jwt);
        } catch (ParseException e) {
            Log.e(TAG, "Cannot parse spInfoToken: " + e);
        }
        if (jwsObject != null) {
            kid = Integer.parseInt(jwsObject.getHeader().getKeyID());
        }
        return kid;
    }

    @Override
    public List<Algo> getSupportedEncAlgos() {
        // Fixed-size list backed by ENC_ALGOS.
        return Arrays.asList(ENC_ALGOS);
    }

    @Override
    public Algo getSupportedSigAlgo() {
        return SIG_ALGO;
    }

    @Override
    public synchronized void storeDeviceKey(long kid, byte[] device_key) {
        try {
            // Store shared key
            SecretKey secretKey = new SecretKeySpec(device_key, MAC_ALGO);
            mKeyStore.setEntry(getDeviceKeyAlias(kid), new KeyStore.SecretKeyEntry(secretKey),
                    new KeyProtection.Builder(KeyProperties.PURPOSE_SIGN).build());
            Log.i(TAG, "Device key for " + kid + " successfully added!");
        } catch (KeyStoreException e) {
            logError(TAG, "storeDeviceKey: " + e);
        }
    }

    @Override
    public synchronized boolean verify(String pubKeyJwtHexStr, byte[] message, int offset, int len, int sig_offset, int sig_len) {
        JWK jwk;
        try {
            jwk = JWK.parse(pubKeyJwtHexStr);
        } catch (ParseException e) {
            logError(TAG, "carPuk jwk parse error: " + e);
            return false;
        }
        if (jwk instanceof RSAKey) {
            return verifyRSA((RSAKey) jwk, message, offset, len, sig_offset, sig_len);
        } else if (jwk instanceof ECKey) {
            return verifyEC((ECKey) jwk, message, offset, len, sig_offset, sig_len);
        } else {
            logError(TAG, "carPuk format not supported");
            return false;
        }
    }

    @Override
    public synchronized boolean verifyJws(String jws, String pubKeyJwtHexStr) {
        return false;
    }

}
