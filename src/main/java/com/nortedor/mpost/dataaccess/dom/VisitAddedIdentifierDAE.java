/*
 * Maps one row of VisitAddedIdentifier, a key and value pair tied to a VisitAdded row through
 * FK_VisitAdded, to fields and back. fillContentValues writes the three data columns and
 * buildEntity reads them back. The integer Id comes from the inherited m_rowID, so it is not
 * written here.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class VisitAddedIdentifierDAE extends DataObject2 {

    private final static String DATABASE_TABLENAME = "VisitAddedIdentifier";

    private final static String KEY_ID = "Id";
    private final static String KEY_FK_VISITADDED = "FK_VisitAdded";
    private final static String KEY_KEY = "Key";
    private final static String KEY_VALUE = "Value";

    /**
     * Holds the integer row key of the owning VisitAdded row. Because it is a primitive, it is 0
     * until it is set or loaded.
     */
    private long m_visitAddedID;
    private String m_key;
    private String m_value;

    public VisitAddedIdentifierDAE() {
    }

    public long getVisitAddedID() {
        return m_visitAddedID;
    }

    public void setVisitAddedID(long visitAddedID) {
        this.m_visitAddedID = visitAddedID;
    }

    public String getKey() {
        return m_key;
    }

    public void setKey(String key) {
        this.m_key = key;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        this.m_value = value;
    }

    @Override
    protected void fillContentValues(ContentValues cv) {
        setFieldValue(cv, KEY_FK_VISITADDED, m_visitAddedID);
        setFieldValue(cv, KEY_KEY, m_key);
        setFieldValue(cv, KEY_VALUE, m_value);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        // The column is read as a plain long, matching the primitive field, so this read never
        // produces null.
        m_visitAddedID = getFieldValueAsLong(cursor, KEY_FK_VISITADDED);
        m_key = getFieldValueAsString(cursor, KEY_KEY);
        m_value = getFieldValueAsString(cursor, KEY_VALUE);
    }

    /**
     * Any negative m_rowID counts as having no key, as in VisitAddedDAE.
     */
    protected boolean isPrimaryKeyEmpty() {
        return m_rowID < 0;
    }

    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }
}
