/*
 * Maps a report template to the FleetVehicleReportTemplate table through the DataObject2 hooks.
 * Scalar fields go to their own columns, while the custom list id, which depends on the type,
 * travels in a Base64 Data column. buildEntity must set m_type before it calls extractData,
 * because both Data helpers use the type to decide what to read or write.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class FleetVehicleReportTemplateDAE extends DataObject2
{
	/**
	 * The only type with an extra payload; for any other value the Data buffer is written empty
	 * and nothing is read from it.
	 */
	public static final int	TYPE_CUSTOMLIST					= 1;

	private static final String DATABASE_TABLENAME			= "FleetVehicleReportTemplate";

	private static final String KEY_ID						= "Id"; //int64
	private static final String KEY_TYPE					= "Type"; //int
	private static final String KEY_EXTERIORCHECKPICTUREURL	= "ExteriorCheckPictureURL";
	private static final String KEY_ACTIVE					= "Active"; //bool
	private static final String KEY_STATEDATE				= "StateDate"; //date
	private static final String KEY_DATA					= "Data";

	private long m_id;
	private int m_type;
	private String m_exteriorCheckPictureUrl;
	private boolean m_active;
	private Date m_stateDate;
	/**
	 * Has no column of its own; it lives inside Data, and only for TYPE_CUSTOMLIST.
	 */
	private String m_customListID;

	public long getId() {return m_id;}
	public void setId(long value) {m_id = value;}

	public int getType() {return m_type;}
	public void setType(int value) {m_type = value;}

	public String getExteriorCheckPictureURL() {return m_exteriorCheckPictureUrl;}
	public void setExteriorCheckPictureURL(String value) {m_exteriorCheckPictureUrl = value;}

	public boolean getActive() {return m_active;}
	public void setActive(boolean value) {m_active = value;}

	public Date getStateDate() {return m_stateDate;}
	public void setStateDate(Date value) {m_stateDate = value;}

	public String getCustomListID() {return m_customListID;}
	public void setCustomListID(String value) {m_customListID = value;}

	@Override
	protected void fillContentValues(ContentValues values)
	{
		setFieldValue(values, KEY_ID, m_id);
		setFieldValue(values, KEY_TYPE, m_type);
		setFieldValue(values, KEY_EXTERIORCHECKPICTUREURL, m_exteriorCheckPictureUrl);
		setFieldValue(values, KEY_ACTIVE, m_active);
		setFieldValue(values, KEY_STATEDATE, m_stateDate);
		setFieldValue(values, KEY_DATA, getDataFieldValue());
	}

	@Override
	protected void buildEntity(Cursor cursor)
	{
		m_id = getFieldValueAsLong(cursor, KEY_ID);
		m_type = getFieldValueAsInt(cursor, KEY_TYPE);
		m_exteriorCheckPictureUrl = getFieldValueAsString(cursor, KEY_EXTERIORCHECKPICTUREURL);
		m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
		m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
		extractData(getFieldValueAsString(cursor, KEY_DATA));
	}

	/**
	 * For a custom list template, Data holds the id written with addString8; for other types it is
	 * the Base64 of an empty buffer.
	 */
	private String getDataFieldValue()
	{
		Tools.Buffer.Writer data = new Tools.Buffer.Writer();
		if (m_type == TYPE_CUSTOMLIST)
			data.addString8(m_customListID);

		return data.getB64();
	}

	/**
	 * Reads only when the type is TYPE_CUSTOMLIST; otherwise, or when the value is empty or
	 * reading throws, m_customListID keeps whatever it held before.
	 */
	private void extractData(String value)
	{
		if (!Tools.Strings.isEmpty(value))
			try
			{
				Tools.Buffer.Reader dataReader = new Tools.Buffer.Reader(value);
				if (m_type == TYPE_CUSTOMLIST)
					m_customListID = dataReader.peekString8();
			}
			catch (Exception ex) {}
	}

	/**
	 * A negative inherited m_rowID counts as no key; the key value comes from m_rowID rather than
	 * from m_id.
	 */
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
}
