/*
 * Holds one course entry as a row of the TrainingSessionContent table. The row has course identity
 * and description, planned and actual minutes, a numeric status, a start time, an understood flag,
 * a comment and two signature ids. It extends DataObject rather than DataObject2, so it overrides
 * the capitalised FillContentValues and BuildEntity hooks and otherwise supplies only the table
 * name. Both constructors pass straight through to the base. Writing and reading use the same KEY_
 * constants, so a value saved by FillContentValues comes back in the matching field from
 * BuildEntity.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class TrainingSessionContentDAE extends DataObject {
    private static final String DATABASE_TABLENAME = "TrainingSessionContent";
    /**
     * These are the int values meant for m_status and the Status column. setStatus accepts any
     * int, and BuildEntity loads whatever number the column holds, so nothing here limits the
     * value to 0 through 3.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_ENDED = 2;
    public static final int STATUS_CLOSED = 3;

    private static final String KEY_SERVERID = "ServerId";
    private static final String KEY_FK_TRAININGSESSION = "FK_TrainingSession";
    private static final String KEY_COURSEID = "CourseID";
    private static final String KEY_COURSEGUID = "CourseGUID";
    private static final String KEY_COURSETITLE = "CourseTitle";
    private static final String KEY_COURSEDESCRIPTION = "CourseDescription";
    private static final String KEY_COURSEDURATIONMINUTES = "CourseDurationMinutes";
    private static final String KEY_STATUS = "Status";
    private static final String KEY_STARTDATE = "StartDate";
    /**
     * StartNanos is a separate long column next to StartDate. Both are saved and loaded
     * independently, and nothing here relates one to the other.
     */
    private static final String KEY_STARTNANOS = "StartNanos";

    private static final String KEY_ACTUALDURATIONMINUTES = "ActualDurationMinutes";
    private static final String KEY_TRAININGUNDERSTOOD = "TrainingUnderstood";
    private static final String KEY_TRAININGCOMMENT = "TrainingComment";
    private static final String KEY_FK_OFFICERSIGNATURE = "FK_OfficerSignature";
    private static final String KEY_FK_INSTRUCTORSIGNATURE = "FK_InstructorSignature";

    private long m_serverId;
    /**
     * Kept as a String and stored in the FK_TrainingSession column, while ServerId and CourseID
     * are longs.
     */
    private String m_trainingSessionID;
    private long m_courseID;
    private String m_courseGUID;
    private String m_courseTitle;
    private String m_courseDescription;
    private int m_courseDurationMinutes;
    private int m_status;
    private Date m_startDate;
    private long m_startNanos;

    private int m_actualDurationMinutes;
    /**
     * This is a boxed Boolean, so it can also be null. It is the one field written with
     * setFieldValue and read with optFieldValueAsBoolean; every other field uses the capitalised
     * SetFieldValue and GetFieldValueAs helpers.
     */
    private Boolean m_trainingUnderstood;
    private String m_trainingComment;
    /**
     * These two fields hold text ids stored in the FK_OfficerSignature and FK_InstructorSignature
     * columns; the entity carries only the ids.
     */
    private String m_officerSignatureID;
    private String m_InstructorSignatureID;

    public long getServerId() {
        return (m_serverId);
    }

    public void setServerId(long serverId) {
        this.m_serverId = serverId;
    }

    public String getTrainingSessionID() {
        return (m_trainingSessionID);
    }

    public void setTrainingSessionID(String trainingSessionID) {
        this.m_trainingSessionID = trainingSessionID;
    }

    public long getCourseID() {
        return (m_courseID);
    }

    public void setCourseID(long courseID) {
        this.m_courseID = courseID;
    }

    public String getCourseGUID() {
        return (m_courseGUID);
    }

    public void setCourseGUID(String courseGUID) {
        this.m_courseGUID = courseGUID;
    }

    public String getCourseTitle() {
        return (m_courseTitle);
    }

    public void setCourseTitle(String courseTitle) {
        this.m_courseTitle = courseTitle;
    }

    public String getCourseDescription() {
        return (m_courseDescription);
    }

    public void setCourseDescription(String courseDescription) {
        this.m_courseDescription = courseDescription;
    }

    public int getCourseDurationMinutes() {
        return (m_courseDurationMinutes);
    }

    public void setCourseDurationMinutes(int courseDurationMinutes) {
        this.m_courseDurationMinutes = courseDurationMinutes;
    }

    public int getStatus() {
        return (m_status);
    }

    public void setStatus(int status) {
        this.m_status = status;
    }

    public Date getStartDate() {
        return (m_startDate);
    }

    public void setStartDate(Date startDate) {
        this.m_startDate = startDate;
    }

    public long getStartNanos() {
        return (m_startNanos);
    }

    public void setStartNanos(long startNanos) {
        this.m_startNanos = startNanos;
    }

    public int getActualDurationMinutes() {
        return (m_actualDurationMinutes);
    }

    public void setActualDurationMinutes(int actualDurationMinutes) {
        this.m_actualDurationMinutes = actualDurationMinutes;
    }

    public Boolean getTrainingUnderstood() {
        return (m_trainingUnderstood);
    }

    public void setTrainingUnderstood(Boolean trainingUnderstood) {
        this.m_trainingUnderstood = trainingUnderstood;
    }

    public String getTrainingComment() {
        return (m_trainingComment);
    }

    public void setTrainingComment(String trainingComment) {
        this.m_trainingComment = trainingComment;
    }

    public String getOfficerSignatureID() {
        return (m_officerSignatureID);
    }

    public void setOfficerSignatureID(String officerSignatureID) {
        this.m_officerSignatureID = officerSignatureID;
    }

    public String getInstructorSignatureID() {
        return (m_InstructorSignatureID);
    }

    public void setInstructorSignatureID(String InstructorSignatureID) {
        this.m_InstructorSignatureID = InstructorSignatureID;
    }

    /**
     * Both constructors defer entirely to DataObject, the second passing the text id on unchanged,
     * so any defaults or id handling come from the base.
     */
    public TrainingSessionContentDAE() {
        super();
    }

    public TrainingSessionContentDAE(String id) {
        super(id);
    }

    /**
     * Copies all fifteen fields into values, keyed by column name. Primitive fields such as
     * m_serverId, m_courseID, m_status and the minute counts have no null state, so if they were
     * never set they are passed as 0.
     */
    @Override protected void FillContentValues(ContentValues values) {
        SetFieldValue(values, KEY_SERVERID, m_serverId);
        SetFieldValue(values, KEY_FK_TRAININGSESSION, m_trainingSessionID);
        SetFieldValue(values, KEY_COURSEID, m_courseID);
        SetFieldValue(values, KEY_COURSEGUID, m_courseGUID);
        SetFieldValue(values, KEY_COURSETITLE, m_courseTitle);
        SetFieldValue(values, KEY_COURSEDESCRIPTION, m_courseDescription);
        SetFieldValue(values, KEY_COURSEDURATIONMINUTES, m_courseDurationMinutes);
        SetFieldValue(values, KEY_STATUS, m_status);
        SetFieldValue(values, KEY_STARTDATE, m_startDate);
        SetFieldValue(values, KEY_STARTNANOS, m_startNanos);

        SetFieldValue(values, KEY_ACTUALDURATIONMINUTES, m_actualDurationMinutes);
        setFieldValue(values, KEY_TRAININGUNDERSTOOD, m_trainingUnderstood);
        SetFieldValue(values, KEY_TRAININGCOMMENT, m_trainingComment);
        SetFieldValue(values, KEY_FK_OFFICERSIGNATURE, m_officerSignatureID);
        SetFieldValue(values, KEY_FK_INSTRUCTORSIGNATURE, m_InstructorSignatureID);
    }

    /**
     * Reloads every field from the cursor's current row by column name and overwrites what the
     * object held. An int column comes back as the stored number; for example, a row with Status 2
     * gives getStatus() equal to STATUS_ENDED.
     */
    @Override protected void BuildEntity(Cursor cursor) {
        m_serverId = GetFieldValueAsLong(cursor, KEY_SERVERID);
        m_trainingSessionID = GetFieldValueAsString(cursor, KEY_FK_TRAININGSESSION);
        m_courseID = GetFieldValueAsLong(cursor, KEY_COURSEID);
        m_courseGUID = GetFieldValueAsString(cursor, KEY_COURSEGUID);
        m_courseTitle = GetFieldValueAsString(cursor, KEY_COURSETITLE);
        m_courseDescription = GetFieldValueAsString(cursor, KEY_COURSEDESCRIPTION);
        m_courseDurationMinutes = GetFieldValueAsInt(cursor, KEY_COURSEDURATIONMINUTES);
        m_status = GetFieldValueAsInt(cursor, KEY_STATUS);
        m_startDate = GetFieldValueAsDate(cursor, KEY_STARTDATE);
        m_startNanos = GetFieldValueAsLong(cursor, KEY_STARTNANOS);

        m_actualDurationMinutes = GetFieldValueAsInt(cursor, KEY_ACTUALDURATIONMINUTES);
        m_trainingUnderstood = optFieldValueAsBoolean(cursor, KEY_TRAININGUNDERSTOOD);
        m_trainingComment = GetFieldValueAsString(cursor, KEY_TRAININGCOMMENT);
        m_officerSignatureID = GetFieldValueAsString(cursor, KEY_FK_OFFICERSIGNATURE);
        m_InstructorSignatureID = GetFieldValueAsString(cursor, KEY_FK_INSTRUCTORSIGNATURE);
    }

    /**
     * This override is public, while the mapping hooks are protected, so the table name can also
     * be read from outside the class.
     */
    @Override public String getTableName() {
        return(DATABASE_TABLENAME);
    }
}
