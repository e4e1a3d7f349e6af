package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Lone-worker settings: a static cache over the private "valviro" preferences, one map per type,
 * with string defaults registered at start-up (AppBootstrap.init). A value is cached on its first
 * read; the maps are also written directly when new settings arrive.
 */
public final class Settings2 {

    public static final HashMap<String, String> defaults = new HashMap<String, String>();

    public static final HashMap<String, Boolean> boolValues = new HashMap<String, Boolean>();

    public static final HashMap<String, Integer> intValues = new HashMap<String, Integer>();

    public static final HashMap<String, String> stringValues = new HashMap<String, String>();

    public static final HashMap<String, Long> longValues = new HashMap<String, Long>();

    private Settings2() {
    }

    public static void setDefault(String key, String value) {
        defaults.put(key, value);
    }

    /**
     * A null context yields null; callers then use only the cache and the defaults.
     */
    public static SharedPreferences prefs(Context context) {
        return context != null ? context.getSharedPreferences("valviro", Context.MODE_PRIVATE) : null;
    }

    public static synchronized boolean getBoolean(Context context, String key) {
        if (!boolValues.containsKey(key)) {
            boolean value = Boolean.parseBoolean(defaults.get(key));
            Object stored = stored(context, key);
            if (stored instanceof Boolean) {
                value = (Boolean) stored;
            }
            boolValues.put(key, value);
        }
        return boolValues.get(key);
    }

    public static synchronized String getString(Context context, String key) {
        if (!stringValues.containsKey(key)) {
            String value = defaults.get(key);
            Object stored = stored(context, key);
            if (stored instanceof String) {
                value = (String) stored;
            }
            stringValues.put(key, value != null ? value : "");
        }
        return stringValues.get(key);
    }

    /**
     * An unparseable default counts as 0.
     */
    public static synchronized int getInt(Context context, String key) {
        if (!intValues.containsKey(key)) {
            int value;
            try {
                value = Integer.parseInt(defaults.get(key));
            } catch (NumberFormatException e) {
                value = 0;
            }
            Object stored = stored(context, key);
            if (stored instanceof Number) {
                value = ((Number) stored).intValue();
            }
            intValues.put(key, value);
        }
        return intValues.get(key);
    }

    /**
     * Whole-number settings are stored as int by the settings update, so the int cache is read
     * first; an unparseable default counts as 0.
     */
    public static synchronized long getLong(Context context, String key) {
        Integer cached = intValues.get(key);
        if (cached != null) {
            return cached;
        }
        if (!longValues.containsKey(key)) {
            long value;
            try {
                value = Long.parseLong(defaults.get(key));
            } catch (NumberFormatException e) {
                value = 0L;
            }
            Object stored = stored(context, key);
            if (stored instanceof Number) {
                value = ((Number) stored).longValue();
            }
            longValues.put(key, value);
        }
        return longValues.get(key);
    }

    private static Object stored(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        return prefs != null ? prefs.getAll().get(key) : null;
    }
}
