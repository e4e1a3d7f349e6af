/*
 * Maps one row of the NonComplianceTopicPropertyVendor table, which links a non-compliance topic
 * to a property and a vendor by their text ids. fillContentValues writes the three foreign key
 * columns and buildEntity reads them back through the same constants. The key overrides describe
 * an integer Id column whose value is the inherited m_rowID, so the link row carries no id field
 * of its own.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class NonComplianceTopicPropertyVendorDAE extends DataObject2 {
    private static final String DATABASE_TABLENAME = "NonComplianceTopicPropertyVendor";
    private static final String KEY_ID = "Id";
    private static final String KEY_FK_NONCOMPLIANCETOPIC = "FK_NonComplianceTopic";
    private static final String KEY_FK_PROPERTY = "FK_Property";
    private static final String KEY_FK_VENDOR = "FK_Vendor";

    /**
     * The field spells topic with a lower-case t, unlike its accessors; code outside the class
     * only sees the accessor names.
     */
    private String m_nonCompliancetopicID;
    private String m_propertyID;
    private String m_vendorID;

    public String getNonComplianceTopicID() {
        return m_nonCompliancetopicID;
    }

    public void setNonComplianceTopicID(String nonCompliancetopicID) { this.m_nonCompliancetopicID = nonCompliancetopicID; }

    public String getPropertyID() {
        return m_propertyID;
    }

    public void setPropertyID(String propertyID) { this.m_propertyID = propertyID; }

    public String getVendorID() { return m_vendorID; }

    public void setVendorID(String vendorID) {
        this.m_vendorID = vendorID;
    }

    /**
     * Leaves the Id column out and writes only the three link ids.
     */
    @Override
    protected void fillContentValues(ContentValues contentValues) {
        setFieldValue(contentValues, KEY_FK_NONCOMPLIANCETOPIC, m_nonCompliancetopicID);
        setFieldValue(contentValues, KEY_FK_PROPERTY, m_propertyID);
        setFieldValue(contentValues, KEY_FK_VENDOR, m_vendorID);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_nonCompliancetopicID = getFieldValueAsString(cursor, KEY_FK_NONCOMPLIANCETOPIC);
        m_propertyID = getFieldValueAsString(cursor, KEY_FK_PROPERTY);
        m_vendorID = getFieldValueAsString(cursor, KEY_FK_VENDOR);
    }

    /**
     * A negative m_rowID means the row has no key yet: -1 reports empty, while 0 does not.
     */
    @Override
    protected boolean isPrimaryKeyEmpty() {
        return (m_rowID < 0);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    /**
     * Formats the inherited row id; for example, m_rowID 7 becomes "7".
     */
    @Override
    protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }
}
