/*
 * Link entity that pairs an auditor ID with a domain-of-expertise ID in the
 * AuditorDomainOfExpertise table, built on DataObject2. Only the two foreign keys are copied to
 * and from the database. The Id column is an integer key whose value comes from the inherited
 * m_rowID, not from a field of this class.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class AuditorDomainOfExpertiseDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "AuditorDomainOfExpertise";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_AUDITOR = "FK_Auditor";
    private static final String KEY_FK_DOMAINOFEXPERTISE = "FK_DomainOfExpertise";

    private String m_auditorID;
    private String m_domainOfExpertiseID;

    public String getAuditorID() {
        return m_auditorID;
    }

    public void setAuditorID(String auditorID) {
        m_auditorID = auditorID;
    }

    public String getDomainOfExpertiseID() {
        return m_domainOfExpertiseID;
    }

    public void setDomainOfExpertiseID(String domainOfExpertiseID) {
        m_domainOfExpertiseID = domainOfExpertiseID;
    }

    /**
     * Writes only the two foreign keys; Id is left out of values.
     */
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_FK_AUDITOR, m_auditorID);
        setFieldValue(values, KEY_FK_DOMAINOFEXPERTISE, m_domainOfExpertiseID);
    }

    protected void buildEntity(Cursor dbCursor) {
        m_auditorID = getFieldValueAsString(dbCursor, KEY_FK_AUDITOR);
        m_domainOfExpertiseID = getFieldValueAsString(dbCursor, KEY_FK_DOMAINOFEXPERTISE);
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
     * Converts the integer row ID to text; for example, 7 becomes "7".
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
