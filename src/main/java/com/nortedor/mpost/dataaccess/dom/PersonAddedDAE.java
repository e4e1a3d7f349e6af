/*
 * Maps one PersonAdded table row to an object whose integer key is the inherited m_rowID.
 * fillContentValues copies the seven data fields into ContentValues under their column names, and
 * buildEntity copies them back from a Cursor row. Both use the DataObject2 setFieldValue and
 * getFieldValueAs helpers to convert each type. The Id column is neither written nor read here, so
 * the row id reaches this object only through the base class.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class PersonAddedDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "PersonAdded";

    /**
     * Used only as the primary key field name; the key value itself sits in m_rowID, not in a
     * field of this class.
     */
    private static final String KEY_ID = "Id";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_FIRSTNAME = "Firstname";
    private static final String KEY_LASTNAME = "Lastname";
    private static final String KEY_COMPANY = "Company";
    private static final String KEY_ISRECURRENTVISITOR = "IsRecurrentVisitor";
    private static final String KEY_PICTUREURL = "PictureURL";
    private static final String KEY_SERVERID = "ServerID";

    private int m_type;
    private String m_firstname;
    private String m_lastname;
    private String m_company;
    private boolean m_isRecurrentVisitor;
    private String m_pictureURL;
    private String m_serverID;

    public int getType() { return m_type; }
    public void setType(int value) { m_type = value; }
    public String getFirstname() { return m_firstname; }
    public void setFirstname(String value) { m_firstname = value; }
    public String getLastname() { return m_lastname; }
    public void setLastname(String value) { m_lastname = value; }
    public String getCompany() { return m_company; }
    public void setCompany(String value) { m_company = value; }
    public boolean isRecurrentVisitor() { return m_isRecurrentVisitor; }
    public void setIsRecurrentVisitor(boolean value) { m_isRecurrentVisitor = value; }
    public String getPictureURL() { return m_pictureURL; }
    public void setPictureURL(String value) { m_pictureURL = value; }
    public String getServerID() { return m_serverID; }
    public void setServerID(String value) { m_serverID = value; }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // Only a negative m_rowID means there is no key yet, so a row id of 0 counts as set.
        return (m_rowID < 0);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        // The long row id is returned as text, so 42 becomes "42", because this hook gives the key
        // as a string even when the key is an integer.
        return String.valueOf(m_rowID);
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        // Id is left out of the values, unlike the text-keyed entities, because the integer key is
        // held apart in m_rowID.
        setFieldValue(values, KEY_TYPE, m_type);
        setFieldValue(values, KEY_FIRSTNAME, m_firstname);
        setFieldValue(values, KEY_LASTNAME, m_lastname);
        setFieldValue(values, KEY_COMPANY, m_company);
        setFieldValue(values, KEY_ISRECURRENTVISITOR, m_isRecurrentVisitor);
        setFieldValue(values, KEY_PICTUREURL, m_pictureURL);
        setFieldValue(values, KEY_SERVERID, m_serverID);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        // Each column is looked up by the same key constant that fillContentValues uses, so
        // renaming a constant changes both the read and the write.
        m_type = getFieldValueAsInt(cursor, KEY_TYPE);
        m_firstname = getFieldValueAsString(cursor, KEY_FIRSTNAME);
        m_lastname = getFieldValueAsString(cursor, KEY_LASTNAME);
        m_company = getFieldValueAsString(cursor, KEY_COMPANY);
        m_isRecurrentVisitor = getFieldValueAsBoolean(cursor, KEY_ISRECURRENTVISITOR);
        m_pictureURL = getFieldValueAsString(cursor, KEY_PICTUREURL);
        m_serverID = getFieldValueAsString(cursor, KEY_SERVERID);
    }

}
