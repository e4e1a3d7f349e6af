/*
 * Maps one checked-strip record to the StripChecked table. The round link, UTC date and rank get
 * their own columns, and every other field is packed into one Base64 text stored under Data.
 * FillContentValues writes the four columns, calling serializeData to build the Data text, and
 * BuildEntity reads them back, handing that text to deserializeData. The two private methods share
 * one field order, so the text can only be read back when both list the same fields in the same
 * sequence.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.business.dom.CheckpointTimerBSE;
import com.nortedor.mpost.dataaccess.DataObject;
import com.nortedor.shared.IGPSManager.GPSCoordinates;
import com.nortedor.shared.Tools.Buffer;

import java.io.IOException;
import java.util.Date;

/**
 * Persistence entity built on DataObject, which supplies the id constructor and the SetFieldValue
 * and GetFieldValue helpers used below.
 */
public class StripCheckedDAE extends DataObject
{
    private static final String DATABASE_TABLENAME = "StripChecked";
    private static final String KEY_FK_ROUND = "FK_Round";
    private static final String KEY_DATEUTC = "DateUTC";
    private static final String KEY_RANK = "Rank";
    private static final String KEY_DATA = "Data";

    /**
     * This field, m_date and m_rank are real columns; every field declared after them exists in
     * the table only inside the encoded Data text.
     */
    private String m_roundID;
    private Date m_date;
    private int m_rank;

    /**
     * From here down, serializeData writes each field in declaration order, so none of them can be
     * filtered on as a column.
     */
    private int m_type;
    private String m_reference;
    private String m_technology;
    private String m_stripID;
    private String m_caption;
    private String m_comment;
    private String m_pictureFileID;
    private String m_videoFileID;
    private String m_serverID;
    private GPSCoordinates m_gpsLocation;
    private boolean m_isReportFilled;
    /**
     * Nested in the Data text as its own serializeAsBuffer output and rebuilt with buildFromBuffer
     * on load; a null timer is written as a null buffer.
     */
    private CheckpointTimerBSE m_timer;
    private Date m_firstScanDate;

    public String getRoundID() {
        return m_roundID;
    }
    public void setRoundID(String roundID) {
        m_roundID = roundID;
    }

    public Date getDate() {
        return m_date;
    }
    public void setDate(Date date) {
        m_date = date;
    }

    public int getRank() {
        return m_rank;
    }
    public void setRank(int rank) {
        m_rank = rank;
    }

    public int getType() {
        return m_type;
    }
    public void setType(int type) {
        m_type = type;
    }

    public String getReference() {
        return m_reference;
    }
    public void setReference(String reference) {
        m_reference = reference;
    }

    public String getTechnology() {
        return m_technology;
    }
    public void setTechnology(String technology) {
        m_technology = technology;
    }

    public String getStripID() {
        return m_stripID;
    }
    public void setStripID(String stripID) {
        m_stripID = stripID;
    }

    public String getCaption() {
        return m_caption;
    }
    public void setCaption(String caption) {
        m_caption = caption;
    }

    public String getComment() {
        return m_comment;
    }
    public void setComment(String comment) {
        m_comment = comment;
    }

    public String getPictureFileID() {
        return m_pictureFileID;
    }
    public void setPictureFileID(String pictureFileID) {
        m_pictureFileID = pictureFileID;
    }

    public String getVideoFileID() {
        return m_videoFileID;
    }
    public void setVideoFileID(String videoFileID) {
        m_videoFileID = videoFileID;
    }

    public String getServerID() {
        return m_serverID;
    }
    public void setServerID(String serverID) {
        m_serverID = serverID;
    }

    public GPSCoordinates getGpsLocation() {
        return m_gpsLocation;
    }
    public void setGpsLocation(GPSCoordinates gpsLocation) {
        m_gpsLocation = gpsLocation;
    }

