/*
 * Maps one row of the ParkingViolationTypeGroup table onto an object and back. Setters fill five
 * fields, fillContentValues copies them into Android ContentValues, and buildEntity reads them
 * back from a Cursor row. The key hooks use the inherited m_rowID, while m_id is saved as an
 * ordinary Id column.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

public class ParkingViolationTypeGroupDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "ParkingViolationTypeGroup";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_COMBINABLEDAYS = "CombinableDays";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    /**
     * Written and read as Id, but the key hooks read m_rowID instead.
     */
    private long m_id;
    private String m_name;
    /**
     * Day count kept as an int with no range check; 0 until set or loaded.
     */
    private int m_combinableDays;
    private boolean m_active;
    private Date m_stateDate;

    public ParkingViolationTypeGroupDAE() {
        super();
    }

    public long getId() { return m_id; }
    public void setId(long value) { m_id = value; }

    public String getName() { return m_name; }
    public void setName(String value) { m_name = value; }

    public int getCombinableDays() { return m_combinableDays; }
    public void setCombinableDays(int value) { m_combinableDays = value; }

    public boolean getActive() { return m_active; }
    public void setActive(boolean value) { m_active = value; }

    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date value) { m_stateDate = value; }

    /**
     * Writes five columns, with Id taken from m_id.
     */
    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_COMBINABLEDAYS, m_combinableDays);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    /**
     * Reads the five columns from the cursor's current row, which must already be positioned.
     */
    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsLong(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_combinableDays = getFieldValueAsInt(cursor, KEY_COMBINABLEDAYS);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    /**
     * True only for a negative m_rowID: -1 gives true, and 0 gives false.
     */
    @Override
    protected boolean isPrimaryKeyEmpty() {
        return (m_rowID < 0);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    /**
     * Text form of m_rowID, so 12 becomes "12".
     */
    @Override
    protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    /**
     * Reports the Id key as numeric to DataObject2.
     */
    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }
}
