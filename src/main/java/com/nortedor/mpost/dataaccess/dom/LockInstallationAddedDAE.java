/*
 * Maps one row of the LockInstallationAdded table: a lock key, a state date, an installed flag, a
 * comment and an optional installation-level key. The row is keyed by the inherited integer
 * m_rowID, which getId exposes as null while it is negative. fillContentValues and buildEntity
 * move only the five data columns. The level key is written and read as a nullable Long.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

public class LockInstallationAddedDAE extends DataObject2 {
    private String m_lockID;
    private Date m_stateDate;
    private boolean m_installed;
    private String m_comment;
    /**
     * A nullable Long, so a row without an installation level keeps null instead of 0; buildEntity
     * reads it with getFieldValueAsNullableLong.
     */
    private Long m_lockInstallationLevelID;

    /**
     * Boxes m_rowID, so a row with key 7 returns 7L while any negative value returns null. This is
     * the same test as isPrimaryKeyEmpty.
     */
    public Long getId() {
        return (m_rowID < 0) ? null : m_rowID;
    }

    public String getLockID() {
        return m_lockID;
    }

    public void setLockID(String lockID) {
        m_lockID = lockID;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        m_stateDate = stateDate;
    }

    public boolean isInstalled() {
        return m_installed;
    }

    public void setInstalled(boolean installed) {
        m_installed = installed;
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

    private static final String DATABASE_TABLENAME = "LockInstallationAdded";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_LOCK = "FK_Lock";
    private static final String KEY_STATEDATE = "StateDate";
    private static final String KEY_INSTALLED = "Installed";
    private static final String KEY_COMMENT = "Comment";
    private static final String KEY_FK_LOCKINSTALLATIONLEVEL = "FK_LockInstallationLevel";

    /**
     * Id is not written; m_lockInstallationLevelID may be null and is passed as such to the
     * helper.
     */
    @Override protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_FK_LOCK, m_lockID);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
        setFieldValue(values, KEY_INSTALLED, m_installed);
        setFieldValue(values, KEY_COMMENT, m_comment);
        setFieldValue(values, KEY_FK_LOCKINSTALLATIONLEVEL, m_lockInstallationLevelID);
    }

    @Override protected void buildEntity(Cursor cursor) {
        m_lockID = getFieldValueAsString(cursor, KEY_FK_LOCK);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
        m_installed = getFieldValueAsBoolean(cursor, KEY_INSTALLED);
        m_comment = getFieldValueAsString(cursor, KEY_COMMENT);
        m_lockInstallationLevelID = getFieldValueAsNullableLong(cursor, KEY_FK_LOCKINSTALLATIONLEVEL);
    }

    /**
     * Uses the same negative-means-empty rule as getId, so getId is null exactly when this returns
     * true.
     */
    @Override protected boolean isPrimaryKeyEmpty() {
        return (m_rowID < 0);
    }

    @Override protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override protected boolean isPrimaryKeyInteger() {
        return true;
    }

    @Override protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    @Override protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