    public boolean isReportFilled() {
        return m_isReportFilled;
    }
    public void setIsReportFilled(boolean isReportFilled) {
        m_isReportFilled = isReportFilled;
    }

    public CheckpointTimerBSE getTimer() {
        return m_timer;
    }
    public void setTimer(CheckpointTimerBSE timer) {
        m_timer = timer;
    }

    public Date getFirstScanDate() {
        return m_firstScanDate;
    }
    public void setFirstScanDate(Date firstScanDate) {
        m_firstScanDate = firstScanDate;
    }

    public StripCheckedDAE() { }
    public StripCheckedDAE(String id) { super(id); }

    /**
     * Writes three plain columns plus Data. For a row with rank 3, the ContentValues gets
     * FK_Round, DateUTC, Rank=3, and Data holding the thirteen remaining fields encoded together.
     */
    @Override
    protected void FillContentValues(ContentValues contentValues) {
        SetFieldValue(contentValues, KEY_FK_ROUND, m_roundID);
        SetFieldValue(contentValues, KEY_DATEUTC, m_date);
        SetFieldValue(contentValues, KEY_RANK, m_rank);
        SetFieldValue(contentValues, KEY_DATA, this.serializeData());
    }

    /**
     * Writes the thirteen packed fields in a fixed order: the int type, eight strings, the GPS
     * buffer, the report flag, the timer buffer and the first scan date. A new field has to be
     * appended at the end here and read at the same position in deserializeData.
     */
    private String serializeData() {
        Buffer.Writer w = new Buffer.Writer();
        w.putInt(m_type);
        w.putString(m_reference);
        w.putString(m_technology);
        w.putString(m_stripID);
        w.putString(m_caption);
        w.putString(m_comment);
        w.putString(m_pictureFileID);
        w.putString(m_videoFileID);
        w.putString(m_serverID);
        // An absent location is written as a null buffer rather than skipped, so the fields after
        // it keep their positions.
        w.putBuffer(m_gpsLocation != null ? m_gpsLocation.serialize() : null);
        w.addBoolean(m_isReportFilled);
        w.putBuffer(m_timer != null ? m_timer.serializeAsBuffer() : null);
        w.putDate(m_firstScanDate);
        return w.getB64();
    }

    /**
     * Reverses FillContentValues: the three column fields are read first, then the Data text is
     * decoded into the rest.
     */
    @Override
    protected void BuildEntity(Cursor cursor) {
        m_roundID = GetFieldValueAsString(cursor, KEY_FK_ROUND);
        m_date = GetFieldValueAsDate(cursor, KEY_DATEUTC);
        m_rank = GetFieldValueAsInt(cursor, KEY_RANK);
        this.deserializeData(GetFieldValueAsString(cursor, KEY_DATA));
    }

    /**
     * When the reader reports no data, as with an empty Data value, every packed field keeps
     * whatever value the object already held.
     */
    private void deserializeData(String b64) {
        Buffer.Reader r = new Buffer.Reader(b64);
        if (r.hasMoreData()) {
            // Fields are assigned one at a time, so an IOException partway through leaves the
            // fields read before it updated and the rest unchanged. The exception is swallowed,
            // and the load finishes without signalling it.
            try {
                m_type = r.pullInt();
                m_reference = r.pullString();
                m_technology = r.pullString();
                m_stripID = r.pullString();
                m_caption = r.pullString();
                m_comment = r.pullString();
                m_pictureFileID = r.pullString();
                m_videoFileID = r.pullString();
                m_serverID = r.pullString();
                // The nested buffer goes straight to GPSCoordinates.deserialize, whose handling of
                // a null buffer decides what an absent location loads as.
                m_gpsLocation = GPSCoordinates.deserialize(r.pullBuffer());
                m_isReportFilled = r.peekBoolean();
                m_timer = CheckpointTimerBSE.buildFromBuffer(r.pullBuffer());
                m_firstScanDate = r.pullDate();
            }
            catch (IOException ignored) { }
        }
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
