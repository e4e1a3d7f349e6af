/*
 * Adapts PrefStore to IPersistentStorage: getters and setters forward to PrefStore helpers, and
 * default values flow both ways. PrefStore's own default methods are overridden to call the
 * protected getDefault*Value hooks, and those hooks fall back to PrefStore's defaults via super.
 * Values read once are served from PrefStore's per-type caches, while setFloat and getLong work on
 * floatCache and longCache directly rather than through a helper. Defaults requested by PrefStore
 * come with a null Context, so subclasses overriding the hooks must handle that.
 */
package com.nortedor.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortedor.shared.Tools.Types.KeyValuePair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import app.util.Pair;
import app.util.PrefStore;

/**
 * IPersistentStorage over one SharedPreferences file. The storage itself is app.util.PrefStore
 * (a value cache in front of the file, five lists of registered names); this class gives it the
 * IPersistentStorage names and lets subclasses supply the defaults.
 */
public abstract class SharedPreferencesAccessor extends PrefStore implements IPersistentStorage {

    /**
     * The file name is passed unchanged to PrefStore.
     */
    public SharedPreferencesAccessor(String preferenceFileName) {
        super(preferenceFileName);
    }

    /**
     * The value used for a name that the file does not hold; false, 0 or "" unless overridden.
     */
    protected boolean getDefaultBooleanValue(Context context, String paramName) {
        // The explicit super call is required: defaultBoolean is overridden below to call this
        // hook, so an unqualified call would recurse without end. The same holds for the other
        // four hooks.
        return super.defaultBoolean(paramName);
    }

    protected float getDefaultFloatValue(Context context, String paramName) {
        return super.defaultFloat(paramName);
    }

    protected int getDefaultIntValue(Context context, String paramName) {
        return super.defaultInt(paramName);
    }

    protected long getDefaultLongValue(Context context, String paramName) {
        return super.defaultLong(paramName);
    }

    protected String getDefaultStringValue(Context context, String paramName) {
        return super.defaultString(paramName);
    }

    @Override
    public boolean defaultBoolean(String key) {
        // PrefStore asks for defaults without a context, so the hook receives null here. An
        // override that needs the context must cope with null.
        return getDefaultBooleanValue(null, key);
    }

    @Override
    public float defaultFloat(String key) {
        return getDefaultFloatValue(null, key);
    }

    @Override
    public int defaultInt(String key) {
        return getDefaultIntValue(null, key);
    }

    @Override
    public long defaultLong(String key) {
        return getDefaultLongValue(null, key);
    }

    @Override
    public String defaultString(String key) {
        return getDefaultStringValue(null, key);
    }

    @Override
    public boolean getBoolean(Context context, String paramName, boolean defaultValue) {
        return getBooleanWithDefault(context, paramName, defaultValue);
    }

    @Override
    public boolean getBoolean(Context context, String paramName) {
        // The overload without a default asks the subclass hook, with the caller's context, for
        // the fallback value.
        return getBooleanWithDefault(context, paramName, getDefaultBooleanValue(context, paramName));
    }

    @Override
    public void setBoolean(Context context, String paramName, boolean paramValue) {
        putBooleanValue(context, paramName, paramValue);
    }

    @Override
    public float getFloat(Context context, String paramName, float defaultValue) {
        return getFloatWithDefault(context, paramName, defaultValue);
    }

    @Override
    public void setFloat(Context context, String paramName, float paramValue) {
        // Cache first, then file. The cache is updated even when getPreferences returns null, so
        // the value holds for this process but is not written to the file.
        floatCache.put(paramName, paramValue);
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null)
            preferences.edit().putFloat(paramName, paramValue).apply();
    }

    @Override
    public String getString(Context context, String paramName, String defaultValue) {
        return getStringWithDefault(context, paramName, defaultValue);
    }

    @Override
    public String getString(Context context, String paramName) {
        return getStringWithDefault(context, paramName, getDefaultStringValue(context, paramName));
    }

    @Override
    public void setString(Context context, String paramName, String paramValue) {
        putStringValue(context, paramName, paramValue);
    }

    @Override
    public int getInt(Context context, String paramName) {
        // readIntValue takes the default first and the name last, the reverse of the getBoolean
        // and getString helpers' argument order.
        return readIntValue(getDefaultIntValue(context, paramName), context, paramName);
    }

    @Override
    public int getInt(Context context, String paramName, int defaultValue) {
        return readIntValue(defaultValue, context, paramName);
    }

    @Override
    public void setInt(Context context, String paramName, int paramValue) {
        putIntValue(paramValue, context, paramName);
    }

    @Override
    public long getLong(Context context, String paramName) {
        // Resolves the subclass default with the caller's context, then uses the cached read
        // below.
        return getLong(context, paramName, getDefaultLongValue(context, paramName));
    }

    @Override
    public long getLong(Context context, String paramName, long defaultValue) {
        // On the first read of a name, its value is loaded from the file, or defaultValue is used
        // if the preferences are unavailable, and the result is cached. Later reads return the
        // cached value whatever default is passed. For example, a first call with default 5 on an
        // absent key caches 5, and a later call with default 9 still returns 5.
        HashMap<String, Long> map = longCache;
        if (!map.containsKey(paramName)) {
            SharedPreferences preferences = getPreferences(context);
            map.put(paramName, preferences != null ? preferences.getLong(paramName, defaultValue) : defaultValue);
        }
        return map.get(paramName);
    }

    @Override
    public void setLong(Context context, String paramName, long paramValue) {
        putLongValue(paramValue, context, paramName);
    }

    /**
     * Every registered name with its value as text; booleans as "1" or "0".
     */
    @Override
    public Collection<KeyValuePair<String, String>> getStringValues(Context context) {
        ArrayList<KeyValuePair<String, String>> result = new ArrayList<>();
        // Each name and value pair from listKeys becomes a KeyValuePair, in the order listKeys
        // yields them.
        for (Pair<String, String> pair : listKeys(context))
            result.add(new KeyValuePair<>(pair.first, pair.second));
        return result;
    }

    /**
     * Stores each value under the registered name it matches, whatever the case; see
     * PrefStore.registerConfig.
     */
    @Override
    public void setValues(Context context, Collection<KeyValuePair<String, String>> nameValuePairs) {
        // Converts to PrefStore's Pair type without filtering, so the whole collection, duplicates
        // included, reaches registerConfig.
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();
        for (KeyValuePair<String, String> item : nameValuePairs)
            pairs.add(new Pair<>(item.getKey(), item.getValue()));
        registerConfig(context, pairs);
    }

    @Override
    public void registerBoolParameter(String paramName) {
        removeKey(paramName);
    }

    @Override
    public void registerFloatParameter(String paramName) {
        addFloatKey(paramName);
    }

    @Override
    public void registerIntParameter(String paramName) {
        clearKey(paramName);
    }

    @Override
    public void registerLongParameter(String paramName) {
        markDirty(paramName);
    }

    @Override
    public void registerStringParameter(String paramName) {
        markClean(paramName);
    }
}
