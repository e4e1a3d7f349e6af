/*
 * Maps a PersonCompany row, which holds only a name, to an object keyed by the inherited integer
 * m_rowID; fillContentValues writes the name and buildEntity reads it back.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class PersonCompanyDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "PersonCompany";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";

    private String m_name;

    public String getName() { return m_name; }
    public void setName(String value) { m_name = value; }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // The row id is compared as a long, and only a negative value marks an entity without a
        // key; 0 counts as a set key.
        return (m_rowID < 0L);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_NAME, m_name);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_name = getFieldValueAsString(cursor, KEY_NAME);
    }

}
