/*
 * Maps a FieldCheckValue row, which links one field check to one check item and carries an integer
 * answer. FillContentValues and BuildEntity cover the same three columns in the same order. Both
 * ids are plain strings, and nothing here checks that the referenced FieldCheck or FieldCheckItem
 * rows exist.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

public class FieldCheckValueDAE extends DataObject {
    private static final String DATABASE_TABLENAME = "FieldCheckValue";
    private static final String KEY_FK_FIELDCHECK = "FK_FieldCheck";
    private static final String KEY_FK_FIELDCHECKITEM = "FK_FieldCheckItem";
    private static final String KEY_ANSWER = "Answer";
    private String m_fieldCheckID;
    private String m_fieldCheckItemID;
    /**
     * Stored as an int column. Nothing here limits its range, so any int a caller sets is written
     * as is.
     */
    private int m_answer;

    public String getFieldCheckID() {
        return m_fieldCheckID;
    }

    public void setFieldCheckID(String fieldCheckID) {
        m_fieldCheckID = fieldCheckID;
    }

    public String getFieldCheckItemID() {
        return m_fieldCheckItemID;
    }

    public void setFieldCheckItemID(String fieldCheckItemID) {
        m_fieldCheckItemID = fieldCheckItemID;
    }

    public int getAnswer() {
        return m_answer;
    }

    public void setAnswer(int answer) {
        m_answer = answer;
    }

    @Override
    protected void FillContentValues(ContentValues outValues) {
        SetFieldValue(outValues, KEY_FK_FIELDCHECK, m_fieldCheckID);
        SetFieldValue(outValues, KEY_FK_FIELDCHECKITEM, m_fieldCheckItemID);
        SetFieldValue(outValues, KEY_ANSWER, m_answer);
    }

    @Override
    protected void BuildEntity(Cursor cursor) {
        m_fieldCheckID = GetFieldValueAsString(cursor, KEY_FK_FIELDCHECK);
        m_fieldCheckItemID = GetFieldValueAsString(cursor, KEY_FK_FIELDCHECKITEM);
        m_answer = GetFieldValueAsInt(cursor, KEY_ANSWER);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    public FieldCheckValueDAE() {
        super();
    }

    /**
     * Passes the key unchanged to DataObject's constructor.
     */
    public FieldCheckValueDAE(String key) {
        super(key);
    }
}
