/*
 * Link entity that pairs an auditor ID with a center-of-operation ID in the
 * AuditorCenterOfOperation table, built on DataObject2. Only the two foreign keys are copied to
 * and from the database. The Id column is an integer key whose value comes from the inherited
 * m_rowID, not from a field of this class.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class AuditorCenterOfOperationDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "AuditorCenterOfOperation";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_AUDITOR = "FK_Auditor";
    private static final String KEY_FK_CENTEROFOPERATION = "FK_CenterOfOperation";

    private String m_auditorID;
    private String m_centerOfOperationID;

    public String getAuditorID() {
        return m_auditorID;
    }

    public void setAuditorID(String auditorID) {
        m_auditorID = auditorID;
    }

    public String getCenterOfOperationID() {
        return m_centerOfOperationID;
    }

    public void setCenterOfOperationID(String centerOfOperationID) {
        m_centerOfOperationID = centerOfOperationID;
    }

    /**
     * Writes only the two foreign keys; Id is left out of values.
     */
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_FK_AUDITOR, m_auditorID);
        setFieldValue(values, KEY_FK_CENTEROFOPERATION, m_centerOfOperationID);
    }

    protected void buildEntity(Cursor dbCursor) {
        m_auditorID = getFieldValueAsString(dbCursor, KEY_FK_AUDITOR);
        m_centerOfOperationID = getFieldValueAsString(dbCursor, KEY_FK_CENTEROFOPERATION);
    }

    /**
     * Unkeyed while m_rowID is negative: -1 counts as empty, and 0 or above counts as a key.
     */
    protected boolean isPrimaryKeyEmpty() {
        return m_rowID < 0;
    }

    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    /**
     * Converts the integer row ID to text; for example, 42 becomes "42".
     */
    protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    protected boolean isPrimaryKeyInteger() {
        return true;
    }
}
