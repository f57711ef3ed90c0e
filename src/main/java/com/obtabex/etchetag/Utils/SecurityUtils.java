package com.obtabex.etchetag.Utils;

import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.KeySpec;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;

/**
 * Provides functions for encrypting and decrypting authentication data,
 * using a key held in the Android KeyStore.
 */
public class SecurityUtils {

    public static final String SHARED_PREFS_AUTH_REQUEST_ID = "AuthRequestIdPrefs";
    public static final String SHARED_PREFS_AUTH_NAME = "AuthPrefs";

    private static final String TAG = "SecurityUtils";
    /**
     * The same provider name is used to open the KeyStore and to create the KeyGenerator, so a
     * generated key is stored where initKeyStore and the store and retrieve methods look for it.
     */
    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    /**
     * One alias serves every method here: the auth key and the auth request ID are both encrypted
     * with this single key.
     */
    private static final String KEY_ALIAS = "EncryptionKey";
    /**
     * GCMParameterSpec takes the tag length in bits. Decryption must use the same tag length the
     * cipher appended during encryption.
     */
    private static final int GCM_AUTH_TAG_LENGTH = 128;
    /**
     * Each ciphertext key has a matching IV key. Write them together and remove them together; a
     * ciphertext cannot be decrypted without its own IV.
     */
    private static final String IV_AUTH_KEY = "iv_for_auth_data";
    private static final String IV_AUTH_REQUEST_ID_KEY = "iv_for_auth_request_id";
    private static final String ENCRYPTED_AUTH_REQUEST_ID_KEY = "encrypted_auth_request_id";
    private static final String ENCRYPTED_DATA_AUTH_KEY = "encrypted_auth_key";

    private static final String ENCRYPTION_ALGORITHM = "AES";
    private static final String ENCRYPTION_BLOCK_MODE = "GCM";
    private static final String ENCRYPTION_PADDING = "NoPadding";

    private KeyStore keyStore;

    /**
     * Initialize the KeyStore and generate a key if it doesn't exist
     */
    public SecurityUtils() {
        initKeyStore();
    }

    /**
     * Initialize the KeyStore and generate or retrieve the encryption key.
     */
    private void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            // The AndroidKeyStore has no backing stream or password, so it is loaded with null. It
            // must be loaded before containsAlias or getEntry are called.
            keyStore.load(null);

