/*
 * Encrypts string values with an AES key held in the Android Keystore and keeps the resulting
 * envelopes in a private SharedPreferences file. store and read each fetch or create the key
 * through key(), and reach the preferences through the game activity found by reflection. Every
 * public method reports failure with an empty string rather than throwing.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/** Stores values as AES-GCM envelopes under an Android Keystore key. */
public final class CommanderVault {
    /**
     * Names both the keystore entry and the preferences file.
     */
    private static final String ALIAS = "tianqi.commander.v1";

    public static boolean available() {
        return true;
    }

    private static SharedPreferences prefs() throws Exception {
        final Context context = (Context) Class.forName("org.cocos2dx.lib.Cocos2dxActivity")
            .getMethod("getContext").invoke(null);
        return context.getSharedPreferences(ALIAS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls don't each generate a key under the same alias.
     */
    private static synchronized SecretKey key() throws Exception {
        final KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        if (store.containsAlias(ALIAS)) {
            return (SecretKey) store.getKey(ALIAS, null);
        }
        final KeyGenerator generator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .build());
        return generator.generateKey();
    }

    /** @return "ok" once the envelope is committed, otherwise an empty string. */
    public static String store(String name, String value) {
        try {
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is supplied, so the cipher produces a fresh one, read back through getIV for
            // the envelope.
            cipher.init(Cipher.ENCRYPT_MODE, key());
            // The name is authenticated data: an envelope copied under another name fails the tag
            // check in read and yields an empty string.
            cipher.updateAAD(name.getBytes(StandardCharsets.UTF_8));
            // The envelope is the IV, a dot, then the ciphertext with its tag; a dot cannot occur
            // in Base64 output, so read can split on it.
            final String envelope = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) +
                "." +
                Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            return prefs().edit().putString(name, envelope).commit() ? "ok" : "";
        } catch (Exception error) {
            return "";
        }
    }

    public static String read(String name) {
        try {
            // A missing name gives an empty string, which splits into one part and returns empty.
            final String[] parts = prefs().getString(name, "").split("\\.");
            if (parts.length != 2) {
                return "";
            }
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The tag length must match the one used when encrypting, or doFinal fails.
            cipher.init(Cipher.DECRYPT_MODE, key(),
                new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            cipher.updateAAD(name.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception error) {
            return "";
        }
    }

    /** @return "ok" once the removal is committed, otherwise an empty string. */
    public static String remove(String name) {
        try {
            return prefs().edit().remove(name).commit() ? "ok" : "";
        } catch (Exception error) {
            return "";
        }
    }
}
