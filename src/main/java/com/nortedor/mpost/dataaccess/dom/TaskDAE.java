/*
 * Maps a task to the Task table, with two integer fields, state and type, and four text fields:
 * category, name, description and end comment. FillContentValues writes each field to its own
 * column and BuildEntity reads it back, so every field makes the round trip directly without any
 * packed text. The row id is handled by the DataObject base through the constructors.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

/**
 * DataObject entity whose id is either passed in through the String constructor or left to the
 * base class by the no-argument one.
 */
public class TaskDAE extends DataObject
{
	private static final String DATABASE_TABLENAME = "Task";
	private static final String KEY_STATE = "State";
	private static final String KEY_TYPE = "Type";
	private static final String KEY_CATEGORY = "Category";
	private static final String KEY_NAME = "Name";
	private static final String KEY_DESCRIPTION = "Description";
	private static final String KEY_ENDCOMMENT = "EndComment";
	
	/**
	 * Integer codes; this class neither limits nor names their values and stores whatever int is
	 * set.
	 */
	private int m_State;
	private int m_Type;
	private String m_Category;
	private String m_Name;
	private String m_Description;
	private String m_EndComment;

    public int getState() {
        return m_State;
    }
    public void setState(int state) {
        m_State = state;
    }

    public int getType() {
        return m_Type;
    }
    public void setType(int type) {
        m_Type = type;
    }

    public String getCategory() {
        return m_Category;
    }
    public void setCategory(String category) {
        m_Category = category;
    }

    public String getName() {
        return m_Name;
    }
    public void setName(String name) {
        m_Name = name;
    }

    public String getDescription() {
        return m_Description;
    }
    public void setDescription(String description) {
        m_Description = description;
    }

    public String getEndComment() {
        return m_EndComment;
    }
    public void setEndComment(String endComment) {
        m_EndComment = endComment;
    }

    /**
     * The no-argument form leaves every field at its Java default: zero for the two ints and null
     * for the four strings.
     */
    public TaskDAE() { }
    public TaskDAE(String id) { super(id); }

    /**
     * For example, a task with state 1 and name "Check" whose type was never set writes State=1,
     * Type=0 and Name="Check". Unset strings are passed to SetFieldValue as null.
     */
    @Override
    protected void FillContentValues(ContentValues contentValues) {
        SetFieldValue(contentValues, KEY_STATE, m_State);
        SetFieldValue(contentValues, KEY_TYPE, m_Type);
        SetFieldValue(contentValues, KEY_CATEGORY, m_Category);
        SetFieldValue(contentValues, KEY_NAME, m_Name);
        SetFieldValue(contentValues, KEY_DESCRIPTION, m_Description);
        SetFieldValue(contentValues, KEY_ENDCOMMENT, m_EndComment);
    }

    /**
     * Mirrors FillContentValues column for column; a new field has to be added to both methods.
     */
    @Override
    protected void BuildEntity(Cursor cursor) {
        m_State = GetFieldValueAsInt(cursor, KEY_STATE);
        m_Type = GetFieldValueAsInt(cursor, KEY_TYPE);
        m_Category = GetFieldValueAsString(cursor, KEY_CATEGORY);
        m_Name = GetFieldValueAsString(cursor, KEY_NAME);
        m_Description = GetFieldValueAsString(cursor, KEY_DESCRIPTION);
        m_EndComment = GetFieldValueAsString(cursor, KEY_ENDCOMMENT);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
