/*
 * Holds one vehicle check report and maps it to and from a row of the FleetVehicleReport table
 * through the DataObject2 hooks. fillContentValues puts the scalar fields into columns, turns the
 * exterior sketch into PNG Base64 text and packs the per-item statuses into a single Base64 Data
 * column, and buildEntity reverses each step from a Cursor. The item-status map is the state the
 * two Data helpers share, so getDataFieldValue and extractData must write and read the same fields
 * in the same order.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FleetVehicleReportDAE extends DataObject2
{
	/**
	 * Trip reason codes stored in the Reason column; m_reason is a primitive int, so a report
	 * whose reason is never set is written as REASON_NONE.
	 */
	public static final int	REASON_NONE						= 0;
	public static final int	REASON_STARTTRIP				= 1;
	public static final int	REASON_ENDTRIP					= 2;

	public static final int STATUS_UNSPECIFIED				= 0;
	public static final int STATUS_OK						= 1;
	public static final int STATUS_NOK						= 2;

	private static final String DATABASE_TABLENAME			= "FleetVehicleReport";

	private static final String KEY_ID						= "Id"; //int64
	private static final String KEY_FLEETVEHICLEREPORTTEMPLATEID	= "FleetVehicleReportTemplateID"; //int64
	private static final String KEY_USERID					= "UserID";
	private static final String KEY_FLEETVEHICLEID			= "FleetVehicleID"; //int64
	private static final String KEY_TRIPID					= "TripID"; //int64
	private static final String KEY_REASON					= "Reason"; //int
	private static final String KEY_DATE					= "Date"; //date
	private static final String KEY_MILEAGE					= "Mileage"; //int
	private static final String KEY_GASLEVEL				= "GasLevel"; //int
	private static final String KEY_STATUS					= "Status"; //int
	private static final String KEY_COMMENT					= "Comment";
	private static final String KEY_EXTERIORSKETCH			= "ExteriorSketch"; //picture
	private static final String KEY_DATA					= "Data";

	private long m_fleetVehicleReportTemplateID;
	private String m_userID;
	/**
	 * Boxed types here and below let these columns hold null, which buildEntity reads back through
	 * the nullable cursor getters.
	 */
	private Long m_fleetVehicleID;
	private Long m_tripID;
	private int m_reason;
	private Date m_date;
	private Integer m_mileage;
	private Integer m_gasLevel;
	private Integer m_status;
	private String m_comment;
	private Bitmap m_exteriorSketch;

	/**
	 * The map key, not ItemStatus.CustomListItemID, is what gets written; on read, both are set
	 * from the same stored id.
	 */
	private Map<String, ItemStatus> m_itemStatuses = new HashMap<String, ItemStatus>();

	public long getFleetVehicleReportTemplateID() {return m_fleetVehicleReportTemplateID;}
	public void setFleetVehicleReportTemplateID(long value) {m_fleetVehicleReportTemplateID = value;}

	public String getUserID() {return m_userID;}
	public void setUserID(String value) {m_userID = value;}

	public Long getFleetVehicleID() {return m_fleetVehicleID;}
	public void setFleetVehicleID(Long value) {m_fleetVehicleID = value;}

	public Long getTripID() {return m_tripID;}
	public void setTripID(Long value) {m_tripID = value;}

	public int getReason() {return m_reason;}
	public void setReason(int value) {m_reason = value;}

	public Date getDate() {return m_date;}
	public void setDate(Date value) {m_date = value;}

	public Integer getMileage() {return m_mileage;}
	public void setMileage(Integer value) {m_mileage = value;}

	public Integer getGasLevel() {return m_gasLevel;}
	public void setGasLevel(Integer value) {m_gasLevel = value;}

	public Integer getStatus() {return m_status;}
	public void setStatus(Integer value) {m_status = value;}

	public String getComment() {return m_comment;}
	public void setComment(String value) {m_comment = value;}

	public Bitmap getExteriorSketch() {return m_exteriorSketch;}
	public void setExteriorSketch(Bitmap value) {m_exteriorSketch = value;}

	/**
	 * Returns the live map, so callers add or change item statuses in place; there is no setter,
	 * and edits reach the row on the next fillContentValues.
	 */
	public Map<String, ItemStatus> getItemStatuses() {return m_itemStatuses;}

	@Override
	protected void fillContentValues(ContentValues values)
	{
		setFieldValue(values, KEY_FLEETVEHICLEREPORTTEMPLATEID, m_fleetVehicleReportTemplateID);
		setFieldValue(values, KEY_USERID, m_userID);
		setFieldValue(values, KEY_FLEETVEHICLEID, m_fleetVehicleID);
		setFieldValue(values, KEY_TRIPID, m_tripID);
		setFieldValue(values, KEY_REASON, m_reason);
		setFieldValue(values, KEY_DATE, m_date);
		setFieldValue(values, KEY_MILEAGE, m_mileage);
		setFieldValue(values, KEY_GASLEVEL, m_gasLevel);
		setFieldValue(values, KEY_STATUS, m_status);
		setFieldValue(values, KEY_COMMENT, m_comment);
		// PNG is lossless, so the quality value 100 does not change the image; Base64 lets the
		// bitmap sit in a text column.
		setFieldValue(values, KEY_EXTERIORSKETCH, Tools.Bitmaps.toB64(m_exteriorSketch, Bitmap.CompressFormat.PNG, 100));
		setFieldValue(values, KEY_DATA, getDataFieldValue());
	}

	@Override
	protected void buildEntity(Cursor cursor)
	{
		m_fleetVehicleReportTemplateID = getFieldValueAsLong(cursor, KEY_FLEETVEHICLEREPORTTEMPLATEID);
		m_userID = getFieldValueAsString(cursor, KEY_USERID);
		m_fleetVehicleID = getFieldValueAsNullableLong(cursor, KEY_FLEETVEHICLEID);
		m_tripID = getFieldValueAsNullableLong(cursor, KEY_TRIPID);
		m_reason = getFieldValueAsInt(cursor, KEY_REASON);
		m_date = getFieldValueAsDate(cursor, KEY_DATE);
		m_mileage = getFieldValueAsNullableInteger(cursor, KEY_MILEAGE);
		m_gasLevel = getFieldValueAsNullableInteger(cursor, KEY_GASLEVEL);
		m_status = getFieldValueAsNullableInteger(cursor, KEY_STATUS);
		m_comment = getFieldValueAsString(cursor, KEY_COMMENT);
		m_exteriorSketch = Tools.Bitmaps.fromB64(getFieldValueAsString(cursor, KEY_EXTERIORSKETCH));
		extractData(getFieldValueAsString(cursor, KEY_DATA));
	}

	/**
	 * Packs the item map: the count via addInt16, then for each entry one nested buffer holding
	 * the key (addString8), Status (addInt8) and Comment (addString16), all Base64-encoded. For
	 * two entries the result is the count 2 followed by two nested buffers in HashMap iteration
	 * order, which does no harm because extractData rebuilds a map.
	 */
	private String getDataFieldValue()
	{
		Tools.Buffer.Writer data = new Tools.Buffer.Writer();

		data.addInt16(m_itemStatuses.size());
		for(Map.Entry<String, ItemStatus> itemPair : m_itemStatuses.entrySet()) {
			// Each item gets its own nested buffer so the reader can take it whole with
			// peekBuffer.
			Tools.Buffer.Writer item = new Tools.Buffer.Writer();
			ItemStatus itemStatus = itemPair.getValue();
			item.addString8(itemPair.getKey());
			item.addInt8(itemStatus.Status);
			item.addString16(itemStatus.Comment);
			data.addBuffer(item.getBuffer());
		}

		return data.getB64();
	}

	/**
	 * Rebuilds m_itemStatuses from the Base64 Data text, reading the fields in the order
	 * getDataFieldValue wrote them.
	 */
	private void extractData(String value)
	{
		// Clearing first means an empty Data value leaves an empty map rather than entries from a
		// previously loaded row.
		m_itemStatuses.clear();

		if (!Tools.Strings.isEmpty(value))
			try
			{
				// Any exception while reading is swallowed, so a malformed value keeps the entries
				// read before the failure and drops the rest.
				Tools.Buffer.Reader dataReader = new Tools.Buffer.Reader(value);
				int itemsCount = dataReader.peekInt16();
				for(int iItem = 0; iItem < itemsCount; iItem++) {
					Tools.Buffer.Reader itemReader = new Tools.Buffer.Reader(dataReader.peekBuffer());
					String customListItemID = itemReader.peekString8();
					ItemStatus itemStatus = new ItemStatus(customListItemID);
					itemStatus.Status = itemReader.peekInt8();
					itemStatus.Comment = itemReader.peekString16();
					// A repeated id in the data replaces the earlier entry, so the map keeps the
					// last one.
					m_itemStatuses.put(customListItemID, itemStatus);
				}
			}
			catch (Exception ex) {}
	}

	@Override
	protected boolean isPrimaryKeyEmpty() {return (m_rowID < 0);}

	@Override
	protected String getPrimaryKeyFieldName() {return KEY_ID;}

	@Override
	protected String getPrimaryKeyValueAsString() {return String.valueOf(m_rowID);}

	@Override
	protected String getTableName() {return DATABASE_TABLENAME;}

	@Override
	protected boolean isPrimaryKeyInteger() {return true;}

	/**
	 * Per-item check result; its status codes share their values with the report-level STATUS_
	 * constants.
	 */
	public static class ItemStatus
	{
		public static final int STATUS_UNSPECIFIED	= 0;
		public static final int STATUS_OK			= 1;
		public static final int STATUS_NOK			= 2;

		public String CustomListItemID;
		public int Status;
		public String Comment;

		public ItemStatus(String customListItemID)
		{
			CustomListItemID = customListItemID;
		}
	}
}
