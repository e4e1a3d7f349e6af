/*
 * Static facade for reading and writing typed app preferences through one shared
 * IPersistentStorage. The storage is a SecurePersistentStorage named "secure.mview", created on
 * first use, and every getter and setter reaches it through getStorage. Each getter without a
 * default delegates to its defaulted overload with false, 0 or "". The KEY_PREF constants are the
 * key strings expected for the settings the app stores.
 */
package com.nortedor.mview.business;

import android.content.Context;

import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.SecurePersistentStorage;

public final class PreferenceManager
{
    //region -- Attributes --

    public static final String KEY_PREF_SERVERHOST = "ServerHost";
    /**
     * Keys are passed to the storage as given, so these exact strings must match between writes
     * and reads.
     */
    public static final String KEY_PREF_SERVERBASE = "ServerBase";
    public static final String KEY_PREF_GUARDROOMNAME = "GuardroomName";
    public static final String KEY_PREF_GUARDROOMID = "GuardroomID";
    public static final String KEY_PREF_APPNAME = "AppName";
    public static final String KEY_PREF_LOGORESOURCEID = "LogoResourceId";
    public static final String KEY_PREF_HIDEFOOTERMENU = "HideFooterMenu";
    public static final String KEY_PREF_HIDECHANGEGUARDROOM = "HideChangeGuardroom";
    public static final String KEY_PREF_PREVENT_PRINTING = "PreventPrinting";

    public static final String KEY_PREF_AWS_REGION = "AwsRegion";
    public static final String KEY_PREF_AWS_VIDEO_BUCKET = "AWSVideoBucket";

    /**
     * Shared by all callers for the life of the class, and set only by getStorage.
     */
    private static IPersistentStorage storage;

    //endregion

    //region -- Methods --

    //region -- Wrapper --

    private static IPersistentStorage getStorage(Context context)
    {
        // The storage is built on the first call, so every later call, whatever its Context, uses
        // the same instance.
        if (storage == null)
        {
            storage = new SecurePersistentStorage("secure.mview");
        }

        return storage;
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue)
    {
        return getStorage(context).getBoolean(context, key, defaultValue);
    }

    /**
     * A missing boolean preference reads as false.
     */
    public static boolean getBooleanPreference(Context context, String key)
    {
        return getBooleanPreference(context, key, false);
    }

    public static void setBooleanPreference(Context context, String key, boolean value)
    {
        getStorage(context).setBoolean(context, key, value);
    }

    public static int getIntPreference(Context context, String key, int defaultValue)
    {
        return getStorage(context).getInt(context, key, defaultValue);
    }

    /**
     * A missing int preference reads as 0.
     */
    public static int getIntPreference(Context context, String key)
    {
        return getIntPreference(context, key, 0);
    }

    public static void setIntPreference(Context context, String key, int value)
    {
        getStorage(context).setInt(context, key, value);
    }

    public static String getStringPreference(Context context, String key, String defaultValue)
    {
        return getStorage(context).getString(context, key, defaultValue);
    }

    /**
     * A missing string preference reads as an empty string, not null.
     */
    public static String getStringPreference(Context context, String key)
    {
        return getStringPreference(context, key, "");
    }

    public static void setStringPreference(Context context, String key, String value)
    {
        getStorage(context).setString(context, key, value);
    }

    //endregion

    //endregion

    //region -- Constructors --

    private PreferenceManager()
    {

    }

    //endregion
}
