/*
 * Maps a Property row to an object keyed by the text id m_id. fillContentValues writes the id and
 * five data fields into ContentValues under their column names. buildEntity reads the same six
 * columns back from a Cursor through the DataObject2 type helpers. The key is part of the written
 * values, and isPrimaryKeyEmpty treats the entity as having no key while Tools.Strings.isEmpty
 * reports m_id as empty.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class PropertyDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "Property";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_FK_CENTEROFOPERATION = "FK_CenterOfOperation";
    private static final String KEY_STREETADDRESS = "StreetAddress";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    private String m_id;
    private String m_name;
    private String m_centerOfOperationID;
    private String m_streetAddress;
    private boolean m_active;
    private Date m_stateDate;

    public String getId() { return m_id; }
    public void setId(String value) { m_id = value; }
    public String getName() { return m_name; }
    public void setName(String value) { m_name = value; }

    public String getCenterOfOperationID() {
        return m_centerOfOperationID;
    }

    public void setCenterOfOperationID(String value) {
        m_centerOfOperationID = value;
    }

    public String getStreetAddress() { return m_streetAddress; }
    public void setStreetAddress(String value) { m_streetAddress = value; }
    public boolean getActive() { return m_active; }
    public void setActive(boolean value) { m_active = value; }
    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date value) { m_stateDate = value; }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
       // false marks the key as the text in m_id, so the key hooks below work on m_id and not on
       // the inherited row id.
       return false;
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        // The key is written along with the data because it exists only in m_id.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_FK_CENTEROFOPERATION, m_centerOfOperationID);
        setFieldValue(values, KEY_STREETADDRESS, m_streetAddress);
        // The boolean Active and the Date StateDate go through the base class setFieldValue
        // overloads, and buildEntity reads them back with the matching boolean and date getters.
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        // The center of operation id is kept as plain text and read with the same string getter as
        // the other text columns.
        m_centerOfOperationID = getFieldValueAsString(cursor, KEY_FK_CENTEROFOPERATION);
        m_streetAddress = getFieldValueAsString(cursor, KEY_STREETADDRESS);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

}
