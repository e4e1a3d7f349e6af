/*
 * Maps one row of the NonComplianceItem table: a name plus the text id of the topic it belongs to,
 * stored in FK_NonComplianceTopic. FillContentValues and BuildEntity use the same two column
 * constants, and both constructors forward to DataObject unchanged.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

public class NonComplianceItemDAE extends DataObject {

    private static final String DATABASE_TABLENAME = "NonComplianceItem";
    private static final String KEY_NAME = "Name";
    private static final String KEY_FK_NONCOMPLIANCETOPIC = "FK_NonComplianceTopic";

    private String m_name;
    private String m_nonComplianceTopicID;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public String getNonComplianceTopicID() { return m_nonComplianceTopicID; }

    public void setNonComplianceTopicID(String nonComplianceTopicID) { this.m_nonComplianceTopicID = nonComplianceTopicID; }

    /**
     * Writes only the name and the topic id. No id column is set here.
     */
    @Override
    protected void FillContentValues(ContentValues cv) {
        SetFieldValue(cv, KEY_NAME, m_name);
        SetFieldValue(cv, KEY_FK_NONCOMPLIANCETOPIC, m_nonComplianceTopicID);
    }

    /**
     * Replaces both fields with the cursor's values, including null where the base getter yields
     * it.
     */
    @Override
    protected void BuildEntity(Cursor cursor) {
        m_name = GetFieldValueAsString(cursor, KEY_NAME);
        m_nonComplianceTopicID = GetFieldValueAsString(cursor, KEY_FK_NONCOMPLIANCETOPIC);
    }

    public NonComplianceItemDAE() {
        super();
    }

    public NonComplianceItemDAE(String itemId) {
        super(itemId);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
