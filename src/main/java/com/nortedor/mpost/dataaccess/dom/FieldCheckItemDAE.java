/*
 * Maps a FieldCheckItem row (a name, an integer rank and the id of its check list) to and from
 * DataObject. FillContentValues and BuildEntity cover the same three columns.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

public class FieldCheckItemDAE extends DataObject {
    private static final String DATABASE_TABLENAME = "FieldCheckItem";
    private static final String KEY_NAME = "Name";
    private static final String KEY_RANK = "Rank";
    /**
     * Uses the same column name as FieldCheckDAE, and both hold a check list id as a string.
     */
    private static final String KEY_FK_FIELDCHECKLIST = "FK_FieldCheckList";
    private String m_name;
    /**
     * The rank is read with GetFieldValueAsInt, so the column is expected to hold an integer.
     */
    private int m_rank;
    private String m_fieldCheckListID;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public int getRank() {
        return m_rank;
    }

    public void setRank(int rank) {
        m_rank = rank;
    }

    public String getFieldCheckListID() {
        return m_fieldCheckListID;
    }

    public void setFieldCheckListID(String fieldCheckListID) {
        m_fieldCheckListID = fieldCheckListID;
    }

    @Override
    protected void FillContentValues(ContentValues outValues) {
        SetFieldValue(outValues, KEY_NAME, m_name);
        SetFieldValue(outValues, KEY_RANK, m_rank);
        SetFieldValue(outValues, KEY_FK_FIELDCHECKLIST, m_fieldCheckListID);
    }

    @Override
    protected void BuildEntity(Cursor cursor) {
        m_name = GetFieldValueAsString(cursor, KEY_NAME);
        m_rank = GetFieldValueAsInt(cursor, KEY_RANK);
        m_fieldCheckListID = GetFieldValueAsString(cursor, KEY_FK_FIELDCHECKLIST);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    public FieldCheckItemDAE() {
        super();
    }

    /**
     * Passes the key unchanged to DataObject's constructor.
     */
    public FieldCheckItemDAE(String key) {
        super(key);
    }
}
