/*
 * Maps one row of the NonComplianceTopic table, holding a topic name and a StateDate.
 * FillContentValues writes the two fields under the Name and StateDate columns, and BuildEntity
 * reads them back through the same constants. Renaming a column therefore means changing the
 * constant to match the schema.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class NonComplianceTopicDAE extends DataObject {

    private static final String DATABASE_TABLENAME = "NonComplianceTopic";
    private static final String KEY_NAME = "Name";
    private static final String KEY_STATEDATE = "StateDate";

    private String m_name;
    private Date m_StateDate;

    public String getName() {
        return m_name;
    }

    public void setName(String name) { this.m_name = name; }

    public Date getStateDate() {
        return m_StateDate;
    }

    public void setStateDate(Date StateDate) { this.m_StateDate = StateDate; }

    @Override
    protected void FillContentValues(ContentValues cv) {
        SetFieldValue(cv, KEY_NAME, m_name);
        SetFieldValue(cv, KEY_STATEDATE, m_StateDate);
    }

    /**
     * Overwrites both fields from the cursor. The date comes through GetFieldValueAsDate, so it
     * takes whatever form that base helper produces.
     */
    @Override
    protected void BuildEntity(Cursor cursor) {
        m_name = GetFieldValueAsString(cursor, KEY_NAME);
        m_StateDate = GetFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    public NonComplianceTopicDAE() {
        super();
    }

    public NonComplianceTopicDAE(String itemId) {
        super(itemId);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
