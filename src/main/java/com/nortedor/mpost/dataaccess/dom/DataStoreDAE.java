/*
 * Stores a string Data value under a string Id in the DataStore table, as a DataObject2 subclass.
 * fillContentValues writes both columns and buildEntity reads them back. The primary-key overrides
 * tell the base class that the key is the text column Id and that its value is m_id.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class DataStoreDAE extends DataObject2 {

    private String m_id;
    private static final String KEY_ID = "Id";
    public String getId() {
        return m_id;
    }
    public void setId(String id) {
        this.m_id = id;
    }

    private String m_data;
    private static final String KEY_DATA = "Data";
    public String getData() {
        return m_data;
    }
    public void setData(final String data) {
        this.m_data = data;
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        // Id is written along with the data because the key is text held on the object, unlike the
        // integer-keyed tables whose key comes from the inherited m_rowID.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_DATA, m_data);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_data = getFieldValueAsString(cursor, KEY_DATA);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // Only m_id decides emptiness; the inherited m_rowID plays no part in this class's key.
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return false;
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    private static final String DATABASE_TABLENAME = "DataStore";
    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
