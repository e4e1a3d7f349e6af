/*
 * Maps a FieldCheckList row, holding a name and a state date, to and from DataObject.
 * FillContentValues and BuildEntity cover the same two columns. No id field is declared beyond the
 * key given to the String constructor.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class FieldCheckListDAE extends DataObject {
    private static final String DATABASE_TABLENAME = "FieldCheckList";
    private static final String KEY_NAME = "Name";
    private static final String KEY_STATEDATE = "StateDate";
    private String m_name;
    /**
     * This date is written and read through DataObject's date helpers, like the dates in
     * FieldCheckDAE.
     */
    private Date m_StateDate;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public Date getStateDate() {
        return m_StateDate;
    }

    public void setStateDate(Date stateDate) {
        m_StateDate = stateDate;
    }

    @Override
    protected void FillContentValues(ContentValues outValues) {
        SetFieldValue(outValues, KEY_NAME, m_name);
        SetFieldValue(outValues, KEY_STATEDATE, m_StateDate);
    }

    @Override
    protected void BuildEntity(Cursor cursor) {
        m_name = GetFieldValueAsString(cursor, KEY_NAME);
        m_StateDate = GetFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    public FieldCheckListDAE() {
        super();
    }

    public FieldCheckListDAE(String key) {
        super(key);
    }
}
