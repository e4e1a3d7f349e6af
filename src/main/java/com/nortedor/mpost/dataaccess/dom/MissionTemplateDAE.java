/*
 * Holds one row of the MissionTemplate table: a name, a description, start and end tolerances, an
 * active flag and a state date. fillContentValues writes each field under its column name, and
 * buildEntity reads the same columns back from a Cursor. The key hooks expose the string Id to
 * DataObject2.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class MissionTemplateDAE extends DataObject2
{
    //region Variables
    private String      m_id;
    private String      m_name;
    private String      m_description;
    /**
     * Start and end tolerances are plain ints stored as is; no range or sign check happens here.
     */
    private int         m_startTolerance;
    private int         m_endTolerance;
    /**
     * False until set or loaded, and stored through the base boolean helper.
     */
    private boolean     m_active;
    private Date        m_stateDate;
    //endregion

    //region Constants
    private static final String DATABASE_TABLENAME = "MissionTemplate";
    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_DESCRIPTION = "Description";
    private static final String KEY_STARTTOLERANCE = "StartTolerance";
    private static final String KEY_ENDTOLERANCE = "EndTolerance";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";
    //endregion

    //region Getters/Setters
    public String getId() { return m_id; }
    public void setId(String id) { m_id = id; }
    public String getName() { return m_name; }
    public void setName(String name) { m_name = name; }
    public String getDescription() { return m_description; }
    public void setDescription(String description) { m_description = description; }
    public int getStartTolerance() { return m_startTolerance; }
    public void setStartTolerance(int startTolerance) { m_startTolerance = startTolerance; }
    public int getEndTolerance() { return m_endTolerance; }
    public void setEndTolerance(int endTolerance) { m_endTolerance = endTolerance; }
    public boolean isActive() { return m_active; }
    public void setActive(boolean active) { m_active = active; }
    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date stateDate) { m_stateDate = stateDate; }
    //endregion

    @Override
    protected void fillContentValues(ContentValues values)
    {
        // Every key written here must also be read in buildEntity, or that value is lost on
        // reload.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_DESCRIPTION, m_description);
        setFieldValue(values, KEY_STARTTOLERANCE, m_startTolerance);
        setFieldValue(values, KEY_ENDTOLERANCE, m_endTolerance);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor)
    {
        // Overwrites every field from the current Cursor row, so a reused object keeps nothing
        // from a previous row.
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_description = getFieldValueAsString(cursor, KEY_DESCRIPTION);
        m_startTolerance = getFieldValueAsInt(cursor, KEY_STARTTOLERANCE);
        m_endTolerance = getFieldValueAsInt(cursor, KEY_ENDTOLERANCE);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty()
    {
        // An empty id marks the key as unset for the base class's checks.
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
