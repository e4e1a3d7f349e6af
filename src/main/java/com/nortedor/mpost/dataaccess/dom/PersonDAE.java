/*
 * Maps a Person row to an object keyed by the text id m_id instead of an integer row id.
 * fillContentValues writes every field, Id included, into ContentValues, and buildEntity reads the
 * same columns back from a Cursor, so the key travels with the data both ways. The company link is
 * held as a nullable Long. The booleans and the state date go through the DataObject2 type
 * helpers, and m_type holds one of the TYPE constants declared here.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class PersonDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "Person";

    /**
     * These are values for m_type and the Type column; this class itself never checks that m_type
     * is one of them.
     */
    public static final int TYPE_REPORTVISITOR = 1;
    public static final int TYPE_EMPLOYEE = 2;

    private static final String KEY_ID = "Id";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_FIRSTNAME = "Firstname";
    private static final String KEY_LASTNAME = "Lastname";
    private static final String KEY_FK_PERSONCOMPANY = "FK_PersonCompany";
    private static final String KEY_ISRECURRENTVISITOR = "IsRecurrentVisitor";
    private static final String KEY_PICTUREURL = "PictureURL";
    private static final String KEY_ACCESSID = "AccessID";
    private static final String KEY_ALLOWED = "Allowed";
    private static final String KEY_STATEDATE = "StateDate";

    private String m_id;
    private int m_type;
    private String m_firstname;
    private String m_lastname;
    /**
     * A boxed Long, so that a missing company link can stay null instead of being forced to 0.
     */
    private Long m_personCompanyID;
    private boolean m_isRecurrentVisitor;
    private String m_pictureURL;
    private String m_accessID;
    private boolean m_allowed;
    private Date m_stateDate;

    public String getId() { return m_id; }
    public void setId(String value) { m_id = value; }
    public int getType() { return m_type; }
    public void setType(int value) { m_type = value; }
    public String getFirstname() { return m_firstname; }
    public void setFirstname(String value) { m_firstname = value; }
    public String getLastname() { return m_lastname; }
    public void setLastname(String value) { m_lastname = value; }

    public Long getPersonCompanyID() {
        return m_personCompanyID;
    }

    public void setPersonCompanyID(Long value) {
        m_personCompanyID = value;
    }

    public boolean isRecurrentVisitor() { return m_isRecurrentVisitor; }
    public void setIsRecurrentVisitor(boolean value) { m_isRecurrentVisitor = value; }
    public String getPictureURL() { return m_pictureURL; }
    public void setPictureURL(String value) { m_pictureURL = value; }
    public String getAccessID() { return m_accessID; }
    public void setAccessID(String value) { m_accessID = value; }
    public boolean isAllowed() { return m_allowed; }
    public void setAllowed(boolean value) { m_allowed = value; }
    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date value) { m_stateDate = value; }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
       // false marks the key as the text value in m_id rather than the inherited integer row id.
       return false;
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // The key counts as missing until setId gives m_id a value that Tools.Strings.isEmpty does
        // not report as empty.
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
        // Id is written with the data here, unlike the integer-keyed entities, because the text
        // key exists only in m_id.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_TYPE, m_type);
        setFieldValue(values, KEY_FIRSTNAME, m_firstname);
        setFieldValue(values, KEY_LASTNAME, m_lastname);
        setFieldValue(values, KEY_FK_PERSONCOMPANY, m_personCompanyID);
        setFieldValue(values, KEY_ISRECURRENTVISITOR, m_isRecurrentVisitor);
        setFieldValue(values, KEY_PICTUREURL, m_pictureURL);
        setFieldValue(values, KEY_ACCESSID, m_accessID);
        setFieldValue(values, KEY_ALLOWED, m_allowed);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_type = getFieldValueAsInt(cursor, KEY_TYPE);
        m_firstname = getFieldValueAsString(cursor, KEY_FIRSTNAME);
        m_lastname = getFieldValueAsString(cursor, KEY_LASTNAME);
        // The nullable Long getter is used so that a row without a company keeps m_personCompanyID
        // null, which matches the Long setter.
        m_personCompanyID = getFieldValueAsNullableLong(cursor, KEY_FK_PERSONCOMPANY);
        m_isRecurrentVisitor = getFieldValueAsBoolean(cursor, KEY_ISRECURRENTVISITOR);
        m_pictureURL = getFieldValueAsString(cursor, KEY_PICTUREURL);
        m_accessID = getFieldValueAsString(cursor, KEY_ACCESSID);
        m_allowed = getFieldValueAsBoolean(cursor, KEY_ALLOWED);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

}
