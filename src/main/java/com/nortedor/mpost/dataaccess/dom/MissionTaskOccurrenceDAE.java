/*
 * Holds one row of the MissionTaskOccurrence table, which records a task's outcome within one
 * mission occurrence. Fields cover the task template and occurrence it links to, a completion
 * date, a skip date with a comment, an active flag and a state date. fillContentValues writes each
 * field under its column name, and buildEntity reads the same columns back from a Cursor. The key
 * hooks expose the string Id to DataObject2.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class MissionTaskOccurrenceDAE extends DataObject2
{
    //region Variables
    private String  m_id;
    /**
     * Links to the task template that defines this task.
     */
    private String  m_missionTaskTemplateID;
    /**
     * Links to the mission occurrence the task belongs to, kept in the FK_MissionOccurrence
     * column.
     */
    private String  m_missionOccurrenceID;
    /**
     * Completion and skipping are separate dates, and nothing here stops both from being set at
     * once.
     */
    private Date    m_completeDate;
    /**
     * Free text that goes with the skip date; no setter ties the two together.
     */
    private String  m_skipComment;
    private Date    m_skipDate;
    private boolean m_active;
    private Date    m_stateDate;
    //endregion

    //region Constants
    private static final String DATABASE_TABLENAME = "MissionTaskOccurrence";
    private static final String KEY_ID = "Id";
    private static final String KEY_FK_MISSIONTASKTEMPLATE = "FK_MissionTaskTemplate";
    private static final String KEY_FK_MISSIONOCCURRENCE = "FK_MissionOccurrence";
    private static final String KEY_COMPLETEDATE = "CompleteDate";
    private static final String KEY_SKIPCOMMENT = "SkipComment";
    private static final String KEY_SKIPDATE = "SkipDate";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";
    //endregion

    //region Getters/Setters
    public String getId() { return m_id; }
    public void setId(String id) { m_id = id; }
    public String getMissionTaskTemplateID() { return m_missionTaskTemplateID; }
    public void setMissionTaskTemplateID(String missionTaskTemplateID) { m_missionTaskTemplateID = missionTaskTemplateID; }
    public String getMissionOccurrenceID() { return m_missionOccurrenceID; }
    public void setMissionOccurrenceID(String missionOccurrenceID) { m_missionOccurrenceID = missionOccurrenceID; }
    public Date getCompleteDate() { return m_completeDate; }
    public void setCompleteDate(Date completeDate) { m_completeDate = completeDate; }
    public String getSkipComment() { return m_skipComment; }
    public void setSkipComment(String skipComment) { m_skipComment = skipComment; }
    public Date getSkipDate() { return m_skipDate; }
    public void setSkipDate(Date skipDate) { m_skipDate = skipDate; }
    public boolean isActive() { return m_active; }
    public void setActive(boolean active) { m_active = active; }
    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date stateDate) { m_stateDate = stateDate; }
    //endregion

    @Override
    protected void fillContentValues(ContentValues values)
    {
        // Each field has a column here, and buildEntity must read the same keys for a row to
        // survive a round trip.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_MISSIONTASKTEMPLATE, m_missionTaskTemplateID);
        setFieldValue(values, KEY_FK_MISSIONOCCURRENCE, m_missionOccurrenceID);
        setFieldValue(values, KEY_COMPLETEDATE, m_completeDate);
        setFieldValue(values, KEY_SKIPCOMMENT, m_skipComment);
        setFieldValue(values, KEY_SKIPDATE, m_skipDate);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor)
    {
        // Overwrites every field from the current Cursor row, including nullable dates and the
        // skip comment.
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_missionTaskTemplateID = getFieldValueAsString(cursor, KEY_FK_MISSIONTASKTEMPLATE);
        m_missionOccurrenceID = getFieldValueAsString(cursor, KEY_FK_MISSIONOCCURRENCE);
        m_completeDate = getFieldValueAsDate(cursor, KEY_COMPLETEDATE);
        m_skipComment = getFieldValueAsString(cursor, KEY_SKIPCOMMENT);
        m_skipDate = getFieldValueAsDate(cursor, KEY_SKIPDATE);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty()
    {
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected boolean isPrimaryKeyInteger()
    {
        // The key is the string Id column, so it is reported as non-integer.
        return false;
    }

    @Override
    protected String getPrimaryKeyFieldName()
    {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString()
    {
        return m_id;
    }

    @Override
    protected String getTableName()
    {
        return DATABASE_TABLENAME;
    }
}
