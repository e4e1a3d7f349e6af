/*
 * Maps one row of the BunchKey table to an entity holding an id, a FK_Bunch reference and a name.
 * fillContentValues writes the three fields into ContentValues under the KEY_ column names, and
 * buildEntity reads them back from a Cursor by the same names, so the two methods stay in step.
 * The string Id column is the key this entity reports as its primary key.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class BunchKeyDAE extends DataObject2 {

    /**
     * The table and column names below are used by both the write and the read path, so renaming
     * one changes both.
     */
    private static final String DATABASE_TABLENAME = "BunchKey";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_BUNCH = "FK_Bunch";
    private static final String KEY_NAME = "Name";

    //region Properties
    private String m_id;
    public String getId() { return m_id; }
    public void setId(String val) { m_id = val; }

    private String m_bunchID;
    public String getBunchID() {
        return m_bunchID;
    }
    public void setBunchID(String val) { m_bunchID = val; }

    private String m_name;
    public String getName() { return m_name; }
    public void setName(String val) { m_name = val; }

    //endregion

    @Override
    protected void fillContentValues(ContentValues values) {
        // Same three columns, in the same order, as buildEntity reads below.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_BUNCH, m_bunchID);
        setFieldValue(values, KEY_NAME, m_name);
    }

    @Override
    protected void buildEntity(Cursor crs) {
        m_id = getFieldValueAsString(crs, KEY_ID);
        m_bunchID = getFieldValueAsString(crs, KEY_FK_BUNCH);
        m_name = getFieldValueAsString(crs, KEY_NAME);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // A string key: its value comes from m_id through getPrimaryKeyValueAsString, not from a
        // row id.
        return false;
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // Whether the key is set depends only on m_id, as judged by Tools.Strings.isEmpty.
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
