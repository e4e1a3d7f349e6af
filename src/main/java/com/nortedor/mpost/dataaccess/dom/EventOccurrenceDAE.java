/*
 * Maps one row of the EventOccurrence table: one run of an event with its UTC start and end dates,
 * the users who started and ended it, links to a geolocation, a round and a task step, free extra
 * data, closed and validated markers and a server id. FillContentValues copies all twelve members
 * into a ContentValues under the KEY_ column names, and BuildEntity reads the same twelve columns
 * from a cursor row, so a column added to one must be added to the other under the same key. The
 * value helpers come from DataObject.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class EventOccurrenceDAE extends DataObject
{
    private static final String DATABASE_TABLENAME = "EventOccurrence";

    private final static String KEY_STARTDATEUTC          = "StartDateUTC";
    private final static String KEY_ENDDATEUTC            = "EndDateUTC";
    private final static String KEY_STARTUSER             = "FK_StartUser";
    private final static String KEY_FK_EVENT              = "FK_Event";
    private final static String KEY_FK_ENDUSER            = "FK_EndUser";
    private final static String KEY_FK_GEOLOCATION        = "FK_GeoLocation";
    private final static String KEY_FK_ROUND              = "FK_Round";
    private final static String KEY_FK_TASKSTEP           = "FK_TaskStep";
    /**
     * Stored as an opaque string; this class neither parses nor builds its content.
     */
    private final static String KEY_EXTRADATA             = "ExtraData";
    private final static String KEY_ISCLOSED              = "IsClosed";
    private final static String KEY_ISVALIDATED           = "IsValidated";
    private final static String KEY_SERVERID              = "ServerId";

    /**
     * Both dates are named as UTC; the class stores them as given and does no time-zone conversion
     * of its own.
     */
    private Date m_StartDateUTC;
    private Date m_EndDateUTC;
    private String m_FK_StartUser;
    private String m_FK_Event;
    private String m_FK_EndUser;
    private String m_FK_GeoLocation;
    private String m_FK_Round;
    private String m_FK_TaskStep;
    private String m_extraData;
    /**
     * The closed and validated markers are kept as ints rather than booleans, and their getters
     * and setters pass the int through unchanged, so callers decide what counts as set.
     */
    private int m_IsClosed;
    private int m_IsValidated;
    private String m_ServerId;

    public Date getStartDateUTC() { return m_StartDateUTC; }
    public void setStartDateUTC(Date date) { this.m_StartDateUTC = date; }

    public Date getEndDateUTC() { return m_EndDateUTC; }
    public void setEndDateUTC(Date date) { this.m_EndDateUTC = date; }

    public String getFK_StartUser() { return m_FK_StartUser; }
    public void setFK_StartUser(String userID) { this.m_FK_StartUser = userID; }

    public String getFK_Event() { return m_FK_Event; }
    public void setFK_Event(String eventID) { this.m_FK_Event = eventID; }

    public String getFK_EndUser() { return m_FK_EndUser; }
    public void setFK_EndUser(String userID) { this.m_FK_EndUser = userID; }

    public String getFK_GeoLocation() { return m_FK_GeoLocation; }
    public void setFK_GeoLocation(String geoLocationID) { this.m_FK_GeoLocation = geoLocationID; }

    public String getFK_Round() { return m_FK_Round; }
    public void setFK_Round(String roundID) { this.m_FK_Round = roundID; }

    public String getFK_TaskStep() { return m_FK_TaskStep; }
    public void setFK_TaskStep(String taskID) { this.m_FK_TaskStep = taskID; }

    public String getExtraData() { return m_extraData; }
    public void setExtraData(String extraData) { this.m_extraData = extraData; }

    public int getIsClosed() { return m_IsClosed; }
    public void setIsClosed(int isClosed) { this.m_IsClosed = isClosed; }

    public int getIsValidated() { return m_IsValidated; }
    public void setIsValidated(int isValidated) { this.m_IsValidated = isValidated; }

    public String getServerId() { return m_ServerId; }
    public void setServerId(String serverId) { this.m_ServerId = serverId; }

    protected void FillContentValues(ContentValues contentValues)
    {
        // Dates are handed to SetFieldValue as Date objects; the conversion to a column value
        // happens in that helper.
        SetFieldValue(contentValues, KEY_STARTDATEUTC, m_StartDateUTC);
        SetFieldValue(contentValues, KEY_ENDDATEUTC, m_EndDateUTC);
        SetFieldValue(contentValues, KEY_STARTUSER, m_FK_StartUser);
        SetFieldValue(contentValues, KEY_FK_EVENT, m_FK_Event);
        SetFieldValue(contentValues, KEY_FK_ENDUSER, m_FK_EndUser);
        SetFieldValue(contentValues, KEY_FK_GEOLOCATION, m_FK_GeoLocation);
        SetFieldValue(contentValues, KEY_FK_ROUND, m_FK_Round);
        SetFieldValue(contentValues, KEY_FK_TASKSTEP, m_FK_TaskStep);
        SetFieldValue(contentValues, KEY_EXTRADATA, m_extraData);
        // The markers are written as plain ints, so any int a caller sets, not just 0 or 1,
        // reaches the column.
        SetFieldValue(contentValues, KEY_ISCLOSED, m_IsClosed);
        SetFieldValue(contentValues, KEY_ISVALIDATED, m_IsValidated);
        SetFieldValue(contentValues, KEY_SERVERID, m_ServerId);
    }

    protected void BuildEntity(Cursor cr)
    {
        // Mirrors FillContentValues: dates come back through GetFieldValueAsDate, the two markers
        // as ints and the rest as strings.
        m_StartDateUTC = GetFieldValueAsDate(cr, KEY_STARTDATEUTC);
        m_EndDateUTC = GetFieldValueAsDate(cr, KEY_ENDDATEUTC);
        m_FK_StartUser = GetFieldValueAsString(cr, KEY_STARTUSER);
        m_FK_Event = GetFieldValueAsString(cr, KEY_FK_EVENT);
        m_FK_EndUser = GetFieldValueAsString(cr, KEY_FK_ENDUSER);
        m_FK_GeoLocation = GetFieldValueAsString(cr, KEY_FK_GEOLOCATION);
        m_FK_Round = GetFieldValueAsString(cr, KEY_FK_ROUND);
        m_FK_TaskStep = GetFieldValueAsString(cr, KEY_FK_TASKSTEP);
        m_extraData = GetFieldValueAsString(cr, KEY_EXTRADATA);
        m_IsClosed = GetFieldValueAsInt(cr, KEY_ISCLOSED);
        m_IsValidated = GetFieldValueAsInt(cr, KEY_ISVALIDATED);
        m_ServerId = GetFieldValueAsString(cr, KEY_SERVERID);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    /**
     * The no-argument form does nothing of its own; the other hands the given guid to the
     * DataObject constructor.
     */
    public EventOccurrenceDAE() {}
    public EventOccurrenceDAE(String guid){ super(guid); }
}
