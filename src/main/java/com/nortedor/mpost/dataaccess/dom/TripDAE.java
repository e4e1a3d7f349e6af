/*
 * Persists a trip as one row of the Trip table: most fields have their own column, while the lunch
 * break, the mandatory report IDs, the lunch-break-done and asset-check flags and the filled event
 * IDs are packed into the single Data column. fillContentValues writes the plain columns and then
 * serializeData, which puts these five values in a fixed order into a Tools.Buffer.Writer and
 * stores its getB64 text. buildEntity reads the columns and hands the Data text to
 * deserializeData, which reads the values back in the same order. Both ID collections use the
 * count-then-strings layout made by buildStringIDsBuffer and read by buildStringIDsFromBuffer.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.business.dom.TripLunchBreakBSE;
import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TripDAE extends DataObject2
{
    /**
     * Status codes 0 to 3 in the order scheduled, starting, running, ended; none of this class's
     * columns stores them.
     */
    public static final int STATUS_SCHEDULED = 0;
    public static final int STATUS_STARTING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_ENDED = 3;

    public long getId() { return m_id; }
    public void setId(long p_id) { m_id = p_id; }

    public String getName() { return m_name; }
    public void setName(String p_name) { m_name = p_name; }

    public Date getScheduledStartDate() { return m_scheduledStartDate; }
    public void setScheduledStartDate(Date p_planStartDate) { m_scheduledStartDate = p_planStartDate; }

    public Date getScheduledEndDate() { return m_scheduledEndDate; }
    public void setScheduledEndDate(Date p_planEndDate) { m_scheduledEndDate = p_planEndDate; }

    public Long getFleetVehicleReportTemplateID() { return m_fleetVehicleReportTemplateID; }
    public void setFleetVehicleReportTemplateID(Long p_fleetVehicleReportTemplateID) { m_fleetVehicleReportTemplateID = p_fleetVehicleReportTemplateID; }

    public Long getFleetVehicleID() { return m_fleetVehicleID; }
    public void setFleetVehicleID(Long p_fleetVehicleID) { m_fleetVehicleID = p_fleetVehicleID; }

    public Date getRealStartDate() { return m_realStartDate; }
    public void setRealStartDate(Date p_realStartDate) { m_realStartDate = p_realStartDate; }

    public Date getRealEndDate() { return m_realEndDate; }
    public void setRealEndDate(Date p_realEndDate) { m_realEndDate = p_realEndDate; }

    public boolean getCheckVehicleStart() { return m_checkVehicleStart; }
    public void setCheckVehicleStart(boolean p_checkVehicleStart) { m_checkVehicleStart = p_checkVehicleStart; }

    public boolean getCheckVehicleEnd() { return m_checkVehicleEnd; }
    public void setCheckVehicleEnd(boolean p_checkVehicleEnd) { m_checkVehicleEnd = p_checkVehicleEnd; }

    public boolean getCheckKeysStart() { return m_checkKeysStart; }
    public void setCheckKeysStart(boolean p_checkKeysStart) { m_checkKeysStart = p_checkKeysStart; }

    /**
     * Unlike the other check flags, this one has no column of its own and is saved only inside the
     * Data value, so on load it is set only if deserializeData gets as far as its slot.
     */
    public boolean getCheckAssetsStart() { return m_checkAssetsStart; }
    public void setCheckAssetsStart(boolean p_checkAssets) { m_checkAssetsStart = p_checkAssets; }

    public boolean getCheckMaterialStart() { return m_checkMaterialStart; }
    public void setCheckMaterialStart(boolean p_checkMaterialStart) { m_checkMaterialStart = p_checkMaterialStart; }

    public boolean getCheckMaterialEnd() { return m_checkMaterialEnd; }
    public void setCheckMaterialEnd(boolean p_checkMaterialEnd) { m_checkMaterialEnd = p_checkMaterialEnd; }

    public String getAbortReason() { return m_abortReason; }
    public void setAbortReason(String p_abortReason) { m_abortReason = p_abortReason; }

    //-- non usual ones (stored together in the Data column)
    public TripLunchBreakBSE getLunchBreak() { return m_lunchBreak; }
    public void setLunchBreak(TripLunchBreakBSE p_lunchBreak) { m_lunchBreak = p_lunchBreak; }

    /**
     * After a save and reload an empty list comes back as null, because buildStringIDsBuffer
     * writes a null buffer for an empty collection and buildStringIDsFromBuffer returns null for a
     * buffer with no data.
     */
    public List<String> getMandatoryReportIDs() { return m_mandatoryReportIDs; }
    public void setMandatoryReportIDs(List<String> p_mandatoryReportIDs) { m_mandatoryReportIDs = p_mandatoryReportIDs; }

    /**
     * Returns the field's own set, and there is no setter; callers add IDs to it directly and the
     * next save picks them up. Loading clears and refills this same set instead of replacing it.
     */
    public Set<String> getFilledEventIDs() { return m_filledEventIDs; }

    public boolean getLunchBreakDone() { return m_lunchBreakDone; }
    public void setLunchBreakDone(boolean yes) { m_lunchBreakDone = yes; }

    //-------------------------------------------------------
    @Override
    protected void fillContentValues(ContentValues p_values)
    {
        // Plain columns are written first, then the Data column built by serializeData; the lunch
        // break, both ID collections, m_lunchBreakDone and m_checkAssetsStart appear only in that
        // packed value.
        setFieldValue(p_values, KEY_ID, m_id);
        setFieldValue(p_values, KEY_NAME, m_name);
        setFieldValue(p_values, KEY_SCHEDULEDSTARTDATE, m_scheduledStartDate);
        setFieldValue(p_values, KEY_SCHEDULEDENDDATE, m_scheduledEndDate);
        setFieldValue(p_values, KEY_FLEETVEHICLEREPORTTEMPLATEID, m_fleetVehicleReportTemplateID);
        setFieldValue(p_values, KEY_FLEETVEHICLEID, m_fleetVehicleID);
        setFieldValue(p_values, KEY_REALSTARTDATE, m_realStartDate);
        setFieldValue(p_values, KEY_REALENDDATE, m_realEndDate);
        setFieldValue(p_values, KEY_CHECKVEHICLESTART, m_checkVehicleStart);
        setFieldValue(p_values, KEY_CHECKVEHICLEEND, m_checkVehicleEnd);
        setFieldValue(p_values, KEY_CHECKKEYSSTART, m_checkKeysStart);
        setFieldValue(p_values, KEY_CHECKMATERIALSTART, m_checkMaterialStart);
        setFieldValue(p_values, KEY_CHECKMATERIALEND, m_checkMaterialEnd);
        setFieldValue(p_values, KEY_ABORTREASON, m_abortReason);
        //-- non usual ones
        setFieldValue(p_values, KEY_DATA, serializeData());
    }

    /**
     * The order of the writes below is the storage format: lunch break buffer, mandatory IDs
     * buffer, lunchBreakDone, checkAssetsStart, filled event IDs buffer. deserializeData reads in
     * exactly this order, so reordering, inserting or removing a step makes rows already stored
     * decode into the wrong fields.
     */
    private String serializeData()
    {
        String rval = null;

        final Tools.Buffer.Writer buffWriter = new Tools.Buffer.Writer();
        // A missing lunch break is passed to putBuffer as null rather than skipped, keeping one
        // put per slot so the later reads stay aligned.
        buffWriter.putBuffer(m_lunchBreak != null ? m_lunchBreak.serializeAsBuffer() : null);
        buffWriter.putBuffer(buildStringIDsBuffer(m_mandatoryReportIDs));
        buffWriter.addBoolean(m_lunchBreakDone);
        buffWriter.addBoolean(m_checkAssetsStart);
        buffWriter.putBuffer(buildStringIDsBuffer(m_filledEventIDs));
        rval = buffWriter.getB64();
        return rval;
    }

    /**
     * Returns null for null or empty input; otherwise writes the count with putUInt and then each
     * ID with addString8. For example {"R1","R2"} gives count 2 followed by "R1" and "R2", and the
     * read side pulls exactly that many strings back. For the HashSet of filled IDs the written
     * order is the set's iteration order, which does not matter since the IDs are read back into a
     * set.
     */
    private static byte[] buildStringIDsBuffer(Collection<String> p_ids)
    {
        byte[] rval = null;
        if ((p_ids != null) && !p_ids.isEmpty())
        {
            final Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
            writer.putUInt(p_ids.size());
            for (String id : p_ids)
                writer.addString8(id);
            rval = writer.getBuffer();
        }

        return rval;
    }

    @Override
    protected void buildEntity(Cursor p_cursor)
    {
        m_id = getFieldValueAsLong(p_cursor, KEY_ID);
        m_name = getFieldValueAsString(p_cursor, KEY_NAME);
        m_scheduledStartDate = getFieldValueAsDate(p_cursor, KEY_SCHEDULEDSTARTDATE);
        m_scheduledEndDate = getFieldValueAsDate(p_cursor, KEY_SCHEDULEDENDDATE);
        m_fleetVehicleReportTemplateID = getFieldValueAsNullableLong(p_cursor, KEY_FLEETVEHICLEREPORTTEMPLATEID);
        m_fleetVehicleID = getFieldValueAsNullableLong(p_cursor, KEY_FLEETVEHICLEID);
        m_realStartDate = getFieldValueAsDate(p_cursor, KEY_REALSTARTDATE);
        m_realEndDate = getFieldValueAsDate(p_cursor, KEY_REALENDDATE);
        m_checkVehicleStart = getFieldValueAsBoolean(p_cursor, KEY_CHECKVEHICLESTART);
        m_checkVehicleEnd = getFieldValueAsBoolean(p_cursor, KEY_CHECKVEHICLEEND);
        m_checkKeysStart = getFieldValueAsBoolean(p_cursor, KEY_CHECKKEYSSTART);
        m_checkMaterialStart = getFieldValueAsBoolean(p_cursor, KEY_CHECKMATERIALSTART);
        m_checkMaterialEnd = getFieldValueAsBoolean(p_cursor, KEY_CHECKMATERIALEND);
        m_abortReason = getFieldValueAsString(p_cursor, KEY_ABORTREASON);
        //-- non usual ones
        deserializeData(getFieldValueAsString(p_cursor, KEY_DATA));
    }

    /**
     * Any exception ends reading silently: fields assigned before it keep their new values and the
     * rest keep what the object already had. For example, a failure at the third step leaves
     * m_lunchBreak and m_mandatoryReportIDs updated but m_lunchBreakDone, m_checkAssetsStart and
     * the filled IDs unchanged.
     */
    private void deserializeData(String p_serializedData)
    {
        try
        {
            final Tools.Buffer.Reader buffReader = new Tools.Buffer.Reader(p_serializedData);
            m_lunchBreak = TripLunchBreakBSE.buildFromBuffer(buffReader.pullBuffer());
            m_mandatoryReportIDs = buildStringIDsFromBuffer(buffReader.pullBuffer());
            // Each peekBoolean here pairs with an addBoolean in serializeData, and each pullBuffer
            // with a putBuffer, in the same sequence.
            m_lunchBreakDone = buffReader.peekBoolean();
            m_checkAssetsStart = buffReader.peekBoolean();
            // The set is cleared before it is filled, so IDs held before the load are dropped even
            // when the stored list is empty, provided reading reaches this step.
            setFilledEventIDsFromBuffer(m_filledEventIDs, buffReader.pullBuffer());
        }
        catch (Exception exc){}//-- missing or unreadable data is ignored
    }

    private static void setFilledEventIDsFromBuffer(Set<String> p_set, byte[] p_buff) throws IOException
    {
        if (p_set != null)
        {
            p_set.clear();
            List<String> ids = buildStringIDsFromBuffer(p_buff);
            if (ids != null)
                p_set.addAll(ids);
        }
    }

    /**
     * A buffer with no data gives null rather than an empty list; otherwise the count is read
     * first and the list is sized to it before exactly that many strings are read.
     */
    private static List<String> buildStringIDsFromBuffer(byte[] p_buff) throws IOException
    {
        List<String> rval = null;

        final Tools.Buffer.Reader buffReader = new Tools.Buffer.Reader(p_buff);
        if (buffReader.hasMoreData())
        {
            int count = buffReader.pullUInt();
            rval = new ArrayList<>(count);
            for (int i = 0; i < count; i++)
                rval.add(buffReader.peekString8());
        }

        return rval;
    }


    //-------------------------------------------------------
    @Override protected boolean isPrimaryKeyEmpty() { return m_rowID < 0; }

    /**
     * The key is treated as an integer column named by KEY_ID, and both the empty check and the
     * key's string value come from the inherited m_rowID, with any negative value meaning not yet
     * stored.
     */
    @Override protected boolean isPrimaryKeyInteger() { return true; }

    @Override protected String getPrimaryKeyFieldName() { return KEY_ID; }

    @Override protected String getPrimaryKeyValueAsString() { return String.valueOf(m_rowID); }

    @Override protected String getTableName() { return DATABASE_TABLENAME; }

    //-------------------------------------------------------
    private static final String DATABASE_TABLENAME = "Trip";

    private static final String KEY_ID  = "Id";
    private static final String KEY_NAME  = "Name";
    private static final String KEY_SCHEDULEDSTARTDATE  = "ScheduledStartDate";
    private static final String KEY_SCHEDULEDENDDATE  = "ScheduledEndDate";
    private static final String KEY_FLEETVEHICLEREPORTTEMPLATEID  = "FleetVehicleReportTemplateID";
    private static final String KEY_FLEETVEHICLEID  = "FleetVehicleID";
    private static final String KEY_REALSTARTDATE  = "RealStartDate";
    private static final String KEY_REALENDDATE  = "RealEndDate";
    private static final String KEY_CHECKVEHICLESTART  = "CheckVehicleStart";
    private static final String KEY_CHECKVEHICLEEND  = "CheckVehicleEnd";
    private static final String KEY_CHECKKEYSSTART  = "CheckKeysStart";
    private static final String KEY_CHECKMATERIALSTART  = "CheckMaterialStart";
    private static final String KEY_CHECKMATERIALEND  = "CheckMaterialEnd";
    private static final String KEY_ABORTREASON  = "AbortReason";

    /**
     * One text column holding the packed value from serializeData; it has no matching field and is
     * rebuilt from five fields on every write.
     */
    private static final String KEY_DATA  = "Data";

    //-------------------------------------------------------
    private long m_id;
    private String m_name = null;
    private Date m_scheduledStartDate = null;
    private Date m_scheduledEndDate = null;
    private Long m_fleetVehicleReportTemplateID = null;
    private Long m_fleetVehicleID = null;
    private Date m_realStartDate = null;
    private Date m_realEndDate = null;
    private boolean m_checkVehicleStart = false;
    private boolean m_checkVehicleEnd = false;
    private boolean m_checkKeysStart = false;
    private boolean m_checkMaterialStart = false;
    private boolean m_checkMaterialEnd = false;
    private String m_abortReason = null;

    //-- non usual ones
    private TripLunchBreakBSE m_lunchBreak = null;
    /**
     * Starts as null; null and an empty list are saved the same way, as a null buffer.
     */
    private List<String> m_mandatoryReportIDs = null;
    private boolean m_lunchBreakDone = false;
    private boolean m_checkAssetsStart = false;
    /**
     * Final and created here, so the set is never null and keeps its identity for the object's
     * lifetime; loading and callers only change its contents.
     */
    private final Set<String> m_filledEventIDs = new HashSet<>();
}
