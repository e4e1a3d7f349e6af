/*
 * Represents one DomainOfExpertiseOperationCategory row that holds three foreign keys: a domain of
 * expertise, an operation category and a report. Only those three columns are written and read.
 * The Id column is never part of the values; instead the key comes from the inherited m_rowID,
 * which the overrides expose as an integer key named Id.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class DomainOfExpertiseOperationCategoryDAE extends DataObject2 {

    private String m_domainOfExpertiseID;
    private static final String KEY_FK_DOMAINOFEXPERTISE = "FK_DomainOfExpertise";
    public String getDomainOfExpertiseID() {
        return m_domainOfExpertiseID;
    }
    public void setDomainOfExpertiseID(final String domainOfExpertiseID) {
        m_domainOfExpertiseID = domainOfExpertiseID;
    }

    private String m_operationCategoryID;
    private static final String KEY_FK_OPERATIONCATEGORY = "FK_OperationCategory";
    public String getOperationCategoryID() {
        return m_operationCategoryID;
    }
    public void setOperationCategoryID(final String operationCategoryID) {
        m_operationCategoryID = operationCategoryID;
    }

    private String m_reportID;
    private static final String KEY_FK_REPORT = "FK_Report";
    public String getReportID() {
        return m_reportID;
    }
    public void setReportID(final String reportID) {
        m_reportID = reportID;
    }

    /**
     * Names the key column only; no field backs it, because the key value lives in the inherited
     * m_rowID.
     */
    private static final String KEY_ID = "Id";
    
    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_FK_DOMAINOFEXPERTISE, m_domainOfExpertiseID);
        setFieldValue(values, KEY_FK_OPERATIONCATEGORY, m_operationCategoryID);
        setFieldValue(values, KEY_FK_REPORT, m_reportID);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_domainOfExpertiseID = getFieldValueAsString(cursor, KEY_FK_DOMAINOFEXPERTISE);
        m_operationCategoryID = getFieldValueAsString(cursor, KEY_FK_OPERATIONCATEGORY);
        m_reportID = getFieldValueAsString(cursor, KEY_FK_REPORT);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // A negative m_rowID means the row has no key yet; zero and positive values count as set.
        return (m_rowID < 0);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        // Turns the row number into text for the base class; for example, m_rowID 42 gives "42".
        return String.valueOf(m_rowID);
    }

    private static final String DATABASE_TABLENAME = "DomainOfExpertiseOperationCategory";
    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
