/*
 * Maps a LwpTestPerformed row that holds only a Date, with an integer key carried by the inherited
 * m_rowID. fillContentValues writes just the Date column and buildEntity reads it back, so the Id
 * column is neither written nor read here.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

public class LwpTestPerformedDAE extends DataObject2 {

    //region Table fields

    private static final String DATABASE_TABLENAME = "LwpTestPerformed";

    private static final String KEY_ID = "Id";
    private static final String KEY_DATE = "Date";

    /**
     * This is the only data field, and the class adds no getter for the row id.
     */
    private Date m_date;

    //endregion


    //region Getters & setters

    public Date getDate() {
        return m_date;
    }
    public void setDate(Date m_date) {
        this.m_date = m_date;
    }

    //endregion


    //region DataObject methods

    @Override
    protected void fillContentValues(ContentValues currentValues) {

        setFieldValue(currentValues, KEY_DATE, m_date);
    }

    @Override
    protected void buildEntity(Cursor cursor) {

        m_date      = getFieldValueAsDate(cursor, KEY_DATE);
    }

    //endregion


    //region PrimaryKey methods

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // A negative m_rowID marks an entity with no assigned row. In that case
        // getPrimaryKeyValueAsString would give a string such as "-1".
        return m_rowID<0;
    }

    @Override
    protected  boolean isPrimaryKeyInteger(){
        return true;
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    //endregion


    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
