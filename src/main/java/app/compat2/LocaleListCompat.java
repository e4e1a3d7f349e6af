/*
 * Wraps a list of locales behind LocaleListInterface. On API 24 and later it uses an
 * implementation backed by the platform LocaleList, and below that a legacy array-backed one.
 * Factories build the wrapper from Locale values or from a comma-separated tag string, and
 * equality, hashing and text all delegate to the wrapped implementation. LocaleHelper decides
 * whether two locales count as equivalent: it rejects pseudo-locales and falls back from script to
 * country.
 */
package app.compat2;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

import text.bidi.ICUCompat;

public final class LocaleListCompat {
    public final LocaleListInterface impl;
    /**
     * Built once at class load from zero locales; forLanguageTags returns this same instance for
     * null or empty input.
     */
    public static final LocaleListCompat EMPTY = forLocales();

    public LocaleListCompat(LocaleListInterface localeListInterface) {
        this.impl = localeListInterface;
    }

    public static LocaleListCompat forLocales(Locale... localeArr) {
        LocaleListInterface listImpl;
        // The branch is decided on each call, so the impl type matches the running SDK;
        // LocaleListPlatform casts its argument to LocaleList.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList localeList = Api24Helper.fromLocales(localeArr);
            listImpl = new LocaleListPlatform(localeList);
        } else {
            listImpl = new LocaleListLegacy(localeArr);
        }
        return new LocaleListCompat(listImpl);
    }

    public static LocaleListCompat forLanguageTags(String str) {
        if (str == null || str.isEmpty()) {
            return EMPTY;
        }
        // A limit of -1 keeps trailing empty segments, so the array has one more entry than there
        // are commas; "en-US,fr" gives two locales in input order.
        String[] split = str.split(",", -1);
        int length = split.length;
        Locale[] localeArr = new Locale[length];
        for (int i = 0; i < length; i++) {
            localeArr[i] = LocaleHelper.forTag(split[i]);
        }
        return forLocales(localeArr);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof LocaleListCompat)) {
            return false;
        }
        LocaleListInterface otherImpl = ((LocaleListCompat) obj).impl;
        return this.impl.equals(otherImpl);
    }

    @Override
    public final int hashCode() {
        return this.impl.hashCode();
    }

    @Override
    public final String toString() {
        return this.impl.toString();
    }

    public static final class Api24Helper {

        public static LocaleList fromLocales(Locale... localeArr) {
            return new LocaleList(localeArr);
        }

        public static LocaleList adjustedDefault() {
            return LocaleList.getAdjustedDefault();
        }

        public static LocaleList platformDefault() {
            return LocaleList.getDefault();
        }
    }

    public static final class LocaleHelper {
        public static final Locale[] pseudoLocales = {new Locale("en", "XA"), new Locale("ar", "XB")};

        public static Locale forTag(String str) {
            return Locale.forLanguageTag(str);
        }

        /**
         * Asymmetric: only the first locale's script and country drive the fallback. For example,
         * with no script reported, "en" matches "en-GB", while "en-US" against "en-GB" fails the
         * country check.
         */
        public static boolean isEquivalent(Locale locale, Locale locale2) {
            if (locale.equals(locale2)) {
                return true;
            }
            if (!locale.getLanguage().equals(locale2.getLanguage())) {
                return false;
            }
            // A pseudo-locale is equivalent only to itself, a case the equals check above already
            // returned for.
            for (Locale locale3 : pseudoLocales) {
                if (locale3.equals(locale)) {
                    return false;
                }
            }
            for (Locale locale4 : pseudoLocales) {
                if (locale4.equals(locale2)) {
                    return false;
                }
            }
            String scriptForLocale = ICUCompat.getScriptForLocale(locale);
            if (scriptForLocale.isEmpty()) {
                String country = locale.getCountry();
                return country.isEmpty() || country.equals(locale2.getCountry());
            }
            return scriptForLocale.equals(ICUCompat.getScriptForLocale(locale2));
        }
    }

}
