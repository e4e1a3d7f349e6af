/*
 * Maps one row of the TrainingReminder table to an entity with a text Id, a name, a location, a
 * comment, a date and a shown-session id. The DataObject2 base drives persistence through the
 * overridden hooks. fillContentValues copies the six fields into a ContentValues under their
 * column names. buildEntity reads the same six columns back from a Cursor on a row. The
 * primary-key hooks identify the row by the text Id. Because both mapping hooks use the same KEY_
 * constants, renaming a column needs a change to its constant only.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class TrainingReminderDAE extends DataObject2 {
    private static final String DATABASE_TABLENAME = "TrainingReminder";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_LOCATION = "Location";
    private static final String KEY_COMMENT = "Comment";
    private static final String KEY_DATE = "Date";
    private static final String KEY_SHOWNSESSIONID = "ShownSessionID";

    private String m_id;
    private String m_name;
    private String m_location;
    private String m_comment;
    private Date m_date;
    private String m_shownSessionID;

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

    public String getLocation() {
        return (m_location);
    }

    public void setLocation(String location) {
        this.m_location = location;
    }

    public String getComment() {
        return (m_comment);
    }

    public void setComment(String comment) {
        this.m_comment = comment;
    }

    public Date getDate() {
        return (m_date);
    }

    public void setDate(Date date) {
        this.m_date = date;
    }

    public String getShownSessionID() {
        return (m_shownSessionID);
    }

    public void setShownSessionID(String shownSessionID) {
        this.m_shownSessionID = shownSessionID;
    }

    /**
     * Id is written together with the other columns because the key is the text in m_id, set
     * through setId or loaded by buildEntity, not the inherited m_rowID.
     */
    @Override protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_LOCATION, m_location);
        setFieldValue(values, KEY_COMMENT, m_comment);
        setFieldValue(values, KEY_DATE, m_date);
        setFieldValue(values, KEY_SHOWNSESSIONID, m_shownSessionID);
    }

    /**
     * Each field is read by its column name, so a saved entity comes back field for field, and
     * every earlier value on this object is overwritten.
     */
    @Override protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_location = getFieldValueAsString(cursor, KEY_LOCATION);
        m_comment = getFieldValueAsString(cursor, KEY_COMMENT);
        m_date = getFieldValueAsDate(cursor, KEY_DATE);
        m_shownSessionID = getFieldValueAsString(cursor, KEY_SHOWNSESSIONID);
    }

    /**
     * The key counts as empty when Tools.Strings.isEmpty rejects m_id, and isPrimaryKeyInteger
     * returns false, so the base class treats Id as a text key. getPrimaryKeyValueAsString then
     * returns m_id unchanged.
     */
    @Override protected boolean isPrimaryKeyEmpty() { return (Tools.Strings.isEmpty(m_id)); }
    @Override protected boolean isPrimaryKeyInteger() { return (false); }
    @Override protected String getPrimaryKeyFieldName() { return (KEY_ID); }
    @Override protected String getPrimaryKeyValueAsString() { return (m_id); }
    @Override protected String getTableName() { return (DATABASE_TABLENAME); }
}
