package com.sap.cloud.mobile.foundation.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps one random encryption key per alias. The key is stored wrapped: by a key of the Android
 * key store ({@link EncryptionState#NO_PASSCODE}), or by a key derived from the user's passcode
 * ({@link EncryptionState#PASSCODE_ONLY}), and then also by a biometric key store key whose cipher
 * the user unlocks ({@link EncryptionState#PASSCODE_BIOMETRIC}).
 */
public final class EncryptionUtil {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String STATE = ".state";
    private static final String DEVICE = ".device";
    private static final String PASSCODE = ".passcode";
    private static final String BIOMETRIC = ".biometric";
    private static final int IV_LENGTH = 12;
    private static final int SALT_LENGTH = 16;

    private static SharedPreferences preferences;

    private EncryptionUtil() {
    }

    /**
     * Must be called before the other methods.
     *
     * @param context a context of the application
     */
    public static synchronized void initialize(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(EncryptionUtil.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * @return how the key of the alias is protected, {@link EncryptionState#INIT} when it has none yet
     */
    public static synchronized EncryptionState getState(String alias) {
        return EncryptionState.valueOf(prefs().getString(alias + STATE, EncryptionState.INIT.name()));
    }

    /**
     * Returns the key of an alias that no passcode protects, creating it on first use.
     *
     * @throws EncryptionError if a passcode protects the key, or the key store fails
     */
    public static synchronized byte[] getEncryptionKey(String alias) throws EncryptionError {
        switch (getState(alias)) {
            case INIT:
                byte[] key = random(32);
                protectWithDevice(alias, key);
                return key;
            case NO_PASSCODE:
                return unwrap(alias, deviceKey(alias, false), DEVICE);
            default:
                throw new EncryptionError("The key of " + alias + " is protected by a passcode.");
        }
    }

    /**
     * Returns the key of an alias unlocked with the passcode. A key no passcode protects yet (or a
     * new one) becomes protected by this passcode.
     *
     * @throws EncryptionError if the passcode is wrong
     */
    public static synchronized byte[] getEncryptionKey(String alias, char[] passcode) throws EncryptionError {
        EncryptionState state = getState(alias);
        if (state == EncryptionState.INIT || state == EncryptionState.NO_PASSCODE) {
            byte[] key = getEncryptionKey(alias);
            protectWithPasscode(alias, passcode, key);
            prefs().edit().remove(alias + DEVICE).putString(alias + STATE, EncryptionState.PASSCODE_ONLY.name()).commit();
            return key;
        }
        return unlockWithPasscode(alias, passcode);
    }

    /**
     * Returns the key of an alias unlocked with the biometric cipher from {@link #getCipher}.
     *
     * @throws EncryptionError if biometrics do not protect the key or the cipher cannot decrypt it
     */
    public static synchronized byte[] getEncryptionKey(String alias, Cipher cipher) throws EncryptionError {
        if (getState(alias) != EncryptionState.PASSCODE_BIOMETRIC) {
            throw new EncryptionError("Biometrics do not protect the key of " + alias + ".");
        }
        byte[] sealed = stored(alias, BIOMETRIC);
        try {
            return cipher.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new EncryptionError("The cipher cannot unlock the key of " + alias + ".", e);
        }
    }

    /**
     * Returns the cipher the user unlocks with biometrics: one that decrypts the key when
     * biometrics protect it, else one that encrypts it for {@link #enableBiometric}.
     */
    public static synchronized Cipher getCipher(String alias) throws EncryptionError {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            if (getState(alias) == EncryptionState.PASSCODE_BIOMETRIC) {
                byte[] sealed = stored(alias, BIOMETRIC);
                cipher.init(Cipher.DECRYPT_MODE, deviceKey(alias + BIOMETRIC, false), new GCMParameterSpec(128, sealed, 0, IV_LENGTH));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, deviceKey(alias + BIOMETRIC, true));
            }
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new EncryptionError("No biometric cipher for " + alias + ".", e);
        }
    }

    /**
     * Lets the encrypting cipher from {@link #getCipher} unlock the passcode-protected key too.
     */
    public static synchronized void enableBiometric(String alias, char[] passcode, Cipher cipher) throws EncryptionError {
        byte[] key = unlockWithPasscode(alias, passcode);
        try {
            byte[] sealed = cipher.doFinal(key);
            store(alias, BIOMETRIC, concat(cipher.getIV(), sealed));
        } catch (GeneralSecurityException e) {
            throw new EncryptionError("Biometrics cannot protect the key of " + alias + ".", e);
        }
        prefs().edit().putString(alias + STATE, EncryptionState.PASSCODE_BIOMETRIC.name()).commit();
    }

    /**
     * Leaves the key protected by the passcode only.
     */
    public static synchronized void disableBiometric(String alias, char[] passcode) throws EncryptionError {
        unlockWithPasscode(alias, passcode);
        deleteDeviceKey(alias + BIOMETRIC);
        prefs().edit().remove(alias + BIOMETRIC).putString(alias + STATE, EncryptionState.PASSCODE_ONLY.name()).commit();
    }

    /**
     * Protects the key with a new passcode.
     */
    public static synchronized void changePasscode(String alias, char[] oldPasscode, char[] newPasscode) throws EncryptionError {
        protectWithPasscode(alias, newPasscode, unlockWithPasscode(alias, oldPasscode));
    }

    /**
     * Lets the key be read without a passcode again ({@link EncryptionState#NO_PASSCODE}).
     */
    public static synchronized void disablePasscode(String alias, char[] oldPasscode) throws EncryptionError {
        byte[] key = unlockWithPasscode(alias, oldPasscode);
        deleteDeviceKey(alias + BIOMETRIC);
        prefs().edit().remove(alias + PASSCODE).remove(alias + BIOMETRIC).commit();
        protectWithDevice(alias, key);
    }

    /**
     * Deletes the key of the alias and its protection.
     */
    public static synchronized void delete(String alias) throws EncryptionError {
        deleteDeviceKey(alias);
        deleteDeviceKey(alias + BIOMETRIC);
        prefs().edit().remove(alias + STATE).remove(alias + DEVICE).remove(alias + PASSCODE).remove(alias + BIOMETRIC).commit();
    }

    private static SharedPreferences prefs() {
        if (preferences == null) {
            throw new IllegalStateException("EncryptionUtil is not initialized.");
        }
        return preferences;
    }

    private static void protectWithDevice(String alias, byte[] key) throws EncryptionError {
        store(alias, DEVICE, seal(deviceKey(alias, true), key));
        prefs().edit().putString(alias + STATE, EncryptionState.NO_PASSCODE.name()).commit();
    }

    private static void protectWithPasscode(String alias, char[] passcode, byte[] key) throws EncryptionError {
        byte[] salt = random(SALT_LENGTH);
        store(alias, PASSCODE, concat(salt, seal(passcodeKey(passcode, salt), key)));
    }

    private static byte[] unlockWithPasscode(String alias, char[] passcode) throws EncryptionError {
        EncryptionState state = getState(alias);
        if (state != EncryptionState.PASSCODE_ONLY && state != EncryptionState.PASSCODE_BIOMETRIC) {
            throw new EncryptionError("No passcode protects the key of " + alias + ".");
        }
        byte[] stored = stored(alias, PASSCODE);
        byte[] salt = Arrays.copyOf(stored, SALT_LENGTH);
        try {
            return open(passcodeKey(passcode, salt), Arrays.copyOfRange(stored, SALT_LENGTH, stored.length));
        } catch (GeneralSecurityException e) {
            throw new EncryptionError("Wrong passcode for " + alias + ".", e);
        }
    }

    private static byte[] unwrap(String alias, SecretKey wrappingKey, String copy) throws EncryptionError {
        try {
            return open(wrappingKey, stored(alias, copy));
        } catch (GeneralSecurityException e) {
            throw new EncryptionError("The key of " + alias + " cannot be read.", e);
        }
    }

    private static SecretKey deviceKey(String alias, boolean create) throws EncryptionError {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(alias, null);
            if (key == null && create) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
                generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setUserAuthenticationRequired(alias.endsWith(BIOMETRIC))
                        .build());
                key = generator.generateKey();
            }
            if (key == null) {
                throw new EncryptionError("The key store has no key " + alias + ".");
            }
            return key;
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new EncryptionError("The key store failed for " + alias + ".", e);
        }
    }

    private static void deleteDeviceKey(String alias) throws EncryptionError {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            keyStore.deleteEntry(alias);
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new EncryptionError("The key store failed for " + alias + ".", e);
        }
    }

    private static SecretKey passcodeKey(char[] passcode, byte[] salt) throws EncryptionError {
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(passcode, salt, 10000, 256)).getEncoded();
            return new SecretKeySpec(key, KeyProperties.KEY_ALGORITHM_AES);
        } catch (GeneralSecurityException e) {
            throw new EncryptionError("No key can be derived from the passcode.", e);
        }
    }

    private static byte[] seal(SecretKey key, byte[] data) throws EncryptionError {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return concat(cipher.getIV(), cipher.doFinal(data));
        } catch (GeneralSecurityException e) {
            throw new EncryptionError("The key cannot be protected.", e);
        }
    }

    private static byte[] open(SecretKey key, byte[] sealed) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, sealed, 0, IV_LENGTH));
        return cipher.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
    }

    private static void store(String alias, String copy, byte[] data) {
        prefs().edit().putString(alias + copy, Base64.encodeToString(data, Base64.NO_WRAP)).commit();
    }

    private static byte[] stored(String alias, String copy) throws EncryptionError {
        String data = prefs().getString(alias + copy, null);
        if (data == null) {
            throw new EncryptionError("The key of " + alias + " is missing.");
        }
        return Base64.decode(data, Base64.NO_WRAP);
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }
}
