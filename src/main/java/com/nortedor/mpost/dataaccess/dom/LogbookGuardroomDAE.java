/*
 * Maps a LogbookGuardroom row, made of a string Id and a Name, to and from ContentValues and a
 * Cursor through the DataObject2 hooks. The key is the caller-set m_id rather than the inherited
 * m_rowID. It is therefore saved as an ordinary column and counts as empty until a non-empty id is
 * set.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class LogbookGuardroomDAE extends DataObject2 {

    //region Table fields

    private static final String DATABASE_TABLENAME = "LogbookGuardroom";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";


    private String m_id;
    private String m_name;


    //endregion


    //region Getters & setters

    public String getId() {
        return m_id;
    }
    public void setId(String m_id) {
        this.m_id = m_id;
    }

    public String getName(){
        return m_name;
    }
    public void setName(String name){m_name=name;}

    //endregion


    //region DataObject methods
    @Override
    protected void buildEntity(Cursor cursor) {
        m_id            = getFieldValueAsString(cursor, KEY_ID);
        m_name          = getFieldValueAsString(cursor, KEY_NAME);

    }

    @Override
    protected void fillContentValues(ContentValues currentValues) {

        // Both columns are written, Id included, because isPrimaryKeyInteger returns false and no
        // integer row id stands in for the key.
        setFieldValue(currentValues, KEY_ID, m_id);
        setFieldValue(currentValues, KEY_NAME, m_name);

    }

    //endregion


    //region PrimaryKey methods

    @Override
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected  boolean isPrimaryKeyInteger(){
        // False, so getPrimaryKeyValueAsString returns m_id as it is, with no number conversion.
        return false;
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    //endregion


    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
