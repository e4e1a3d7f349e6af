/*
 * Maps one row of the LockBunchReference table, linking a lock key in FK_Lock to a bunch reference
 * string. Only those two columns pass through fillContentValues and buildEntity. The row key is
 * the inherited integer m_rowID, reported as empty while negative and rendered in decimal for the
 * Id column.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class LockBunchReferenceDAE extends DataObject2 {
    private String m_lockID;
    private String m_bunchReference;

    public String getLockID() {
        return m_lockID;
    }

    public void setLockID(String lockID) {
        m_lockID = lockID;
    }

    public String getBunchReference() {
        return m_bunchReference;
    }

    public void setBunchReference(String bunchReference) {
        m_bunchReference = bunchReference;
    }

    private static final String DATABASE_TABLENAME = "LockBunchReference";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_LOCK = "FK_Lock";
    private static final String KEY_BUNCHREFERENCE = "BunchReference";

    /**
     * Id is not written; the key is given through getPrimaryKeyValueAsString instead.
     */
    @Override protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_FK_LOCK, m_lockID);
        setFieldValue(values, KEY_BUNCHREFERENCE, m_bunchReference);
    }

    @Override protected void buildEntity(Cursor cursor) {
        m_lockID = getFieldValueAsString(cursor, KEY_FK_LOCK);
        m_bunchReference = getFieldValueAsString(cursor, KEY_BUNCHREFERENCE);
    }

    @Override protected boolean isPrimaryKeyEmpty() {
        return (m_rowID < 0);
    }

    @Override protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override protected boolean isPrimaryKeyInteger() {
        return true;
    }

    /**
     * Gives, for example, "42" for m_rowID 42 and "-1" for -1, though -1 is already reported empty
     * by isPrimaryKeyEmpty.
     */
    @Override protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    @Override protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
