/*
 * Maps one row of the Auditor table (ID, first name, last name, active flag and state date) to an
 * entity on DataObject2. fillContentValues writes the five fields under their column names, and
 * buildEntity reads the same five columns back from a cursor row. The key is the string m_id
 * stored in Id, so isPrimaryKeyInteger returns false and the key value is passed on as text.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class AuditorDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "Auditor";

    /**
     * Column names shared by fillContentValues and buildEntity; changing one affects both the
     * write and the read.
     */
    private static final String KEY_ID = "Id";
    private static final String KEY_FIRSTNAME = "Firstname";
    private static final String KEY_LASTNAME = "Lastname";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    private String m_id;
    private String m_firstname;
    private String m_lastname;
    private boolean m_active;
    private Date m_stateDate;

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getFirstname() {
        return m_firstname;
    }

    public void setFirstname(String firstname) {
        m_firstname = firstname;
    }

    public String getLastname() {
        return m_lastname;
    }

    public void setLastname(String lastname) {
        m_lastname = lastname;
    }

    public boolean getActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        m_active = active;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        m_stateDate = stateDate;
    }

    /**
     * Includes Id, so the string key set through setId is stored with the row.
     */
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FIRSTNAME, m_firstname);
        setFieldValue(values, KEY_LASTNAME, m_lastname);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    /**
     * Replaces all five fields from the current cursor row, including m_id, so after a read the
     * entity is keyed by that row's Id.
     */
    protected void buildEntity(Cursor dbCursor) {
        m_id = getFieldValueAsString(dbCursor, KEY_ID);
        m_firstname = getFieldValueAsString(dbCursor, KEY_FIRSTNAME);
        m_lastname = getFieldValueAsString(dbCursor, KEY_LASTNAME);
        m_active = getFieldValueAsBoolean(dbCursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(dbCursor, KEY_STATEDATE);
    }

    /**
     * An entity whose m_id Tools.Strings.isEmpty reports empty counts as unkeyed. Apart from
     * buildEntity, setId is the only way this class gives m_id a value.
     */
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    protected boolean isPrimaryKeyInteger() {
        return false;
    }
}
