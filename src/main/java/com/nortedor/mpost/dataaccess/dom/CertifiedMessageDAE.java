/*
 * Holds a certified message text and its expiration time for the CertifiedMessage table, on the
 * DataObject base. The base keeps the id as a string, and the recipient-ID accessors convert it to
 * and from a long. FillContentValues and BuildEntity handle only the Message and ExpirationTimeUTC
 * columns; the id is left to the base class.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class CertifiedMessageDAE extends DataObject
{
	private static final String DATABASE_TABLENAME = "CertifiedMessage";

	private static final String KEY_MESSAGE = "Message";
	private static final String KEY_EXPIRATIONTIMEUTC = "ExpirationTimeUTC";

	private String m_message;
	private Date m_expirationTime;

	/**
	 * Parses the base id as a long and returns 0 when parsing fails. For example, "17" gives 17,
	 * while "abc" or a null id (Long.valueOf throws NumberFormatException on null) gives 0. A
	 * stored 0 therefore looks the same as an id that could not be parsed.
	 */
	public long getCertifiedMessageRecipientID()
	{
		long id = 0;
		try
		{
			id = Long.valueOf(getId());
		}
		catch(NumberFormatException e)
		{
			// Ignore
		}
		return id;
	}
	/**
	 * The long is stored as its decimal text, so 17 becomes "17" and reads back as 17 through
	 * getCertifiedMessageRecipientID.
	 */
	public void setCertifiedMessageRecipientID(long value)
	{
		setId(String.valueOf(value));
	}

	public String getMessage()
	{
		return m_message;
	}
	public void setMessage(String value)
	{
		m_message = value;
	}

	public Date getExpirationTime()
	{
		return m_expirationTime;
	}
	public void setExpirationTime(Date value)
	{
		m_expirationTime = value;
	}

	protected void FillContentValues(ContentValues values)
	{
		SetFieldValue(values, KEY_MESSAGE, m_message);
		// The column name says UTC, but m_expirationTime is a java.util.Date, which holds an
		// instant and no zone of its own.
		SetFieldValue(values, KEY_EXPIRATIONTIMEUTC, m_expirationTime);
	}

	protected void BuildEntity(Cursor cursor)
	{
		m_message = GetFieldValueAsString(cursor, KEY_MESSAGE);
		m_expirationTime = GetFieldValueAsDate(cursor, KEY_EXPIRATIONTIMEUTC);
	}

	@Override
	public String getTableName()
	{
		return DATABASE_TABLENAME;
	}

	public CertifiedMessageDAE()
	{
		super();
	}

	/**
	 * Passes the id straight to the DataObject constructor; this class keeps no id field itself.
	 */
	public CertifiedMessageDAE(String id)
	{
		super(id);
	}
}
