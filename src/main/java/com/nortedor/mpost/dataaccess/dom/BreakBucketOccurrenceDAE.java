/*
 * Maps one row of the BreakBucketOccurrence table onto an in-memory entity and back. buildEntity
 * copies each column from a Cursor into its field, and fillContentValues copies the same fields
 * into ContentValues under the same column names, so the two methods must stay paired column for
 * column. The getters and setters only store and return the fields, with no conversion. Unlike the
 * string-keyed entities, this one is identified by the integer m_rowID inherited from DataObject2
 * rather than by a field of its own, and the key overrides at the bottom report that key to the
 * base class.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

/**
 * Extends DataObject2 and supplies it with the column mapping and key details through the
 * protected overrides below.
 */
public class BreakBucketOccurrenceDAE extends DataObject2 {

    /**
     * Returned by getTableName; every column constant below names a column of this table.
     */
    private static final String DATABASE_TABLENAME = "BreakBucketOccurrence";

    /**
     * Named as the primary key column by getPrimaryKeyFieldName; fillContentValues never writes
     * it, since the key value comes from m_rowID instead of a field.
     */
    private static final String KEY_ID = "Id";
    private static final String KEY_FK_BREAKALLOWANCE = "FK_BreakAllowance";
    private static final String KEY_SHIFTSCHEDULEDSTART = "ShiftScheduledStart";
    private static final String KEY_FK_BREAKBUCKETTEMPLATE = "FK_BreakBucketTemplate";
    private static final String KEY_FK_BREAKTEMPLATE = "FK_BreakTemplate";
    private static final String KEY_NAME = "Name";
    private static final String KEY_DURATIONMINUTES = "DurationMinutes";
    private static final String KEY_STARTWINDOWTIME = "StartWindowTime";
    private static final String KEY_ENDWINDOWTIME = "EndWindowTime";
    private static final String KEY_MAXSTARTTIME = "MaxStartTime";
    private static final String KEY_ACKNOWLEDGED = "Acknowledged";
    private static final String KEY_USED = "Used";

    private String m_breakAllowanceID;
    private Date m_shiftScheduledStart;
    private String m_breakBucketTemplateID;
    private String m_breakTemplateID;
    private String m_name;
    private int m_durationMinutes;
    private Date m_startWindowTime;
    private Date m_endWindowTime;
    private Date m_maxStartTime;
    private boolean m_acknowledged;
    private boolean m_used;

    /**
     * Leaves every declared field at its Java default: references null, m_durationMinutes 0 and
     * both flags false.
     */
    public BreakBucketOccurrenceDAE() {
    }



    /**
     * <br/><b>FK_BreakAllowance</b>
     *
     */
    public String getBreakAllowanceID() {
        return m_breakAllowanceID;
    }

    public void setBreakAllowanceID(String breakAllowanceID) {
        m_breakAllowanceID = breakAllowanceID;
    }

    /**
     * <br/><b>ShiftScheduledStart</b>
     *
     */
    public Date getShiftScheduledStart() {
        return m_shiftScheduledStart;
    }

    public void setShiftScheduledStart(Date shiftScheduledStart) {
        m_shiftScheduledStart = shiftScheduledStart;
    }

    /**
     * <br/><b>FK_BreakBucketTemplate</b>
     *
     */
    public String getBreakBucketTemplateID() {
        return m_breakBucketTemplateID;
    }

    public void setBreakBucketTemplateID(String breakBucketTemplateID) {
        m_breakBucketTemplateID = breakBucketTemplateID;
    }

    /**
     * <br/><b>FK_BreakTemplate</b>
     *
     */
    public String getBreakTemplateID() {
        return m_breakTemplateID;
    }

    public void setBreakTemplateID(String breakTemplateID) {
        m_breakTemplateID = breakTemplateID;
    }

    /**
     * <br/><b>Name</b>
     *
     */
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    /**
     * <br/><b>DurationMinutes</b>
     *
     */
    public int getDurationMinutes() {
        return m_durationMinutes;
    }

    public void setDurationMinutes(int durationMinutes) {
        m_durationMinutes = durationMinutes;
    }

    /**
     * <br/><b>StartWindowTime</b>
     *
     */
    public Date getStartWindowTime() {
        return m_startWindowTime;
    }

    public void setStartWindowTime(Date startWindowTime) {
        m_startWindowTime = startWindowTime;
    }

    /**
     * <br/><b>EndWindowTime</b>
     *
     */
    public Date getEndWindowTime() {
        return m_endWindowTime;
    }

    public void setEndWindowTime(Date endWindowTime) {
        m_endWindowTime = endWindowTime;
    }

    /**
     * <br/><b>MaxStartTime</b>
     *
     */
    public Date getMaxStartTime() {
        return m_maxStartTime;
    }

    public void setMaxStartTime(Date maxStartTime) {
        m_maxStartTime = maxStartTime;
    }

    /**
     * <br/><b>Acknowledged</b>
     *
     */
    public boolean isAcknowledged() {
        return m_acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        m_acknowledged = acknowledged;
    }

    /**
     * <br/><b>Used</b>
     *
     */
    public boolean isUsed() {
        return m_used;
    }

    public void setUsed(boolean used) {
        m_used = used;
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_FK_BREAKALLOWANCE, m_breakAllowanceID);
        setFieldValue(values, KEY_SHIFTSCHEDULEDSTART, m_shiftScheduledStart);
        setFieldValue(values, KEY_FK_BREAKBUCKETTEMPLATE, m_breakBucketTemplateID);
        setFieldValue(values, KEY_FK_BREAKTEMPLATE, m_breakTemplateID);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_DURATIONMINUTES, m_durationMinutes);
        setFieldValue(values, KEY_STARTWINDOWTIME, m_startWindowTime);
        setFieldValue(values, KEY_ENDWINDOWTIME, m_endWindowTime);
        setFieldValue(values, KEY_MAXSTARTTIME, m_maxStartTime);
        setFieldValue(values, KEY_ACKNOWLEDGED, m_acknowledged);
        setFieldValue(values, KEY_USED, m_used);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_breakAllowanceID = getFieldValueAsString(cursor, KEY_FK_BREAKALLOWANCE);
        m_shiftScheduledStart = getFieldValueAsDate(cursor, KEY_SHIFTSCHEDULEDSTART);
        m_breakBucketTemplateID = getFieldValueAsString(cursor, KEY_FK_BREAKBUCKETTEMPLATE);
        m_breakTemplateID = getFieldValueAsString(cursor, KEY_FK_BREAKTEMPLATE);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_durationMinutes = getFieldValueAsInt(cursor, KEY_DURATIONMINUTES);
        m_startWindowTime = getFieldValueAsDate(cursor, KEY_STARTWINDOWTIME);
        m_endWindowTime = getFieldValueAsDate(cursor, KEY_ENDWINDOWTIME);
        m_maxStartTime = getFieldValueAsDate(cursor, KEY_MAXSTARTTIME);
        m_acknowledged = getFieldValueAsBoolean(cursor, KEY_ACKNOWLEDGED);
        m_used = getFieldValueAsBoolean(cursor, KEY_USED);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // A negative row id counts as no key: -1 gives true, while 0 and any positive id count as
        // a present key.
        return (m_rowID < 0);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // True because the key is the numeric m_rowID, not a string column value as in the
        // template entities.
        return true;
    }

    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    protected String getPrimaryKeyValueAsString() {
        // Renders the numeric key as decimal text, e.g. a row id of 42 becomes "42".
        return String.valueOf(m_rowID);
    }

    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

}
