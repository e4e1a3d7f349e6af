/*
 * Maps one timestamped position to the GeoLocation table through the older DataObject base, whose
 * hooks are capitalized (FillContentValues, BuildEntity, SetFieldValue and the GetFieldValueAs
 * readers). Each field maps to one column in both directions. Unlike the DataObject2 classes, it
 * declares no key methods of its own and leaves keys to the base, which the constructors reach
 * either with or without a string id.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class GeoLocationDAE extends DataObject
{
	private static final String DATABASE_TABLENAME			= "GeoLocation";

	private static final String KEY_DATEUTC					= "DateUTC"; //date
	private static final String KEY_LATITUDE				= "Latitude"; //double
	private static final String KEY_LONGITUDE				= "Longitude"; //double
	private static final String KEY_FK_PREVIOUSID			= "FK_PreviousId";
	private static final String KEY_SERVERID				= "ServerId";

	/**
	 * The name marks the date as UTC; this class does no time zone conversion.
	 */
	private Date m_DateUTC;
	/**
	 * Primitive doubles default to 0.0, so a point whose coordinates were never set is stored as
	 * latitude 0, longitude 0.
	 */
	private double m_Latitude;
	private double m_Longitude;
	private String m_FK_PreviousId;
	private String m_ServerId;

	public Date getDateUTC() {return m_DateUTC;}
	public void setDateUTC(Date value) {m_DateUTC = value;}

	public double getLatitude() {return m_Latitude;}
	public void setLatitude(double value) {m_Latitude = value;}

	public double getLongitude() {return m_Longitude;}
	public void setLongitude(double value) {m_Longitude = value;}

	public String getFK_PreviousId() {return m_FK_PreviousId;}
	public void setFK_PreviousId(String value) {m_FK_PreviousId = value;}

	public String getServerId() {return m_ServerId;}
	public void setServerId(String value) {m_ServerId = value;}

	@Override
	protected void FillContentValues(ContentValues values)
	{
		SetFieldValue(values, KEY_DATEUTC, m_DateUTC);
		SetFieldValue(values, KEY_LATITUDE, m_Latitude);
		SetFieldValue(values, KEY_LONGITUDE, m_Longitude);
		SetFieldValue(values, KEY_FK_PREVIOUSID, m_FK_PreviousId);
		SetFieldValue(values, KEY_SERVERID, m_ServerId);
	}

	@Override
	protected void BuildEntity(Cursor cursor)
	{
		m_DateUTC = GetFieldValueAsDate(cursor, KEY_DATEUTC);
		m_Latitude = GetFieldValueAsDouble(cursor, KEY_LATITUDE);
		m_Longitude = GetFieldValueAsDouble(cursor, KEY_LONGITUDE);
		m_FK_PreviousId = GetFieldValueAsString(cursor, KEY_FK_PREVIOUSID);
		m_ServerId = GetFieldValueAsString(cursor, KEY_SERVERID);
	}

	@Override
	public String getTableName() {return DATABASE_TABLENAME;}

	public GeoLocationDAE() {super();}

	public GeoLocationDAE(String id) {super(id);}
}
