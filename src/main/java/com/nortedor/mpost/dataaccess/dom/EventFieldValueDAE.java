/*
 * Maps one row of the EventFieldValue table: the answer given to one event field in one event
 * occurrence. Only the field link, the occurrence link and the server id get columns of their own;
 * every typed answer value (text, int-backed boolean, double, date, file links, GPS position,
 * audit non-compliance, automatic flag) is packed by serializeExtra into one Base64 string in the
 * Data column and unpacked by deserializeExtra when BuildEntity reads a row. The writer and the
 * reader walk the values in the same fixed order, so a change to one must be mirrored in the
 * other.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.business.dom.NewAuditNonComplianceBSE;
import com.nortedor.mpost.dataaccess.DataObject;
import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

public class EventFieldValueDAE extends DataObject
{
    private static final String DATABASE_TABLENAME = "EventFieldValue";

    private final static String KEY_FK_FIELD               = "FK_Field";
    private final static String KEY_FK_EVENTOCCURRENCE     = "FK_EventOccurrence";
    private final static String KEY_SERVERID               = "ServerId";
    private final static String KEY_DATA                  = "Data";

    private String m_fieldID;
    private String m_eventOccurrenceID;
    private String m_serverID;
    private String m_stringValue;
    /**
     * Backs the boolean accessors: true is stored as 1 and false as 0, and any non-zero value
     * reads as true. It is also the fallback for m_doubleValue when Data holds no double.
     */
    private int m_intValue;
    private double m_doubleValue;
    private Date m_dateValue;
    private String m_pictureFileID;
    private String m_signatureFileID;
    private String m_videoFileID;
    private String m_audioFileID;
    private IGPSManager.GPSCoordinates m_gpsValue;
    private NewAuditNonComplianceBSE m_auditNonCompliance;
    private boolean m_automaticallySet;

    public String getFK_Field() { return m_fieldID; }
    public void setFK_Field(String fieldID) { this.m_fieldID = fieldID; }

    public String getEventOccurrenceID() { return m_eventOccurrenceID; }
    public void setEventOccurrenceID(String eventOccurrenceID) { this.m_eventOccurrenceID = eventOccurrenceID; }

    public String getServerId() { return m_serverID; }
    public void setServerId(String serverID) { this.m_serverID = serverID; }

    public String getStringValue() { return m_stringValue; }
    public void setStringValue(String stringValue) { this.m_stringValue = stringValue; }

    public boolean getBooleanValue() { return m_intValue != 0; }
    public void setBooleanValue(boolean booleanValue) { this.m_intValue = booleanValue ? 1 : 0; }

    public double getDoubleValue() { return m_doubleValue; }
    public void setDoubleValue(double doubleValue) { this.m_doubleValue = doubleValue; }

    public Date getDateValue() { return m_dateValue; }
    public void setDateValue(Date dateValue) { this.m_dateValue = dateValue; }

    public String getFK_PictureFile() { return m_pictureFileID; }
    public void setFK_PictureFile(String pictureFileID) { this.m_pictureFileID = pictureFileID; }

    public String getFK_SignatureFile() { return m_signatureFileID; }
    public void setFK_SignatureFile(String signatureFileID) { this.m_signatureFileID = signatureFileID; }

    public String getFK_VideoFile() { return m_videoFileID; }
    public void setFK_VideoFile(String videoFileID) { this.m_videoFileID = videoFileID; }

    public String getFK_AudioFile() { return m_audioFileID; }
    public void setFK_AudioFile(String audioFileID) { this.m_audioFileID = audioFileID; }

    public IGPSManager.GPSCoordinates getGpsValue() { return m_gpsValue; }
    public void setGpsValue(IGPSManager.GPSCoordinates gps) { this.m_gpsValue = gps; }

    public NewAuditNonComplianceBSE getAuditNonCompliance(){ return m_auditNonCompliance; }
    public void setAuditNonCompliance(NewAuditNonComplianceBSE audit){ this.m_auditNonCompliance = audit; }

    public boolean isAutomaticallySet(){ return m_automaticallySet; }
    public void setAutomaticallySet(boolean automaticallySet){ this.m_automaticallySet = automaticallySet; }

    protected void FillContentValues(ContentValues contentValues)
    {
        SetFieldValue(contentValues, KEY_FK_FIELD, m_fieldID);
        SetFieldValue(contentValues, KEY_FK_EVENTOCCURRENCE, m_eventOccurrenceID);
        SetFieldValue(contentValues, KEY_SERVERID, m_serverID);
        // Data carries every answer value that has no column of its own, as the Base64 text built
        // by serializeExtra.
        SetFieldValue(contentValues, KEY_DATA, serializeExtra());
    }

    protected void BuildEntity(Cursor cr)
    {
        m_fieldID = GetFieldValueAsString(cr, KEY_FK_FIELD);
        m_eventOccurrenceID = GetFieldValueAsString(cr, KEY_FK_EVENTOCCURRENCE);
        m_serverID = GetFieldValueAsString(cr, KEY_SERVERID);
        deserializeExtra(GetFieldValueAsString(cr, KEY_DATA));
    }

    /**
     * Appends the values in a fixed sequence: the text, the int, the four file ids, the date as a
     * POSIX long, then the GPS and non-compliance blocks as nested buffers, and finally the double
     * and the automatic flag; deserializeExtra pulls them back in exactly this order.
     */
    private String serializeExtra()
    {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

        writer.putString(m_stringValue);
        writer.putInt(m_intValue);
        writer.putString(m_pictureFileID);
        writer.putString(m_signatureFileID);
        writer.putString(m_videoFileID);
        writer.putString(m_audioFileID);
        writer.putLong(Tools.Dates.getLongPosix(m_dateValue));
        // An absent GPS position or non-compliance is written as a null buffer, which keeps the
        // later entries at their expected positions.
        writer.putBuffer(m_gpsValue != null ? m_gpsValue.serialize() : null);
        writer.putBuffer(m_auditNonCompliance != null ? m_auditNonCompliance.serializeAsBuffer() : null);
        writer.addDouble(m_doubleValue);
        writer.addBoolean(m_automaticallySet);

        return writer.getB64();
    }

    private void deserializeExtra(String extraValue)
    {
        // If the reader finds no data, every extra value keeps what it held before, which for a
        // freshly built object is its default.
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(extraValue);

        if(reader.hasMoreData())
        {
            try
            {
                m_stringValue = reader.pullString();
                m_intValue = reader.pullInt();
                m_pictureFileID = reader.pullString();
                m_signatureFileID = reader.pullString();
                m_videoFileID = reader.pullString();
                m_audioFileID = reader.pullString();
                m_dateValue = Tools.Dates.getDateFromPosix(reader.pullLong());
                m_gpsValue = IGPSManager.GPSCoordinates.deserialize(reader.pullBuffer());
                m_auditNonCompliance = NewAuditNonComplianceBSE.buildFromBuffer(reader.pullBuffer());

                // The double and the flag sit at the end, so a Data string that stops after the
                // non-compliance block still loads: the double then copies m_intValue, e.g. a
                // stored boolean true gives 1.0, and the flag becomes false.
                if(reader.hasMoreData())
                    m_doubleValue = reader.peekDouble();
                else
                    m_doubleValue = m_intValue; // no double stored: fall back to the int value

                m_automaticallySet = reader.hasMoreData() && reader.peekBoolean();
            }
            catch (IOException ex)  { }
        }
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    public EventFieldValueDAE() {}
    public EventFieldValueDAE(String guid){ super(guid); }
}
