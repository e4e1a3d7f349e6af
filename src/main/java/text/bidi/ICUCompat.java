/*
 * Finds the script subtag of a Locale after filling in likely subtags: from N onward through ICU's
 * ULocale, and below N through a reflected libcore.icu.ICU.addLikelySubtags call. The two nested
 * classes wrap the ULocale and Locale getScript calls.
 */
package text.bidi;

import android.icu.util.ULocale;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public final class ICUCompat {

    /**
     * Set only below N; from N onward it stays null and is never read.
     */
    public static Method ADD_LIKELY_SUBTAGS_METHOD;

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                Class<?> clazz = Class.forName("libcore.icu.ICU");
                ADD_LIKELY_SUBTAGS_METHOD = clazz.getMethod("addLikelySubtags", Locale.class);
            } catch (Exception e) {
                // A missing class or method below N makes this class's static initialiser fail.
                throw new IllegalStateException(e);
            }
        }
    }

    public static String getScriptForLocale(Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ULocaleWrapper.getScript(ULocaleWrapper.addLikelySubtags(ULocaleWrapper.forLocale(locale)));
        } else {
            try {
                Object returnObject = ADD_LIKELY_SUBTAGS_METHOD.invoke(null, new Object[]{locale});
                return LocaleScriptWrapper.getScript((Locale) returnObject);
            } catch (InvocationTargetException | IllegalAccessException e) {
                // If the reflective call fails, the script comes from the locale as given, without
                // likely subtags, and may be empty.
                Log.w("ICUCompat", e);
                return LocaleScriptWrapper.getScript(locale);
            }
        }
    }

    public static final class ULocaleWrapper {

        public static String getScript(Object uLocale) {
            return ((ULocale) uLocale).getScript();
        }

        public static ULocale forLocale(Locale locale) {
            return ULocale.forLocale(locale);
        }

        public static ULocale addLikelySubtags(Object uLocale) {
            return ULocale.addLikelySubtags((ULocale) uLocale);
        }
    }

    public static final class LocaleScriptWrapper {

        public static String getScript(Locale locale) {
            return locale.getScript();
        }
    }
}
