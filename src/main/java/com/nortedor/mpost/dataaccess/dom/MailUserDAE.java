/*
 * Maps a MailUser row, a string Id and an Active flag, to and from the DataObject2 hooks. The
 * caller sets the Id, fillContentValues writes it with the data, and buildEntity reads it back.
 * MailDAE and MailRecipientDAE hold ids of this same string type.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class MailUserDAE extends DataObject2 {

    //region Table fields

    private static final String DATABASE_TABLENAME = "MailUser";

    private static final String KEY_ID = "Id";
    private static final String KEY_ACTIVE = "Active";

    private String m_id;
    /**
     * False until it is set, or loaded from the Active column.
     */
    private boolean m_active;

    //endregion


    //region Getters & setters

    public String getId() {
        return m_id;
    }
    public void setId(String m_id) {
        this.m_id = m_id;
    }

    public boolean isActive() {
        return m_active;
    }
    public void setActive(boolean m_active) {
        this.m_active = m_active;
    }


    //endregion


    //region DataObject methods

    @Override
    protected void fillContentValues(ContentValues currentValues) {

        setFieldValue(currentValues, KEY_ID, m_id);
        setFieldValue(currentValues, KEY_ACTIVE, m_active);
    }

    @Override
    protected void buildEntity(Cursor cursor) {

        m_id              = getFieldValueAsString(cursor, KEY_ID);
        m_active          = getFieldValueAsBoolean(cursor, KEY_ACTIVE);

    }

    //endregion


    //region PrimaryKey methods

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // The key is empty until setId is given a non-empty string. This check looks at m_id, not
        // at the inherited m_rowID.
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected  boolean isPrimaryKeyInteger(){
        return false;
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    //endregion


    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
