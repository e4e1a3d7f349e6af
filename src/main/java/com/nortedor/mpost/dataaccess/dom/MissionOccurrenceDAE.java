/*
 * Holds one row of the MissionOccurrence table: a template reference, planned and real start and
 * end dates, acknowledged and active flags, and a state date. fillContentValues writes each field
 * under its column name for DataObject2 to store, and buildEntity reads the same columns back from
 * a Cursor. The two methods must therefore list matching keys. The string Id is the primary key,
 * reported through the key hooks.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class MissionOccurrenceDAE extends DataObject2
{
    //region Variables
    private String  m_id;
    /**
     * Id of the mission template this occurrence belongs to, kept in the FK_MissionTemplate
     * column.
     */
    private String  m_missionTemplateID;
    private Date    m_plannedStartDate;
    /**
     * Real dates are separate fields with their own setters, and nothing in this class derives
     * them from the planned ones or checks their order.
     */
    private Date    m_realStartDate;
    private Date    m_plannedEndDate;
    private Date    m_realEndDate;
    /**
     * Stored and read through the base boolean helpers, and false until set or loaded.
     */
    private boolean m_acknowledged;
    private boolean m_active;
    /**
     * Written and read like the other dates; no setter here updates it when other fields change.
     */
    private Date    m_stateDate;
    //endregion

    //region Constants
    private static final String DATABASE_TABLENAME = "MissionOccurrence";
    private static final String KEY_ID = "Id";
    private static final String KEY_FK_MISSIONTEMPLATE = "FK_MissionTemplate";
    private static final String KEY_PLANNEDSTARTDATE = "PlannedStartDate";
    private static final String KEY_REALSTARTDATE = "RealStartDate";
    private static final String KEY_PLANNEDENDDATE = "PlannedEndDate";
    private static final String KEY_REALENDDATE = "RealEndDate";
    private static final String KEY_ACKNOWLEDGED = "Acknowledged";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";
    //endregion

    //region Getters/Setters
    public String getId() { return m_id; }
    public void setId(String id) { m_id = id; }
    public String getMissionTemplateID() { return m_missionTemplateID; }
    public void setMissionTemplateID(String missionTemplateID) { m_missionTemplateID = missionTemplateID; }
    public Date getPlannedStartDate() { return m_plannedStartDate; }
    public void setPlannedStartDate(Date plannedStartDate) { m_plannedStartDate = plannedStartDate; }
    public Date getRealStartDate() { return m_realStartDate; }
    public void setRealStartDate(Date realStartDate) { m_realStartDate = realStartDate; }
    public Date getPlannedEndDate() { return m_plannedEndDate; }
    public void setPlannedEndDate(Date plannedEndDate) { m_plannedEndDate = plannedEndDate; }
    public Date getRealEndDate() { return m_realEndDate; }
    public void setRealEndDate(Date realEndDate) { m_realEndDate = realEndDate; }
    public boolean isAcknowledged() { return m_acknowledged; }
    public void setAcknowledged(boolean acknowledged) { m_acknowledged = acknowledged; }
    public boolean isActive() { return m_active; }
    public void setActive(boolean active) { m_active = active; }
    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date stateDate) { m_stateDate = stateDate; }
    //endregion


    @Override
    protected void fillContentValues(ContentValues values)
    {
        // Every key written here must also be read in buildEntity, or that value is lost when the
        // object is reloaded from a Cursor.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_MISSIONTEMPLATE, m_missionTemplateID);
        setFieldValue(values, KEY_PLANNEDSTARTDATE, m_plannedStartDate);
        setFieldValue(values, KEY_REALSTARTDATE, m_realStartDate);
        setFieldValue(values, KEY_PLANNEDENDDATE, m_plannedEndDate);
        setFieldValue(values, KEY_REALENDDATE, m_realEndDate);
        setFieldValue(values, KEY_ACKNOWLEDGED, m_acknowledged);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor)
    {
        // Overwrites every field, so reusing an object for another row keeps nothing from the
        // earlier one.
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_missionTemplateID = getFieldValueAsString(cursor, KEY_FK_MISSIONTEMPLATE);
        m_plannedStartDate = getFieldValueAsDate(cursor, KEY_PLANNEDSTARTDATE);
        m_realStartDate = getFieldValueAsDate(cursor, KEY_REALSTARTDATE);
        m_plannedEndDate = getFieldValueAsDate(cursor, KEY_PLANNEDENDDATE);
        m_realEndDate = getFieldValueAsDate(cursor, KEY_REALENDDATE);
        m_acknowledged = getFieldValueAsBoolean(cursor, KEY_ACKNOWLEDGED);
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
