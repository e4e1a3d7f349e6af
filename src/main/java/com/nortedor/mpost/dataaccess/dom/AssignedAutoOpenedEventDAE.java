/*
 * Maps a row of the AssignedAutoOpenedEvent table that holds nothing but a text Id, which is also
 * its primary key. fillContentValues and buildEntity copy that single column in each direction,
 * and the key overrides point DataObject2 at it.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class AssignedAutoOpenedEventDAE extends DataObject2
{
    private static final String DATABASE_TABLENAME = "AssignedAutoOpenedEvent";
    private static final String KEY_ID = "Id";

    private String m_id;
    public String getId() { return m_id; }
    public void setId(String value) { m_id = value; }

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
    }

    @Override
    protected void buildEntity(Cursor cursor)
    {
        m_id = getFieldValueAsString(cursor, KEY_ID);
    }

    @Override
    protected boolean isPrimaryKeyInteger() { return false; }

    /**
     * The key counts as empty when Tools.Strings.isEmpty reports the id as empty, which for this
     * entity means it carries no data at all.
     */
    @Override
    protected boolean isPrimaryKeyEmpty() { return Tools.Strings.isEmpty(m_id); }

    @Override
    protected String getPrimaryKeyFieldName() { return KEY_ID; }

    @Override
    protected String getPrimaryKeyValueAsString() { return m_id; }

    @Override
    protected String getTableName() { return DATABASE_TABLENAME; }


}
