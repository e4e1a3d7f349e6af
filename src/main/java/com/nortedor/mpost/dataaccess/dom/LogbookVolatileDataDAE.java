/*
 * Maps a LogbookVolatileData row, a string Id plus a JSON text column, through the DataObject2
 * hooks. It has the same layout as LogbookDataCacheDAE without the date. fillContentValues and
 * buildEntity handle both columns in matching pairs. The key lives in m_id, so it is written with
 * the data, and isPrimaryKeyEmpty depends on setId having received a non-empty value.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class LogbookVolatileDataDAE extends DataObject2 {

    //region Table fields

    private static final String DATABASE_TABLENAME = "LogbookVolatileData";

    private static final String KEY_ID = "Id";
    private static final String KEY_JSON = "Json";


    private String m_id;
    /**
     * Kept as plain text. Nothing here parses or checks the JSON, so whatever string is set is
     * saved as it is.
     */
    private String m_json;


    //endregion


    //region Getters & setters

    public String getId() {
        return m_id;
    }
    public void setId(String m_id) {
        this.m_id = m_id;
    }

    public String getJson() {
        return m_json;
    }
    public void setJson(String m_json) {
        this.m_json = m_json;
    }

    //endregion


    //region DataObject methods

    @Override
    protected void fillContentValues(ContentValues currentValues) {

        setFieldValue(currentValues, KEY_ID, m_id);
        setFieldValue(currentValues, KEY_JSON, m_json);
    }

    @Override
    protected void buildEntity(Cursor cursor) {

        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_json = getFieldValueAsString(cursor, KEY_JSON);

    }

    //endregion


    //region PrimaryKey methods

    @Override
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected  boolean isPrimaryKeyInteger(){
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
