/*
 * Keeps typed settings in memory on top of one SharedPreferences file named by prefsName. Keys are
 * registered per type into five lists. Each read fills a per-type map from the file on first
 * access and serves later reads from that map. Each write updates the map before an asynchronous
 * apply. listKeys walks the registered lists to produce text pairs, serialize joins those pairs
 * into one string, and registerConfig parses text pairs back into typed writes. Only the
 * registration methods are synchronized; the caches are plain HashMaps.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PrefStore implements PreferenceStore {
	/**
	 * Name of the SharedPreferences file, opened in private mode for every read and write.
	 */
	public final String prefsName;
	/**
	 * Keys registered per type; listKeys and registerConfig see only keys present in these lists,
	 * and the registration methods add a key at most once.
	 */
	public final ArrayList<String> booleanKeys = new ArrayList<String>();
	public final ArrayList<String> floatKeys = new ArrayList<String>();
	public final ArrayList<String> intKeys = new ArrayList<String>();
	public final ArrayList<String> longKeys = new ArrayList<String>();
	public final ArrayList<String> stringKeys = new ArrayList<String>();
	/**
	 * Values already read or written, per type; once a key is here the file is not read for it
	 * again, so later changes to the file made elsewhere are not seen.
	 */
	public final HashMap<String, Boolean> booleanCache = new HashMap<String, Boolean>();
	public final HashMap<String, Float> floatCache = new HashMap<String, Float>();
	public final HashMap<String, Integer> intCache = new HashMap<String, Integer>();
	public final HashMap<String, Long> longCache = new HashMap<String, Long>();
	public final HashMap<String, String> stringCache = new HashMap<String, String>();

	public PrefStore(String prefsName) {
		this.prefsName = prefsName;
	}

	/**
	 * Maps each key's upper-case form to the key as registered, using the US locale so casing does
	 * not vary with device language; two keys differing only in case leave the later one.
	 */
	public static HashMap<String, String> indexByUpperCase(Iterable<String> keys) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (keys != null) {
			for (String key : keys) {
				map.put(key.toUpperCase(Locale.US), key);
			}
		}
		return map;
	}

	public final SharedPreferences getPreferences(Context context) {
		// A null context gives null, and every reader then caches the default instead.
		return context != null ? context.getSharedPreferences(prefsName, Context.MODE_PRIVATE) : null;
	}

	/**
	 * Per-key defaults for the readers that take no explicit default; subclasses can override them
	 * per key.
	 */
	public boolean defaultBoolean(String key) {
		return false;
	}

	public int defaultInt(String key) {
		return 0;
	}

	public long defaultLong(String key) {
		return 0;
	}

	public float defaultFloat(String key) {
		return 0;
	}

	public String defaultString(String key) {
		return "";
	}

	/**
	 * Registers a key in floatKeys; a key already present is not added again.
	 */
	public final synchronized void addFloatKey(String key) {
		if (!floatKeys.contains(key)) {
			floatKeys.add(key);
		}
	}

	/**
	 * The default matters only on the first read of a key: later calls return the cached value
	 * whatever default they pass, and a first read with a null context caches the default for
	 * good.
	 */
	public final boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
		HashMap<String, Boolean> map = booleanCache;
		if (!map.containsKey(key)) {
			SharedPreferences preferences = getPreferences(context);
			map.put(key, preferences != null ? preferences.getBoolean(key, defaultValue) : defaultValue);
		}
		return map.get(key).booleanValue();
	}

	public final float getFloatWithDefault(Context context, String key, float defaultValue) {
		HashMap<String, Float> map = floatCache;
		if (!map.containsKey(key)) {
			SharedPreferences preferences = getPreferences(context);
			map.put(key, preferences != null ? preferences.getFloat(key, defaultValue) : defaultValue);
		}
		return map.get(key).floatValue();
	}

	public final float getFloat(Context context, String key) {
		return getFloatWithDefault(context, key, defaultFloat(key));
	}

	/**
	 * Uses the same first-read caching as getBooleanWithDefault, with the default as the first
	 * parameter.
	 */
	@Override
	public final int readIntValue(int defaultValue, Context context, String key) {
		HashMap<String, Integer> map = intCache;
		if (!map.containsKey(key)) {
			SharedPreferences preferences = getPreferences(context);
			map.put(key, preferences != null ? preferences.getInt(key, defaultValue) : defaultValue);
		}
		return map.get(key).intValue();
	}

	public final String getStringWithDefault(Context context, String key, String defaultValue) {
		HashMap<String, String> map = stringCache;
		if (!map.containsKey(key)) {
			SharedPreferences preferences = getPreferences(context);
			map.put(key, preferences != null ? preferences.getString(key, defaultValue) : defaultValue);
		}
		return map.get(key);
	}

	/**
	 * Returns the stored boolean for the key, or defaultBoolean, not whether the key exists.
	 */
	@Override
	public final boolean hasKey(Context context, String key) {
		return getBooleanWithDefault(context, key, defaultBoolean(key));
	}

	/**
	 * Lists keys in the type order boolean, float, int, long, string, with booleans written as 1
	 * or 0 and numbers through String.valueOf; each value comes through the caching readers, so
	 * listing fills the caches.
	 */
	@Override
	public final ArrayList<Pair<String, String>> listKeys(Context context) {
		ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		for (String key : booleanKeys) {
			list.add(new Pair(key, hasKey(context, key) ? "1" : "0"));
		}
		for (String key : floatKeys) {
			list.add(new Pair(key, String.valueOf(getFloat(context, key))));
		}
		for (String key : intKeys) {
			list.add(new Pair(key, String.valueOf(readIntOrZero(context, key))));
		}
		for (String key : longKeys) {
			list.add(new Pair(key, String.valueOf(readLongValue(context, key))));
		}
		for (String key : stringKeys) {
			list.add(new Pair(key, readString(context, key)));
		}
		return list;
	}

	@Override
	public void registerConfig(Context context, Collection<Pair<String, String>> items) {
		HashMap<String, String> booleanKeysByUpperCase = indexByUpperCase(booleanKeys);
		HashMap<String, String> floatKeysByUpperCase = indexByUpperCase(floatKeys);
		HashMap<String, String> intKeysByUpperCase = indexByUpperCase(intKeys);
		HashMap<String, String> longKeysByUpperCase = indexByUpperCase(longKeys);
		HashMap<String, String> stringKeysByUpperCase = indexByUpperCase(stringKeys);
		// Keys match the registered names case-insensitively; unparsable numbers become zero
		for (Pair<String, String> item : items) {
			String upperCaseKey = item.first.trim().toUpperCase(Locale.US);
			String value = item.second.trim();
			// Types are tried in the order string, int, boolean, long, float, so a key registered
			// under more than one type is written only as the first; names matching no registered
			// key are skipped. For example, the pair (" Volume ", "7") with "volume" registered as
			// an int key stores 7 under "volume".
			if (stringKeysByUpperCase.containsKey(upperCaseKey)) {
				putStringValue(context, stringKeysByUpperCase.get(upperCaseKey), value);
			}
			else if (intKeysByUpperCase.containsKey(upperCaseKey)) {
				int number;
				try {
					number = Integer.valueOf(value).intValue();
				}
				catch (Exception ex) {
					number = 0;
				}
				putIntValue(number, context, intKeysByUpperCase.get(upperCaseKey));
			}
			else if (booleanKeysByUpperCase.containsKey(upperCaseKey)) {
				boolean flag;
				try {
					// A boolean is parsed as an integer, so "1" or "-3" give true, while "0",
					// "true" or other text give false.
					flag = !Integer.valueOf(value).equals(0);
				}
				catch (Exception ex) {
					flag = false;
				}
				putBooleanValue(context, booleanKeysByUpperCase.get(upperCaseKey), flag);
			}
			else if (longKeysByUpperCase.containsKey(upperCaseKey)) {
				long n;
				try {
					n = Long.valueOf(value).longValue();
				}
				catch (Exception ex) {
					n = 0;
				}
				putLongValue(n, context, longKeysByUpperCase.get(upperCaseKey));
			}
			else if (floatKeysByUpperCase.containsKey(upperCaseKey)) {
				float number;
				try {
					number = Float.valueOf(value).floatValue();
				}
				catch (Exception ex) {
					number = 0;
				}
				String key = floatKeysByUpperCase.get(upperCaseKey);
				// Writes the float the way the put methods write other types: cache first, then an
				// asynchronous apply.
				floatCache.put(key, number);
				SharedPreferences preferences = getPreferences(context);
				if (preferences != null) {
					SharedPreferences.Editor ed = preferences.edit();
					ed.putFloat(key, number);
					ed.apply();
				}
			}
		}
	}

	@Override
	public final int readIntOrZero(Context context, String key) {
		return readIntValue(defaultInt(key), context, key);
	}

	@Override
	public final long readLongValue(Context context, String key) {
		// Uses the same first-read caching as the other readers, with defaultLong as the default.
		long defaultValue = defaultLong(key);
		HashMap<String, Long> map = longCache;
		if (!map.containsKey(key)) {
			SharedPreferences preferences = getPreferences(context);
			map.put(key, preferences != null ? preferences.getLong(key, defaultValue) : defaultValue);
		}
		return map.get(key).longValue();
	}

	@Override
	public final String readString(Context context, String key) {
		return getStringWithDefault(context, key, defaultString(key));
	}

	@Override
	public final void putIntValue(int value, Context context, String key) {
		// The cache is updated even with a null context, so later reads in this process see the
		// value although nothing reaches the file.
		intCache.put(key, value);
		SharedPreferences preferences = getPreferences(context);
		if (preferences != null) {
			SharedPreferences.Editor ed = preferences.edit();
			ed.putInt(key, value);
			// apply returns at once and writes to disk in the background, while the in-memory
			// preferences already hold the value.
			ed.apply();
		}
	}

	@Override
	public final void putLongValue(long value, Context context, String key) {
		longCache.put(key, value);
		SharedPreferences preferences = getPreferences(context);
		if (preferences != null) {
			SharedPreferences.Editor ed = preferences.edit();
			ed.putLong(key, value);
			ed.apply();
		}
	}

	@Override
	public final void putStringValue(Context context, String key, String value) {
		stringCache.put(key, value);
		SharedPreferences preferences = getPreferences(context);
		if (preferences != null) {
			SharedPreferences.Editor ed = preferences.edit();
			ed.putString(key, value);
			ed.apply();
		}
	}

	@Override
	public final void putBooleanValue(Context context, String key, boolean value) {
		booleanCache.put(key, value);
		SharedPreferences preferences = getPreferences(context);
		if (preferences != null) {
			SharedPreferences.Editor ed = preferences.edit();
			ed.putBoolean(key, value);
			ed.apply();
		}
	}

	/**
	 * Registers the key as a boolean key rather than removing anything; a duplicate is ignored.
	 */
	@Override
	public final synchronized void removeKey(String key) {
		if (!booleanKeys.contains(key)) {
			booleanKeys.add(key);
		}
	}

	/**
	 * Registers the key as an int key; a duplicate is ignored.
	 */
	@Override
	public final synchronized void clearKey(String key) {
		if (!intKeys.contains(key)) {
			intKeys.add(key);
		}
	}

	/**
	 * Registers the key as a long key; a duplicate is ignored.
	 */
	@Override
	public final synchronized void markDirty(String key) {
		if (!longKeys.contains(key)) {
			longKeys.add(key);
		}
	}

	/**
	 * Registers the key as a string key; a duplicate is ignored.
	 */
	@Override
	public final synchronized void markClean(String key) {
		if (!stringKeys.contains(key)) {
			stringKeys.add(key);
		}
	}

	/**
	 * Joins the listKeys output as key=value entries separated by ';', with no escaping of '=' or
	 * ';' inside keys or values; a null store gives an empty string. For example, a boolean a set
	 * to true and an int b of 3 give a=1;b=3.
	 */
	public static String serialize(Context context, PreferenceStore prefs) {
		StringBuilder sb = new StringBuilder();
		Collection items = prefs != null ? prefs.listKeys(context) : null;
		if (items != null) {
			for (Pair item : (Collection<Pair>)items) {
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append((String)item.first);
				sb.append('=');
				sb.append((String)item.second);
			}
		}
		return sb.toString();
	}

}
