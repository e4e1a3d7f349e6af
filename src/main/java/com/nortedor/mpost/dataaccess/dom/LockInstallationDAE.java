/*
 * Maps one row of the LockInstallation table: a string Id, a lock key, a start date, a comment and
 * an optional installation-level key. Its level column matches LockInstallationAddedDAE's, but it
 * is keyed by the caller-set m_id rather than m_rowID. So fillContentValues writes Id with the
 * other four columns, and buildEntity reads all five back.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class LockInstallationDAE extends DataObject2 {
    private String m_id;
    private String m_lockID;
    private Date m_startDate;
    private String m_comment;
    /**
     * Boxed so a missing level stays null on read and write; it is read via
     * getFieldValueAsNullableLong.
     */
    private Long m_lockInstallationLevelID;

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getLockID() {
        return m_lockID;
    }

    public void setLockID(String lockID) {
        m_lockID = lockID;
    }

    public Date getStartDate() {
        return m_startDate;
    }

    public void setStartDate(Date startDate) {
        m_startDate = startDate;
    }

    public String getComment() {
        return m_comment;
    }

    public void setComment(String comment) {
        m_comment = comment;
    }

    public Long getLockInstallationLevelID() {
        return m_lockInstallationLevelID;
    }

    public void setLockInstallationLevelID(Long lockInstallationLevelID) {
        m_lockInstallationLevelID = lockInstallationLevelID;
    }

    private static final String DATABASE_TABLENAME = "LockInstallation";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_LOCK = "FK_Lock";
    private static final String KEY_STARTDATE = "StartDate";
    private static final String KEY_COMMENT = "Comment";
    private static final String KEY_FK_LOCKINSTALLATIONLEVEL = "FK_LockInstallationLevel";

    /**
     * Id goes into the values since the key is the string m_id; the nullable level key is passed
     * as it is.
     */
    @Override protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_LOCK, m_lockID);
        setFieldValue(values, KEY_STARTDATE, m_startDate);
        setFieldValue(values, KEY_COMMENT, m_comment);
        setFieldValue(values, KEY_FK_LOCKINSTALLATIONLEVEL, m_lockInstallationLevelID);
    }

    @Override protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_lockID = getFieldValueAsString(cursor, KEY_FK_LOCK);
        m_startDate = getFieldValueAsDate(cursor, KEY_STARTDATE);
        m_comment = getFieldValueAsString(cursor, KEY_COMMENT);
        m_lockInstallationLevelID = getFieldValueAsNullableLong(cursor, KEY_FK_LOCKINSTALLATIONLEVEL);
    }

    /**
     * Empty until setId or buildEntity supplies a non-empty string, as judged by
     * Tools.Strings.isEmpty.
     */
    @Override protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    @Override protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override protected boolean isPrimaryKeyInteger() {
        return false;
    }

    /**
     * Returns m_id unchanged, which can be null or empty when isPrimaryKeyEmpty is true.
     */
    @Override protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    @Override protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
