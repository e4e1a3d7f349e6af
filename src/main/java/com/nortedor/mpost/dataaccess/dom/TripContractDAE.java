/*
 * Maps a TripContract row holding a long Id, a contract number and a task id through the
 * DataObject2 hooks.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class TripContractDAE extends DataObject2 {
    private static final String DATABASE_TABLENAME = "TripContract";

    private static final String KEY_ID = "Id";
    private static final String KEY_NUMBER = "Number";
    private static final String KEY_TASKID = "TaskID";

    /**
     * m_id is written to and read from the Id column, but the key hooks below use the inherited
     * m_rowID. Calling setId alone therefore changes neither isPrimaryKeyEmpty nor the key value
     * the base class sees.
     */
    private long m_id;
    private String m_number;
    private String m_taskID;

    public long getId() {
        return (m_id);
    }

    public void setId(long id) {
        this.m_id = id;
    }

    public String getNumber() {
        return (m_number);
    }

    public void setNumber(String number) {
        this.m_number = number;
    }

    public String getTaskID() {
        return (m_taskID);
    }

    public void setTaskID(String taskID) {
        this.m_taskID = taskID;
    }

    @Override protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NUMBER, m_number);
        setFieldValue(values, KEY_TASKID, m_taskID);
    }

    @Override protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsLong(cursor, KEY_ID);
        m_number = getFieldValueAsString(cursor, KEY_NUMBER);
        m_taskID = getFieldValueAsString(cursor, KEY_TASKID);
    }

    /**
     * A negative m_rowID means no key yet; otherwise the key is its decimal string, so 15 gives
     * "15".
     */
    @Override protected boolean isPrimaryKeyEmpty() { return (m_rowID < 0); }
    @Override protected boolean isPrimaryKeyInteger() { return (true); }
    @Override protected String getPrimaryKeyFieldName() { return (KEY_ID); }
    @Override protected String getPrimaryKeyValueAsString() { return (String.valueOf(m_rowID)); }
    @Override protected String getTableName() { return (DATABASE_TABLENAME); }
}
