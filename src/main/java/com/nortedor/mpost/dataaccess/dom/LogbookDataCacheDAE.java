/*
 * Maps a LogbookDataCache row to and from the DataObject2 hooks: a caller-chosen string Id, a UTC
 * date and a JSON text column. Unlike the integer-keyed entities, the key is a plain field that is
 * written along with the other columns. Until setId gives it a non-empty value, isPrimaryKeyEmpty
 * reports the key as empty.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class LogbookDataCacheDAE extends DataObject2 {

    //region Table fields

    private static final String DATABASE_TABLENAME = "LogbookDataCache";

    private static final String KEY_ID = "Id";
    private static final String KEY_DATEUTC = "DateUtc";
    private static final String KEY_JSON = "Json";

    private String m_id;
    /**
     * Held as a java.util.Date. The conversion to and from the column's format is left to the
     * inherited setFieldValue and getFieldValueAsDate.
     */
    private Date m_dateUtc;
    private String m_json;

    //endregion


    //region Getters & setters

    public String getId() {
        return m_id;
    }
    public void setId(String m_id) {
        this.m_id = m_id;
    }

    public Date getDateUtc() {
        return m_dateUtc;
    }
    public void setDateUtc(Date m_dateUtc) {
        this.m_dateUtc = m_dateUtc;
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

        // The string key is written explicitly with the data because isPrimaryKeyInteger is false,
        // so the key is not taken from m_rowID.
        setFieldValue(currentValues, KEY_ID, m_id);
        setFieldValue(currentValues, KEY_DATEUTC, m_dateUtc);
        setFieldValue(currentValues, KEY_JSON, m_json);
    }

    @Override
    protected void buildEntity(Cursor cursor) {

        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_dateUtc = getFieldValueAsDate(cursor, KEY_DATEUTC);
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
        // False, so the key is the text in m_id, which getPrimaryKeyValueAsString returns
        // unchanged with no number conversion.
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
