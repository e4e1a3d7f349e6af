package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Context-based key-value preferences; PrefStore implements it.
 */
public interface PreferenceStore {
    void removeKey(String str);

    void markDirty(String str);

    void markClean(String str);

    void clearKey(String str);

    String readString(Context context, String str);

    void putStringValue(Context context, String str, String str2);

    int readIntOrZero(Context context, String str);

    /**
     * The int and long setters put the number before context and key; readIntValue does the same.
     */
    void putIntValue(int i, Context context, String str);

    int readIntValue(int i, Context context, String str);

    void putLongValue(long j, Context context, String str);

    long readLongValue(Context context, String str);

    void putBooleanValue(Context context, String str, boolean z);

    void registerConfig(Context context, Collection<Pair<String, String>> collection);

    boolean hasKey(Context context, String str);

    ArrayList listKeys(Context context);
}
