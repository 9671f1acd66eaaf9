/*
 * Static accessors for user preferences, each kept in the app's default SharedPreferences under a
 * fixed key. Each getter opens the preferences and returns the stored value or a built-in default.
 * Each setter writes one value through an editor and calls apply().
 */
package com.torretor.cards.model.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class Settings {
    /**
     * These strings are the names saved on the device; changing one makes previously saved values
     * unreachable, and the getter then returns its default.
     */
    private static String JokerKey = "Joker";
    private static String SoundKey = "SoundRow";
    private static String HapticKey = "HapticKey";
    private static String DoubleRowKey = "DoubleRow";
    private static String RandomStarterKey = "RandomStarter";
    private static String ShowMessagesKey = "ShowMessages";
    private static String ShowPersonalizedAdKey = "ShowPersonalizedAd";
    private static String LanguageKey = "Language";

    /**
     * Returns true until the user has stored a value.
     */
    public static boolean isJokerEnabled(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getBoolean(JokerKey, true);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    public static void setJokerEnabled(Context context, boolean enabled) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(JokerKey, enabled);
        editor.apply();
    }

    public static boolean isSoundEnabled(Context context) {
        return true;
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(SoundKey, enabled);
        editor.apply();
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean isHapticEnabled(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getBoolean(HapticKey, true);
    }

    public static void setHapticEnabled(Context context, boolean enabled) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(HapticKey, enabled);
        editor.apply();
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean isDoubleRowEnabled(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getBoolean(DoubleRowKey, false);
    }

    public static void setDoubleRowEnabled(Context context, boolean enabled) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(DoubleRowKey, enabled);
        editor.apply();
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean isRandomStarterEnabled(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getBoolean(RandomStarterKey, false);
    }

    public static void setRandomStarterEnabled(Context context, boolean enabled) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(RandomStarterKey, enabled);
        editor.apply();
    }

    public static void setShowMessagesEnabled(Context context, boolean enabled) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(ShowMessagesKey, enabled);
        editor.apply();
    }

    /**
     * Defaults to true, so personalised ads stay allowed until the user turns them off.
     */
    public static boolean isShowPersonalizedAdEnabled(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getBoolean(ShowPersonalizedAdKey, true);
    }

    public static void setShowPersonalizedAdEnabled(Context context, boolean enabled) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(ShowPersonalizedAdKey, enabled);
        editor.apply();
    }

    /**
     * Returns null when no language has been stored, leaving callers to choose their own default.
     */
    public static String getLanguage(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getString(LanguageKey, null);
    }

    /**
     * Passing null to putString has the same effect as removing the key, so getLanguage then
     * returns null again.
     */
    public static void setLanguage(Context context, String language) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(LanguageKey, language);
        editor.apply();
    }
}
