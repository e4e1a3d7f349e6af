/*
 * Configuration store over a named preference file, whose fallback values come from a registry of
 * defaults shared by every instance. The register methods turn each default into a string and
 * store it under the parameter name. The overridden getDefault*Value hooks convert the string back
 * to the requested type when the base accessor calls them. setValues writes through the base class
 * and then sends a local broadcast so that listeners can react to the change.
 */
package com.nortedor.shared;

import android.content.Context;

import androidx.annotation.StringRes;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Defaults are stored as strings and converted on each read. The map is static, so a default
 * registered through any instance applies to every instance, whatever its preference file, so
 * the map guards itself rather than relying on an instance's lock.
 */
public class ConfigurationManager extends SharedPreferencesAccessor {
    /**
     * Built from the class name, so the action string is unlikely to clash with other broadcasts;
     * it is sent after every bulk setValues.
     */
    public static final String BROADCAST_CONFIG_CHANGED = ConfigurationManager.class.getName() + ".CONFIG_CHANGED";
    private static final Map<String, String> m_configDefaults = Collections.synchronizedMap(new HashMap<>());

    /**
     * Registers nothing when the context is null, and the resource text is resolved once, here,
     * not on each read.
     */
    public synchronized void registerConfigDefaultByResource(Context context, String parameterName, @StringRes int defaultValueResourceID) {
        String tmp = null;
        if(context != null)
            tmp = context.getString(defaultValueResourceID);
        if(tmp != null)
            m_configDefaults.put(parameterName, tmp);
    }

    /**
     * A later registration for the same name replaces the earlier one for all instances, whichever
     * type it was registered as.
     */
    public synchronized void registerConfigDefault(String parameterName, boolean defaultValue) {
        String tmp = String.valueOf(defaultValue);
        m_configDefaults.put(parameterName, tmp);
    }

    /**
     * Stored through String.valueOf, so 1.5f is kept as "1.5" and parsed back by toFloat when
     * read.
     */
    public synchronized void registerConfigDefault(String parameterName, float defaultValue) {
        String tmp = String.valueOf(defaultValue);
        m_configDefaults.put(parameterName, tmp);
    }

    public synchronized void registerConfigDefault(String parameterName, int defaultValue) {
        String tmp = String.valueOf(defaultValue);
        m_configDefaults.put(parameterName, tmp);
    }

    public synchronized void registerConfigDefault(String parameterName, long defaultValue) {
        String tmp = String.valueOf(defaultValue);
        m_configDefaults.put(parameterName, tmp);
    }

    /**
     * A null default is ignored, which leaves any earlier default for that name in place.
     */
    public synchronized void registerConfigDefault(String parameterName, String defaultValue) {
        if (defaultValue != null)
            m_configDefaults.put(parameterName, defaultValue);
    }

    @Override
    public void setValues(Context androidContext, Collection<Tools.Types.KeyValuePair<String, String>> values){
        // The broadcast is sent only after super.setValues has returned.
        super.setValues(androidContext, values);
        BroadcastManager.send(androidContext, BROADCAST_CONFIG_CHANGED);
    }

    @Override
    protected boolean getDefaultBooleanValue(Context context, String paramName) {
        // A name with no registered default yields null from the map, and null is what reaches the
        // converter here and in the other typed hooks.
        return Tools.Types.Convert.toBool(m_configDefaults.get(paramName), false);
    }

    @Override
    protected float getDefaultFloatValue(Context context, String paramName) {
        return Tools.Types.Convert.toFloat(m_configDefaults.get(paramName), 0.0f);
    }

    @Override
    protected int getDefaultIntValue(Context context, String paramName) {
        return Tools.Types.Convert.toInt(m_configDefaults.get(paramName), 0);
    }

    @Override
    protected long getDefaultLongValue(Context context, String paramName) {
        return Tools.Types.Convert.toLong(m_configDefaults.get(paramName), 0L);
    }

    @Override
    protected String getDefaultStringValue(Context context, String paramName) {
        // Unlike the other hooks, this one gives no conversion fallback; a missing default reaches
        // emptyIfNull as null.
        return Tools.Strings.emptyIfNull(m_configDefaults.get(paramName));
    }

    public ConfigurationManager(String preferenceFileName) {
        super(preferenceFileName);
    }
}
