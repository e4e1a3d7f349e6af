/*
 * Maps a PttChannel row, holding a text id, a name and a default flag, to an object keyed by m_id.
 * fillContentValues writes all three columns, Id included, and buildEntity reads them back from a
 * Cursor.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class PttChannelDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "PttChannel";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_ISDEFAULT = "IsDefault";

    private String m_id;
    private String m_name;
    private boolean m_isDefault;

    public String getId() { return m_id; }
    public void setId(String value) { m_id = value; }
    public String getName() { return m_name; }
    public void setName(String value) { m_name = value; }
    public boolean isDefault() { return m_isDefault; }
    public void setDefault(boolean value) { m_isDefault = value; }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
       return false;
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // The channel has no key while Tools.Strings.isEmpty reports m_id as empty, so setId must
        // be called before the key is given out.
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        // Stored through the boolean overload of setFieldValue and read back with
        // getFieldValueAsBoolean.
        setFieldValue(values, KEY_ISDEFAULT, m_isDefault);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_isDefault = getFieldValueAsBoolean(cursor, KEY_ISDEFAULT);
    }

}
