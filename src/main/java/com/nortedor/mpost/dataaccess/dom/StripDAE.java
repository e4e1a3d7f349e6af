/*
 * Maps a strip definition to the Strip table. Id, reference, technology, type, object id, rank and
 * state date sit in their own columns. Name, description, three further ids, the GPS location, the
 * radius and the time-at-position value are packed into one Base64 text under Extra.
 * fillContentValues and buildEntity are the DataObject2 write and read hooks, and each hands the
 * Extra column to serializeExtra or deserializeExtra, which must list the same fields in the same
 * order. The primary key is the text Id field on this class, exposed through the four key
 * overrides at the end.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.IGPSManager.GPSCoordinates;
import com.nortedor.shared.Tools.Buffer.Reader;
import com.nortedor.shared.Tools.Buffer.Writer;
import com.nortedor.shared.Tools.Strings;

import java.io.IOException;
import java.util.Date;

/**
 * Entity on DataObject2, which keeps the key in m_id here instead of taking an id through a
 * constructor.
 */
public class StripDAE extends DataObject2
{
    private static final String DATABASE_TABLENAME = "Strip";
    private static final String KEY_ID = "Id";
    private static final String KEY_REFERENCE = "Reference";
    private static final String KEY_TECHNOLOGY = "Technology";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_OBJECTID = "ObjectID";
    private static final String KEY_RANK = "Rank";
    private static final String KEY_STATEDATE = "StateDate";
    private static final String KEY_EXTRA = "Extra";
	
	/**
	 * Known strip type names. m_type is a plain String, and nothing in this class checks it
	 * against these values, so any text is stored as given.
	 */
	public static final String TYPE_COURSE = "CourseStrip";
	public static final String TYPE_ENDPOST = "EndPostStrip";
	public static final String TYPE_EVENT = "EventStrip";
	public static final String TYPE_INFORMATION = "Information";
	public static final String TYPE_MATERIAL = "Material";
	public static final String TYPE_STARTPOST = "StartPostStrip";
	public static final String TYPE_ENDSHIFT = "EndShiftTag";
	public static final String TYPE_STARTSHIFT = "StartShiftTag";
	public static final String TYPE_USER = "UserTag";
	public static final String TYPE_BUNCH = "Bunch";
	public static final String TYPE_ROUNDINCIDENT = "IncidentStrip";
	public static final String TYPE_PHONE = "Phone";
	public static final String TYPE_ASSIGNGUARDROOM = "SetControllerGuardroom";
	public static final String TYPE_FLEETVEHICLE = "FleetVehicle";
	public static final String TYPE_PTI = "PTI";
	public static final String TYPE_STARTPAUSE = "StartPauseStrip";
	public static final String TYPE_ENDPAUSE = "EndPauseStrip";
	public static final String TYPE_MOVING = "MovingPostStrip";
	public static final String TYPE_VISITORPERSON = "VisitorPerson";
    public static final String TYPE_ROTATE = "RotateStrip";
    public static final String TYPE_CAMPAIGNELEMENT = "CampaignElement";
    public static final String TYPE_UNKNOWN = "Unknown";
    public static final String TYPE_INSTRUCTION_ACK = "InstructionValidation";
    public static final String TYPE_INSTRUCTION_GROUP = "InstructionGroupValidation";
    public static final String TYPE_COURSE_START = "CourseStartStrip";
    public static final String TYPE_COURSE_END = "CourseEndStrip";
	
    /**
     * A separate string from TYPE_UNKNOWN, so a comparison against one of them never matches the
     * other.
     */
    public static final String TYPE_UNDEFINED = "Undefined";


    /**
     * Technology names for m_technology, likewise not enforced here. The three QR code values are
     * distinct strings, so code matching TECHNOLOGY_QRCODE alone will not match the other two.
     */
    public static final String TECHNOLOGY_QRCODE = "QRCODE";
    public static final String TECHNOLOGY_QRCODE_UNSIGNED = "QRCODE-UNSIGNED";
    public static final String TECHNOLOGY_QRCODE_SHA1B32 = "QRCODE_SHA1B32";

    public static final String TECHNOLOGY_BARCODE_1D = "BARCODE_1D";
    public static final String TECHNOLOGY_BLE = "BLE";
    public static final String TECHNOLOGY_NFC = "NFC";
    public static final String TECHNOLOGY_GPS = "GPS";

    /**
     * Primary key, written as an ordinary Id column by fillContentValues and also returned by
     * getPrimaryKeyValueAsString.
     */
    private String m_id;
    private String m_reference;
    private String m_technology;
    private String m_type;
    private String m_objectID;
    private int m_rank;
    private Date m_stateDate;
    /**
     * From here down, fields live only inside the Extra text and cannot be filtered on as columns.
     */
    private String m_name;
    private String m_description;
    private String m_guardroomID;
    private String m_toFillEventID;
    private String m_postOrderID;
    private GPSCoordinates m_gpsLocation;
    /**
     * Boxed, so a missing radius or time can stay null; these two are written with the N variants
     * of the writer.
     */
    private Double m_radius;
    private Integer m_timeAtPositionSeconds;

