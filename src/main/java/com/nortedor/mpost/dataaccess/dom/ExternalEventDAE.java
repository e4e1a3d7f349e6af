/*
 * Maps a row of the ExternalEvent table (an event type, a UTC date, a user id and a comment) to
 * and from DataObject. FillContentValues writes the four fields by column name and BuildEntity
 * reads the same four columns back, so both methods must list the same set. The class declares no
 * key column or id field. The only key it handles is the one the String constructor passes to
 * DataObject.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class ExternalEventDAE extends DataObject {
    private static final String DATABASE_TABLENAME = "ExternalEvent";
    private static final String KEY_EVENTTYPE = "EventType";
    private static final String KEY_DATEUTC = "DateUTC";
    private static final String KEY_FK_USER = "FK_User";
    private static final String KEY_COMMENT = "Comment";
    private String m_EventType;
    /**
     * The date is written and read through DataObject's date helpers, so its column format is
     * whatever those helpers use.
     */
    private Date m_DateUTC;
    private String m_FK_User;
    private String m_Comment;

    public String getEventType() {
        return m_EventType;
    }

    public void setEventType(String eventType) {
        m_EventType = eventType;
    }

    public Date getDateUTC() {
        return m_DateUTC;
    }

    public void setDateUTC(Date dateUTC) {
        m_DateUTC = dateUTC;
    }

    public String getFK_User() {
        return m_FK_User;
    }

    public void setFK_User(String FK_User) {
        m_FK_User = FK_User;
    }

    public String getComment() {
        return m_Comment;
    }

    public void setComment(String comment) {
        m_Comment = comment;
    }

    @Override
    protected void FillContentValues(ContentValues outValues) {
        SetFieldValue(outValues, KEY_EVENTTYPE, m_EventType);
        SetFieldValue(outValues, KEY_DATEUTC, m_DateUTC);
        SetFieldValue(outValues, KEY_FK_USER, m_FK_User);
        SetFieldValue(outValues, KEY_COMMENT, m_Comment);
    }

    @Override
    protected void BuildEntity(Cursor cursor) {
        m_EventType = GetFieldValueAsString(cursor, KEY_EVENTTYPE);
        m_DateUTC = GetFieldValueAsDate(cursor, KEY_DATEUTC);
        m_FK_User = GetFieldValueAsString(cursor, KEY_FK_USER);
        m_Comment = GetFieldValueAsString(cursor, KEY_COMMENT);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    public ExternalEventDAE() {
        super();
    }

    /**
     * Passes the key unchanged to DataObject's constructor. The no-argument constructor passes
     * none.
     */
    public ExternalEventDAE(String key) {
        super(key);
    }
}
