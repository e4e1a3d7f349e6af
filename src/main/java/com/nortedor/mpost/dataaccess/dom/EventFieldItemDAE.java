/*
 * Maps one row of the EventFieldItem table: a value string with a rank, linked to its event field
 * through the FK_EventField column. FillContentValues writes the three members under their column
 * keys and BuildEntity reads them back from a cursor row, so both must use the same keys.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

public class EventFieldItemDAE extends DataObject
{
    private static final String DATABASE_TABLENAME = "EventFieldItem";

    private final static String KEY_VALUE         = "Value";
    private final static String KEY_RANK          = "Rank";
    private final static String KEY_FK_EVENTFIELD = "FK_EventField";

    private String m_Value;
    private int m_Rank;
    private String m_FK_EventField;

    public String getValue() { return m_Value; }
    public void setValue(String value) { this.m_Value = value; }

    public int getRank() { return m_Rank; }
    public void setRank(int rank) { this.m_Rank = rank; }

    public String getFK_EventField() { return m_FK_EventField; }
    public void setFK_EventField(String fk) { this.m_FK_EventField = fk; }

    protected void FillContentValues(ContentValues contentValues)
    {
        // Rank is written as an int and the value and foreign key as strings, matching the helpers
        // BuildEntity uses to read them back.
        SetFieldValue(contentValues, KEY_VALUE, m_Value);
        SetFieldValue(contentValues, KEY_RANK, m_Rank);
        SetFieldValue(contentValues, KEY_FK_EVENTFIELD, m_FK_EventField);
    }

    protected void BuildEntity(Cursor cr)
    {
        m_Value = GetFieldValueAsString(cr, KEY_VALUE);
        m_Rank = GetFieldValueAsInt(cr, KEY_RANK);
        m_FK_EventField = GetFieldValueAsString(cr, KEY_FK_EVENTFIELD);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    public EventFieldItemDAE() {}
    public EventFieldItemDAE(String guid){ super(guid); }
}
