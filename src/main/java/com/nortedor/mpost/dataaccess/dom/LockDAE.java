/*
 * Maps one row of the Lock table: a string Id plus name, reference, comment, installed and active
 * flags and a state date. fillContentValues writes all seven columns, including Id. buildEntity
 * reads the same seven back from a cursor through DataObject2 helpers. The key is the caller-set
 * m_id, so the primary-key overrides report a non-integer key that stays empty until a non-empty
 * string is set.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class LockDAE extends DataObject2 {
    private String m_id;
    private String m_name;
    private String m_reference;
    private String m_comment;
    /**
     * Installed and Active are kept as booleans and handed to the boolean forms of the field
     * helpers, unlike the int flags of the DataObject classes.
     */
    private boolean m_installed;
    private boolean m_active;
    private Date m_stateDate;

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getReference() {
        return m_reference;
    }

    public void setReference(String reference) {
        m_reference = reference;
    }

    public String getComment() {
        return m_comment;
    }

    public void setComment(String comment) {
        m_comment = comment;
    }

    public boolean isInstalled() {
        return m_installed;
    }

    public void setInstalled(boolean installed) {
        m_installed = installed;
    }

    public boolean isActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        m_active = active;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        m_stateDate = stateDate;
    }

    private static final String DATABASE_TABLENAME = "Lock";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_REFERENCE = "Reference";
    private static final String KEY_COMMENT = "Comment";
    private static final String KEY_INSTALLED = "Installed";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    /**
     * Id is written along with the data, since it is the string key set by the caller rather than
     * the inherited m_rowID.
     */
    @Override protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_REFERENCE, m_reference);
        setFieldValue(values, KEY_COMMENT, m_comment);
        setFieldValue(values, KEY_INSTALLED, m_installed);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    /**
     * Id is read too, so after loading, getPrimaryKeyValueAsString returns the key stored in that
     * row.
     */
    @Override protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_reference = getFieldValueAsString(cursor, KEY_REFERENCE);
        m_comment = getFieldValueAsString(cursor, KEY_COMMENT);
        m_installed = getFieldValueAsBoolean(cursor, KEY_INSTALLED);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    /**
     * A null or empty m_id means no key, as judged by Tools.Strings.isEmpty.
     */
    @Override protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    @Override protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    /**
     * false matches m_id being a String and marks Id as a text key.
     */
    @Override protected boolean isPrimaryKeyInteger() {
        return false;
    }

    @Override protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    @Override protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
