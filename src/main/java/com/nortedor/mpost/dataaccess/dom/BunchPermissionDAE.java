/*
 * Maps one BunchPermission row, which ties a bunch (FK_Bunch) to a PersonType and an
 * AuthorizationType plus PersonID, UserID and PersonCompany values. fillContentValues and
 * buildEntity use the same seven KEY_ column names in the same order. The setters for the three
 * identity columns run their input through Tools.Strings.nullIfEmpty. buildEntity assigns cursor
 * values straight to the fields, so loaded values skip that call. The string Id is the primary
 * key.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class BunchPermissionDAE extends DataObject2 {

    /**
     * One column constant per field; fillContentValues and buildEntity must both list a new column
     * for it to round-trip.
     */
    private static final String DATABASE_TABLENAME = "BunchPermission";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_BUNCH = "FK_Bunch";
    private static final String KEY_PERSONTYPE = "PersonType";
    private static final String KEY_AUTHORIZATIONTYPE = "AuthorizationType";
    private static final String KEY_PERSONID = "PersonID";
    private static final String KEY_USERID = "UserID";
    private static final String KEY_PERSONCOMPANY = "PersonCompany";

    private String m_id;
    public String getId() { return m_id; }
    public void setId(String val) { m_id = val; }

    private String m_bunchID;
    public String getBunchID() {
        return m_bunchID;
    }
    public void setBunchID(String val) { m_bunchID = val; }

    private String m_personType;
    public String getPersonType() { return m_personType; }
    public void setPersonType(String val) { m_personType = val; }

    private String m_authorizationType;
    public String getAuthorizationType() {
        return m_authorizationType;
    }
    public void setAuthorizationType(String val) {
        m_authorizationType = val;
    }

    private String m_personID;
    public String getPersonID() {
        return m_personID;
    }
    /**
     * PersonID, UserID and PersonCompany are the only setters here that pass input through
     * Tools.Strings.nullIfEmpty; the others store the value as given.
     */
    public void setPersonID(String val) { m_personID = Tools.Strings.nullIfEmpty(val); }

    private String m_userID;
    public String getUserID() {
        return m_userID;
    }
    public void setUserID(String val) { m_userID = Tools.Strings.nullIfEmpty(val); }

    private String m_personCompany;
    public String getPersonCompany() {
        return m_personCompany;
    }
    public void setPersonCompany(String val) { m_personCompany = Tools.Strings.nullIfEmpty(val); }


    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_BUNCH, m_bunchID);
        setFieldValue(values, KEY_PERSONTYPE, m_personType);
        setFieldValue(values, KEY_AUTHORIZATIONTYPE, m_authorizationType);
        // The identity columns are written from the fields as stored, so what reaches the database
        // is whatever the setters or buildEntity left there.
        setFieldValue(values, KEY_PERSONID, m_personID);
        setFieldValue(values, KEY_USERID, m_userID);
        setFieldValue(values, KEY_PERSONCOMPANY, m_personCompany);
    }

    @Override
    protected void buildEntity(Cursor crs) {
        m_id = getFieldValueAsString(crs, KEY_ID);
        m_bunchID = getFieldValueAsString(crs, KEY_FK_BUNCH);
        m_personType = getFieldValueAsString(crs, KEY_PERSONTYPE);
        m_authorizationType = getFieldValueAsString(crs, KEY_AUTHORIZATIONTYPE );
        // Direct field assignment bypasses setPersonID, setUserID and setPersonCompany, so a
        // loaded value is kept exactly as the cursor reader returned it.
        m_personID = getFieldValueAsString(crs, KEY_PERSONID);
        m_userID = getFieldValueAsString(crs, KEY_USERID );
        m_personCompany = getFieldValueAsString(crs, KEY_PERSONCOMPANY);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // A string key taken from m_id, not an integer row id.
        return false;
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // The key counts as empty according to Tools.Strings.isEmpty applied to m_id.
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
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
