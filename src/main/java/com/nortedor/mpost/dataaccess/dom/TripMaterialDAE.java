/*
 * Maps one row of the TripMaterial table to and from a plain object on top of the DataObject2
 * base. fillContentValues copies the six fields into ContentValues under their column names for
 * writing, and buildEntity reads the same six back from a Cursor on a row. The two must name the
 * same columns so that a saved row reads back unchanged. The remaining overrides give the base
 * class the table name and describe the key, with key emptiness and key value taken from the
 * inherited m_rowID rather than from m_id.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

@SuppressWarnings("unused")
public class TripMaterialDAE extends DataObject2 {

    //TABLE NAME
    private static final String DATABASE_TABLENAME = "TripMaterial";

    //FIELD NAMES
    private static final String KEY_ID = "Id";
    /**
     * Holds the id of the owning trip row as a long, stored in the FK_Trip column.
     */
    private static final String KEY_FK_TRIP = "FK_Trip";
    private static final String KEY_NAME = "Name";
    private static final String KEY_RANK = "Rank";
    private static final String KEY_CHECKSTART = "CheckStart";
    private static final String KEY_CHECKEND = "CheckEnd";

    /**
     * Three-way values of 1, 0 and -1; the check fields are plain ints, so nothing in this class
     * limits them to these three.
     */
    public static final int VALUE_YES = 1;
    public static final int VALUE_UNSPECIFIED = 0;
    public static final int VALUE_NO = -1;

    //FIELDS
    private long m_id;
    private long m_tripID;
    private String m_name;
    private int m_rank;
    private int m_checkStart;
    private int m_checkEnd;

    //PROPERTIES
    public long getId() {
        return m_id;
    }

    public void setId(long value) {
        m_id = value;
    }

    public long getTripID() {
        return m_tripID;
    }

    public void setTripID(long value) {
        m_tripID = value;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String value) {
        m_name = value;
    }

    public int getRank() {
        return m_rank;
    }

    public void setRank(int value) {
        m_rank = value;
    }

    public int getCheckStart() {
        return m_checkStart;
    }

    public void setCheckStart(int value) {
        m_checkStart = value;
    }

    public int getCheckEnd() {
        return m_checkEnd;
    }

    public void setCheckEnd(int value) {
        m_checkEnd = value;
    }

    //GENERIC OVERRIDES
    @Override
    protected void fillContentValues(ContentValues values) {
        // Id is written like any other column, so whatever m_id holds at save time goes into the
        // row, separate from the inherited m_rowID used for the key methods.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_TRIP, m_tripID);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_RANK, m_rank);
        setFieldValue(values, KEY_CHECKSTART, m_checkStart);
        setFieldValue(values, KEY_CHECKEND, m_checkEnd);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsLong(cursor, KEY_ID);
        m_tripID = getFieldValueAsLong(cursor, KEY_FK_TRIP);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        // Rank and both check values come back through the int helper, matching the int overload
        // used for them in fillContentValues.
        m_rank = getFieldValueAsInt(cursor, KEY_RANK);
        m_checkStart = getFieldValueAsInt(cursor, KEY_CHECKSTART);
        m_checkEnd = getFieldValueAsInt(cursor, KEY_CHECKEND);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // Any negative m_rowID counts as an unsaved entity, while zero and positive values count
        // as a set key.
        return (m_rowID < 0);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        // Key value also comes from m_rowID, so for m_rowID 42 the base is handed "42" for the Id
        // column.
        return String.valueOf(m_rowID);
    }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }
}
