/*
 * Holds one row of the MissionTaskTemplate table, which defines a task inside a mission template.
 * A task has text, a type, an optional object reference, a mandatory flag, a rank, an active flag
 * and a state date. fillContentValues writes each field under its column name, and buildEntity
 * reads them back from a Cursor. The TYPE_ constants name the type values that callers compare
 * against. The string Id is the primary key exposed to DataObject2.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class MissionTaskTemplateDAE extends DataObject2
{
    //region Variables
    private String      m_id;
    /**
     * Id of the mission template that owns this task, kept in the FK_MissionTemplate column.
     */
    private String      m_missionTemplateID;
    private String      m_text;
    private String      m_type;
    /**
     * Optional reference whose meaning depends on the type; setObjectID stores it through
     * Tools.Strings.nullIfEmpty.
     */
    private String      m_objectID;
    /**
     * Stored and read as a boolean; nothing here enforces it.
     */
    private boolean     m_mandatory;
    /**
     * Kept as a plain int; no code in this class sorts or validates by it.
     */
    private int         m_rank;
    private boolean     m_active;
    private Date        m_stateDate;
    //endregion

    //region Constants
    public static final String TYPE_KEYCHECKIN = "KeyCheckIn";
    /**
     * Together with TYPE_KEYCHECKIN these are the named type values, and setType accepts any
     * string without checking against them.
     */
    public static final String TYPE_KEYCHECKOUT = "KeyCheckOut";
    public static final String TYPE_EQUIPMENTCHECKIN = "EquipmentCheckIn";
    public static final String TYPE_EQUIPMENTCHECKOUT = "EquipmentCheckOut";
    public static final String TYPE_ACTIVITYREPORT = "ActivityReport";
    public static final String TYPE_MANUAL = "Manual";
    public static final String TYPE_TOUR = "Tour";

    private static final String DATABASE_TABLENAME = "MissionTaskTemplate";
    private static final String KEY_ID = "Id";
    private static final String KEY_FK_MISSIONTEMPLATE = "FK_MissionTemplate";
    private static final String KEY_TEXT = "Text";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_OBJECTID = "ObjectId";
    private static final String KEY_MANDATORY = "Mandatory";
    private static final String KEY_RANK = "Rank";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";
    //endregion

    //region Getters/Setters
    public String getId() { return m_id; }
    public void setId(String id) { m_id = id; }
    public String getMissionTemplateID() { return m_missionTemplateID; }
    public void setMissionTemplateID(String missionTemplateID) { m_missionTemplateID = missionTemplateID; }
    public String getText() { return m_text; }
    public void setText(String text) { m_text = text; }
    public String getType() { return m_type; }
    public void setType(String type) { m_type = type; }
    public String getObjectID() { return m_objectID; }
    /**
     * Passes the value through Tools.Strings.nullIfEmpty before storing, a step buildEntity skips
     * when it reads the column.
     */
    public void setObjectID(String objectId) { m_objectID = Tools.Strings.nullIfEmpty(objectId); }
    public boolean isMandatory() { return m_mandatory; }
    public void setMandatory(boolean mandatory) { m_mandatory = mandatory; }
    public int getRank() { return m_rank; }
    public void setRank(int rank) { m_rank = rank; }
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
        setFieldValue(values, KEY_FK_MISSIONTEMPLATE, m_missionTemplateID);
        setFieldValue(values, KEY_TEXT, m_text);
        setFieldValue(values, KEY_TYPE, m_type);
        setFieldValue(values, KEY_OBJECTID, m_objectID);
        setFieldValue(values, KEY_MANDATORY, m_mandatory);
        // Rank goes through the int overload of setFieldValue and returns through
        // getFieldValueAsInt.
        setFieldValue(values, KEY_RANK, m_rank);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor)
    {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_missionTemplateID = getFieldValueAsString(cursor, KEY_FK_MISSIONTEMPLATE);
        m_text = getFieldValueAsString(cursor, KEY_TEXT);
        m_type = getFieldValueAsString(cursor, KEY_TYPE);
        // Assigned straight from the column, without the nullIfEmpty step used by setObjectID.
        m_objectID = getFieldValueAsString(cursor, KEY_OBJECTID);
        m_mandatory = getFieldValueAsBoolean(cursor, KEY_MANDATORY);
        m_rank = getFieldValueAsInt(cursor, KEY_RANK);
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
