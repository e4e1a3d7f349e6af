/*
 * Maps one row of the Language table, keyed by a string Id, with language and region columns. Here
 * the Id is a field: fillContentValues writes it with the other columns, and buildEntity reads it
 * back. The primary-key overrides report it as a non-integer key that is empty when
 * Tools.Strings.isEmpty says so.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class LanguageDAE extends DataObject2 {
    private String m_id;
    private String m_language;
    private String m_region;

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getLanguage() {
        return m_language;
    }

    public void setLanguage(String language) {
        m_language = language;
    }

    public String getRegion() {
        return m_region;
    }

    public void setRegion(String region) {
        m_region = region;
    }

    private static final String DATABASE_TABLENAME = "Language";

    private static final String KEY_ID = "Id";
    private static final String KEY_LANGUAGE = "Language";
    private static final String KEY_REGION = "Region";

    /**
     * Id is included because the key is the string set through setId, not the inherited m_rowID.
     */
    @Override protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_LANGUAGE, m_language);
        setFieldValue(values, KEY_REGION, m_region);
    }

    @Override protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_language = getFieldValueAsString(cursor, KEY_LANGUAGE);
        m_region = getFieldValueAsString(cursor, KEY_REGION);
    }

    /**
     * Empty whenever m_id is empty by Tools.Strings.isEmpty, so an object needs setId or
     * buildEntity before it has a key.
     */
    @Override protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    @Override protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override protected boolean isPrimaryKeyInteger() {
        return false;
    }

    @Override protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    @Override protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
