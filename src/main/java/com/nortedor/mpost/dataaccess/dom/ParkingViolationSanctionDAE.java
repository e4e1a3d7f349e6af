/*
 * Maps one row of the ParkingViolationSanction table onto an object and back. Setters and getters
 * hold eight column values. fillContentValues copies them into Android ContentValues, and
 * buildEntity reads them from a Cursor row under the same names. No link column here is nullable.
 * The key hooks use the inherited m_rowID, while m_id travels as an ordinary Id column value.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

public class ParkingViolationSanctionDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "ParkingViolationSanction";

    /**
     * Used both as a written column and as the key column name returned by getPrimaryKeyFieldName.
     */
    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_DESCRIPTION = "Description";
    private static final String KEY_EXCLUSIONDAYS = "ExclusionDays";
    private static final String KEY_ISWHEELCLAMP = "IsWheelClamp";
    private static final String KEY_ISSENDEMAIL = "IsSendEmail";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    /**
     * Written and read as the Id column, but isPrimaryKeyEmpty and getPrimaryKeyValueAsString read
     * m_rowID instead.
     */
    private long m_id;
    private String m_name;
    private String m_description;
    /**
     * Day count kept as an int with no range check; 0 on a new instance.
     */
    private int m_exclusionDays;
    /**
     * m_isWheelClamp, m_isSendEmail and m_active are separate flags, and each is false until set
     * or loaded.
     */
    private boolean m_isWheelClamp;
    private boolean m_isSendEmail;
    private boolean m_active;
    private Date m_stateDate;

    public ParkingViolationSanctionDAE() {
        super();
    }

    //KEY_ID
    public long getId() { return m_id; }
    public void setId(long value) { m_id = value; }

    //KEY_NAME
    public String getName() { return m_name; }
    public void setName(String value) { m_name = value; }

    //KEY_DESCRIPTION
    public String getDescription() { return m_description; }
    public void setDescription(String value) { m_description = value; }

    //KEY_EXCLUSIONDAYS
    public int getExclusionDays() { return m_exclusionDays; }
    public void setExclusionDays(int value) { m_exclusionDays = value; }

    //KEY_ISWHEELCLAMP
    public boolean getIsWheelClamp() { return m_isWheelClamp; }
    public void setIsWheelClamp(boolean value) { m_isWheelClamp = value; }

    //KEY_ISSENDEMAIL
    public boolean getIsSendEmail() { return m_isSendEmail; }
    public void setIsSendEmail(boolean value) { m_isSendEmail = value; }

    //KEY_ACTIVE
    public boolean getActive() { return m_active; }
    public void setActive(boolean value) { m_active = value; }

    //KEY_STATEDATE
    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date value) { m_stateDate = value; }

    /**
     * Writes all eight columns, Id included from m_id. These names must match buildEntity so that
     * a saved row loads back into the same fields.
     */
    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_DESCRIPTION, m_description);
        setFieldValue(values, KEY_EXCLUSIONDAYS, m_exclusionDays);
        setFieldValue(values, KEY_ISWHEELCLAMP, m_isWheelClamp);
        setFieldValue(values, KEY_ISSENDEMAIL, m_isSendEmail);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    /**
     * Reads the eight columns from the cursor's current row, which must already be positioned, and
     * replaces any values set earlier.
     */
    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsLong(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_description = getFieldValueAsString(cursor, KEY_DESCRIPTION);
        m_exclusionDays = getFieldValueAsInt(cursor, KEY_EXCLUSIONDAYS);
        m_isWheelClamp = getFieldValueAsBoolean(cursor, KEY_ISWHEELCLAMP);
        m_isSendEmail = getFieldValueAsBoolean(cursor, KEY_ISSENDEMAIL);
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
     * Text form of m_rowID, so 23 becomes "23".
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
     * Tells DataObject2 that the Id key is numeric.
     */
    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }
}
