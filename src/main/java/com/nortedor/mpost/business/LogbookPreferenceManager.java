/*
 * Reads and writes typed logbook preferences through one persistent storage named secure.mview.
 * The storage is created on the first call and reused by every later call. Each getter has an
 * overload that supplies a default: false for booleans, 0 for ints and an empty string for
 * strings. The key constants name the stored settings.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.SecurePersistentStorage;

public final class LogbookPreferenceManager {

	/**
	 * ServerHost, ServerBase, AWSVideoBucket and AwsRegion are the same key strings FileManager
	 * reads through the configuration manager.
	 */
	public static final String KEY_PREF_SERVERHOST = "ServerHost";
	public static final String KEY_PREF_SERVERBASE = "ServerBase";
	public static final String KEY_PREF_LOGORESOURCEID = "LogoResourceId";
	public static final String KEY_PREF_APPNAME = "AppName";
	public static final String KEY_PREF_GUARDROOMID = "GuardroomID";
	public static final String KEY_PREF_GUARDROOMNAME = "GuardroomName";
	public static final String KEY_PREF_HIDECHANGEGUARDROOM = "HideChangeGuardroom";
	public static final String KEY_PREF_AWS_VIDEO_BUCKET = "AWSVideoBucket";
	public static final String KEY_PREF_AWS_REGION = "AwsRegion";
	public static final String KEY_PREF_PREVENT_PRINTING = "PreventPrinting";
	public static final String KEY_PREF_HIDEFOOTERMENU = "HideFooterMenu";

	/**
	 * Returns defValue when storage has no value under the key.
	 */
	public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
		IPersistentStorage storage = LogbookPreferenceManager.getStorage();
		return storage.getBoolean(context, key, defValue);
	}

	public static boolean getBooleanPreference(Context context, String key) {
		return LogbookPreferenceManager.getBooleanPreference(context, key, false);
	}

	public static void setBooleanPreference(Context context, String key, boolean value) {
		IPersistentStorage storage = LogbookPreferenceManager.getStorage();
		storage.setBoolean(context, key, value);
	}

	public static int getIntPreference(Context context, String key, int defValue) {
		IPersistentStorage storage = LogbookPreferenceManager.getStorage();
		return storage.getInt(context, key, defValue);
	}

	public static int getIntPreference(Context context, String key) {
		return LogbookPreferenceManager.getIntPreference(context, key, 0);
	}

	public static void setIntPreference(Context context, String key, int value) {
		IPersistentStorage storage = LogbookPreferenceManager.getStorage();
		storage.setInt(context, key, value);
	}

	public static String getStringPreference(Context context, String key, String defValue) {
		IPersistentStorage storage = LogbookPreferenceManager.getStorage();
		return storage.getString(context, key, defValue);
	}

	public static String getStringPreference(Context context, String key) {
		// A missing string comes back as an empty string, not null.
		return LogbookPreferenceManager.getStringPreference(context, key, "");
	}

	public static void setStringPreference(Context context, String key, String value) {
		IPersistentStorage storage = LogbookPreferenceManager.getStorage();
		storage.setString(context, key, value);
	}

	private static IPersistentStorage getStorage() {
		if (LogbookPreferenceManager.m_storage == null)
			LogbookPreferenceManager.m_storage = new SecurePersistentStorage("secure.mview");
		return LogbookPreferenceManager.m_storage;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// DUMMY CONSTRUCTOR
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private LogbookPreferenceManager() { /* dummy constructor */ }

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// DATA MEMBERS
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private static IPersistentStorage m_storage;

}
