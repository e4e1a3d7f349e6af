/*
 * Contract for a key-value preference store: string, int, long and boolean values are written and
 * read by key, mostly with an Android Context, and keys can be listed, tested, removed or marked
 * dirty and clean.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

public interface PreferenceStore {
    void removeKey(String key);

    void markDirty(String key);

    void markClean(String key);

    void clearKey(String key);

    String readString(Context context, String key);

    void putStringValue(Context context, String key, String value);

    int readIntOrZero(Context context, String key);

    void putIntValue(int value, Context context, String key);

    /**
     * Unlike readIntOrZero, this read takes its fallback from the caller.
     */
    int readIntValue(int defaultValue, Context context, String key);

    void putLongValue(long value, Context context, String key);

    long readLongValue(Context context, String key);

    void putBooleanValue(Context context, String key, boolean value);

    void registerConfig(Context context, Collection<Pair<String, String>> collection);

    boolean hasKey(Context context, String key);

    ArrayList listKeys(Context context);
}
