/*
 * Maps one affiliation row of the Affiliation table, holding only a text Id, a name and a state
 * date. fillContentValues and buildEntity copy those three columns in opposite directions. The key
 * overrides tell DataObject2 that the key is the text Id column. Unlike most of the sibling
 * entities, getTableName here is protected rather than public.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class AffiliationDAE
    extends DataObject2
{

    private static final String DATABASE_TABLENAME = "Affiliation";
    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_STATEDATE = "StateDate";

    private String m_id;
    private String m_name;
    private Date m_stateDate;

    public String getId() { return m_id; }
    public void setId(String value) { m_id = value; }
    public String getName() { return m_name; }
    public void setName(String value) { m_name = value; }
    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date value) { m_stateDate = value; }

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, this.m_id);
        setFieldValue(values, KEY_NAME, this.m_name);
        // StateDate goes through the Date overload of setFieldValue, and DataObject2 decides how
        // it is encoded as a column value.
        setFieldValue(values, KEY_STATEDATE, this.m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        this.m_id = getFieldValueAsString(cursor, KEY_ID);
        this.m_name = getFieldValueAsString(cursor, KEY_NAME);
        this.m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    /**
     * Uses Tools.Strings.isEmpty on the text id to decide whether a key is present.
     */
    @Override
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(this.m_id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return false;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return this.m_id;
    }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

}
