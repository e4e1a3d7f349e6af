/*
 * Maps a DomainOfExpertise row, keyed by a text Id and linked to a report through FK_Report, onto
 * a DataObject2 subclass. fillContentValues and buildEntity move the same five columns in the same
 * order. Each uses the base class helper that matches the field's type: String for the text
 * columns, boolean for Active and Date for StateDate. The key overrides report a non-integer key
 * named Id whose value is m_id, and they treat the key as empty when Tools.Strings.isEmpty reports
 * m_id as empty.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class DomainOfExpertiseDAE extends DataObject2 {
    
    private String m_id;
    private static final String KEY_ID = "Id";
    public String getId() {
        return m_id;
    }
    public void setId(final String id) {
        m_id = id;
    }
    
    private String m_name;
    private static final String KEY_NAME = "Name";
    public String getName() {
        return m_name;
    }
    public void setName(final String name) {
        m_name = name;
    }

    private String m_reportID;
    private static final String KEY_FK_REPORT = "FK_Report";
    public String getReportID() {
        return m_reportID;
    }
    public void setReportID(final String reportID) {
        m_reportID = reportID;
    }

    private boolean m_active;
    private static final String KEY_ACTIVE = "Active";
    public boolean getActive() {
        return m_active;
    }
    public void setActive(final boolean active) {
        m_active = active;
    }

    private Date m_stateDate;
    private static final String KEY_STATEDATE = "StateDate";
    public Date getStateDate() {
        return m_stateDate;
    }
    public void setStateDate(final Date stateDate) {
        m_stateDate = stateDate;
    }
    
    @Override
    protected void fillContentValues(final ContentValues values) {
        // m_id goes into the values itself because the key is text stored on the object rather
        // than an inherited row number.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_FK_REPORT, m_reportID);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(final Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_reportID = getFieldValueAsString(cursor, KEY_FK_REPORT);
        // Active and StateDate use the boolean and Date read helpers, mirroring the overloads
        // chosen in fillContentValues; changing a field's type means changing both calls.
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // Reads only m_id, so an entity whose text id was never set reports an empty key whatever
        // m_rowID holds.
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

    private static final String DATABASE_TABLENAME = "DomainOfExpertise";
    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
