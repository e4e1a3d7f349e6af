/*
 * Maps one key/value pair to a row of the Translation table; the set it belongs to is referenced
 * by a long id in the FK_TranslationSet column.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class TranslationDAE extends DataObject2 {
    private static final String DATABASE_TABLENAME = "Translation";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_TRANSLATIONSET = "FK_TranslationSet";
    private static final String KEY_KEY = "Key";
    private static final String KEY_VALUE = "Value";

    private long m_translationSetID;
    private String m_key;
    private String m_value;

    public long getTranslationSetID() {
        return (m_translationSetID);
    }

    public void setTranslationSetID(long translationSetID) {
        this.m_translationSetID = translationSetID;
    }

    public String getKey() {
        return (m_key);
    }

    public void setKey(String key) {
        this.m_key = key;
    }

    public String getValue() {
        return (m_value);
    }

    public void setValue(String value) {
        this.m_value = value;
    }

    /**
     * Only the set id, key and value are written. The Id column is left out because the row is
     * identified by the inherited m_rowID.
     */
    @Override protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_FK_TRANSLATIONSET, m_translationSetID);
        setFieldValue(values, KEY_KEY, m_key);
        setFieldValue(values, KEY_VALUE, m_value);
    }

    @Override protected void buildEntity(Cursor cursor) {
        m_translationSetID = getFieldValueAsLong(cursor, KEY_FK_TRANSLATIONSET);
        m_key = getFieldValueAsString(cursor, KEY_KEY);
        m_value = getFieldValueAsString(cursor, KEY_VALUE);
    }

    /**
     * The key is an integer taken from m_rowID. A negative value such as -1 means the row has no
     * key yet, while m_rowID 42 makes getPrimaryKeyValueAsString return "42" for the Id column.
     */
    @Override protected boolean isPrimaryKeyEmpty() { return (m_rowID < 0); }
    @Override protected boolean isPrimaryKeyInteger() { return (true); }
    @Override protected String getPrimaryKeyFieldName() { return (KEY_ID); }
    @Override protected String getPrimaryKeyValueAsString() { return (String.valueOf(m_rowID)); }
    @Override protected String getTableName() { return (DATABASE_TABLENAME); }
}
