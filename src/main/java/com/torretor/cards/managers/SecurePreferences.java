package com.torretor.cards.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One SharedPreferences file whose values, and keys when encryptKeys is set, are stored as Base64
 * text encrypted with AES (AES/CBC; the key is the SHA-256 of secureKey). Each value gets a random
 * IV stored in front of it; keys use a zero IV, so the same key always maps to the same entry.
 */
public class SecurePreferences {
    private final SharedPreferences preferences;
    private final boolean encryptKeys;
    private final SecretKeySpec key;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            // SHA-256 always yields 32 bytes, so the key is AES-256 whatever the length of
            // secureKey. The same secureKey always gives the same key, which is what lets later
            // runs read earlier entries.
            this.key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean containsKey(String key) {
        // The plain key goes through the same mapping as on write, so it finds the stored name.
        return preferences.contains(toKey(key));
    }

    /**
     * Returns null when the key is missing or its value cannot be decrypted.
     */
    public String getString(String key) {
        byte[] value = getBytes(key);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public byte[] getBytes(String key) {
        return decrypt(preferences.getString(toKey(key), null));
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, String value) {
        put(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, byte[] value) {
        if (value == null) {
            removeValue(key);
        } else {
            // A fresh random IV on every write makes two writes of an equal value store different
            // text.
            preferences.edit().putString(toKey(key), encrypt(value, true)).apply();
        }
    }

    public void removeValue(String key) {
        preferences.edit().remove(toKey(key)).apply();
    }

    private String toKey(String key) {
        // The fixed IV makes a plain key encrypt to the same stored name each time. Without it,
        // contains, get and remove could not find the entry again.
        return encryptKeys ? encrypt(key.getBytes(StandardCharsets.UTF_8), false) : key;
    }

    private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher;
    }

    private String encrypt(byte[] value, boolean randomIv) {
        // 16 bytes is the AES block size, the IV length CBC requires. It is left as allocated when
        // randomIv is false.
        byte[] iv = new byte[16];
        if (randomIv) {
            new SecureRandom().nextBytes(iv);
        }
        try {
            byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(value);
            // The stored bytes are the IV followed by the ciphertext. For example, a 5-byte value
            // pads to 16 bytes, giving 32 bytes and 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // Text that is not Base64, input shorter than 16 bytes and padding that fails under
            // this key all end in null, as for a missing entry.
            return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
