/*
 * Keeps string and int preferences in one private SharedPreferences file, each stored as Base64 of
 * a random 12-byte IV followed by AES-GCM ciphertext and its 128-bit tag. The constructor loads or
 * creates a 32-byte key held in a second private preferences file. getString reverses setString
 * with that key, and the int methods go through the string ones as decimal text.
 */
package com.valdarex.hlc.util.crypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Preferences whose values are stored encrypted (AES/GCM through javax.crypto). The key is made
 * at random on first use and kept in the app's private storage, so it differs per install. A
 * value that cannot be decrypted reads as the default.
 */
public final class CkyCryptPreference {

    private static final String FILE = "CkyCryptPreference";
    private static final String KEY_NAME = "CkyCryptPreference.key";

    private final SharedPreferences prefs;
    private final SecretKeySpec key;

    public CkyCryptPreference(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences keyStore = app.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
        // A stored key is reused; if that file is removed, a new key is made and every earlier
        // value reads as its default.
        String encoded = keyStore.getString("k", null);
        if (encoded == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // commit writes synchronously, so the key is stored before any value is encrypted with
            // it.
            keyStore.edit().putString("k", encoded).commit();
        }
        key = new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
        prefs = app.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public int getInt(String name, int def) {
        String value = getString(name, null);
        try {
            // Values that decrypt but are not decimal ints, such as text written by setString,
            // fall back to def.
            return value != null ? Integer.parseInt(value) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void putInt(String name, int value) {
        setString(name, String.valueOf(value));
    }

    public void setInt(String name, int value) {
        putInt(name, value);
    }

    public String getString(String name, String def) {
        String stored = prefs.getString(name, null);
        if (stored == null) return def;
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV and the rest is ciphertext plus tag; a wrong key,
            // altered data or data shorter than the IV all throw and return def.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return def;
        }
    }

    public void setString(String name, String value) {
        try {
            byte[] iv = new byte[12];
            // A fresh IV for every write, so storing the same value twice produces different text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            // For "42", 2 plaintext bytes plus the 16-byte tag make 18, data is 30 bytes and the
            // stored Base64 is 40 characters.
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[12 + sealed.length];
            System.arraycopy(iv, 0, data, 0, 12);
            System.arraycopy(sealed, 0, data, 12, sealed.length);
            prefs.edit().putString(name, Base64.encodeToString(data, Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            // Any failure, including a null value, surfaces as IllegalStateException with nothing
            // written.
            throw new IllegalStateException(e);
        }
    }
}