    public String getId() {
        return m_id;
    }
    public void setId(String id) {
        m_id = id;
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

    public String getType() {
        return m_type;
    }
    public void setType(String type) {
        m_type = type;
    }

    public String getObjectID() {
        return m_objectID;
    }
    public void setObjectID(String objectID) {
        m_objectID = objectID;
    }

    public int getRank() {
        return m_rank;
    }
    public void setRank(int rank) {
        m_rank = rank;
    }

    public Date getStateDate() {
        return m_stateDate;
    }
    public void setStateDate(Date stateDate) {
        m_stateDate = stateDate;
    }

    public String getName() {
        return m_name;
    }
    public void setName(String name) {
        m_name = name;
    }

    public String getDescription() {
        return m_description;
    }
    public void setDescription(String description) {
        m_description = description;
    }

    public String getGuardroomID() {
        return m_guardroomID;
    }
    public void setGuardroomID(String guardroomID) {
        m_guardroomID = guardroomID;
    }

    public String getToFillEventID() {
        return m_toFillEventID;
    }
    public void setToFillEventID(String toFillEventID) {
        m_toFillEventID = toFillEventID;
    }

    public String getPostOrderID() {
        return m_postOrderID;
    }
    public void setPostOrderID(String postOrderID) {
        m_postOrderID = postOrderID;
    }

    public GPSCoordinates getGpsLocation() {
        return m_gpsLocation;
    }
    public void setGpsLocation(GPSCoordinates gpsLocation) {
        m_gpsLocation = gpsLocation;
    }

    public Double getRadius() {
        return m_radius;
    }
    public void setRadius(Double radius) {
        m_radius = radius;
    }

    public Integer getTimeAtPositionSeconds() {
        return m_timeAtPositionSeconds;
    }
    public void setTimeAtPositionSeconds(Integer timeAtPositionSeconds) {
        m_timeAtPositionSeconds = timeAtPositionSeconds;
    }

    /**
     * Writes seven plain columns plus Extra. For example, a strip with id "A1", rank 2 and radius
     * 15.0 gives Id="A1" and Rank=2, while the radius appears only inside the encoded Extra text.
     */
    @Override
    protected void fillContentValues(ContentValues contentValues) {
        setFieldValue(contentValues, KEY_ID, m_id);
        setFieldValue(contentValues, KEY_REFERENCE, m_reference);
        setFieldValue(contentValues, KEY_TECHNOLOGY, m_technology);
        setFieldValue(contentValues, KEY_TYPE, m_type);
        setFieldValue(contentValues, KEY_OBJECTID, m_objectID);
        setFieldValue(contentValues, KEY_RANK, m_rank);
        setFieldValue(contentValues, KEY_STATEDATE, m_stateDate);
        setFieldValue(contentValues, KEY_EXTRA, serializeExtra());
    }

    /**
     * Reads back the same eight columns written by fillContentValues; Extra is decoded last into
     * the packed fields.
     */
    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_reference = getFieldValueAsString(cursor, KEY_REFERENCE);
        m_technology = getFieldValueAsString(cursor, KEY_TECHNOLOGY);
        m_type = getFieldValueAsString(cursor, KEY_TYPE);
        m_objectID = getFieldValueAsString(cursor, KEY_OBJECTID);
        m_rank = getFieldValueAsInt(cursor, KEY_RANK);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
        deserializeExtra(getFieldValueAsString(cursor, KEY_EXTRA));
    }

    /**
     * Writes five strings, then the GPS buffer, the radius and the time, in this exact order. A
     * new field must be appended at the end here and in deserializeExtra to keep positions
     * aligned.
     */
    private String serializeExtra() {
        Writer w = new Writer();
        w.putString(m_name);
        w.putString(m_description);
        w.putString(m_guardroomID);
        w.putString(m_toFillEventID);
        w.putString(m_postOrderID);
        // A missing location is still written, as a null buffer, so the radius and time stay at
        // their expected positions.
        w.putBuffer(m_gpsLocation != null ? m_gpsLocation.serialize() : null);
        w.putNDouble(m_radius);
        w.putNInt(m_timeAtPositionSeconds);
        return w.getB64();
    }

    /**
     * With no data in the reader, as with an empty Extra value, all packed fields keep their
     * current values.
     */
    private void deserializeExtra(String b64) {
        Reader r = new Reader(b64);
        if (r.hasMoreData()) {
            // Fields are assigned in turn, so an IOException midway leaves earlier fields updated
            // and later ones as they were; the exception is dropped and nothing is reported.
            try {
                m_name = r.pullString();
                m_description = r.pullString();
                m_guardroomID = r.pullString();
                m_toFillEventID = r.pullString();
                m_postOrderID = r.pullString();
                m_gpsLocation = GPSCoordinates.deserialize(r.pullBuffer());
                m_radius = r.pullNDouble();
                m_timeAtPositionSeconds = r.pullNInt();
            }
            catch (IOException ignored) { }
        }
    }

    /**
     * The key counts as empty whenever Strings.isEmpty says so for m_id, which a new, unsaved
     * strip with no id set will be.
     */
    @Override
    protected boolean isPrimaryKeyEmpty() {
        return Strings.isEmpty(m_id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    /**
     * Returns false because the Id column holds text values from m_id rather than integers.
     */
    @Override
    protected boolean isPrimaryKeyInteger() {
        return false;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
