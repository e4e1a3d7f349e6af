/*
 * Maps a CenterOfOperation row (a string Id, a name, an active flag and a state date) to fields
 * and back. fillContentValues and buildEntity share the same KEY_ column names. m_id serves both
 * as a written column and as the primary key that DataObject2 is told about.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class CenterOfOperationDAE extends DataObject2
{
	private static final String DATABASE_TABLENAME = "CenterOfOperation";

	private static final String KEY_ID  = "Id";
	private static final String KEY_NAME  = "Name";
	private static final String KEY_ACTIVE  = "Active";
	private static final String KEY_STATEDATE  = "StateDate";

	private String m_id;
	private String m_name;
	private boolean m_active;
	private Date m_stateDate;

	public String getId()
	{
		return m_id;
	}
	public void setId(String value)
	{
		m_id = value;
	}
	public String getName()
	{
		return m_name;
	}
	public void setName(String value)
	{
		m_name = value;
	}
	public boolean getActive()
	{
		return m_active;
	}
	public void setActive(boolean value)
	{
		m_active = value;
	}
	public Date getStateDate()
	{
		return m_stateDate;
	}
	public void setStateDate(Date value)
	{
		m_stateDate = value;
	}

	protected void fillContentValues(ContentValues values)
	{
		// Id is written with the data because the key lives in m_id and not in a row number.
		setFieldValue(values, KEY_ID, m_id);
		setFieldValue(values, KEY_NAME, m_name);
		setFieldValue(values, KEY_ACTIVE, m_active);
		setFieldValue(values, KEY_STATEDATE, m_stateDate);
	}

	protected void buildEntity(Cursor cursor)
	{
		// All four fields are overwritten from the cursor, including the key.
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_name = getFieldValueAsString(cursor, KEY_NAME);
		m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
		m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
	}

	@Override
	protected boolean isPrimaryKeyEmpty()
	{
		// Whether the key is empty is left to Tools.Strings.isEmpty on m_id, which is null until
		// setId or buildEntity sets it.
		return Tools.Strings.isEmpty(m_id);
	}

	@Override
	protected boolean isPrimaryKeyInteger()
	{
		// Returning false makes DataObject2 treat the key as the string in m_id.
		return false;
	}

	@Override
	protected String getPrimaryKeyFieldName()
	{
		return KEY_ID;
	}

	@Override
	protected String getPrimaryKeyValueAsString() 
	{
		// A null m_id is returned as a null key string.
		return m_id;
	}

	@Override
	protected String getTableName()
	{
		return DATABASE_TABLENAME;
	}
}
