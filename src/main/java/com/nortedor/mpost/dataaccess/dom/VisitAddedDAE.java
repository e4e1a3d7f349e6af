/*
 * Maps one row of the VisitAdded table to a visit entry and back. The plain columns are written by
 * fillContentValues and read by buildEntity through the inherited field helpers. The employee,
 * duration limit, vehicle, materials, check-in and check-out values, end memo, tag and bypass
 * justification are packed by serializeData into one Base64 Data column and unpacked by
 * deserializeData. Those two methods must handle the sections in the same order, because each
 * section is found only by its position. The row key is the inherited integer m_rowID, not a field
 * of this class.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.business.dom.VisitCustomFieldValueBSE;
import com.nortedor.mpost.business.dom.VisitMaterialBSE;
import com.nortedor.mpost.business.dom.VisitVehicleBSE;
import com.nortedor.mpost.business.dom.VisitorTagBSE;
import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VisitAddedDAE extends DataObject2 {

	private final static String DATABASE_TABLENAME = "VisitAdded";

	private final static String KEY_ID = "Id";
	private final static String KEY_FK_VISITTYPE = "FK_VisitType";
	private final static String KEY_STARTDATE = "StartDate";
	private final static String KEY_ENDDATE = "EndDate";
	private final static String KEY_DIRECTION = "Direction";
	private final static String KEY_FK_VISITOR = "FK_Visitor";
	private final static String KEY_FK_VISITORADDED = "FK_VisitorAdded";
	private final static String KEY_FK_PLANNEDVISIT = "FK_PlannedVisit";
	private final static String KEY_CUSTOMFIELDVALUE = "CustomFieldValue";
	private final static String KEY_SERVERID = "ServerID";
	private final static String KEY_DATA = "Data";

	/**
	 * The fields from here to m_serverID each have their own column in fillContentValues and
	 * buildEntity.
	 */
	private String m_visitTypeID;
	private Date m_startDate;
	private Date m_endDate;
	private int m_direction;
	private String m_visitorID;
	private Long m_visitorAddedID;
	private String m_plannedVisitID;
	private String m_customFieldValue;
    private String m_serverID;

    /**
     * The fields from here down have no column of their own and are stored only inside the Data
     * blob built by serializeData.
     */
    private String m_employeeID;
    private Long m_employeeAddedID;
    private Integer m_maxDurationMinutes;
	private VisitVehicleBSE m_vehicle;
	private List<VisitMaterialBSE> m_materials;
	private List<VisitCustomFieldValueBSE> m_checkInFieldValues;
	private List<VisitCustomFieldValueBSE> m_checkOutFieldValues;
    private String m_endMemo;
    private VisitorTagBSE m_visitorTag;
    private String m_restrictionBypassJustification;

    /**
     * The three lists are created here and never replaced, so their getters never return null and
     * the serialize and deserialize helpers can call isEmpty and clear on them without null
     * checks.
     */
    public VisitAddedDAE() {
		m_materials = new ArrayList<>();
        m_checkInFieldValues = new ArrayList<>();
        m_checkOutFieldValues = new ArrayList<>();
	}

	public String getVisitTypeID() {
		return m_visitTypeID;
	}

	public void setVisitTypeID(String visitTypeID) {
		this.m_visitTypeID = visitTypeID;
	}

	public Date getStartDate() {
		return m_startDate;
	}

	public void setStartDate(Date startDate) {
		this.m_startDate = startDate;
	}

	public Date getEndDate() {
		return m_endDate;
	}

	public void setEndDate(Date endDate) {
		this.m_endDate = endDate;
	}

	public int getDirection() {
		return m_direction;
	}

	public void setDirection(int direction) {
		this.m_direction = direction;
	}

	public String getVisitorID() {
		return m_visitorID;
	}

	public void setVisitorID(String visitorID) {
		this.m_visitorID = visitorID;
	}

	public Long getVisitorAddedID() {
		return m_visitorAddedID;
	}

	public void setVisitorAddedID(Long visitorAddedID) {
		this.m_visitorAddedID = visitorAddedID;
	}

	public String getPlannedVisitID() {
		return m_plannedVisitID;
	}

	public void setPlannedVisitID(String plannedVisitID) {
		this.m_plannedVisitID = plannedVisitID;
	}

	public String getCustomFieldValue() {
		return m_customFieldValue;
	}

	public void setCustomFieldValue(String customFieldValue) {
		this.m_customFieldValue = customFieldValue;
	}

	public String getServerID() {
        return m_serverID;
    }

    public void setServerID(String serverID) {
        this.m_serverID = serverID;
    }

    public String getEmployeeID() {
        return m_employeeID;
    }

    public void setEmployeeID(String employeeID) {
        this.m_employeeID = employeeID;
    }

	public Long getEmployeeAddedID() {
		return m_employeeAddedID;
	}

	public void setEmployeeAddedID(Long employeeAddedID) {
		this.m_employeeAddedID = employeeAddedID;
	}

	public Integer getMaxDurationMinutes() {
		return m_maxDurationMinutes;
	}

	public void setMaxDurationMinutes(Integer maxDurationMinutes) {
		this.m_maxDurationMinutes = maxDurationMinutes;
	}

	public VisitVehicleBSE getVehicle() {
        return m_vehicle;
    }

    public void setVehicle(VisitVehicleBSE vehicle) {
        this.m_vehicle = vehicle;
    }

    /**
     * There is no setter, so callers change the materials by editing this returned list, which is
     * the same list serializeMaterials later writes.
     */
    public List<VisitMaterialBSE> getMaterials() {
        return m_materials;
    }

	public List<VisitCustomFieldValueBSE> getCheckInFieldValues() {
		return m_checkInFieldValues;
	}

	public List<VisitCustomFieldValueBSE> getCheckOutFieldValues() {
		return m_checkOutFieldValues;
	}

    public VisitorTagBSE getVisitorTag() {
        return m_visitorTag;
    }

    public void setVisitorTag(VisitorTagBSE visitorTag) {
        this.m_visitorTag = visitorTag;
    }

    public String getEndMemo() {
        return m_endMemo;
    }

    public void setEndMemo(String endMemo) {
        this.m_endMemo = endMemo;
    }

    public String getRestrictionBypassJustification() {
	    return m_restrictionBypassJustification;
    }

    public void setRestrictionBypassJustification(String restrictionBypassJustification) {
        this.m_restrictionBypassJustification = restrictionBypassJustification;
    }

    @Override
	protected void fillContentValues(ContentValues cv) {
		setFieldValue(cv, KEY_FK_VISITTYPE, m_visitTypeID);
		setFieldValue(cv, KEY_STARTDATE, m_startDate);
		setFieldValue(cv, KEY_ENDDATE, m_endDate);
		setFieldValue(cv, KEY_DIRECTION, m_direction);
		setFieldValue(cv, KEY_FK_VISITOR, m_visitorID);
		setFieldValue(cv, KEY_FK_VISITORADDED, m_visitorAddedID);
		setFieldValue(cv, KEY_FK_PLANNEDVISIT, m_plannedVisitID);
		setFieldValue(cv, KEY_CUSTOMFIELDVALUE, m_customFieldValue);
		setFieldValue(cv, KEY_SERVERID, m_serverID);
		setFieldValue(cv, KEY_DATA, serializeData());
	}

	/**
	 * Writes the extended fields as a fixed sequence: employee id, employee-added id, max
	 * duration, vehicle, materials, check-in values, check-out values, end memo, tag and
	 * justification. Optional values are wrapped in nested buffers, so an absent value becomes an
	 * empty buffer and later sections do not shift. Reordering these steps would misread every
	 * stored row, since deserializeData reads by position.
	 */
	private String serializeData() {
		Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

		writer.addString8(m_employeeID);
        writer.addBuffer(serializeEmployeeAddedID());
		writer.addBuffer(serializeMaxDuration());
		writer.addBuffer(m_vehicle != null ? m_vehicle.serialize() : null);
		writer.addBuffer(serializeMaterials());
		writer.addBuffer(serializeCheckInFieldValues());
		writer.addBuffer(serializeCheckOutFieldValues());
		writer.addString16(m_endMemo);
		// The last two sections use the put methods, and deserializeData reads them back with the
		// matching pull methods, so each pair must stay matched.
		writer.putBuffer(m_visitorTag != null ? m_visitorTag.serialize() : null);
		writer.putString(m_restrictionBypassJustification);

		return writer.getB64();
	}

	/**
	 * A null id gives an empty buffer, which deserializeEmployeeAddedID turns back into null, and
	 * a value such as 42 gives a buffer holding one int64.
	 */
	private byte[] serializeEmployeeAddedID() {
		Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

		if (m_employeeAddedID != null)
			writer.addInt64(m_employeeAddedID);

		return writer.getBuffer();
	}

	private byte[] serializeMaxDuration() {
		Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

		if (m_maxDurationMinutes != null)
			writer.addInt32(m_maxDurationMinutes);

		return writer.getBuffer();
	}

	/**
	 * An empty list writes nothing, not even a zero count, and deserializeMaterials reads an empty
	 * buffer as an empty list. For two materials, the buffer holds a 16-bit count of 2 followed by
	 * two nested buffers.
	 */
	private byte[] serializeMaterials() {
		Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

		if (!m_materials.isEmpty()) {
			writer.addInt16(m_materials.size());

			for (VisitMaterialBSE material : m_materials)
				writer.addBuffer(material.serialize());
		}

		return writer.getBuffer();
	}

	/**
	 * Uses the same layout as serializeMaterials: nothing when the list is empty, otherwise a
	 * 16-bit count followed by one nested buffer per value.
	 */
	private byte[] serializeCheckInFieldValues() {
		Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

		if (!m_checkInFieldValues.isEmpty()) {
			writer.addInt16(m_checkInFieldValues.size());

			for (VisitCustomFieldValueBSE value : m_checkInFieldValues)
				writer.addBuffer(value.serialize());
		}

		return writer.getBuffer();
	}

	/**
	 * Uses the same layout as serializeCheckInFieldValues, applied to the check-out list.
	 */
	private byte[] serializeCheckOutFieldValues() {
		Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

		if (!m_checkOutFieldValues.isEmpty()) {
			writer.addInt16(m_checkOutFieldValues.size());

			for (VisitCustomFieldValueBSE value : m_checkOutFieldValues)
				writer.addBuffer(value.serialize());
		}

		return writer.getBuffer();
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		m_visitTypeID = getFieldValueAsString(cursor, KEY_FK_VISITTYPE);
		m_startDate = getFieldValueAsDate(cursor, KEY_STARTDATE);
		m_endDate = getFieldValueAsDate(cursor, KEY_ENDDATE);
		m_direction = getFieldValueAsInt(cursor, KEY_DIRECTION);
		m_visitorID = getFieldValueAsString(cursor, KEY_FK_VISITOR);
		m_visitorAddedID = getFieldValueAsNullableLong(cursor, KEY_FK_VISITORADDED);
		m_plannedVisitID = getFieldValueAsString(cursor, KEY_FK_PLANNEDVISIT);
		m_customFieldValue = getFieldValueAsString(cursor, KEY_CUSTOMFIELDVALUE);
		m_serverID = getFieldValueAsString(cursor, KEY_SERVERID);
		deserializeData(getFieldValueAsString(cursor, KEY_DATA));
	}

	/**
	 * Reads the sections in the order serializeData wrote them. When the reader reports no data,
	 * the extended fields keep whatever values they already held. An IOException ends parsing with
	 * no error passed on: fields read before the failure keep their new values, and the rest keep
	 * their old ones.
	 */
	private void deserializeData(String data) {
		Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);

		try {
			if (reader.hasMoreData()) {
				m_employeeID = reader.peekString8();
				deserializeEmployeeAddedID(reader.peekBuffer());
				deserializeMaxDuration(reader.peekBuffer());
				m_vehicle = VisitVehicleBSE.buildVehicle(reader.peekBuffer());
				deserializeMaterials(reader.peekBuffer());
				deserializeCheckInFieldValues(reader.peekBuffer());
				deserializeCheckOutFieldValues(reader.peekBuffer());
				m_endMemo = reader.peekString16();

				m_visitorTag = VisitorTagBSE.buildTag(reader.pullBuffer());

				m_restrictionBypassJustification = reader.pullString();
			}
		} catch (IOException ex) {
		}
	}

	/**
	 * The value is reset to null first, so an empty section clears an id left over from an earlier
	 * load of this object.
	 */
	private void deserializeEmployeeAddedID(byte[] buffer) throws IOException {
		m_employeeAddedID = null;

		Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);

		if (reader.hasMoreData())
			m_employeeAddedID = reader.peekInt64();
	}

	/**
	 * The value is reset to null first, so an empty section means no limit rather than a stale
	 * one.
	 */
	private void deserializeMaxDuration(byte[] buffer) throws IOException {
		m_maxDurationMinutes = null;

		Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);

		if (reader.hasMoreData())
			m_maxDurationMinutes = reader.peekInt32();
	}

	/**
	 * The list is cleared before it is refilled, so loading the same object twice does not append
	 * duplicates. The leading 16-bit count sets how many nested buffers are read in sequence.
	 */
	private void deserializeMaterials(byte[] buffer) throws IOException {
		m_materials.clear();

		Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);

		if (reader.hasMoreData()) {
			int materialCount = reader.peekInt16();

			for (int i = 0; i < materialCount; i++) {
				VisitMaterialBSE material = VisitMaterialBSE.buildMaterial(reader.peekBuffer());

				m_materials.add(material);
			}
		}
	}

	/**
	 * Works like deserializeMaterials but fills the check-in list, clearing it first so repeated
	 * loads replace its contents.
	 */
	private void deserializeCheckInFieldValues(byte[] buffer) throws IOException {
		m_checkInFieldValues.clear();

		Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);

		if (reader.hasMoreData()) {
			int valueCount = reader.peekInt16();

			for (int i = 0; i < valueCount; i++) {
				VisitCustomFieldValueBSE value = VisitCustomFieldValueBSE.buildValue(reader.peekBuffer());

				m_checkInFieldValues.add(value);
			}
		}
	}

	/**
	 * Works like deserializeCheckInFieldValues but fills the check-out list.
	 */
	private void deserializeCheckOutFieldValues(byte[] buffer) throws IOException {
		m_checkOutFieldValues.clear();

		Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);

		if (reader.hasMoreData()) {
			int valueCount = reader.peekInt16();

			for (int i = 0; i < valueCount; i++) {
				VisitCustomFieldValueBSE value = VisitCustomFieldValueBSE.buildValue(reader.peekBuffer());

				m_checkOutFieldValues.add(value);
            }
		}
	}

	/**
	 * Any negative m_rowID counts as having no key.
	 */
	protected boolean isPrimaryKeyEmpty() {
		return m_rowID < 0;
	}

	protected String getPrimaryKeyFieldName() {
		return KEY_ID;
	}

	protected String getPrimaryKeyValueAsString() {
		return String.valueOf(m_rowID);
	}

	protected String getTableName() {
		return DATABASE_TABLENAME;
	}

	@Override
	protected boolean isPrimaryKeyInteger() {
		return true;
	}
}
