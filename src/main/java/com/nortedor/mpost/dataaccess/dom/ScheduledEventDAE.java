/*
 * Holds one row of the ScheduledEvent table: a name, a UTC scheduled date, a type, the id in
 * FK_Object and a started flag. FillContentValues and BuildEntity move these between the fields
 * and ContentValues or a Cursor under matching column keys.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class ScheduledEventDAE extends DataObject {
	
	/**
	 * Values meant for the Type column; setType does not check them, so any string can be stored.
	 */
	public static final String TYPE_ROUND = "Round";
	public static final String TYPE_EVENT = "Event";
	
	private static final String KEY_NAME = "Name";
	private static final String KEY_SCHEDULEDDATEUTC = "ScheduledDateUTC";
	private static final String KEY_TYPE = "Type";
	private static final String KEY_FK_OBJECT = "FK_Object";
	private static final String KEY_ISSTARTED = "IsStarted";

	private static final String DATABASE_TABLENAME = "ScheduledEvent";		
	
	public ScheduledEventDAE() {
		
	}
	
	public ScheduledEventDAE(String id) {
		super(id);
	}
	
	private String	m_name;
	private Date	m_scheduledDateUTC;
	private String	m_type;
	private String	m_objectId;
	/**
	 * Stored as an int; getIsStarted treats any nonzero value as true, and setIsStarted writes 1
	 * or 0.
	 */
	private int		m_isStarted;

	public String getName()
	{ return m_name; }	
	public void setName(String name)
	{ m_name = name; }
	
	public Date getScheduledDateUTC()
	{ return m_scheduledDateUTC; }
	public void setScheduledDateUTC(Date scheduledDateUTC)
	{ m_scheduledDateUTC = scheduledDateUTC; }
	
	public String getType()
	{ return m_type;}
	public void setType(String type)
	{ m_type = type; }
	
	public String getObjectId()
	{ return m_objectId; }
	public void setObjectId(String objectId)
	{ m_objectId = objectId; }
	
	public boolean getIsStarted()
	{ return m_isStarted != 0; }
	public void setIsStarted(boolean isStarted)
	{ m_isStarted = isStarted ? 1 : 0; }
	
	@Override
	protected void FillContentValues(ContentValues values) {
		this.SetFieldValue(values, KEY_NAME, this.m_name);
		this.SetFieldValue(values, KEY_SCHEDULEDDATEUTC, this.m_scheduledDateUTC);
		this.SetFieldValue(values, KEY_TYPE, this.m_type);
		this.SetFieldValue(values, KEY_FK_OBJECT, this.m_objectId);
		// Writes the int form of the flag, so the column holds a number, not a boolean.
		this.SetFieldValue(values, KEY_ISSTARTED, this.m_isStarted);
	}

	@Override
	protected void BuildEntity(Cursor cursor) {
		this.m_name = this.GetFieldValueAsString(cursor, KEY_NAME);
		this.m_scheduledDateUTC = this.GetFieldValueAsDate(cursor, KEY_SCHEDULEDDATEUTC);
		this.m_type = this.GetFieldValueAsString(cursor, KEY_TYPE);
		this.m_objectId = this.GetFieldValueAsString(cursor, KEY_FK_OBJECT);
		// Read back as an int; a stored 5 makes getIsStarted return true.
		this.m_isStarted = this.GetFieldValueAsInt(cursor, KEY_ISSTARTED);
	}
		
	@Override
	public String getTableName() {
		return DATABASE_TABLENAME;
	}	
}
