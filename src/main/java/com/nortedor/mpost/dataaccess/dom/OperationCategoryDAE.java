/*
 * Maps one row of the OperationCategory table: a text id, a name, an active flag and a StateDate.
 * Unlike the integer-key classes here, the key is the m_id string itself, so fillContentValues
 * writes it along with the other columns and buildEntity reads it back. The key overrides return
 * Id as the column, m_id as its value and false for an integer key.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class OperationCategoryDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "OperationCategory";
    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    /**
     * Holds the row key as text. Until it is set to a non-empty value, isPrimaryKeyEmpty reports
     * no key.
     */
    private String m_id;
    private String m_name;
    private boolean m_active;
    private Date m_stateDate;

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        this.m_id = id;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public boolean getActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        this.m_active = active;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        this.m_stateDate = stateDate;
    }

    /**
     * Passes the active flag as a boolean, leaving its column form to the base class's
     * setFieldValue.
     */
    @Override
    protected void fillContentValues(ContentValues cv) {
        setFieldValue(cv, KEY_ID, m_id);
        setFieldValue(cv, KEY_NAME, m_name);
        setFieldValue(cv, KEY_ACTIVE, m_active);
        setFieldValue(cv, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    /**
     * Decided by Tools.Strings.isEmpty on m_id, not by m_rowID, so a row id alone does not count
     * as a key here.
     */
    @Override
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    /**
     * Returns m_id unchanged, so the key text is exactly the stored id.
     */
    @Override
    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return false;
    }
}
