/*
 * Maps a CompanyUser row: first and last name, role, language and affiliation references, an
 * active flag and a state date, with the string Id as primary key. fillContentValues and
 * buildEntity use the same KEY_ columns. The three reference setters pass values through
 * Tools.Strings.nullIfEmpty, but buildEntity assigns cursor strings directly, so values loaded
 * from the database skip that step.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class CompanyUserDAE extends DataObject2
{
	private static final String DATABASE_TABLENAME = "CompanyUser";

	private static final String KEY_ID  = "Id";
	private static final String KEY_LASTNAME  = "Lastname";
	private static final String KEY_FIRSTNAME  = "Firstname";
	private static final String KEY_FK_ROLE  = "FK_Role";
	private static final String KEY_FK_LANGUAGE  = "FK_Language";
	private static final String KEY_FK_AFFILIATION  = "FK_Affiliation";
	private static final String KEY_ACTIVE  = "Active";
	private static final String KEY_STATEDATE  = "StateDate";

	private String m_id;
	private String m_lastname;
	private String m_firstname;
	private String m_roleID;
	private String m_languageID;
	private String m_affiliationID;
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
	public String getLastname()
	{
		return m_lastname;
	}
	public void setLastname(String value)
	{
		m_lastname = value;
	}
	public String getFirstname()
	{
		return m_firstname;
	}
	public void setFirstname(String value)
	{
		m_firstname = value;
	}
	public String getRoleID()
	{
		return m_roleID;
	}
	public void setRoleID(String value)
	{
		// setLanguageID and setAffiliationID apply the same nullIfEmpty call, while the name
		// setters store values as given.
		m_roleID = Tools.Strings.nullIfEmpty(value);
	}
	public String getLanguageID()
	{
		return m_languageID;
	}
	public void setLanguageID(String value)
	{
		m_languageID = Tools.Strings.nullIfEmpty(value);
	}
	public String getAffiliationID()
	{
		return m_affiliationID;
	}
	public void setAffiliationID(String value)
	{
		m_affiliationID = Tools.Strings.nullIfEmpty(value);
	}
	/**
	 * Here the boolean getter is named isActive, not getActive.
	 */
	public boolean isActive()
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
		// Id is written with the data because the key is the string in m_id.
		setFieldValue(values, KEY_ID, m_id);
		setFieldValue(values, KEY_LASTNAME, m_lastname);
		setFieldValue(values, KEY_FIRSTNAME, m_firstname);
		setFieldValue(values, KEY_FK_ROLE, m_roleID);
		setFieldValue(values, KEY_FK_LANGUAGE, m_languageID);
		setFieldValue(values, KEY_FK_AFFILIATION, m_affiliationID);
		setFieldValue(values, KEY_ACTIVE, m_active);
		setFieldValue(values, KEY_STATEDATE, m_stateDate);
	}

	protected void buildEntity(Cursor cursor)
	{
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_lastname = getFieldValueAsString(cursor, KEY_LASTNAME);
		m_firstname = getFieldValueAsString(cursor, KEY_FIRSTNAME);
		// Direct assignment bypasses the nullIfEmpty call in the setters, so these fields hold
		// whatever getFieldValueAsString returns.
		m_roleID = getFieldValueAsString(cursor, KEY_FK_ROLE);
		m_languageID = getFieldValueAsString(cursor, KEY_FK_LANGUAGE);
		m_affiliationID = getFieldValueAsString(cursor, KEY_FK_AFFILIATION);
		m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
		m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
	}

	@Override
	protected boolean isPrimaryKeyEmpty()
	{
		// Whether the key is empty is decided by Tools.Strings.isEmpty on m_id, which is null
		// until setId or buildEntity runs.
		return Tools.Strings.isEmpty(m_id);
	}

	@Override
	protected boolean isPrimaryKeyInteger()
	{
		// Returning false tells DataObject2 the key is a string and not a row number.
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
		// A null m_id is returned as is.
		return m_id;
	}

	@Override
	protected String getTableName()
	{
		return DATABASE_TABLENAME;
	}
}
