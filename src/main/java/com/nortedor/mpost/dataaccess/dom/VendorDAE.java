/*
 * Maps one row of the Vendor table, holding a text id, a name, an active flag and a StateDate.
 * Fields go out through fillContentValues and come back through buildEntity under the same four
 * column names, with boolean and Date conversion left to the DataObject2 helpers. The id doubles
 * as the primary key, counted as empty when Tools.Strings.isEmpty reports so.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

@SuppressWarnings("unused")
public class VendorDAE extends DataObject2 {

    //TABLE NAME
    private static final String DATABASE_TABLENAME = "Vendor";

    //FIELD NAMES
    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    //FIELDS
    private String m_id;
    private String m_name;
    /**
     * Saved through the boolean overload of setFieldValue and read back with
     * getFieldValueAsBoolean, so how the column encodes true and false is set by those helpers.
     */
    private boolean m_active;
    private Date m_stateDate;

    //PROPERTIES
    public String getId() {
        return m_id;
    }

    public void setId(String value) {
        m_id = value;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String value) {
        m_name = value;
    }

    public boolean getActive() { return m_active; }
    public void setActive(boolean value)
    {
        m_active = value;
    }

    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date value)
    {
        m_stateDate = value;
    }

    //GENERIC OVERRIDES
    @Override
    protected void fillContentValues(ContentValues values) {

        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // A vendor with no id is treated as having no key, which the base class can use to tell an
        // unsaved entity from a stored one.
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        // The id string is passed back with no conversion, since isPrimaryKeyInteger reports a
        // text key.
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
