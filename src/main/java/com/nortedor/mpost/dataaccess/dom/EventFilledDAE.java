/*
 * Maps one row of the EventFilled table, linking a session and an event with a date. It extends
 * DataObject2 with an integer primary key in the Id column, taken from the inherited m_rowID; the
 * key hooks report it empty when m_rowID is negative and hand it to the base class as a decimal
 * string. fillContentValues writes the three data columns, leaving Id out, and buildEntity reads
 * them back.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

public class EventFilledDAE extends DataObject2
{
    private static final String DATABASE_TABLENAME = "EventFilled";

    private final static String KEY_ID            = "Id";
    private final static String KEY_SESSIONID     = "SessionID";
    private final static String KEY_FK_EVENT      = "FK_Event";
    private final static String KEY_DATE          = "Date";

    private String m_sessionID;
    private String m_eventID;
    private Date m_date;

    public String getSessionID() { return m_sessionID; }
    public void setSessionID(String sessionID) { this.m_sessionID = sessionID; }

    public String getEventID() { return m_eventID; }
    public void setEventID(String eventID) { this.m_eventID = eventID; }

    public Date getDate() { return m_date; }
    public void setDate(Date date) { this.m_date = date; }

    @Override
    protected void fillContentValues(ContentValues contentValues) {
        setFieldValue(contentValues, KEY_SESSIONID, m_sessionID);
        setFieldValue(contentValues, KEY_FK_EVENT, m_eventID);
        setFieldValue(contentValues, KEY_DATE, m_date);
    }

    @Override
    protected void buildEntity(Cursor cr) {
        m_sessionID = getFieldValueAsString(cr, KEY_SESSIONID);
        m_eventID = getFieldValueAsString(cr, KEY_FK_EVENT);
        m_date = getFieldValueAsDate(cr, KEY_DATE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() { return m_rowID < 0; }

    @Override
    protected boolean isPrimaryKeyInteger() { return true; }

    @Override
    protected String getPrimaryKeyFieldName() { return KEY_ID; }

    /**
     * For example, an m_rowID of 42 gives "42".
     */
    @Override
    protected String getPrimaryKeyValueAsString() { return String.valueOf(m_rowID); }

    @Override
    protected String getTableName() { return DATABASE_TABLENAME; }
}
