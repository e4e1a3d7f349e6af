/*
 * Gives typed, static read and write access to named settings held in one private Android
 * SharedPreferences file. Each getter has two forms. One takes an explicit default; the other
 * looks up a string default registered with registerParameterDefault and converts it to the
 * getter's type. A setter updates the in-memory value first and then queues the file write with
 * SharedPreferences.apply, which writes to disk in the background. A null Context is accepted
 * throughout: getSharedPreferences returns null, and the methods then fall back to the default or
 * keep the value in memory only.
 */
package com.nortedor.valviro.bs;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortedor.shared.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * A static cache over the private "valviro" preferences, with a separate map per type. A value
 * is cached on its first read, and only the set methods here change it afterwards. Edits made to
 * the file by other code are not seen after that first read.
 */
public class SettingManager {

    private static final String CST_PREFERENCE_FILENAME = "valviro";

    /**
     * Defaults are kept as strings and converted on each call. A value that does not parse gives
     * 0, 0L or false in the one-argument getters.
     */
    private static final Map<String, String> m_paramDefaults = new HashMap<>();
    /**
     * There is one map per type. A name cached as an int and as a string forms two separate
     * entries, and setString does not refresh a cached int under that name.
     */
    private static final Map<String, Boolean> m_boolValues = new HashMap<>();
    private static final Map<String, String> m_stringValues = new HashMap<>();
    private static final Map<String, Integer> m_intValues = new HashMap<>();
    private static final Map<String, Long> m_longValues = new HashMap<>();

    //region SettingManager Parameter Names
    public static final String PARAM_SAFETY_TIMER = "SafetyTimer";
    /**
     * Each string value, not the constant's name, is the key in the file and in the caches.
     * Changing a value leaves anything stored under the old key unread.
     */
    public static final String PARAM_SAFETY_TIMER_TIMEOUT = "SafetyTimerTimeout";
    public static final String PARAM_CUSTOM_TIMER = "CustomTimer";
    public static final String PARAM_RISKZONE_TIMER = "MandownCheckTimer";
    public static final String PARAM_RISKZONE_TIMER_TIMEOUT = "MandownTimerTimeout";
    public static final String PARAM_FALL_TIMEOUT = "MandownFallTimeout";
    public static final String PARAM_TILT = "MandownCheckTilt";
    public static final String PARAM_TILT_TIMEOUT = "MandownTiltTimeout";
    public static final String PARAM_TILT_THRESHOLD = "MandownTiltThreshold";
    public static final String PARAM_PANIC = "ManualAlarm";
    public static final String PARAM_PANIC_TIMEOUT = "ManualAlarmTimeout";
    public static final String PARAM_PANIC_DOUBLECLICK = "ManualAlarmDoubleClick";
    public static final String PARAM_FALL = "MandownCheckFall";
    public static final String PARAM_IDLE = "MandownCheckIdle";
    public static final String PARAM_IDLE_TIMEOUT = "MandownIdleTimeout";
    public static final String PARAM_IMPACT = "MandownCheckImpact";
    public static final String PARAM_LWP = "ValviRoProtection";
    public static final String PARAM_ERCNUMBERS = "ERCNumbers";
    public static final String PARAM_SMS_HOST = "SmsHost";
    public static final String PARAM_DISABLECHARGING="DisableMandownWhenCharging";
    public static final String PARAM_DISABLEINALARM="DisableMandownAfterAlarm";
    public static final String PARAM_DISPATCH_NUMBER="DirectDispatchingPhoneNumber";
    public static final String PARAM_LWP_TEST_TIMEOUT="LWPTestTimeout";
    public static final String PARAM_USERID= "UserId";
    public static final String PARAM_VCP= "IsVirtualCloseProtectionEnabled";
    //endregion

    public static void registerParameterDefault(String parameterName, String value) {
        // This affects only the one-argument getters, and only for names not yet cached; a name
        // already read keeps its cached value.
        m_paramDefaults.put(parameterName, value);
    }

