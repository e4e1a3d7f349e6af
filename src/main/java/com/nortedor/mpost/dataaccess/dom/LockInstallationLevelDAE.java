/*
 * Maps one row of the LockInstallationLevel table, a name plus an optional parent reference, to
 * and from the DataObject2 hooks. fillContentValues writes the columns for saving, and buildEntity
 * reads them back from a Cursor. The primary key is not a field of this class but the inherited
 * m_rowID, an integer.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class LockInstallationLevelDAE extends DataObject2 {

    //region Table fields

    private static final String DATABASE_TABLENAME = "LockInstallationLevel";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_FK_PARENT = "FK_Parent";

    private String m_name;
    /**
     * Long rather than long so the parent reference can hold null; it is read back through the
     * nullable-long accessor.
     */
    private Long m_parendID;

    //endregion


    //region Getters & setters

    public Long getId(){
        // A negative m_rowID means no row id has been assigned, so null is returned instead of the
        // raw number: -1 gives null, while 7 gives 7.
        return m_rowID<0 ? null : m_rowID;
    }

    public String getName() {
        return m_name;
    }
    public void setName(String m_name) {
        this.m_name = m_name;
    }

    public Long getParentID() {
        return m_parendID;
    }
    public void setParentID(Long m_parendID) {
        this.m_parendID = m_parendID;
    }

    //endregion


    //region DataObject methods

    @Override
    protected void fillContentValues(ContentValues currentValues) {

        // Id is not written here because the integer key travels in m_rowID. isPrimaryKeyEmpty
        // tests the same m_rowID<0 condition as getId.
        setFieldValue(currentValues, KEY_NAME, m_name);
        setFieldValue(currentValues, KEY_FK_PARENT, m_parendID);
    }

    @Override
    protected void buildEntity(Cursor cursor) {

        m_name      = getFieldValueAsString(cursor, KEY_NAME);
        m_parendID  = getFieldValueAsNullableLong(cursor, KEY_FK_PARENT);

    }

    //endregion


    //region PrimaryKey methods

    @Override
    protected boolean isPrimaryKeyEmpty() {
        return m_rowID<0;
    }

    @Override
    protected  boolean isPrimaryKeyInteger(){
        return true;
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    //endregion


    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
