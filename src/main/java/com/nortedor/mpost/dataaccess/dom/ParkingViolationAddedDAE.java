/*
 * Maps one row of the ParkingViolationAdded table onto an in-memory object and back. Callers fill
 * the fields through the setters. fillContentValues then copies them into Android ContentValues
 * under the column names declared below, and buildEntity does the reverse from a Cursor row. The
 * row key is the inherited m_rowID under column Id. No field here mirrors that key and
 * fillContentValues never writes it, so its value comes only from the inherited field.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

public class ParkingViolationAddedDAE extends DataObject2 {

    /**
     * Table name passed to DataObject2 through getTableName.
     */
    private static final String DATABASE_TABLENAME = "ParkingViolationAdded";

    /**
     * Key column name; only the key hooks use it, and the key value itself is the inherited
     * m_rowID.
     */
    private static final String KEY_ID = "Id";
    private static final String KEY_FK_PARKINGVEHICLE = "FK_ParkingVehicle";
    private static final String KEY_LICENSEPLATE = "LicensePlate";
    private static final String KEY_FK_PARKINGVIOLATIONTYPE = "FK_ParkingViolationType";
    private static final String KEY_FK_PARKINGVIOLATIONSANCTION = "FK_ParkingViolationSanction";
    private static final String KEY_LINKEDTAGREFERENCE = "LinkedTagReference";
    private static final String KEY_LINKEDTAGTECHNOLOGY = "LinkedTagTechnology";
    private static final String KEY_CONSIDEREDCOUNT = "ConsideredCount";
    private static final String KEY_DATE = "Date";
    private static final String KEY_SERVERID = "ServerID";

    /**
     * Boxed Long so the vehicle link can be null. buildEntity reads it with
     * getFieldValueAsNullableLong, unlike the primitive type link below.
     */
    private Long m_vehicleID;
    private String m_licensePlate;
    /**
     * Primitive, so it cannot be null and is 0 on a new instance until set or loaded.
     */
    private long m_violationTypeID;
    /**
     * Boxed like the vehicle link so it can be null; it is also read with
     * getFieldValueAsNullableLong.
     */
    private Long m_violationSanctionID;
    private String m_linkedTagReference;
    private String m_linkedTagTechnology;
    /**
     * Primitive int, 0 on a new instance until set or loaded.
     */
    private int m_consideredCount;
    private Date m_date;
    /**
     * Boxed and null on a new instance until setServerID or buildEntity assigns it.
     */
    private Long m_serverID;

    public ParkingViolationAddedDAE() {
        super();
    }

    //KEY_FK_PARKINGVEHICLE
    public Long getVehicleID() { return m_vehicleID; }
    public void setVehicleID(Long value) { m_vehicleID = value; }

    //KEY_LICENSEPLATE
    public String getLicensePlate() { return m_licensePlate; }
    public void setLicensePlate(String value) { m_licensePlate = value; }

    //KEY_FK_PARKINGVIOLATIONTYPE
    public long getViolationTypeID() { return m_violationTypeID; }
    public void setViolationTypeID(long value) { m_violationTypeID = value; }

    //KEY_FK_PARKINGVIOLATIONSANCTION
    public Long getViolationSanctionID() { return m_violationSanctionID; }
    public void setViolationSanctionID(Long value) { m_violationSanctionID = value; }

    //KEY_LINKEDTAGREFERENCE
    public String getLinkedTagReference() { return m_linkedTagReference; }
    public void setLinkedTagReference(String value) { m_linkedTagReference = value; }

    //KEY_LINKEDTAGTECHNOLOGY
    public String getLinkedTagTechnology() { return m_linkedTagTechnology; }
    public void setLinkedTagTechnology(String value) { m_linkedTagTechnology = value; }

    //KEY_CONSIDEREDCOUNT
    public int getConsideredCount() { return m_consideredCount; }
    public void setConsideredCount(int value) { m_consideredCount = value; }

    //KEY_DATE
    public Date getDate() { return m_date; }
    public void setDate(Date value) { m_date = value; }

    //KEY_SERVERID
    public Long getServerID()   { return m_serverID; }
    public void setServerID(Long value) { m_serverID = value; }

    /**
     * Writes nine columns and leaves out Id, so this method puts no key into ContentValues. The
     * column names here must stay the same as those in buildEntity, or a saved value would not
     * load back.
     */
    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_FK_PARKINGVEHICLE, m_vehicleID);
        setFieldValue(values, KEY_LICENSEPLATE, m_licensePlate);
        setFieldValue(values, KEY_FK_PARKINGVIOLATIONTYPE, m_violationTypeID);
        setFieldValue(values, KEY_FK_PARKINGVIOLATIONSANCTION, m_violationSanctionID);
        setFieldValue(values, KEY_LINKEDTAGREFERENCE, m_linkedTagReference);
        setFieldValue(values, KEY_LINKEDTAGTECHNOLOGY, m_linkedTagTechnology);
        setFieldValue(values, KEY_CONSIDEREDCOUNT, m_consideredCount);
        setFieldValue(values, KEY_DATE, m_date);
        setFieldValue(values, KEY_SERVERID, m_serverID);
    }

    /**
     * Reads the same nine columns from the cursor's current row, so the cursor must already be
     * positioned on a row. Any value set earlier through a setter is overwritten.
     */
    @Override
    protected void buildEntity(Cursor cursor) {
        m_vehicleID = getFieldValueAsNullableLong(cursor, KEY_FK_PARKINGVEHICLE);
        m_licensePlate = getFieldValueAsString(cursor, KEY_LICENSEPLATE);
        m_violationTypeID = getFieldValueAsLong(cursor, KEY_FK_PARKINGVIOLATIONTYPE);
        m_violationSanctionID = getFieldValueAsNullableLong(cursor, KEY_FK_PARKINGVIOLATIONSANCTION);
        m_linkedTagReference = getFieldValueAsString(cursor, KEY_LINKEDTAGREFERENCE);
        m_linkedTagTechnology = getFieldValueAsString(cursor, KEY_LINKEDTAGTECHNOLOGY);
        m_consideredCount = getFieldValueAsInt(cursor, KEY_CONSIDEREDCOUNT);
        m_date = getFieldValueAsDate(cursor, KEY_DATE);
        m_serverID = getFieldValueAsNullableLong(cursor, KEY_SERVERID);
    }

    /**
     * Only a negative m_rowID counts as no key: -1 gives true, while 0 or 42 give false.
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
     * Converts the inherited m_rowID to text, so a row ID of 42 yields "42".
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
     * Tells DataObject2 that the Id key is numeric rather than text.
     */
    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }
}
