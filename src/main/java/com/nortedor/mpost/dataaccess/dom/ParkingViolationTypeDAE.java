/*
 * Maps one row of the ParkingViolationType table onto an object and back. Setters and getters hold
 * seven column values. fillContentValues copies them into Android ContentValues, and buildEntity
 * reads them from a Cursor row. The group link is a primitive long, so it cannot be null. The key
 * hooks use the inherited m_rowID, while m_id is written and read as an ordinary column.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

public class ParkingViolationTypeDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "ParkingViolationType";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_PARKINGVIOLATIONTYPEGROUP = "FK_ParkingViolationTypeGroup";
    private static final String KEY_NAME = "Name";
    private static final String KEY_CATEGORY = "Category";
    private static final String KEY_DESCRIPTION = "Description";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    /**
     * Column copy of Id; setting it does not change the key hooks, which read m_rowID.
     */
    private long m_id;
    /**
     * Primitive link, 0 until set or loaded, and read with getFieldValueAsLong.
     */
    private long m_violationTypeGroupID;
    private String m_name;
    private String m_category;
    private String m_description;
    /**
     * False on a new instance until set or loaded.
     */
    private boolean m_active;
    private Date m_stateDate;

    public ParkingViolationTypeDAE() {
        super();
    }

    //KEY_ID
    public long getId() { return m_id; }
    public void setId(long value) { m_id = value; }

    //KEY_FK_PARKINGVIOLATIONTYPEGROUP
    public long getViolationTypeGroupID() { return m_violationTypeGroupID; }
    public void setViolationTypeGroupID(long value) { m_violationTypeGroupID = value; }

    //KEY_NAME
    public String getName() { return m_name; }
    public void setName(String value) { m_name = value; }

    //KEY_CATEGORY
    public String getCategory() { return m_category; }
    public void setCategory(String value) { m_category = value; }

    //KEY_DESCRIPTION
    public String getDescription() { return m_description; }
    public void setDescription(String value) { m_description = value; }

    //KEY_ACTIVE
    public boolean getActive() { return m_active; }
    public void setActive(boolean value) { m_active = value; }

    //KEY_STATEDATE
    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date value) { m_stateDate = value; }

    /**
     * Writes seven columns, Id included from m_id. These names must match buildEntity so that a
     * row round-trips.
     */
    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_PARKINGVIOLATIONTYPEGROUP, m_violationTypeGroupID);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_CATEGORY, m_category);
        setFieldValue(values, KEY_DESCRIPTION, m_description);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    /**
     * Loads the seven fields from the cursor's current row, which must already be positioned,
     * overwriting earlier values.
     */
    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsLong(cursor, KEY_ID);
        m_violationTypeGroupID = getFieldValueAsLong(cursor, KEY_FK_PARKINGVIOLATIONTYPEGROUP);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_category = getFieldValueAsString(cursor, KEY_CATEGORY);
        m_description = getFieldValueAsString(cursor, KEY_DESCRIPTION);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    /**
     * A negative m_rowID means no key: -1 gives true, and 0 gives false.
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
     * Text form of m_rowID, so 4 becomes "4".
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
     * Marks the Id key as numeric for DataObject2.
     */
    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }
}
