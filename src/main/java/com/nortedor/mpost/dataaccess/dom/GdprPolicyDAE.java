/*
 * Stores one policy text per language and region in the GdprPolicy table through the DataObject2
 * hooks. The HTML stays as the compressed bytes the caller supplies. This class only
 * Base64-encodes them for the text column on write and decodes them on read, and it never
 * compresses or inflates them itself.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class GdprPolicyDAE extends DataObject2
{
	private static final String DATABASE_TABLENAME			= "GdprPolicy";

	private static final String KEY_ID						= "Id";
	private static final String KEY_LANGUAGE				= "Language";
	private static final String KEY_REGION					= "Region";
	private static final String KEY_COMPRESSEDHTML			= "CompressedHtml";
	private static final String KEY_STATEDATE				= "StateDate"; //date

	private String m_language;
	private String m_region;
	/**
	 * The setter stores the caller's array and the getter returns that same array, so changes made
	 * to it outside are seen here.
	 */
	private byte[] m_compressedHtml;
	private Date m_stateDate;

	public String getLanguage() {return m_language;}
	public void setLanguage(String value) {m_language = value;}

	public String getRegion() {return m_region;}
	public void setRegion(String value) {m_region = value;}

	public byte[] getCompressedHtml() {return m_compressedHtml;}
	public void setCompressedHtml(byte[] value) {m_compressedHtml = value;}

	public Date getStateDate() {return m_stateDate;}
	public void setStateDate(Date value) {m_stateDate = value;}

	/**
	 * No Id column is written; the row key comes from the inherited m_rowID.
	 */
	@Override
	protected void fillContentValues(ContentValues values)
	{
		setFieldValue(values, KEY_LANGUAGE, m_language);
		setFieldValue(values, KEY_REGION, m_region);
		setFieldValue(values, KEY_COMPRESSEDHTML, Tools.Converts.toB64(m_compressedHtml));
		setFieldValue(values, KEY_STATEDATE, m_stateDate);
	}

	@Override
	protected void buildEntity(Cursor cursor)
	{
		m_language = getFieldValueAsString(cursor, KEY_LANGUAGE);
		m_region = getFieldValueAsString(cursor, KEY_REGION);
		m_compressedHtml = Tools.Converts.fromB64(getFieldValueAsString(cursor, KEY_COMPRESSEDHTML));
		m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
	}

	/**
	 * A negative m_rowID means the record has no key yet; zero counts as a key.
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
