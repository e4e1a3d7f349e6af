/*
 * Maps a LogbookEventLog row to and from the DataObject2 hooks: a string-keyed event with a row
 * position, row type, event type, priority, date, username and description. fillContentValues
 * copies all eight columns, including the caller-set Id, into ContentValues, and buildEntity
 * copies the same eight back out of a Cursor. The key is text held in m_id, so isPrimaryKeyEmpty
 * and getPrimaryKeyValueAsString both work from that field instead of the inherited m_rowID.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class LogbookEventLogDAE extends DataObject2 {

    //region Table fields

    private static final String DATABASE_TABLENAME = "LogbookEventLog";

    private static final String KEY_ID = "Id";
    private static final String KEY_ROWPOSITION = "RowPosition";
    private static final String KEY_ROWTYPE = "RowType";
    private static final String KEY_EVENTTYPE = "EventType";
    private static final String KEY_PRIORITY = "Priority";
    private static final String KEY_DATE = "Date";
    private static final String KEY_USERNAME = "Username";
    private static final String KEY_DESCRIPTION = "Description";

    //por defecto es -1
    private int m_rowPosition = -1;
    /**
     * Row type and priority start at 0 until they are set or loaded; only row position has a
     * non-zero default.
     */
    private int m_rowType;
    private int m_priority;

    private String m_id;
    private String m_eventType;
    private Date m_date;
    private String m_username;
    private String m_description;

    //endregion


    //region Getters & setters

    public String getId() {
        return m_id;
    }
    public void setId(String m_id) {
        this.m_id = m_id;
    }

    /**
     * Returns -1 for an entity that was neither loaded nor given a position. After buildEntity it
     * holds whatever the RowPosition column contained.
     */
    public int getRowPosition() {
        return m_rowPosition;
    }
    public void setRowPosition(int m_rowPosition) {
        this.m_rowPosition = m_rowPosition;
    }

    public int getRowType() {
        return m_rowType;
    }
    public void setRowType(int m_rowType) {
        this.m_rowType = m_rowType;
    }

    public String getEventType() {
        // Unlike the other getters, this one passes the event type through
        // Tools.Strings.emptyIfNull before returning it. The stored field, and the value that
        // fillContentValues saves, are left as they are.
        return Tools.Strings.emptyIfNull(m_eventType);
    }
    public void setEventType(String m_eventType) {
        this.m_eventType = m_eventType;
    }

    public int getPriority(){
        return m_priority;
    }
    public void setPriority(int priority){m_priority=priority;}

    public Date getDate() {
        return m_date;
    }
    public void setDate(Date m_date) {
        this.m_date = m_date;
    }

    public String getUsername(){
        return m_username;
    }
    public void setUsername(String username){m_username=username;}

    public String getDescription(){
        return m_description;
    }
    public void setDescription(String description){m_description=description;}


    //endregion


    //region DataObject methods
    @Override
    protected void buildEntity(Cursor cursor) {
        // Every field is overwritten from the cursor, so the -1 default for row position does not
        // survive a load.
        m_id            = getFieldValueAsString(cursor, KEY_ID);
        m_rowPosition   = getFieldValueAsInt(cursor, KEY_ROWPOSITION);
        m_rowType       = getFieldValueAsInt(cursor, KEY_ROWTYPE);
        m_eventType     = getFieldValueAsString(cursor, KEY_EVENTTYPE);
        m_priority      = getFieldValueAsInt(cursor, KEY_PRIORITY);
        m_date          = getFieldValueAsDate(cursor, KEY_DATE);
        m_username      = getFieldValueAsString(cursor, KEY_USERNAME);
        m_description   = getFieldValueAsString(cursor, KEY_DESCRIPTION);
    }

    @Override
    protected void fillContentValues(ContentValues currentValues) {

        // Id is written with the data because the key is a caller-supplied string, not the
        // inherited integer row id.
        setFieldValue(currentValues, KEY_ID, m_id);
        setFieldValue(currentValues, KEY_ROWPOSITION, m_rowPosition);
        setFieldValue(currentValues, KEY_ROWTYPE, m_rowType);
        // The raw m_eventType is saved here, not the getter's result, so a null event type reaches
        // setFieldValue as null.
        setFieldValue(currentValues, KEY_EVENTTYPE, m_eventType);
        setFieldValue(currentValues, KEY_PRIORITY, m_priority);
        setFieldValue(currentValues, KEY_DATE, m_date);
        setFieldValue(currentValues, KEY_USERNAME, m_username);
        setFieldValue(currentValues, KEY_DESCRIPTION, m_description);

    }

    //endregion


    //region PrimaryKey methods

    @Override
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected  boolean isPrimaryKeyInteger(){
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

    //endregion


    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
