/*
 * Maps a task step to the TaskStep table: an integer type and rank, a task reference in FK_Task,
 * start and end dates in UTC and a free-form Data string. FillContentValues and BuildEntity copy
 * each field to and from its own column. Data is stored exactly as set, and this class does no
 * encoding of it.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class TaskStepDAE extends DataObject
{
	private static final String DATABASE_TABLENAME = "TaskStep";
	private static final String KEY_TYPE = "Type";
	private static final String KEY_FK_TASK = "FK_Task";
	private static final String KEY_RANK = "Rank";
	private static final String KEY_STARTDATEUTC = "StartDateUTC";
	private static final String KEY_ENDDATEUTC = "EndDateUTC";
	private static final String KEY_DATA = "Data";

	/**
	 * Java defaults apply until a setter is called: 0 for type and rank, and null for the task
	 * reference, both dates and Data.
	 */
	private int m_Type;
	private String m_FK_Task;
	private int m_Rank;
	private Date m_StartDateUTC;
	private Date m_EndDateUTC;
	/**
	 * Opaque to this class. It is passed to SetFieldValue and read back as a string, so any
	 * structure inside it is up to the caller.
	 */
	private String m_Data;

    public int getType() {
        return m_Type;
    }
    public void setType(int type) {
        m_Type = type;
    }

    public String getFK_Task() {
        return m_FK_Task;
    }
    public void setFK_Task(String fK_Task) {
        m_FK_Task = fK_Task;
    }

    public int getRank() {
        return m_Rank;
    }
    public void setRank(int rank) {
        m_Rank = rank;
    }

    public Date getStartDateUTC() {
        return m_StartDateUTC;
    }
    public void setStartDateUTC(Date startDateUTC) {
        m_StartDateUTC = startDateUTC;
    }

    public Date getEndDateUTC() {
        return m_EndDateUTC;
    }
    public void setEndDateUTC(Date endDateUTC) {
        m_EndDateUTC = endDateUTC;
    }

    public String getData() {
        return m_Data;
    }
    public void setData(String data) {
        m_Data = data;
    }

    public TaskStepDAE() { }
    public TaskStepDAE(String id) { super(id); }

    /**
     * Six columns, one per field. For example, a step with rank 2 whose end date is still unset
     * writes Rank=2 and passes a null Date for EndDateUTC.
     */
    @Override
    protected void FillContentValues(ContentValues contentValues) {
        SetFieldValue(contentValues, KEY_TYPE, m_Type);
        SetFieldValue(contentValues, KEY_FK_TASK, m_FK_Task);
        SetFieldValue(contentValues, KEY_RANK, m_Rank);
        SetFieldValue(contentValues, KEY_STARTDATEUTC, m_StartDateUTC);
        SetFieldValue(contentValues, KEY_ENDDATEUTC, m_EndDateUTC);
        SetFieldValue(contentValues, KEY_DATA, m_Data);
    }

    /**
     * Reads back the same six columns; keep it in step with FillContentValues when adding a
     * column.
     */
    @Override
    protected void BuildEntity(Cursor cursor) {
        m_Type = GetFieldValueAsInt(cursor, KEY_TYPE);
        m_FK_Task = GetFieldValueAsString(cursor, KEY_FK_TASK);
        m_Rank = GetFieldValueAsInt(cursor, KEY_RANK);
        m_StartDateUTC = GetFieldValueAsDate(cursor, KEY_STARTDATEUTC);
        m_EndDateUTC = GetFieldValueAsDate(cursor, KEY_ENDDATEUTC);
        m_Data = GetFieldValueAsString(cursor, KEY_DATA);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
