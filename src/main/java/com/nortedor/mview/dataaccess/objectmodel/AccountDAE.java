/*
 * Holds one row of the Account table as plain string fields and converts it both ways through the
 * DataObject base: fillContentValues copies each field into a ContentValues under its column key,
 * and buildEntity reads the same six columns back from a Cursor. The login is the primary key, so
 * the emptiness test, the key value and the key column name are all answered from m_login and the
 * login column.
 */
package com.nortedor.mview.dataaccess.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.dataaccess.DataObject;

public class AccountDAE extends DataObject {

	//#region Private data
	private String m_login;
	private String m_password;
	private String m_userId;
	private String m_firstname;
	private String m_lastname;
    private String m_token;
	//#endregion

	//#region Static fields
    private static final String DATABASE_TABLENAME = "Account";

	private static final String KEY_LOGIN = "login";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_USERID = "userId";
	private static final String KEY_FIRSTNAME = "firstname";
	private static final String KEY_LASTNAME = "lastname";
    private static final String KEY_TOKEN = "token";


	//#endregion

	//#region Public properties
	public String getLogin() { return m_login; }
	public void setLogin(String m_login) {
        // Lower-cases on write, so setLogin("Alice") stores "alice"; a null argument throws a
        // NullPointerException here instead of storing null.
        this.m_login = m_login.toLowerCase();
    }

	public String getPassword() {
        return m_password;
    }
	public void setPassword(String m_password) {
        this.m_password = m_password;
    }

	public String getUserId() {
        return m_userId;
    }
	public void setUserId(String m_userId) {
        this.m_userId = m_userId;
    }

	public String getFirstname() {
        return m_firstname;
    }
	public void setFirstname(String m_firstname) {
        this.m_firstname = m_firstname;
    }

	public String getLastname() {
        return m_lastname;
    }
	public void setLastname(String m_lastname) {
        this.m_lastname = m_lastname;
    }

    public String getToken() {
        return m_token;
    }
    public void setToken(String token) {
        m_token = token;
    }
	//#endregion

	@Override
	protected void fillContentValues(ContentValues values) {
		// The key constants name both the ContentValues entry written here and the Cursor column
		// read back in buildEntity, so a new column needs a constant plus a line in each method.
		setFieldValue(values, KEY_LOGIN, m_login);
		setFieldValue(values, KEY_PASSWORD, m_password);
		setFieldValue(values, KEY_USERID, m_userId);
		setFieldValue(values, KEY_FIRSTNAME, m_firstname);
		setFieldValue(values, KEY_LASTNAME, m_lastname);
        setFieldValue(values, KEY_TOKEN, m_token);
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		// The login is taken as stored, without going through setLogin, so no lower-casing is
		// applied on this path.
		m_login = getFieldValueAsString(cursor, KEY_LOGIN);
		m_password = getFieldValueAsString(cursor, KEY_PASSWORD);
		m_userId = getFieldValueAsString(cursor, KEY_USERID);
		m_firstname = getFieldValueAsString(cursor, KEY_FIRSTNAME);
		m_lastname = getFieldValueAsString(cursor, KEY_LASTNAME);
        m_token = getFieldValueAsString(cursor, KEY_TOKEN);
	}

	@Override
	protected boolean isPrimaryKeyEmpty() {
		// The key test runs MViewTools.Strings.isEmpty on the login, the same field returned as
		// the key value below.
		return MViewTools.Strings.isEmpty(m_login);
	}

	@Override
	protected String getPrimaryKeyValueAsString() {
		return m_login;
	}

	@Override
	protected String getPrimaryKeyFieldName() {
		return KEY_LOGIN;
	}

	@Override
	protected String getTableName() {
		return DATABASE_TABLENAME;
	}
}
