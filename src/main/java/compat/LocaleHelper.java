/*
 * Returns the first entry of a LocaleList, whose locales are in the user's order of preference.
 */
package compat;

import android.os.LocaleList;

import java.util.Locale;

/**
 * Locale lookups for API 24 and later.
 */
public final class LocaleHelper {
    private LocaleHelper() {}

    public static Locale firstLocale(LocaleList locales) {
        return locales.get(0);
    }
}
