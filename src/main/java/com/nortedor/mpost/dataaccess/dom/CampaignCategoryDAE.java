/*
 * Maps a CampaignCategory row: a name, a Periodicity string with a PeriodicityCount, optional
 * references to an event, an instruction and a campaign icon, an Active flag and a StateDate.
 * fillContentValues and buildEntity cover the same nine columns under shared KEY_ names, using
 * int, boolean and Date readers where the field types need them. The three reference setters pass
 * input through Tools.Strings.nullIfEmpty, while buildEntity assigns cursor values directly. The
 * string Id is the primary key.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class CampaignCategoryDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "CampaignCategory";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_PERIODICITY = "Periodicity";
    private static final String KEY_PERIODICITYCOUNT = "PeriodicityCount";
    /**
     * The three FK_ columns are the only ones whose setters pass input through
     * Tools.Strings.nullIfEmpty.
     */
    private static final String KEY_FK_EVENT = "FK_Event";
    private static final String KEY_FK_INSTRUCTION = "FK_Instruction";
    private static final String KEY_FK_CAMPAIGNICON = "FK_CampaignIcon";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    private String m_id;

    public String getId() {
        return m_id;
    }

    public void setId(String val) {
        m_id = val;
    }

    private String m_name;

    public String getName() {
        return m_name;
    }

    public void setName(String val) {
        m_name = val;
    }

    /**
     * Periodicity is kept as a free string; nothing in this class limits it to a set of values or
     * ties it to PeriodicityCount.
     */
    private String m_periodicity;

    public String getPeriodicity() {
        return m_periodicity;
    }

    public void setPeriodicity(String val) {
        m_periodicity = val;
    }

    /**
     * Primitive int, so an instance whose count was never set carries 0 and writes 0, never a
     * missing value.
     */
    private int m_periodicityCount;

    public int getPeriodicityCount() {
        return m_periodicityCount;
    }

    public void setPeriodicityCount(int val) {
        m_periodicityCount = val;
    }

    private String m_eventID;

    public String getEventID() {
        return m_eventID;
    }

    public void setEventID(String val) {
        // Event, instruction and icon references all go through the same nullIfEmpty call before
        // being stored.
        m_eventID = Tools.Strings.nullIfEmpty(val);
    }

    private String m_instructionID;

    public String getInstructionID() {
        return m_instructionID;
    }

    public void setInstructionID(String val) {
        m_instructionID = Tools.Strings.nullIfEmpty(val);
    }

    private String m_campaignIconID;

    public String getCampaignIconID() {
        return m_campaignIconID;
    }

    public void setCampaignIconID(String val) {
        m_campaignIconID = Tools.Strings.nullIfEmpty(val);
    }

    /**
     * Primitive boolean, so a new category is inactive (false) until set or loaded.
     */
    private boolean m_active;

    public boolean getActive() {
        return m_active;
    }

    public void setActive(boolean val) {
        m_active = val;
    }

    /**
     * The same Date reference is stored and returned, so outside changes to it show up in this
     * entity.
     */
    private Date m_stateDate;

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date val) {
        m_stateDate = val;
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_PERIODICITY, m_periodicity);
        // The count is written as the int field value, so an unset count is sent as 0.
        setFieldValue(values, KEY_PERIODICITYCOUNT, m_periodicityCount);
        setFieldValue(values, KEY_FK_EVENT, m_eventID);
        setFieldValue(values, KEY_FK_INSTRUCTION, m_instructionID);
        setFieldValue(values, KEY_FK_CAMPAIGNICON, m_campaignIconID);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor crs) {
        m_id = getFieldValueAsString(crs, KEY_ID);
        m_name = getFieldValueAsString(crs, KEY_NAME);
        m_periodicity = getFieldValueAsString(crs, KEY_PERIODICITY);
        // Read with the int reader to match the int field; changing the column type needs this
        // line and the write above changed together.
        m_periodicityCount = getFieldValueAsInt(crs, KEY_PERIODICITYCOUNT);
        // The three references are assigned directly here and do not pass through the setters'
        // nullIfEmpty call.
        m_eventID = getFieldValueAsString(crs, KEY_FK_EVENT);
        m_instructionID = getFieldValueAsString(crs, KEY_FK_INSTRUCTION);
        m_campaignIconID = getFieldValueAsString(crs, KEY_FK_CAMPAIGNICON);
        m_active = getFieldValueAsBoolean(crs, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(crs, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // A string key taken from m_id, not from an integer row id.
        return false;
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // The key is empty when Tools.Strings.isEmpty reports m_id as empty.
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

}
