/*
 * Formats numbers in the language chosen in the app's settings and checks whether the device's
 * default language is Farsi.
 */
package com.torretor.cards.managers;

import android.content.Context;

import com.torretor.cards.model.config.Settings;

import java.text.NumberFormat;
import java.util.Locale;

public class LanguageManager {
    public static String getNumber(Context context, int number) {

        // Widens the int and defers to the long overload, so both share one formatting path.
        return getNumber(context, (long)number);
    }

    public static String getNumber(Context context, long number) {

        // With no stored language, formatting falls back to English.
        String language = Settings.getLanguage(context);
        if (language == null) {

            language = "en";
        }

        NumberFormat format = NumberFormat.getInstance(new Locale(language));
        // Grouping is off, so 12345 comes out as "12345" rather than "12,345".
        format.setGroupingUsed(false);

        return format.format(number);
    }

    /**
     * Reads the device's default locale, not the language stored in the settings that getNumber
     * uses.
     */
    public static boolean isFarsi() {

        Locale locale = Locale.getDefault();

        String language = locale.getLanguage();

        return language.equals("fa");
    }

}
