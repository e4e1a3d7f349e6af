/*
 * Maps a Course row on the DataObject base, which keeps the id. The row holds a name, type and
 * memo, duration and count settings, an active flag and GPS tracking options. FillContentValues
 * and BuildEntity mirror each other column for column. Boolean columns go through the lower-case
 * setFieldValue and getFieldValueAsBoolean helpers, other columns use the capitalized ones, and
 * the GPS interval is the only nullable number.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class CourseDAE extends DataObject
{
	private static final String DATABASE_TABLENAME = "Course";

	private static final String KEY_NAME = "Name";
	private static final String KEY_MAXDURATION = "MaxDuration";
	private static final String KEY_COURSETYPE = "CourseType";
	private static final String KEY_MEMO = "Memo";
	private static final String KEY_MINSTRIPNUMBER = "MinStripNumber";
	private static final String KEY_LASTUSAGECOUNT = "LastUsageCount";
	private static final String KEY_STATEDATE = "StateDate";
	private static final String KEY_ACTIVE  = "Active";
	private static final String KEY_GPSTRACKINGINTERVAL = "GpsTrackingInterval";
	private static final String KEY_TRACKGPSPOSITIONS = "TrackGpsPositions";

	private String m_name;
	/**
	 * Primitive ints cannot hold null, so a missing database value cannot be told apart from a
	 * number; m_gpsTrackingInterval is boxed for that reason.
	 */
	private int m_maxDuration;
	private String m_courseType;
	private String m_memo;
	private int m_minStripNumber;
	private int m_lastUsageCount;
	private Date m_stateDate;
	private boolean m_active;
	/**
	 * Boxed Integer, so having no interval (null) stays distinct from an interval of 0.
	 */
	private Integer m_gpsTrackingInterval;
	private boolean m_trackGpsPositions;

	public String getName()
	{
		return m_name;
	}
	public void setName(String value)
	{
		m_name = value;
	}
	public int getMaxDuration()
	{
		return m_maxDuration;
	}
	public void setMaxDuration(int value)
	{
		m_maxDuration = value;
	}
	public String getCourseType()
	{
		return m_courseType;
	}
	public void setCourseType(String value)
	{
		m_courseType = value;
	}
	public String getMemo()
	{
		return m_memo;
	}
	public void setMemo(String value)
	{
		m_memo = value;
	}
	public int getMinStripNumber()
	{
		return m_minStripNumber;
	}
	public void setMinStripNumber(int value)
	{
		m_minStripNumber = value;
	}
	public int getLastUsageCount()
	{
		return m_lastUsageCount;
	}
	public void setLastUsageCount(int value)
	{
		m_lastUsageCount = value;
	}
	public Date getStateDate()
	{
		return m_stateDate;
	}
	public void setStateDate(Date value)
	{
		m_stateDate = value;
	}
	public boolean getActive()
	{
		return m_active;
	}
	public void setActive(boolean value)
	{
		m_active = value;
	}
	public Integer getGpsTrackingInterval()
	{
		return m_gpsTrackingInterval;
	}
	public void setGpsTrackingInterval(Integer value)
	{
		m_gpsTrackingInterval = value;
	}
	public boolean getTrackGpsPositions()
	{
		return m_trackGpsPositions;
	}
	public void setTrackGpsPositions(boolean value)
	{
		m_trackGpsPositions = value;
	}

	/**
	 * ContentValues is keyed by column name, so the order of these calls does not change the
	 * result.
	 */
	protected void FillContentValues(ContentValues values)
	{
		SetFieldValue(values, KEY_NAME, m_name);
		SetFieldValue(values, KEY_MAXDURATION, m_maxDuration);
		SetFieldValue(values, KEY_COURSETYPE, m_courseType);
		SetFieldValue(values, KEY_MEMO, m_memo);
		SetFieldValue(values, KEY_MINSTRIPNUMBER, m_minStripNumber);
		SetFieldValue(values, KEY_LASTUSAGECOUNT, m_lastUsageCount);
		SetFieldValue(values, KEY_STATEDATE, m_stateDate);
		// Boolean columns use the lower-case helper here and in BuildEntity; keep that pairing
		// when adding another boolean column.
		setFieldValue(values, KEY_ACTIVE, m_active);
		SetFieldValue(values, KEY_GPSTRACKINGINTERVAL, m_gpsTrackingInterval);
		setFieldValue(values, KEY_TRACKGPSPOSITIONS, m_trackGpsPositions);
	}

	protected void BuildEntity(Cursor cursor)
	{
		m_name = GetFieldValueAsString(cursor, KEY_NAME);
		// MaxDuration, MinStripNumber and LastUsageCount are read as plain ints to match their
		// primitive fields.
		m_maxDuration = GetFieldValueAsInt(cursor, KEY_MAXDURATION);
		m_courseType = GetFieldValueAsString(cursor, KEY_COURSETYPE);
		m_memo = GetFieldValueAsString(cursor, KEY_MEMO);
		m_minStripNumber = GetFieldValueAsInt(cursor, KEY_MINSTRIPNUMBER);
		m_lastUsageCount = GetFieldValueAsInt(cursor, KEY_LASTUSAGECOUNT);
		m_stateDate = GetFieldValueAsDate(cursor, KEY_STATEDATE);
		m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
		// The nullable read lets an absent interval come back as null, matching the boxed field.
		m_gpsTrackingInterval = GetFieldValueAsNullableInteger(cursor, KEY_GPSTRACKINGINTERVAL);
		m_trackGpsPositions = getFieldValueAsBoolean(cursor, KEY_TRACKGPSPOSITIONS);
	}

	@Override
	public String getTableName()
	{
		return DATABASE_TABLENAME;
	}

	public CourseDAE()
	{
		super();
	}

	/**
	 * Passes the id to the DataObject constructor; this class has no id field of its own.
	 */
	public CourseDAE(String id)
	{
		super(id);
	}
}
