/*
 * Maps one row of the SynchronizedObject table, holding a user id, an object id and type, a UTC
 * creation date and an action string. Each field has its own column. FillContentValues copies them
 * into ContentValues and BuildEntity reads them back through the DataObject helpers, with no
 * encoding step in between.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

/**
 * The row id comes from DataObject, set through the String constructor; this class adds only the
 * five columns below.
 */
public class SynchronizedObjectDAE extends DataObject
{
    private static final String DATABASE_TABLENAME = "SynchronizedObject";
    private static final String KEY_FK_USER = "FK_User";
    private static final String KEY_OBJECTID = "ObjectId";
    private static final String KEY_OBJECTTYPE = "ObjectType";
    private static final String KEY_CREATEDATEUTC = "CreateDateUTC";
    private static final String KEY_ACTION = "Action";
	
    /**
     * Stored under FK_User; each of the other fields goes to the column whose KEY_ constant
     * matches it.
     */
    private String m_userID;
    private String m_ObjectId;
    private String m_ObjectType;
    private Date m_CreateDateUTC;
    private String m_Action;

    public String getUserID() {
        return m_userID;
    }
    public void setUserID(String userID) {
        m_userID = userID;
    }

    public String getObjectId() {
        return m_ObjectId;
    }
    public void setObjectId(String objectId) {
        m_ObjectId = objectId;
    }

    public String getObjectType() {
        return m_ObjectType;
    }
    public void setObjectType(String objectType) {
        m_ObjectType = objectType;
    }

    public Date getCreateDateUTC() {
        return m_CreateDateUTC;
    }
    public void setCreateDateUTC(Date createDateUTC) {
        m_CreateDateUTC = createDateUTC;
    }

    public String getAction() {
        return m_Action;
    }
    public void setAction(String action) {
        m_Action = action;
    }

    public SynchronizedObjectDAE() { }
    public SynchronizedObjectDAE(String id) { super(id); }

    /**
     * Column names come only from the KEY_ constants, so renaming a column means changing one
     * constant, which BuildEntity also uses.
     */
    @Override
    protected void FillContentValues(ContentValues contentValues) {
        SetFieldValue(contentValues, KEY_FK_USER, m_userID);
        SetFieldValue(contentValues, KEY_OBJECTID, m_ObjectId);
        SetFieldValue(contentValues, KEY_OBJECTTYPE, m_ObjectType);
        SetFieldValue(contentValues, KEY_CREATEDATEUTC, m_CreateDateUTC);
        SetFieldValue(contentValues, KEY_ACTION, m_Action);
    }

    /**
     * Reads exactly the set of columns that FillContentValues writes; a column added to one method
     * must be added to the other, or its value will not survive a save and reload.
     */
    @Override
    protected void BuildEntity(Cursor cursor) {
        m_userID = GetFieldValueAsString(cursor, KEY_FK_USER);
        m_ObjectId = GetFieldValueAsString(cursor, KEY_OBJECTID);
        m_ObjectType = GetFieldValueAsString(cursor, KEY_OBJECTTYPE);
        m_CreateDateUTC = GetFieldValueAsDate(cursor, KEY_CREATEDATEUTC);
        m_Action = GetFieldValueAsString(cursor, KEY_ACTION);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
