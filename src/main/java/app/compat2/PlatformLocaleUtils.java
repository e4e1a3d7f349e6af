/*
 * Static helpers: a UTC ICU time zone and the LocaleList equality used by
 * LocaleListPlatform.equals.
 */
package app.compat2;

import android.icu.util.TimeZone;
import android.os.LocaleList;

public final class PlatformLocaleUtils {
    public static TimeZone utcTimeZone() { return TimeZone.getTimeZone("UTC"); }

    public static boolean listEquals(Object obj, LocaleList list) {
        return list.equals(obj);
    }
}
