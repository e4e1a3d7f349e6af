/*
 * Maps a PlannedVisit row to an object keyed by the text id m_id. Scalar columns are stored
 * directly, while the vehicle, materials and custom field values are packed into the single Data
 * column. On save, fillContentValues calls serializeData, which writes three nested buffers in a
 * fixed order (vehicle, materials, field values) and encodes the result as base64 text. On load,
 * buildEntity passes that text to deserializeData, which reads the buffers back in the same order.
 * The two sides must change together: adding or reordering a buffer on one side only misreads
 * every buffer after it.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.business.dom.VisitCustomFieldValueBSE;
import com.nortedor.mpost.business.dom.VisitMaterialBSE;
import com.nortedor.mpost.business.dom.VisitVehicleBSE;
import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlannedVisitDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "PlannedVisit";

    /**
     * These are values for m_direction and the Direction column; nothing in this class checks that
     * a stored value is one of them.
     */
    public static final int DIRECTION_IN = 0;
    public static final int DIRECTION_OUT = 1;

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_VISITTYPE = "FK_VisitType";
    private static final String KEY_STARTDATE = "StartDate";
    private static final String KEY_ENDDATE = "EndDate";
    private static final String KEY_DIRECTION = "Direction";
    private static final String KEY_FK_EMPLOYEE = "FK_Employee";
    private static final String KEY_FK_VISITOR = "FK_Visitor";
    private static final String KEY_CHECKINDONE = "CheckInDone";
    private static final String KEY_DATA = "Data";
    private static final String KEY_STATEDATE = "StateDate";

    private String m_id;
    private String m_visitTypeID;
    private Date m_startDate;
    private Date m_endDate;
    private int m_direction;
    private String m_employeeID;
    private String m_visitorID;

    /** Indicates if a visit check-in was already done */
    private boolean m_checkInDone;
    /** Indicates vehicle of visit. Might be null */
    private VisitVehicleBSE m_vehicle;

    /** List of materials that employee/visitor have with him within the visit **/
    private List<VisitMaterialBSE> m_materials = new ArrayList<>();

    /** Values of all fields filled out for this visit */
    private List<VisitCustomFieldValueBSE> m_fieldValues = new ArrayList<>();

    // Status date
    private Date m_stateDate;

    public String getId() { return m_id; }
    public void setId(String value) { m_id = value; }
    public String getVisitTypeID() { return m_visitTypeID; }
    public void setVisitTypeID(String value) { m_visitTypeID = value; }
    public Date getStartDate() { return m_startDate; }
    public void setStartDate(Date value) { m_startDate = value; }
    public Date getEndDate() { return m_endDate; }
    public void setEndDate(Date value) { m_endDate = value; }
    public int getDirection() { return m_direction; }
    public void setDirection(int value) { m_direction = value; }
    public String getEmployeeID() { return m_employeeID; }
    public void setEmployeeID(String value) { m_employeeID = value; }
    public String getVisitorID() { return m_visitorID; }
    public void setVisitorID(String value) { m_visitorID = value; }
    public boolean getCheckInDone() { return m_checkInDone; }
    public void setCheckInDone(boolean value) { m_checkInDone = value; }
    public VisitVehicleBSE getVehicle() { return m_vehicle; }
    public void setVehicle(VisitVehicleBSE value) { m_vehicle = value; }
    /**
     * Returns the live list, not a copy, so callers add materials to it directly. There is no
     * setter, and the field is never replaced, only cleared on load.
     */
    public List<VisitMaterialBSE> getMaterials() { return m_materials; }
    public List<VisitCustomFieldValueBSE> getFieldValues() { return m_fieldValues; }
    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date value) { m_stateDate = value; }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return false;
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_VISITTYPE, m_visitTypeID);
        setFieldValue(values, KEY_STARTDATE, m_startDate);
        setFieldValue(values, KEY_ENDDATE, m_endDate);
        setFieldValue(values, KEY_DIRECTION, m_direction);
        setFieldValue(values, KEY_FK_EMPLOYEE, m_employeeID);
        setFieldValue(values, KEY_FK_VISITOR, m_visitorID);
        setFieldValue(values, KEY_CHECKINDONE, m_checkInDone);
        setFieldValue(values, KEY_DATA, serializeData());
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    /**
     * Builds Data from three buffers in the order vehicle, materials, field values, and returns
     * them as base64 through getB64 so that they can be stored as a string column.
     */
    private String serializeData() {
        // Init buffer
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

        // Add every buffer that should be saved
        writer.addBuffer(m_vehicle != null ? m_vehicle.serialize() : null);
        writer.addBuffer(serializeMaterials());
        writer.addBuffer(serializeFieldValues());

        return writer.getB64();
    }

    private byte[] serializeMaterials() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

        // An empty list writes nothing, not even a zero count, so the returned buffer is empty; on
        // reading, a buffer with no data leaves the list empty. For example, two materials give a
        // 16-bit count of 2 followed by two nested buffers.
        if (!m_materials.isEmpty()) {
            writer.addInt16(m_materials.size());

            for (VisitMaterialBSE m : m_materials) {
                writer.addBuffer(m.serialize());
            }
        }

        return writer.getBuffer();
    }

    private byte[] serializeFieldValues() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

        // Uses the same layout as serializeMaterials: an optional 16-bit count, then one nested
        // buffer per field value.
        if (!m_fieldValues.isEmpty()) {
            writer.addInt16(m_fieldValues.size());

            for (VisitCustomFieldValueBSE v : m_fieldValues) {
                writer.addBuffer(v.serialize());
            }
        }

        return writer.getBuffer();
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_visitTypeID = getFieldValueAsString(cursor, KEY_FK_VISITTYPE);
        m_startDate = getFieldValueAsDate(cursor, KEY_STARTDATE);
        m_endDate = getFieldValueAsDate(cursor, KEY_ENDDATE);
        m_direction = getFieldValueAsInt(cursor, KEY_DIRECTION);
        m_employeeID = getFieldValueAsString(cursor, KEY_FK_EMPLOYEE);
        m_visitorID = getFieldValueAsString(cursor, KEY_FK_VISITOR);
        m_checkInDone = getFieldValueAsBoolean(cursor, KEY_CHECKINDONE);
        // Decoding Data only replaces the vehicle and the two lists, so its place among the other
        // column reads does not matter.
        deserializeData(getFieldValueAsString(cursor, KEY_DATA));
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    private void deserializeData(String data) {
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);

        // When Data holds nothing, the vehicle and both lists keep the values the object already
        // had, such as the empty lists created with it.
        if (reader.hasMoreData()) {
            // On an IOException, work done by earlier steps stays in place. If the field values
            // fail to parse, for example, the vehicle and materials are already replaced, and the
            // field value list holds only the entries read before the failure.
            try {
                // Each peekBuffer call here returns the next nested buffer, in the same order
                // serializeData wrote them.
                m_vehicle = VisitVehicleBSE.buildVehicle(reader.peekBuffer());
                deserializeMaterials(reader.peekBuffer());
                deserializeFieldValues(reader.peekBuffer());
            }
            catch (IOException ex) {
                // Unreadable data is ignored
            }
        }
    }

    private void deserializeMaterials(byte[] data) throws IOException {
        // The list is cleared before reading so that a reload replaces the materials instead of
        // appending to them.
        m_materials.clear();
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);

        if (reader.hasMoreData()) {
            // The count is the 16-bit value written by serializeMaterials, and exactly that many
            // nested buffers are then read, one per material.
            int count = reader.peekInt16();

            for (int i = 0; i < count; i++) {
                VisitMaterialBSE m = VisitMaterialBSE.buildMaterial(reader.peekBuffer());
                m_materials.add(m);
            }
        }
    }

    private void deserializeFieldValues(byte[] data) throws IOException {
        // Cleared first for the same reason as the materials, so reloading an entity does not
        // duplicate its field values.
        m_fieldValues.clear();
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);

        if (reader.hasMoreData()) {
            int count = reader.peekInt16();

            for (int i = 0; i < count; i++) {
                VisitCustomFieldValueBSE v = VisitCustomFieldValueBSE.buildValue(reader.peekBuffer());
                m_fieldValues.add(v);
            }
        }
    }

}
