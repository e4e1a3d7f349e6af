/*
 * Maps one row of the ParkingViolationRule table onto an object and back. Setters and getters hold
 * the column values. fillContentValues copies all eight into Android ContentValues, and
 * buildEntity reads them from a Cursor row, using the same column names in both directions. The
 * event link is kept as a String and the sanction link as a nullable Long. The key hooks work from
 * the inherited m_rowID, while m_id is handled as an ordinary column.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

public class ParkingViolationRuleDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "ParkingViolationRule";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_PARKINGVIOLATIONTYPE = "FK_ParkingViolationType";
    private static final String KEY_FK_PARKINGVIOLATIONSANCTION = "FK_ParkingViolationSanction";
    private static final String KEY_FK_EVENT = "FK_Event";
    private static final String KEY_MINOCCURRENCES = "MinOccurrences";
    private static final String KEY_MAXOCCURRENCES = "MaxOccurrences";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    /**
     * Written and read as the Id column, but the key hooks use m_rowID rather than this field.
     */
    private long m_id;
    private long m_violationTypeID;
    /**
     * Boxed so it can be null; read with getFieldValueAsNullableLong.
     */
    private Long m_violationSanctionID;
    /**
     * Held as text, unlike the numeric links, and read with getFieldValueAsString.
     */
    private String m_eventID;
    /**
     * m_minOccurrences and m_maxOccurrences are stored as given. Nothing here keeps min at or
     * below max, so a min of 3 and a max of 1 are saved as they are.
     */
    private int m_minOccurrences;
    private int m_maxOccurrences;
    /**
     * Primitive boolean, false until set or loaded. Its encoding in the column is left to
     * setFieldValue and getFieldValueAsBoolean.
     */
    private boolean m_active;
    private Date m_stateDate;

    public ParkingViolationRuleDAE() {
        super();
    }

    //KEY_ID
    public long getId() {
        return m_id;
    }
    public void setId(long value) { m_id = value; }

    //KEY_FK_PARKINGVIOLATIONTYPE
    public long getViolationTypeID() { return m_violationTypeID; }
    public void setViolationTypeID(long value) { m_violationTypeID = value; }

    //KEY_FK_PARKINGVIOLATIONSANCTION
    public Long getViolationSanctionID() { return m_violationSanctionID; }
    public void setViolationSanctionID(Long value) { m_violationSanctionID = value; }

    //KEY_FK_EVENT
    public String getEventID() { return m_eventID; }
    public void setEventID(String value) { m_eventID = value; }

    //KEY_MINOCCURRENCES
    public int getMinOccurrences() { return m_minOccurrences; }
    public void setMinOccurrences(int value) { m_minOccurrences = value; }

    //KEY_MAXOCCURRENCES
    public int getMaxOccurrences() { return m_maxOccurrences; }
    public void setMaxOccurrences(int value) { m_maxOccurrences = value; }

    //KEY_ACTIVE
    public boolean getActive() { return m_active; }
    public void setActive(boolean value) { m_active = value; }

    //KEY_STATEDATE
    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date value) { m_stateDate = value; }

    /**
     * Writes eight columns, with Id taken from m_id.
     */
    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_PARKINGVIOLATIONTYPE, m_violationTypeID);
        setFieldValue(values, KEY_FK_PARKINGVIOLATIONSANCTION, m_violationSanctionID);
        setFieldValue(values, KEY_FK_EVENT, m_eventID);
        setFieldValue(values, KEY_MINOCCURRENCES, m_minOccurrences);
        setFieldValue(values, KEY_MAXOCCURRENCES, m_maxOccurrences);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    /**
     * Fills all eight fields from the cursor's current row, overwriting any value set before. The
     * cursor must already be positioned on a row.
     */
    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsLong(cursor, KEY_ID);
        m_violationTypeID = getFieldValueAsLong(cursor, KEY_FK_PARKINGVIOLATIONTYPE);
        m_violationSanctionID = getFieldValueAsNullableLong(cursor, KEY_FK_PARKINGVIOLATIONSANCTION);
        m_eventID = getFieldValueAsString(cursor, KEY_FK_EVENT);
        m_minOccurrences = getFieldValueAsInt(cursor, KEY_MINOCCURRENCES);
        m_maxOccurrences = getFieldValueAsInt(cursor, KEY_MAXOCCURRENCES);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    /**
     * A negative m_rowID, such as -1, means no key yet; 0 and above count as present.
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
     * Text form of m_rowID, so a row ID of 8 gives "8".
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
