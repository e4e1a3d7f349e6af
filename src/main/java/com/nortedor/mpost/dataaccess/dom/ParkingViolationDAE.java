/*
 * Maps one row of the ParkingViolation table onto an object and back. Setters fill seven fields,
 * fillContentValues copies all of them into Android ContentValues, and buildEntity reads them back
 * from a Cursor row. Only the sanction link is nullable; the vehicle and type links are primitive
 * longs. The Id column is handled twice: m_id is written and read as an ordinary column value,
 * while the key hooks use the inherited m_rowID.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

public class ParkingViolationDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "ParkingViolation";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_PARKINGVEHICLE = "FK_ParkingVehicle";
    private static final String KEY_FK_PARKINGVIOLATIONTYPE = "FK_ParkingViolationType";
    private static final String KEY_FK_PARKINGVIOLATIONSANCTION = "FK_ParkingViolationSanction";
    private static final String KEY_LINKEDTAGREFERENCE = "LinkedTagReference";
    private static final String KEY_CONSIDEREDCOUNT = "ConsideredCount";
    private static final String KEY_DATE = "Date";

    /**
     * Column copy of Id. The key hooks below read m_rowID instead, so setId alone changes neither
     * isPrimaryKeyEmpty nor getPrimaryKeyValueAsString.
     */
    private long m_id;
    /**
     * Primitive, so the vehicle link cannot be null here and is 0 until set or loaded.
     */
    private long m_vehicleID;
    private long m_violationTypeID;
    /**
     * Boxed so it can be null; read with getFieldValueAsNullableLong.
     */
    private Long m_violationSanctionID;
    private String m_linkedTagReference;
    private int m_consideredCount;
    private Date m_date;

    public ParkingViolationDAE() {
        super();
    }

    //KEY_ID
    public long getId() { return m_id; }
    public void setId(long value) { m_id = value; }

    //KEY_FK_PARKINGVEHICLE
    public long getVehicleID()  {   return m_vehicleID; }
    public void setVehicleID(long value) { m_vehicleID = value; }

    //KEY_FK_PARKINGVIOLATIONTYPE
    public long getViolationTypeID() { return m_violationTypeID; }
    public void setViolationTypeID(long value) { m_violationTypeID = value; }

    //KEY_FK_PARKINGVIOLATIONSANCTION
    public Long getViolationSanctionID() { return m_violationSanctionID; }
    public void setViolationSanctionID(Long value) { m_violationSanctionID = value; }

    //KEY_LINKEDTAGREFERENCE
    public String getLinkedTagReference() { return m_linkedTagReference; }
    public void setLinkedTagReference(String value) { m_linkedTagReference = value; }

    //KEY_CONSIDEREDCOUNT
    public int getConsideredCount()   { return m_consideredCount; }
    public void setConsideredCount(int value) { m_consideredCount = value; }

    //KEY_DATE
    public Date getDate() { return m_date; }
    public void setDate(Date value) { m_date = value; }

    /**
     * Writes seven columns including Id, taken from m_id, so whatever setId stored goes into
     * ContentValues.
     */
    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_PARKINGVEHICLE, m_vehicleID);
        setFieldValue(values, KEY_FK_PARKINGVIOLATIONTYPE, m_violationTypeID);
        setFieldValue(values, KEY_FK_PARKINGVIOLATIONSANCTION, m_violationSanctionID);
        setFieldValue(values, KEY_LINKEDTAGREFERENCE, m_linkedTagReference);
        setFieldValue(values, KEY_CONSIDEREDCOUNT, m_consideredCount);
        setFieldValue(values, KEY_DATE, m_date);
    }

    /**
     * Reads the seven columns from the cursor's current row, which must already be positioned. The
     * names used here must match both the query's columns and those in fillContentValues.
     */
    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsLong(cursor, KEY_ID);
        m_vehicleID = getFieldValueAsLong(cursor, KEY_FK_PARKINGVEHICLE);
        m_violationTypeID = getFieldValueAsLong(cursor, KEY_FK_PARKINGVIOLATIONTYPE);
        m_violationSanctionID = getFieldValueAsNullableLong(cursor, KEY_FK_PARKINGVIOLATIONSANCTION);
        m_linkedTagReference = getFieldValueAsString(cursor, KEY_LINKEDTAGREFERENCE);
        m_consideredCount = getFieldValueAsInt(cursor, KEY_CONSIDEREDCOUNT);
        m_date = getFieldValueAsDate(cursor, KEY_DATE);
    }

    /**
     * Tests m_rowID, not m_id: a row ID of -1 counts as empty even when setId has stored 7.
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
     * Key text comes from m_rowID, so a row ID of 15 becomes "15".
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
