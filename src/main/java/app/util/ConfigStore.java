/*
 * Holds configuration values as text in one static map shared by all instances: the set* methods
 * turn ints, booleans and string resources into strings and store them, and the default* overrides
 * read them back and convert them, with defaultString answering "" for a missing key.
 */
package app.util;

import android.content.Context;

import com.nortedor.shared.ConfigurationManager;

import java.util.Collection;
import java.util.HashMap;

/**
 * Config store whose default* lookups read only the static cache below. It is the app's
 * ConfigurationManager too: the server link reads its settings through Repository from this store.
 */
public final class ConfigStore extends ConfigurationManager {
    public static final HashMap cache = new HashMap();

    public ConfigStore(String preferenceFileName) {
        super(preferenceFileName);
    }

    private static void store(String key, String value) {
        // Locks the map itself, because the synchronized setters lock only their own instance and
        // the default* readers are not synchronized methods at all.
        synchronized (cache) {
            cache.put(key, value);
        }
    }

    private static String lookup(String key) {
        synchronized (cache) {
            return (String) cache.get(key);
        }
    }

    public final synchronized void setInt(int value, String key) {
        String text = String.valueOf(value);
        store(key, text);
    }

    public final synchronized void setBoolean(String key, boolean value) {
        String text = String.valueOf(value);
        store(key, text);
    }

    public final synchronized void setStringResource(int resId, Context context, String key) {
        // A null context or a null string stores nothing, leaving any earlier value for the key in
        // place.
        String string = context != null ? context.getString(resId) : null;
        if (string != null) {
            store(key, string);
        }
    }

    @Override // app.util.PrefStore
    public final void registerConfig(Context context, Collection<Pair<String, String>> collection) {
        super.registerConfig(context, collection);
        StringUtils.broadcast(context, "com.nortedor.shared.ConfigurationManager.CONFIG_CHANGED", null);
    }

    @Override // app.util.PrefStore
    public final boolean defaultBoolean(String key) {
        return StringUtils.parseBoolean(lookup(key));
    }

    @Override // app.util.PrefStore
    public final float defaultFloat(String key) {
        try {
            // A missing key gives null, which Float.parseFloat rejects with NullPointerException,
            // and "abc" gives NumberFormatException; both return 0.0f, while "1.5" returns 1.5f.
            return Float.parseFloat(lookup(key));
        } catch (NumberFormatException | NullPointerException unused) {
            return 0.0f;
        }
    }

    @Override // app.util.PrefStore
    public final int defaultInt(String key) {
        return StringUtils.parseIntOrZero(lookup(key));
    }

    @Override // app.util.PrefStore
    public final long defaultLong(String key) {
        try {
            // Long.parseLong throws NumberFormatException for null, for "2.5" and for anything
            // past Long.MAX_VALUE, so each of these returns 0L.
            return Long.parseLong(lookup(key));
        } catch (NumberFormatException | NullPointerException unused) {
            return 0L;
        }
    }

    @Override // app.util.PrefStore
    public final String defaultString(String key) {
        String value = lookup(key);
        return value == null ? "" : value;
    }
}
