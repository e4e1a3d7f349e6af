/*
 * Maps a guardroom's name, tag number and address parts to the Guardroom table through the older
 * DataObject base. FillContentValues and BuildEntity handle the same six string columns in the
 * same order, so a new column needs a key constant, a field and a line in both methods. The two
 * constructors mirror the base ones and pass an optional string id through.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

public class GuardroomDAE extends DataObject
{
	private static final String DATABASE_TABLENAME = "Guardroom";

	private static final String KEY_NAME = "Name";
	private static final String KEY_TAGNUMBER = "TagNumber";
	private static final String KEY_COUNTRY = "Country";
	private static final String KEY_CITY = "City";
	private static final String KEY_STREET = "Street";
	/**
	 * The street number is text as well, so values such as a number with a letter suffix fit.
	 */
	private static final String KEY_STREETNUMBER = "StreetNumber";

	private String m_Name;
	/**
	 * Kept as text, so tag numbers with leading zeros or letters come back unchanged.
	 */
	private String m_TagNumber;
	private String m_Country;
	private String m_City;
	private String m_Street;
	private String m_StreetNumber;

	public String getName() {return m_Name;}
	public void setName(String value) {m_Name = value;}

	public String getTagNumber() {return m_TagNumber;}
	public void setTagNumber(String value) {m_TagNumber = value;}

	public String getCountry() {return m_Country;}
	public void setCountry(String value) {m_Country = value;}

	public String getCity() {return m_City;}
	public void setCity(String value) {m_City = value;}

	public String getStreet() {return m_Street;}
	public void setStreet(String value) {m_Street = value;}

	public String getStreetNumber() {return m_StreetNumber;}
	public void setStreetNumber(String value) {m_StreetNumber = value;}

	@Override
	protected void FillContentValues(ContentValues values)
	{
		SetFieldValue(values, KEY_NAME, m_Name);
		SetFieldValue(values, KEY_TAGNUMBER, m_TagNumber);
		SetFieldValue(values, KEY_COUNTRY, m_Country);
		SetFieldValue(values, KEY_CITY, m_City);
		SetFieldValue(values, KEY_STREET, m_Street);
		SetFieldValue(values, KEY_STREETNUMBER, m_StreetNumber);
	}

	@Override
	protected void BuildEntity(Cursor cursor)
	{
		m_Name = GetFieldValueAsString(cursor, KEY_NAME);
		m_TagNumber = GetFieldValueAsString(cursor, KEY_TAGNUMBER);
		m_Country = GetFieldValueAsString(cursor, KEY_COUNTRY);
		m_City = GetFieldValueAsString(cursor, KEY_CITY);
		m_Street = GetFieldValueAsString(cursor, KEY_STREET);
		m_StreetNumber = GetFieldValueAsString(cursor, KEY_STREETNUMBER);
	}

	/**
	 * Public here, as in GeoLocationDAE, while the DataObject2 classes keep getTableName
	 * protected.
	 */
	@Override
	public String getTableName() { return DATABASE_TABLENAME; }

	public GuardroomDAE() {super();}
	public GuardroomDAE(String id) {super(id);}
}
