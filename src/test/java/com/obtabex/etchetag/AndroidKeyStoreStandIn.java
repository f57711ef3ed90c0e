/*
 * Stand-in for Android's "AndroidKeyStore" JCA provider, which does not exist under Robolectric:
 * only what Utils/SecurityUtils uses (KeyStore load/containsAlias/getEntry, KeyGenerator "AES"
 * initialised with a KeyGenParameterSpec), keys kept in memory. Registered by the tests only
 * (install()), never by the app; the cipher itself (AES/GCM/NoPadding) comes from the JDK.
 */
package com.obtabex.etchetag;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * JCA provider registered under the name "AndroidKeyStore" that maps the KeyStore type and the AES
 * KeyGenerator to the two nested classes. Both nested classes share the static KEYS map, so a key
 * generated by AesGenerator is visible to every Store instance in the same JVM.
 */
public final class AndroidKeyStoreStandIn extends Provider {

    /** The keys of the "device", by alias (one key store per JVM, as on a phone). */
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "Stand-in for the AndroidKeyStore provider (tests only)");
        // Each entry maps "Service.Algorithm" to a class name that the JCA instantiates
        // reflectively through a public no-arg constructor, which is why both nested classes are
        // public static.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Registers the provider once per JVM. */
    public static synchronized void install() {
        // The lookup by name makes repeated calls do nothing. addProvider appends at the end of
        // the provider list, so requests that name no provider still reach the JDK providers
        // first.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            // engineLoad and engineStore ignore their stream and password, since all state lives
            // in the static map that this method tests.
            return KEYS.containsKey(alias);
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            SecretKey key = KEYS.get(alias);
            // The protection parameter is ignored, and an unknown alias gives null rather than an
            // exception.
            return key == null ? null : new KeyStore.SecretKeyEntry(key);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // The cast means only SecretKey entries can be stored; the password and the chain are
            // dropped.
            KEYS.put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No creation time is kept, so a present alias reports the time of each call.
            return KEYS.containsKey(alias) ? new Date() : null;
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }
    }

    /** AES-256 key generated into the store under the spec's alias. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        /**
         * Stays null until engineInit is called with a spec, so that call must come before
         * engineGenerateKey, because the map cannot hold a null alias.
         */
        private String alias;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // by name: the provider may be registered from another Robolectric sandbox
            if (params == null || !KeyGenParameterSpec.class.getName().equals(params.getClass().getName())) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec expected");
            }
            try {
                // The alias is read reflectively for the same reason as the name check above,
                // since a direct cast to KeyGenParameterSpec could fail across class loaders.
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
            // With a null SecureRandom, the instance created with the generator is kept.
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(SecureRandom random) {
            // Only spec-based initialisation is supported, since without a spec there is no alias
            // to store the key under.
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 32 random bytes give a 256-bit key whatever size the spec asked for. Generating
            // again under the same alias replaces the stored key.
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }
}
