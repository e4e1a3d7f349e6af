/*
 * Maps a row of the TrainingReminderToAck table, which holds only a text Id, a name and a date,
 * through the DataObject2 hooks. fillContentValues writes the three fields under their column
 * names, and buildEntity reads the same three columns back from a Cursor.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class TrainingReminderToAckDAE extends DataObject2 {
    private static final String DATABASE_TABLENAME = "TrainingReminderToAck";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_DATE = "Date";

    private String m_id;
    private String m_name;
    private Date m_date;

    public String getId() {
        return (m_id);
    }

    public void setId(String id) {
        this.m_id = id;
    }

    public String getName() {
        return (m_name);
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public Date getDate() {
        return (m_date);
    }

    public void setDate(Date date) {
        this.m_date = date;
    }

    /**
     * The Id column is included because this entity is keyed by its own text m_id rather than by
     * the inherited m_rowID.
     */
    @Override protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_DATE, m_date);
    }

    @Override protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_date = getFieldValueAsDate(cursor, KEY_DATE);
    }

    /**
     * The key is empty when Tools.Strings.isEmpty says so for m_id, and it is reported as text
     * (isPrimaryKeyInteger false). getPrimaryKeyValueAsString returns m_id as is.
     */
    @Override protected boolean isPrimaryKeyEmpty() { return (Tools.Strings.isEmpty(m_id)); }
    @Override protected boolean isPrimaryKeyInteger() { return (false); }
    @Override protected String getPrimaryKeyFieldName() { return (KEY_ID); }
    @Override protected String getPrimaryKeyValueAsString() { return (m_id); }
    @Override protected String getTableName() { return (DATABASE_TABLENAME); }
}
