/*
 * Maps a CustomList row on the DataObject base, which keeps the id. The row holds a name, a type,
 * a reference string stored under FK_CustomList, a controlling-list flag and a state date.
 * FillContentValues and BuildEntity use the same five columns, and the id is not among them.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class CustomListDAE extends DataObject
{
	private static final String DATABASE_TABLENAME = "CustomList";

	private static final String KEY_NAME = "Name";
	private static final String KEY_TYPE = "Type";
	private static final String KEY_FK_CUSTOMLIST = "FK_CustomList";
	private static final String KEY_ISCONTROLLINGLIST = "IsControllingList";
	private static final String KEY_STATEDATE = "StateDate";

	private String m_name;
	private String m_type;
	/**
	 * Kept as a plain string with no nullIfEmpty handling, so an empty value is stored and read as
	 * given.
	 */
	private String m_customListID;
	private boolean m_isControllingList;
	private Date m_stateDate;

	public String getName()
	{
		return m_name;
	}
	public void setName(String value)
	{
		m_name = value;
	}
	public String getType()
	{
		return m_type;
	}
	public void setType(String value)
	{
		m_type = value;
	}
	public String getCustomListID()
	{
		return m_customListID;
	}
	public void setCustomListID(String value)
	{
		m_customListID = value;
	}
	/**
	 * The getter drops the get prefix and reads the flag set by setIsControllingList.
	 */
	public boolean isControllingList()
	{
		return m_isControllingList;
	}
	public void setIsControllingList(boolean value)
	{
		m_isControllingList = value;
	}
	public Date getStateDate()
	{
		return m_stateDate;
	}
	public void setStateDate(Date value)
	{
		m_stateDate = value;
	}

	protected void FillContentValues(ContentValues values)
	{
		SetFieldValue(values, KEY_NAME, m_name);
		SetFieldValue(values, KEY_TYPE, m_type);
		SetFieldValue(values, KEY_FK_CUSTOMLIST, m_customListID);
		// The boolean column uses the lower-case setFieldValue, matching getFieldValueAsBoolean in
		// BuildEntity.
		setFieldValue(values, KEY_ISCONTROLLINGLIST, m_isControllingList);
		SetFieldValue(values, KEY_STATEDATE, m_stateDate);
	}

	protected void BuildEntity(Cursor cursor)
	{
		// All five fields are overwritten from the cursor on each call.
		m_name = GetFieldValueAsString(cursor, KEY_NAME);
		m_type = GetFieldValueAsString(cursor, KEY_TYPE);
		m_customListID = GetFieldValueAsString(cursor, KEY_FK_CUSTOMLIST);
		m_isControllingList = getFieldValueAsBoolean(cursor, KEY_ISCONTROLLINGLIST);
		m_stateDate = GetFieldValueAsDate(cursor, KEY_STATEDATE);
	}

	@Override
	public String getTableName()
	{
		return DATABASE_TABLENAME;
	}

	public CustomListDAE()
	{
		super();
	}

	/**
	 * Passes the id to the DataObject constructor, leaving it outside the columns this class
	 * writes.
	 */
	public CustomListDAE(String id)
	{
		super(id);
	}
}
