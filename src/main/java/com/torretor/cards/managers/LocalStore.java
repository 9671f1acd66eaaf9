/*
 * Wraps one SecurePreferences store named "MainPref" behind static getters and setters for
 * strings, integers, longs, booleans and byte arrays. initialize must run once before any
 * accessor, because each static method goes through sharedInstance. Numbers and booleans are
 * stored as their decimal strings, and the typed getters parse them back. A stored value that is
 * null or cannot be parsed is removed and the default returned, so a bad entry is dropped the
 * first time it is read.
 */
package com.torretor.cards.managers;

import android.content.Context;

public class LocalStore {

    private static final String kSecureKey = "SECURE_KEY_PLACEHOLDER";

    /**
     * Later calls keep the first instance and ignore their context.
     */
    public static void initialize(Context context) {

        if (sharedInstance == null) {

            sharedInstance = new LocalStore(context);
        }
    }

    /**
     * Returns null until initialize has run.
     */
    public static LocalStore getSharedInstance() {

        return sharedInstance;
    }

    private SecurePreferences securePreferences;

    private static LocalStore sharedInstance;

    private LocalStore(Context context) {

        this.securePreferences = new SecurePreferences(context, "MainPref", kSecureKey, true);
    }

    // Public Methods
    public static String getString(String key) {

        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {

        // The presence check makes a missing key yield defaultValue instead of whatever the store
        // would return.
        if (!LocalStore.sharedInstance.securePreferences.containsKey(key)) {

            return defaultValue;
        }

        return LocalStore.sharedInstance.securePreferences.getString(key);
    }

    public static void put(String key, String value) {

        LocalStore.sharedInstance.securePreferences.put(key, value);
    }

    public static Integer getInteger(String key) {

        return getInteger(key, null);
    }

    public static Integer getInteger(String key, Integer defaultValue) {

        if (!LocalStore.sharedInstance.securePreferences.containsKey(key)) {

            return defaultValue;
        }

        // Reads through getString, which repeats the presence check just made.
        String stringValue = getString(key);
        if (stringValue == null) {

            // A key present with a null value is deleted so the next read goes straight to the
            // default.
            LocalStore.sharedInstance.securePreferences.removeValue(key);

            return defaultValue;
        }

        // Any exception while parsing, for example a stored "abc", deletes the key and returns
        // defaultValue.
        try {

            return Integer.parseInt(stringValue);

        }
        catch (Exception exception) {

            LocalStore.sharedInstance.securePreferences.removeValue(key);

            return defaultValue;
        }
    }

    /**
     * The default becomes 1 or 0, so an unparseable entry reads back as defaultValue; any stored
     * integer other than 1, such as 2, reads as false.
     */
    public static Boolean getBoolean(String key, boolean defaultValue) {

        if (!LocalStore.sharedInstance.securePreferences.containsKey(key)) {

            return defaultValue;
        }

        return getInteger(key, defaultValue?1:0) == 1;
    }

    /**
     * Booleans are written as "1" or "0" to match getBoolean; null removes the key.
     */
    public static void put(String key, Boolean value) {

        if (value == null) {

            remove(key);
        }
        else {

            put(key, value ? "1" : "0");
        }
    }

    public static Long getLong(String key) {

        return getLong(key, null);
    }

    public static Long getLong(String key, Long defaultValue) {

        if (!LocalStore.sharedInstance.securePreferences.containsKey(key)) {

            return defaultValue;
        }

        String stringValue = getString(key);
        if (stringValue == null) {

            LocalStore.sharedInstance.securePreferences.removeValue(key);

            return defaultValue;
        }

        // Only NumberFormatException is caught here, while getInteger catches any Exception.
        try {

            return Long.parseLong(stringValue);

        } catch (NumberFormatException exception) {

            LocalStore.sharedInstance.securePreferences.removeValue(key);

            return defaultValue;
        }
    }

    /**
     * Byte arrays come back without parsing, so nothing here removes an entry that cannot be read.
     */
    public static byte[] getBytes(String key, byte[] defaultValue) {

        if (!LocalStore.sharedInstance.securePreferences.containsKey(key)) {

            return defaultValue;
        }

        return LocalStore.sharedInstance.securePreferences.getBytes(key);
    }

    /**
     * Null removes the key instead of storing text; other values are stored as decimal strings for
     * getInteger.
     */
    public static void put(String key, Integer value) {

        if (value == null) {

            remove(key);
        }
        else {

            put(key, value.toString());
        }
    }

    /**
     * Same null-removes rule as the Integer overload; stored text is read back by getLong.
     */
    public static void put(String key, Long value) {

        if (value == null) {

            remove(key);
        }
        else {

            put(key, value.toString());
        }
    }

    public static void put(String key, byte[] value) {

        LocalStore.sharedInstance.securePreferences.put(key, value);
    }

    public static void remove(String key) {

        LocalStore.sharedInstance.securePreferences.removeValue(key);
    }
}
