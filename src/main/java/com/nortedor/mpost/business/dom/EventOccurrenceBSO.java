/*
 * Holds one event occurrence: its IDs, its start and end users and times, and its field values. It
 * converts that data to and from three forms: an IMobileGuardManager.EventOccurrenceMGE, a
 * Tools.Buffer byte layout, and a Base64 string that wraps the layout. The string form is built on
 * the buffer form in both directions. The values are written as one nested buffer that holds a
 * count followed by one sub-buffer per EventFieldValueBSO. The read order in buildFromBuffer must
 * match the write order in serializeAsBuffer.
 */
package com.nortedor.mpost.business.dom;

import android.util.Base64;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventOccurrenceBSO
{
    private String m_id;
    public String getId() { return m_id; }
    public void setId(String s) { m_id = s; }

    private String m_eventID;
    public String getEventID() { return m_eventID; }
    public void setEventID(String s) { m_eventID = s; }

    private String m_startUserID;
    public String getStartUserID() { return m_startUserID; }
    public void setStartUserID(String s) { m_startUserID = s; }

    private String m_endUserID;
    public String getEndUserID() { return m_endUserID; }
    public void setEndUserID(String s) { m_endUserID = s; }

    private Date m_startTime;
    public Date getStartTime() { return m_startTime; }
    public void setStartTime(Date d) { m_startTime = d; }

    private Date m_endTime;
    public Date getEndTime() { return m_endTime; }
    public void setEndTime(Date d) { m_endTime = d; }

    /**
     * The list is final, so getValues always hands out the same object and setValues refills it in
     * place; a list fetched earlier therefore sees the new contents.
     */
    private final List<EventFieldValueBSO> m_values = new ArrayList<EventFieldValueBSO>();
    public List<EventFieldValueBSO> getValues() { return m_values; }
    public void setValues(List<EventFieldValueBSO> values)
    {
        m_values.clear();
        // A null argument leaves the list empty, which is how an absent values buffer comes back
        // after reading.
        if (values != null) m_values.addAll(values);
    }

    /**
     * Returns null for a null source. The Date objects are assigned as they are, so the result
     * shares them with the source.
     */
    public static EventOccurrenceBSO buildFromMGE(IMobileGuardManager.EventOccurrenceMGE eventOccurrenceMGE)
    {
        EventOccurrenceBSO ret = null;

        if (eventOccurrenceMGE != null)
        {
            ret = new EventOccurrenceBSO();
            ret.m_id = eventOccurrenceMGE.EventOccurrenceID;
            ret.m_eventID = eventOccurrenceMGE.EventID;
            ret.m_startUserID = eventOccurrenceMGE.StartUserID;
            ret.m_endUserID = eventOccurrenceMGE.EndUserID;
            ret.m_startTime = eventOccurrenceMGE.StartTime;
            ret.m_endTime = eventOccurrenceMGE.EndTime;
            ret.setValues(EventFieldValueBSO.buildFromMGE(eventOccurrenceMGE.Values));
        }

        return ret;
    }

    public static EventOccurrenceBSO buildFromBuffer(byte[] buffer)
    {
        EventOccurrenceBSO ret = null;

        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);

        // With no data the method returns null rather than an empty occurrence.
        if (reader.hasMoreData())
        {
            ret = new EventOccurrenceBSO();

            // If a read throws IOException, the fields not yet read keep their defaults and the
            // partly filled object is still returned.
            try
            {
                ret.m_id = reader.pullString();
                ret.m_eventID = reader.pullString();
                ret.m_startUserID = reader.pullString();
                ret.m_endUserID = reader.pullString();
                ret.m_startTime = reader.pullDate();
                ret.m_endTime = reader.pullDate();
                ret.setValues(deserializeValuesFromBuffer(reader.pullBuffer()));
            }
            catch (IOException e)
            {
            }
        }

        return ret;
    }

    /**
     * Reads the count written by serializeValuesAsBuffer, then that many sub-buffers. Returns null
     * when the buffer has no data. Any entry for which EventFieldValueBSO.buildFromBuffer returns
     * null is dropped, so three written entries where one comes back null give a list of two.
     */
    private static List<EventFieldValueBSO> deserializeValuesFromBuffer(byte[] buffer) throws IOException
    {
        List<EventFieldValueBSO> ret = null;

        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);

        if (reader.hasMoreData())
        {
            ret = new ArrayList<EventFieldValueBSO>();

            int count = reader.pullUInt();

            for (int i = 0; i < count; i++)
            {
                EventFieldValueBSO eventFieldValueBSO = EventFieldValueBSO.buildFromBuffer(reader.pullBuffer());
                if (eventFieldValueBSO != null) ret.add(eventFieldValueBSO);
            }
        }

        return ret;
    }

    public static EventOccurrenceBSO buildFromString(String serializedData)
    {
        // A null or empty string is not decoded; null goes to buildFromBuffer instead.
        // Base64.DEFAULT matches the flag that serializeAsString encodes with.
        return buildFromBuffer(Tools.Strings.isEmpty(serializedData) ? null : Base64.decode(serializedData, Base64.DEFAULT));
    }

    // serialization

    public byte[] serializeAsBuffer()
    {
        byte[] ret = null;

        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

        // The order of these writes is the wire layout and must stay in step with the reads in
        // buildFromBuffer.
        writer.putString(m_id);
        writer.putString(m_eventID);
        writer.putString(m_startUserID);
        writer.putString(m_endUserID);
        writer.putDate(m_startTime);
        writer.putDate(m_endTime);
        writer.putBuffer(serializeValuesAsBuffer());

        ret = writer.getBuffer();

        return ret;
    }

    private byte[] serializeValuesAsBuffer()
    {
        byte[] ret = null;

        // An empty list yields null rather than a zero count; on reading, setValues turns the
        // resulting null back into an empty list.
        if (!m_values.isEmpty())
        {
            Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

            writer.putUInt(m_values.size());

            for (EventFieldValueBSO value : m_values)
            {
                byte[] tmp = null;

                // A null entry still writes a null buffer, so the number of sub-buffers matches
                // the count written above.
                if (value != null) tmp = value.serializeAsBuffer();

                writer.putBuffer(tmp);
            }

            ret = writer.getBuffer();
        }

        return ret;
    }

    public String serializeAsString()
    {
        byte[] buffer = serializeAsBuffer();
        // A null or zero-length buffer gives null rather than an empty string.
        return (buffer != null && buffer.length > 0 ? Base64.encodeToString(buffer, Base64.DEFAULT) : null);
    }
}
