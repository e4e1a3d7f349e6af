/*
 * Maps one assignable user to the AssignableUser table: a text Id, a login, a password bag and a
 * state date. The password bag is held as a PasswordBagBSE object but stored as text.
 * fillContentValues therefore calls serialize on the way out, and buildEntity calls
 * PasswordBagBSE.deserialize on the way in. The key overrides point DataObject2 at the text Id
 * column.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.business.dom.PasswordBagBSE;
import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class AssignableUserDAE extends DataObject2
{
    private static final String DATABASE_TABLENAME = "AssignableUser";
    private static final String KEY_ID = "Id";
    private static final String KEY_LOGIN = "Login";
    private static final String KEY_PASSWORDBAG = "PasswordBag";
    private static final String KEY_STATEDATE = "StateDate";

    private String m_id;
    private String m_login;
    private PasswordBagBSE m_passwordBag;
    private Date m_stateDate;

    public String getId() { return m_id; }
    public void setId(String value) { m_id = value; }
    public String getLogin() { return m_login; }
    public void setLogin(String value) { m_login = value; }
    public PasswordBagBSE getPasswordBag() { return m_passwordBag; }
    public void setPasswordBag(PasswordBagBSE value) { m_passwordBag = value; }
    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date value) { m_stateDate = value; }

    @Override
    protected void fillContentValues(ContentValues values)
    {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_LOGIN, m_login);
        // A null bag is written as a null column value, so serialize is never called on null.
        setFieldValue(values, KEY_PASSWORDBAG, m_passwordBag != null ? m_passwordBag.serialize() : null);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor)
    {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_login = getFieldValueAsString(cursor, KEY_LOGIN);
        String strPasswordBag = getFieldValueAsString(cursor, KEY_PASSWORDBAG);
        // A column value that Tools.Strings.isEmpty reports as empty yields a null bag instead of
        // a call to deserialize. A bag saved as null therefore reads back as null.
        m_passwordBag = !Tools.Strings.isEmpty(strPasswordBag) ? PasswordBagBSE.deserialize(strPasswordBag) : null;
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    /**
     * The key is text, matching the String m_id field.
     */
    @Override
    protected boolean isPrimaryKeyInteger() { return false; }

    @Override
    protected boolean isPrimaryKeyEmpty() { return Tools.Strings.isEmpty(m_id); }

    @Override
    protected String getPrimaryKeyFieldName() { return KEY_ID; }

    @Override
    protected String getPrimaryKeyValueAsString() { return m_id; }

    @Override
    protected String getTableName() { return DATABASE_TABLENAME; }


}
