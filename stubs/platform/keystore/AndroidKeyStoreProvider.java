// Stands in for the device's "AndroidKeyStore" JCA provider (RSA/EC key pairs and secret keys by alias, kept in memory here).
package platform.keystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Offers KeyStore "AndroidKeyStore" and KeyPairGenerators "RSA" and "EC" initialized with a {@link KeyPairGeneratorSpec}
 * or a {@link KeyGenParameterSpec}: the generated pair is stored under the spec's alias with a self-describing
 * certificate of its public key. Secret keys are stored with {@code KeyStore.setEntry} (a {@code SecretKeyEntry}).
 * {@link #install()} registers it, as the platform does on a device.
 */
public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";
    static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();
    static final Map<String, Key> SECRET_KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in for the device key store");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
        put("KeyPairGenerator.EC", EcGenerator.class.getName());
    }

    public static synchronized void install() {
        // A provider left by another Robolectric sandbox comes from another class loader: this one replaces it.
        if (Security.getProvider(NAME) == null || Security.getProvider(NAME).getClass() != AndroidKeyStoreProvider.class) {
            Security.removeProvider(NAME);
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    static final class Entry {
        final KeyPair keyPair;
        final KeyCertificate certificate;
        final Date created = new Date();

        Entry(KeyPair keyPair, String subject) {
            this.keyPair = keyPair;
            this.certificate = new KeyCertificate(subject, keyPair.getPublic());
        }
    }

    /** The certificate of a stored key: its subject and public key; encoded as the public key's X.509 form. */
    public static final class KeyCertificate extends Certificate {
        private final String subject;
        private final PublicKey publicKey;

        KeyCertificate(String subject, PublicKey publicKey) {
            super("X.509");
            this.subject = subject;
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            if (!publicKey.equals(key)) {
                throw new SignatureException("Not the key of " + subject);
            }
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            verify(key);
        }

        @Override
        public String toString() {
            return "KeyCertificate[" + subject + "]";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    public static final class EcGenerator extends Generator {
        public EcGenerator() {
            super("EC", null, 256);   // the JDK's first EC provider (this one is added last)
        }
    }

    public static class Generator extends KeyPairGeneratorSpi {
        private final String algorithm;
        private final String jdkProvider;
        private String alias;
        private String subject;
        private AlgorithmParameterSpec algorithmSpec;
        private int keySize;

        public Generator() {
            this("RSA", "SunRsaSign", 2048);
        }

        Generator(String algorithm, String jdkProvider, int keySize) {
            this.algorithm = algorithm;
            this.jdkProvider = jdkProvider;
            this.keySize = keySize;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            keySize = keysize;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (params instanceof KeyPairGeneratorSpec) {
                KeyPairGeneratorSpec spec = (KeyPairGeneratorSpec) params;
                alias = spec.getKeystoreAlias();
                subject = String.valueOf(spec.getSubjectDN());
                algorithmSpec = spec.getAlgorithmParameterSpec();
                if (spec.getKeySize() > 0) {
                    keySize = spec.getKeySize();
                }
            } else if (params instanceof KeyGenParameterSpec) {
                KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
                alias = spec.getKeystoreAlias();
                subject = String.valueOf(spec.getCertificateSubject());
                algorithmSpec = spec.getAlgorithmParameterSpec();
                if (spec.getKeySize() > 0) {
                    keySize = spec.getKeySize();
                }
            } else {
                throw new InvalidAlgorithmParameterException("A KeyPairGeneratorSpec or KeyGenParameterSpec is needed");
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized with a KeyPairGeneratorSpec or KeyGenParameterSpec");
            }
            try {
                KeyPairGenerator generator = jdkProvider != null
                        ? KeyPairGenerator.getInstance(algorithm, jdkProvider) : KeyPairGenerator.getInstance(algorithm);
                if (algorithmSpec != null) {
                    generator.initialize(algorithmSpec);
                } else {
                    generator.initialize(keySize);
                }
                KeyPair pair = generator.generateKeyPair();
                ENTRIES.put(alias, new Entry(pair, subject));
                return pair;
            } catch (NoSuchAlgorithmException | java.security.NoSuchProviderException | InvalidAlgorithmParameterException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            if (SECRET_KEYS.containsKey(alias)) {
                return SECRET_KEYS.get(alias);
            }
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.keyPair.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : new Certificate[] {entry.certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.certificate;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("Keys are only made by the key pair generator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Keys are only made by the key pair generator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("Keys are only made by the key pair generator");
        }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection)
                throws java.security.KeyStoreException {
            if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                throw new java.security.KeyStoreException("Only secret keys are imported; key pairs are generated");
            }
            SECRET_KEYS.put(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
            SECRET_KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            java.util.Set<String> aliases = new java.util.HashSet<>(ENTRIES.keySet());
            aliases.addAll(SECRET_KEYS.keySet());
            return Collections.enumeration(aliases);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias) || SECRET_KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size() + SECRET_KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> entry : ENTRIES.entrySet()) {
                if (entry.getValue().certificate.equals(cert)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The key store is not written out");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // the entries live as long as the process, as the device's keys outlive the app
        }
    }
}
