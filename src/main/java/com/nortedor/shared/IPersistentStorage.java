/*
 * Contract for typed key-value persistence reached through an Android context. Each of the five
 * types has a setter and two getters, one with an explicit default and one without.
 * getStringValues and setValues move many entries at once as string key-value pairs, and the
 * register*Parameter calls declare a name under one of the five types.
 */
package com.nortedor.shared;

import android.content.Context;

import java.util.Collection;

public interface IPersistentStorage {
    public boolean getBoolean(android.content.Context androidContext, String paramName, boolean defaultValue);
    public boolean getBoolean(android.content.Context androidContext, String paramName);
    public void setBoolean(android.content.Context androidContext, String paramName, boolean paramValue);
    public float getFloat(android.content.Context androidContext, String paramName, float defaultValue);
    public float getFloat(android.content.Context androidContext, String paramName);
    public void setFloat(android.content.Context androidContext, String paramName, float paramValue);
    public String getString(android.content.Context androidContext, String paramName, String defaultValue);
    public String getString(android.content.Context androidContext, String paramName);
    public void setString(android.content.Context androidContext, String paramName, String paramValue);
    public int getInt(android.content.Context androidContext, String paramName);
    public int getInt(android.content.Context androidContext, String paramName, int defaultValue);
    public void setInt(android.content.Context androidContext, String paramName, int paramValue);
    public long getLong(android.content.Context androidContext, String paramName);
    public long getLong(android.content.Context androidContext, String paramName, long defaultValue);
    public void setLong(android.content.Context androidContext, String paramName, long paramValue);
    /**
     * Bulk reads give every value as a string pair, the same shape setValues accepts, so a
     * collection read here can be written back.
     */
    public Collection<Tools.Types.KeyValuePair<String, String>> getStringValues(android.content.Context androidContext);
    public void setValues(Context androidContext, Collection<Tools.Types.KeyValuePair<String, String>> nameValuePairs);

    public void registerBoolParameter(String paramName);
    public void registerFloatParameter(String paramName);
    public void registerIntParameter(String paramName);
    public void registerLongParameter(String paramName);
    public void registerStringParameter(String paramName);
}