            // Generate a new key if none exists in the keystore
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                generateKey();
            }
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            Log.e(TAG, "Error initializing KeyStore", e);
        }
    }

    /**
     * Generate an AES encryption key and save it in KeyStore
     */
    private void generateKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER);

            // Create the alias for encryption and decryption
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(ENCRYPTION_BLOCK_MODE)
                    .setEncryptionPaddings(ENCRYPTION_PADDING)
                    .setRandomizedEncryptionRequired(true)
                    .build();

            keyGenerator.init(keyGenParameterSpec);
            keyGenerator.generateKey();

        } catch (NoSuchAlgorithmException | NoSuchProviderException | java.security.InvalidAlgorithmParameterException e) {
            Log.e(TAG, "Error generating key", e);
        }
    }

    /**
     * Encrypt and store the authentication request ID in SharedPreferences
     *
     * @param data                     The authentication request ID to encrypt and store
     * @param authRequestIdSharedPrefs The SharedPreferences object where the Auth request Id is stored
     */
    public void storeAuthRequestId(String data, SharedPreferences authRequestIdSharedPrefs) {
        try {
            // Retrieve the secret key from KeyStore
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)
                    keyStore.getEntry(KEY_ALIAS, null);
            SecretKey secretKey = secretKeyEntry.getSecretKey();

            // Initialiser le chiffrement
            Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM + "/" + ENCRYPTION_BLOCK_MODE + "/" + ENCRYPTION_PADDING);
            // No IV is passed here, so the provider picks a fresh one on each call. It is read
            // back after doFinal and stored beside the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            // Encrypt the data and generate the IV
            String encryptedData = Base64.encodeToString(
                    cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)),
                    Base64.DEFAULT);
            byte[] iv = cipher.getIV();
            String ivString = Base64.encodeToString(iv, Base64.DEFAULT);

            // Save the encrypted data and IV in SharedPreferences
            SharedPreferences.Editor editor = authRequestIdSharedPrefs.edit();
            // In GCM, doFinal appends the 16-byte tag to the ciphertext. For example, a 10-byte ID
            // becomes 26 bytes, which is 36 Base64 characters plus the line break that DEFAULT
            // adds. Decoding with DEFAULT accepts that line break.
            editor.putString(ENCRYPTED_AUTH_REQUEST_ID_KEY, encryptedData);
            editor.putString(IV_AUTH_REQUEST_ID_KEY, ivString);
            // Both values go through one editor, so they are applied together. apply updates
            // memory at once and writes to disk in the background.
            editor.apply();

        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException |
                 NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            Log.e(TAG, "Error encrypting Auth Request Id data", e);
        }
    }

    /**
     * Retrieve and decrypt the authentication request ID from SharedPreferences
     *
     * @param authRequestIdSharedPrefs The SharedPreferences object where the Auth request Id is stored
     * @return The decrypted authentication request ID or null if not found or failed to decrypt
     */
    public String retrieveAuthRequestId(SharedPreferences authRequestIdSharedPrefs) {
        try {
            // Retrieve the encrypted data and the IV from SharedPreferences
            String encryptedData = authRequestIdSharedPrefs.getString(ENCRYPTED_AUTH_REQUEST_ID_KEY, null);
            String ivString = authRequestIdSharedPrefs.getString(IV_AUTH_REQUEST_ID_KEY, null);
            // If either value is missing, null is returned without touching the keystore.
            if (encryptedData != null && ivString != null) {
                // Retrieve the secret key from KeyStore
                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)
                        keyStore.getEntry(KEY_ALIAS, null);
                SecretKey secretKey = secretKeyEntry.getSecretKey();

                // Convert the IV back to byte array
                byte[] iv = Base64.decode(ivString, Base64.DEFAULT);

                // Initialize the cipher for decryption
                Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM + "/" + ENCRYPTION_BLOCK_MODE + "/" + ENCRYPTION_PADDING);
                // The IV must be the exact one stored with this ciphertext. A wrong IV, or altered
                // data, makes doFinal throw AEADBadTagException, a BadPaddingException, which is
                // caught below.
                GCMParameterSpec spec = new GCMParameterSpec(GCM_AUTH_TAG_LENGTH, iv);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);

                // Decrypt the data
                byte[] decodedData = Base64.decode(encryptedData, Base64.DEFAULT);
                byte[] decryptedBytes = cipher.doFinal(decodedData);
                return new String(decryptedBytes, StandardCharsets.UTF_8);
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException |
                 NoSuchPaddingException | InvalidKeyException |
                 InvalidAlgorithmParameterException | BadPaddingException |
                 IllegalBlockSizeException e) {
            Log.e(TAG, "Error decrypting Auth Request Id data", e);
        }
        // Missing entries and caught decryption failures both end here, so a null result does not
        // say which case happened.
        return null;
    }

    /**
     * Encrypt and store the authentication key in SharedPreferences
     *
     * @param data            The authentication key to encrypt and store
     * @param authSharedPrefs The SharedPreferences object where the auth key is stored
     */
    public void storeAuthKey(String data, SharedPreferences authSharedPrefs) {
        try {
            // Retrieve the secret key from KeyStore
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)
                    keyStore.getEntry(KEY_ALIAS, null);
            SecretKey secretKey = secretKeyEntry.getSecretKey();

            // Initialize the cipher for encryption
            Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM + "/" + ENCRYPTION_BLOCK_MODE + "/" + ENCRYPTION_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            // Encrypt the data and generate the IV
            String encryptedData = Base64.encodeToString(
                    cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)),
                    Base64.DEFAULT);
            byte[] iv = cipher.getIV();
            String ivString = Base64.encodeToString(iv, Base64.DEFAULT);

            // Save the encrypted data and IV in SharedPreferences
            SharedPreferences.Editor editor = authSharedPrefs.edit();
            editor.putString(ENCRYPTED_DATA_AUTH_KEY, encryptedData);
            editor.putString(IV_AUTH_KEY, ivString);
            editor.apply();

        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException |
                 NoSuchPaddingException | InvalidKeyException | BadPaddingException |
                 IllegalBlockSizeException e) {
            Log.e(TAG, "Error encrypting Auth data", e);
        }
    }

    /**
     * Retrieve and decrypt the authentication key from SharedPreferences
     *
     * @param authSharedPrefs The SharedPreferences object where the auth key is stored
     * @return The decrypted authentication key or null if not found or failed to decrypt
     */
    public String retrieveAuthKey(SharedPreferences authSharedPrefs) {
        try {
            // Retrieve the encrypted data and the IV from SharedPreferences
            String encryptedData = authSharedPrefs.getString(ENCRYPTED_DATA_AUTH_KEY, null);
            String ivString = authSharedPrefs.getString(IV_AUTH_KEY, null);
            if (encryptedData != null && ivString != null) {
                // Retrieve the secret key from KeyStore
                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)
                        keyStore.getEntry(KEY_ALIAS, null);
                SecretKey secretKey = secretKeyEntry.getSecretKey();

                // Convert the IV back to byte array
                byte[] iv = Base64.decode(ivString, Base64.DEFAULT);

                // Initialize the cipher for decryption
                Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM + "/" + ENCRYPTION_BLOCK_MODE + "/" + ENCRYPTION_PADDING);
                GCMParameterSpec spec = new GCMParameterSpec(GCM_AUTH_TAG_LENGTH, iv);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);

                // Decrypt the data
                byte[] decodedData = Base64.decode(encryptedData, Base64.DEFAULT);
                byte[] decryptedBytes = cipher.doFinal(decodedData);
                return new String(decryptedBytes, StandardCharsets.UTF_8);
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException |
                 NoSuchPaddingException | InvalidKeyException |
                 InvalidAlgorithmParameterException | BadPaddingException |
                 IllegalBlockSizeException e) {
            Log.e(TAG, "Error decrypting Auth data", e);
        }
        return null;
    }

    /**
     * Remove the stored authentication key
     *
     * @param authSharedPrefs The SharedPreferences object where the auth key is stored
     */
    public void clearAuthData(SharedPreferences authSharedPrefs) {
        // Only the auth key pair is removed. The auth request ID entries in their own
        // SharedPreferences are left in place.
        SharedPreferences.Editor editor = authSharedPrefs.edit();
        editor.remove(ENCRYPTED_DATA_AUTH_KEY);
        editor.remove(IV_AUTH_KEY);
        editor.apply();
    }

    /**
     * Compute a verifyAuth secret with PBKDF2 from the derived key, salted with the Gcm Id,
     * the IMEI and the current Paris time (to the minute).
     *
     * @param derivedKeyString The derived key used as the PBKDF2 password.
     * @param gcmId            The Gcm Id of the user.
     * @param imei             The device IMEI.
     * @return                 The computed verifyAuth secret as a Base64-encoded string.
     * @throws RuntimeException if the computation fails.
     */
    public static String generateVerifyAuth(String derivedKeyString, String gcmId, String imei) {
        try {
            String formattedTime = "";
            // java.time requires API 26. Below that, formattedTime stays empty, so the salt is
            // gcmId + imei and the result does not change with time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A fixed zone is used rather than the device zone, so the time part of the salt
                // does not depend on the phone's time zone setting.
                ZoneId parisZone = ZoneId.of("Europe/Paris");
                ZonedDateTime parisTime = ZonedDateTime.now(parisZone);
                // This gives 12 digits: year, month, day, hour and minute. The output therefore
                // changes when the Paris minute changes, even for the same inputs.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
                formattedTime = parisTime.format(formatter);
            }

            // The parts are joined with no separator, so only the combined string counts. Any
            // other party must join them the same way.
            String data = gcmId + imei + formattedTime;

            // Hachage + salage
            KeySpec keySpec = new PBEKeySpec(
                    derivedKeyString.toCharArray(),
                    data.getBytes(StandardCharsets.UTF_8),
                    12,
                    256
            );

            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] hashedKey = factory.generateSecret(keySpec).getEncoded();

            // Encode le résultat en Base64
            return Base64.encodeToString(hashedKey, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure becomes an unchecked exception. Only the message of the cause is kept.
            throw new RuntimeException("Échec de la génération de verifyAuth: " + e.getMessage());
        }

    }
}
