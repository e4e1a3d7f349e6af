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
    /**
     * Static, so every ConfigStore instance shares one map whatever name it was built with; values
     * are kept as strings.
     */
    public static final HashMap cache = new HashMap();

    public ConfigStore(String str) {
        super(str);
    }

    private static void store(String key, String value) {
        synchronized (cache) {
            cache.put(key, value);
        }
    }

    private static String lookup(String key) {
        synchronized (cache) {
            return (String) cache.get(key);
        }
    }

    /**
     * Value comes first and key second, unlike setBoolean; 42 is stored as "42".
     */
    public final synchronized void setInt(int i, String str) {
        String text = String.valueOf(i);
        store(str, text);
    }

    public final synchronized void setBoolean(String str, boolean z) {
        String text = String.valueOf(z);
        store(str, text);
    }

    /**
     * Nothing is stored when context is null or the lookup gives null, so any earlier value stays.
     */
    public final synchronized void setStringResource(int i, Context context, String str) {
        String string = context != null ? context.getString(i) : null;
        if (string != null) {
            store(str, string);
        }
    }

    @Override // app.util.PrefStore
    public final void registerConfig(Context context, Collection<Pair<String, String>> collection) {
        // The broadcast runs only after the base registration has returned.
        super.registerConfig(context, collection);
        StringUtils.broadcast(context, "com.nortedor.shared.ConfigurationManager.CONFIG_CHANGED", null);
    }

    @Override // app.util.PrefStore
    public final boolean defaultBoolean(String str) {
        return StringUtils.parseBoolean(lookup(str));
    }

    @Override // app.util.PrefStore
    public final float defaultFloat(String str) {
        // A missing key and unparseable text both yield 0.0f; Float.parseFloat throws
        // NullPointerException on null.
        try {
            return Float.parseFloat(lookup(str));
        } catch (NumberFormatException | NullPointerException unused) {
            return 0.0f;
        }
    }

    @Override // app.util.PrefStore
    public final int defaultInt(String str) {
        return StringUtils.parseIntOrZero(lookup(str));
    }

    @Override // app.util.PrefStore
    public final long defaultLong(String str) {
        // Missing or unparseable text yields 0L.
        try {
            return Long.parseLong(lookup(str));
        } catch (NumberFormatException | NullPointerException unused) {
            return 0L;
        }
    }

    @Override // app.util.PrefStore
    public final String defaultString(String str) {
        // Absent keys read as an empty string, never null.
        String value = lookup(str);
        return value == null ? "" : value;
    }
}
