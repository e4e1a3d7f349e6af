/*
 * Maps a FieldCheck row to an entity on DataObject. A row holds a scheduled and a real UTC date,
 * ids for a check list, a supervisor, an officer and a guardroom, a comment, and an unscheduled
 * flag. FillContentValues writes all eight fields under their column names and BuildEntity reads
 * the same eight back. Adding a field therefore means changing the constant, the field, both
 * methods and the accessors together.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class FieldCheckDAE extends DataObject {
    private static final String DATABASE_TABLENAME = "FieldCheck";
    private static final String KEY_SCHEDULEDDATEUTC = "ScheduledDateUTC";
    private static final String KEY_FK_FIELDCHECKLIST = "FK_FieldCheckList";
    private static final String KEY_FK_SUPERVISOR = "FK_Supervisor";
    private static final String KEY_REALDATEUTC = "RealDateUTC";
    private static final String KEY_COMMENT = "Comment";
    private static final String KEY_FK_OFFICER = "FK_Officer";
    private static final String KEY_FK_GUARDROOM = "FK_Guardroom";
    private static final String KEY_ISUNSCHEDULED = "IsUnscheduled";
    /**
     * The scheduled and real dates are independent fields. Neither setter checks one against the
     * other, and either can be null.
     */
    private Date m_scheduledDateUTC;
    private String m_fieldCheckListID;
    private String m_supervisorID;
    private Date m_realDateUTC;
    private String m_comment;
    private String m_officerID;
    private String m_guardroomID;
    /**
     * Defaults to false on a new instance until it is set or loaded from a cursor.
     */
    private boolean m_isUnscheduled;

    public Date getScheduledDateUTC() {
        return m_scheduledDateUTC;
    }

    public void setScheduledDateUTC(Date scheduledDateUTC) {
        m_scheduledDateUTC = scheduledDateUTC;
    }

    public String getFieldCheckListID() {
        return m_fieldCheckListID;
    }

    public void setFieldCheckListID(String fieldCheckListID) {
        m_fieldCheckListID = fieldCheckListID;
    }

    public String getSupervisorID() {
        return m_supervisorID;
    }

    public void setSupervisorID(String supervisorID) {
        m_supervisorID = supervisorID;
    }

    public Date getRealDateUTC() {
        return m_realDateUTC;
    }

    public void setRealDateUTC(Date realDateUTC) {
        m_realDateUTC = realDateUTC;
    }

    public String getComment() {
        return m_comment;
    }

    public void setComment(String comment) {
        m_comment = comment;
    }

    public String getOfficerID() {
        return m_officerID;
    }

    public void setOfficerID(String officerID) {
        m_officerID = officerID;
    }

    public String getGuardroomID() {
        return m_guardroomID;
    }

    public void setGuardroomID(String guardroomID) {
        m_guardroomID = guardroomID;
    }

    public boolean isUnscheduled() {
        return m_isUnscheduled;
    }

    public void setIsUnscheduled(boolean isUnscheduled) {
        m_isUnscheduled = isUnscheduled;
    }

    @Override
    protected void FillContentValues(ContentValues outValues) {
        SetFieldValue(outValues, KEY_SCHEDULEDDATEUTC, m_scheduledDateUTC);
        SetFieldValue(outValues, KEY_FK_FIELDCHECKLIST, m_fieldCheckListID);
        SetFieldValue(outValues, KEY_FK_SUPERVISOR, m_supervisorID);
        SetFieldValue(outValues, KEY_REALDATEUTC, m_realDateUTC);
        SetFieldValue(outValues, KEY_COMMENT, m_comment);
        SetFieldValue(outValues, KEY_FK_OFFICER, m_officerID);
        SetFieldValue(outValues, KEY_FK_GUARDROOM, m_guardroomID);
        // This boolean column is written with setFieldValue and read back with
        // getFieldValueAsBoolean. Keep that pair together if the column's type changes.
        setFieldValue(outValues, KEY_ISUNSCHEDULED, m_isUnscheduled);
    }

    @Override
    protected void BuildEntity(Cursor cursor) {
        m_scheduledDateUTC = GetFieldValueAsDate(cursor, KEY_SCHEDULEDDATEUTC);
        m_fieldCheckListID = GetFieldValueAsString(cursor, KEY_FK_FIELDCHECKLIST);
        m_supervisorID = GetFieldValueAsString(cursor, KEY_FK_SUPERVISOR);
        m_realDateUTC = GetFieldValueAsDate(cursor, KEY_REALDATEUTC);
        m_comment = GetFieldValueAsString(cursor, KEY_COMMENT);
        m_officerID = GetFieldValueAsString(cursor, KEY_FK_OFFICER);
        m_guardroomID = GetFieldValueAsString(cursor, KEY_FK_GUARDROOM);
        // Reads the flag with the boolean getter that matches how it is written in
        // FillContentValues.
        m_isUnscheduled = getFieldValueAsBoolean(cursor, KEY_ISUNSCHEDULED);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    public FieldCheckDAE() {
        super();
    }

    /**
     * Passes the key unchanged to DataObject's constructor.
     */
    public FieldCheckDAE(String key) {
        super(key);
    }
}
