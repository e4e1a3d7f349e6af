/*
 * Maps one application user to the ApplicationUser table: last name, first name, login, a role
 * text, and foreign keys for role, language and affiliation. The class extends DataObject, so
 * unlike the DataObject2 entities it declares no id field or key overrides. A key value, when
 * there is one, is handed to the base constructor. FillContentValues and BuildEntity copy the same
 * seven columns in opposite directions.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;
import com.nortedor.shared.Tools;

public class ApplicationUserDAE extends DataObject
{
	/**
	 * Implicitly calls the no-argument DataObject constructor, so no key value is supplied.
	 */
	public ApplicationUserDAE()
	{
		//ctor
	}
	
	public ApplicationUserDAE(String primaryKeyValue)
	{
		super(primaryKeyValue);
	}
	
	private static final String DATABASE_TABLENAME = "ApplicationUser";
	private static final String KEY_LASTNAME = "Lastname";
	private static final String KEY_FIRSTNAME = "Firstname";
	private static final String KEY_LOGIN = "Login";
    private static final String KEY_ROLE = "Role";
    private static final String KEY_FK_ROLE = "FK_Role";
    private static final String KEY_FK_LANGUAGE = "FK_Language";
    private static final String KEY_FK_AFFILIATION = "FK_Affiliation";

	//Entity model fields
	private String m_lastname;
	private String m_firstname;
	private String m_login;
    /**
     * Two role values are kept: m_role is written to the Role column and m_roleID to FK_Role.
     * Nothing here keeps the two in agreement.
     */
    private String m_role;
    private String m_roleID;
    private String m_languageID;
    private String m_affiliationID;
	
	//Entity model properties
	public String getLastname() { return m_lastname; }
	public void setLastname(String value) { m_lastname = value; }
	public String getFirstname() { return m_firstname; }
	public void setFirstname(String value) { m_firstname = value; }
	public String getLogin() { return m_login; }
	public void setLogin(String value) { m_login = value; }
    public String getRole() { return m_role; }
    public void setRole(String value) { m_role = value; }
	public String getRoleID() { return m_roleID; }
	public void setRoleID(String value) { m_roleID = value; }
	public String getLanguageID() { return m_languageID; }
	public void setLanguageID(String value) { m_languageID = value; }
	public String getAffiliationID() { return m_affiliationID; }
	/**
	 * Unlike the other setters, this one passes the value through Tools.Strings.nullIfEmpty before
	 * storing it. FillContentValues writes that stored result to FK_Affiliation.
	 */
	public void setAffiliationID(String value) { m_affiliationID = Tools.Strings.nullIfEmpty(value); }

	@Override
	protected void FillContentValues(ContentValues values)
	{
		SetFieldValue(values, KEY_LASTNAME, m_lastname);
		SetFieldValue(values, KEY_FIRSTNAME, m_firstname);
		SetFieldValue(values, KEY_LOGIN, m_login);
        SetFieldValue(values, KEY_ROLE, m_role);
        SetFieldValue(values, KEY_FK_ROLE, m_roleID);
        SetFieldValue(values, KEY_FK_LANGUAGE, m_languageID);
        SetFieldValue(values, KEY_FK_AFFILIATION, m_affiliationID);
	}

	@Override
	protected void BuildEntity(Cursor cursor)
	{
		m_lastname = GetFieldValueAsString(cursor, KEY_LASTNAME);
		m_firstname = GetFieldValueAsString(cursor, KEY_FIRSTNAME);
		m_login = GetFieldValueAsString(cursor, KEY_LOGIN);
        m_role = GetFieldValueAsString(cursor, KEY_ROLE);
        m_roleID = GetFieldValueAsString(cursor, KEY_FK_ROLE);
        m_languageID = GetFieldValueAsString(cursor, KEY_FK_LANGUAGE);
        // Read straight from the column without nullIfEmpty, so only values set through
        // setAffiliationID go through that conversion.
        m_affiliationID = GetFieldValueAsString(cursor, KEY_FK_AFFILIATION);
	}

	@Override
	public String getTableName()
	{
		return DATABASE_TABLENAME;
	}

}