    public static String getString(Context context, String paramName, String defaultValue) {
        // The default used on the first read is cached like a file value. Example: getString(null,
        // name, "a") caches "a", and a later getString(context, name, "b") returns "a" even if the
        // file holds something else.
        if (!m_stringValues.containsKey(paramName)) {
            SharedPreferences prefs = getSharedPreferences(context);
            String result = (prefs != null ? prefs.getString(paramName, defaultValue) : defaultValue);
            m_stringValues.put(paramName, result);
        }

        return m_stringValues.get(paramName);
    }

    public static String getString(Context context, String paramName) {
        String defaultValue = m_paramDefaults.get(paramName);
        // An unregistered name reads with an empty-string default.
        return getString(context, paramName, Tools.Strings.emptyIfNull(defaultValue));
    }

    public static void setString(Context context, String paramName, String value) {
        // The cache is updated first, so reads in this process see the value even when the context
        // is null and nothing reaches the file.
        m_stringValues.put(paramName, value);
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(paramName, value);
            editor.apply();
        }
    }

    public static int getInt(Context context, String paramName, int defaultValue) {
        if (!m_intValues.containsKey(paramName)) {
            SharedPreferences prefs = getSharedPreferences(context);
            // SharedPreferences throws ClassCastException if the key is stored under another type,
            // and nothing is cached in that case.
            int result = (prefs != null ? prefs.getInt(paramName, defaultValue) : defaultValue);
            m_intValues.put(paramName, result);
        }

        Integer result = m_intValues.get(paramName);
        // Falls back to the argument only if a null was cached.
        return (result != null ? result : defaultValue);
    }

    public static int getInt(Context context, String paramName) {
        String defaultValue = m_paramDefaults.get(paramName);
        // Example: a default registered as "30" reads as 30 when the file has no value. An
        // unparsable default, or none at all, reads as 0.
        return getInt(context, paramName, (defaultValue != null ? Tools.Types.Convert.toInt(defaultValue, 0) : 0));
    }

    public static void setInt(Context context, String paramName, int value) {
        m_intValues.put(paramName, value);
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(paramName, value);
            editor.apply();
        }
    }

    public static long getLong(Context context, String paramName, long defaultValue) {
        if (!m_longValues.containsKey(paramName)) {
            SharedPreferences prefs = getSharedPreferences(context);
            long result = (prefs != null ? prefs.getLong(paramName, defaultValue) : defaultValue);
            m_longValues.put(paramName, result);
        }

        Long result = m_longValues.get(paramName);
        return (result != null ? result : defaultValue);
    }

    public static long getLong(Context context, String paramName) {
        String defaultValue = m_paramDefaults.get(paramName);
        return getLong(context, paramName, (defaultValue != null ? Tools.Types.Convert.toLong(defaultValue, 0L) : 0L));
    }

    public static void setLong(Context context, String paramName, long value) {
        m_longValues.put(paramName, value);
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(paramName, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String paramName, boolean defaultValue) {
        if (!m_boolValues.containsKey(paramName)) {
            SharedPreferences prefs = getSharedPreferences(context);
            boolean result = (prefs != null ? prefs.getBoolean(paramName, defaultValue) : defaultValue);
            m_boolValues.put(paramName, result);
        }

        Boolean result = m_boolValues.get(paramName);
        return (result != null ? result : defaultValue);
    }

    public static boolean getBoolean(Context context, String paramName) {
        String defaultValue = m_paramDefaults.get(paramName);
        return getBoolean(context, paramName, (defaultValue != null ? Tools.Types.Convert.toBool(defaultValue, false) : false));
    }

    public static void setBoolean(Context context, String paramName, boolean value) {
        m_boolValues.put(paramName, value);
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(paramName, value);
            editor.apply();
        }
    }

    private SettingManager() {}

    private static SharedPreferences getSharedPreferences(Context context) {
        // Opens the same private file on every call. A null context returns null, and every caller
        // checks for that.
        return (context != null ? context.getSharedPreferences(CST_PREFERENCE_FILENAME, Context.MODE_PRIVATE) : null);
    }
}
