/*
 * Represents one training session as a row of the TrainingSession table. The row has a server id,
 * state and scheduled dates, a text status, participant and officer details, a minutes total, and
 * training start and end dates. It extends DataObject, so FillContentValues and BuildEntity map
 * the ten fields to and from columns through the shared KEY_ constants. The constructors defer to
 * the base, and getTableName is the only other method it overrides.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class TrainingSessionDAE extends DataObject {
    private static final String DATABASE_TABLENAME = "TrainingSession";
    /**
     * Status is held as text, and these are the exact strings meant for the Status column.
     * setStatus takes any String and BuildEntity loads whatever text the column holds, so nothing
     * here restricts m_status to these six values. Matching them with String.equals is
     * case-sensitive, so "done" is not STATUS_DONE.
     */
    public static final String STATUS_ABANDONED = "Abandoned";
    public static final String STATUS_CANCELLED = "Cancelled";
    public static final String STATUS_ACKNOWLEDGED = "Acknowledged";
    public static final String STATUS_DONE = "Done";
    public static final String STATUS_SCHEDULED = "Scheduled";
    public static final String STATUS_INPROGRESS = "InProgress";

    private static final String KEY_SERVERID = "ServerId";
    private static final String KEY_STATEDATE = "StateDate";
    private static final String KEY_SCHEDULEDDATE = "ScheduledDate";
    private static final String KEY_STATUS = "Status";
    private static final String KEY_PARTICIPANTGUID = "ParticipantGUID";
    private static final String KEY_OFFICERID = "OfficerID";
    private static final String KEY_OFFICERNAME = "OfficerName";
    /**
     * Held in the int m_coursesDurationMinutes. An unset value is passed as 0 because an int has
     * no null state, whereas the Date fields can be null.
     */
    private static final String KEY_COURSESDURATIONMINUTES = "CoursesDurationMinutes";
    private static final String KEY_TRAININGSTARTDATE = "TrainingStartDate";
    private static final String KEY_TRAININGENDDATE = "TrainingEndDate";

    private long m_serverId;
    /**
     * The four Date fields are objects and stay null until set by a setter or by BuildEntity.
     */
    private Date m_stateDate;
    private Date m_scheduledDate;
    private String m_status;
    private String m_participantGUID;
    private String m_officerID;
    private String m_officerName;
    private int m_coursesDurationMinutes;
    private Date m_trainingStartDate;
    private Date m_trainingEndDate;

    public long getServerId() {
        return (m_serverId);
    }

    public void setServerId(long serverId) {
        this.m_serverId = serverId;
    }

    public Date getStateDate() {
        return (m_stateDate);
    }

    public void setStateDate(Date stateDate) {
        this.m_stateDate = stateDate;
    }

    public Date getScheduledDate() {
        return (m_scheduledDate);
    }

    public void setScheduledDate(Date scheduledDate) {
        this.m_scheduledDate = scheduledDate;
    }

    public String getStatus() {
        return (m_status);
    }

    public void setStatus(String status) {
        this.m_status = status;
    }

    public String getOfficerID() {
        return (m_officerID);
    }

    public void setOfficerID(String officerID) {
        this.m_officerID = officerID;
    }

    public String getParticipantGUID() {
        return (m_participantGUID);
    }

    public void setParticipantGUID(String participantGUID) {
        this.m_participantGUID = participantGUID;
    }

    public String getOfficerName() {
        return (m_officerName);
    }

    public void setOfficerName(String officerName) {
        this.m_officerName = officerName;
    }

    public int getCoursesDurationMinutes() {
        return (m_coursesDurationMinutes);
    }

    public void setCoursesDurationMinutes(int coursesDurationMinutes) {
        this.m_coursesDurationMinutes = coursesDurationMinutes;
    }

    public Date getTrainingStartDate() {
        return (m_trainingStartDate);
    }

    public void setTrainingStartDate(Date trainingStartDate) {
        this.m_trainingStartDate = trainingStartDate;
    }

    public Date getTrainingEndDate() {
        return (m_trainingEndDate);
    }

    public void setTrainingEndDate(Date trainingEndDate) {
        this.m_trainingEndDate = trainingEndDate;
    }

    /**
     * Both constructors defer to DataObject; the String form passes the id on unchanged.
     */
    public TrainingSessionDAE() {
        super();
    }

    public TrainingSessionDAE(String id) {
        super(id);
    }

    /**
     * Writes all ten fields under their column names. With BuildEntity it fixes the column set, so
     * a new field needs a KEY_ constant and a line in each of the two methods.
     */
    @Override protected void FillContentValues(ContentValues values) {
        SetFieldValue(values, KEY_SERVERID, m_serverId);
        SetFieldValue(values, KEY_STATEDATE, m_stateDate);
        SetFieldValue(values, KEY_SCHEDULEDDATE, m_scheduledDate);
        SetFieldValue(values, KEY_STATUS, m_status);
        SetFieldValue(values, KEY_PARTICIPANTGUID, m_participantGUID);
        SetFieldValue(values, KEY_OFFICERID, m_officerID);
        SetFieldValue(values, KEY_OFFICERNAME, m_officerName);
        SetFieldValue(values, KEY_COURSESDURATIONMINUTES, m_coursesDurationMinutes);
        SetFieldValue(values, KEY_TRAININGSTARTDATE, m_trainingStartDate);
        SetFieldValue(values, KEY_TRAININGENDDATE, m_trainingEndDate);
    }

    /**
     * Fills every field from the cursor's current row by column name and replaces earlier values.
     * For example, a row whose Status column holds "InProgress" gives getStatus() equal to
     * STATUS_INPROGRESS.
     */
    @Override protected void BuildEntity(Cursor cursor) {
        m_serverId = GetFieldValueAsLong(cursor, KEY_SERVERID);
        m_stateDate = GetFieldValueAsDate(cursor, KEY_STATEDATE);
        m_scheduledDate = GetFieldValueAsDate(cursor, KEY_SCHEDULEDDATE);
        m_status = GetFieldValueAsString(cursor, KEY_STATUS);
        m_participantGUID = GetFieldValueAsString(cursor, KEY_PARTICIPANTGUID);
        m_officerID = GetFieldValueAsString(cursor, KEY_OFFICERID);
        m_officerName = GetFieldValueAsString(cursor, KEY_OFFICERNAME);
        m_coursesDurationMinutes = GetFieldValueAsInt(cursor, KEY_COURSESDURATIONMINUTES);
        m_trainingStartDate = GetFieldValueAsDate(cursor, KEY_TRAININGSTARTDATE);
        m_trainingEndDate = GetFieldValueAsDate(cursor, KEY_TRAININGENDDATE);
    }

    @Override public String getTableName() { return(DATABASE_TABLENAME); }
}
