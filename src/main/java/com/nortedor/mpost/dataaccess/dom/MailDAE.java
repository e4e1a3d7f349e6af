/*
 * Maps a Mail row: a string Id, subject, body, creation date, creator id and six boolean flags for
 * important, received, read, replied, starred and deleted. fillContentValues copies every field,
 * Id included, into ContentValues under its column name, and buildEntity restores the same eleven
 * columns from a Cursor, so both lists must change together when a column is added. The key is the
 * text in m_id. getTableName is public here, as in MailRecipientDAE and MailUserDAE, while the
 * other entities keep it protected.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class MailDAE extends DataObject2 {

    //region Table fields

    private static final String DATABASE_TABLENAME = "Mail";

    private static final String KEY_ID = "Id";
    private static final String KEY_SUBJECT = "Subject";
    private static final String KEY_BODY = "Body";
    private static final String KEY_CREATEDATE = "CreateDate";
    private static final String KEY_FK_CREATORMAILUSER = "FK_CreatorMailUser";
    private static final String KEY_IMPORTANT = "Important";
    private static final String KEY_RECEIVED = "Received";
    private static final String KEY_READ = "Read";
    private static final String KEY_REPLIED = "Replied";
    private static final String KEY_STARRED = "Starred";
    private static final String KEY_DELETED = "Deleted";

    private String m_id;
    private String m_subject;
    private String m_body;
    private Date   m_createDate;
    /**
     * Stored as a string, the same type as the Id key of MailUserDAE, and saved in the
     * FK_CreatorMailUser column.
     */
    private String m_creatorMailUserID;
    /**
     * The six flags default to false on a new entity and are written and read through the boolean
     * field helpers.
     */
    private boolean m_important;
    private boolean m_received;
    private boolean m_read;
    private boolean m_replied;
    private boolean m_starred;
    private boolean m_deleted;

    //endregion


    //region Getters & setters

    public String getId() {
        return m_id;
    }
    public void setId(String m_id) {
        // No check is made on the value; the caller decides the id string.
        this.m_id = m_id;
    }

    public String getSubject() {
        return m_subject;
    }
    public void setSubject(String m_subject) {
        this.m_subject = m_subject;
    }

    public String getBody() {
        return m_body;
    }
    public void setBody(String m_body) {
        this.m_body = m_body;
    }

    public Date getCreateDate() {
        return m_createDate;
    }
    public void setCreateDate(Date m_createDate) {
        this.m_createDate = m_createDate;
    }

    public String getCreatorMailUserID() {
        return m_creatorMailUserID;
    }
    public void setCreatorMailUserID(String m_creatorMailUserID) {
        this.m_creatorMailUserID = m_creatorMailUserID;
    }

    public boolean isImportant() {
        return m_important;
    }
    public void setImportant(boolean m_important) {
        this.m_important = m_important;
    }

    public boolean isReceived() {
        return m_received;
    }
    public void setReceived(boolean m_received) {
        this.m_received = m_received;
    }

    public boolean isRead() {
        return m_read;
    }
    public void setRead(boolean m_read) {
        this.m_read = m_read;
    }

    public boolean isReplied() {
        return m_replied;
    }
    public void setReplied(boolean m_replied) {
        this.m_replied = m_replied;
    }

    public boolean isStarred() {
        return m_starred;
    }
    public void setStarred(boolean m_starred) {
        this.m_starred = m_starred;
    }

    public boolean isDeleted() {
        return m_deleted;
    }
    public void setDeleted(boolean m_deleted) {
        this.m_deleted = m_deleted;
    }

    //endregion


    //region DataObject methods

    @Override
    protected void fillContentValues(ContentValues currentValues) {

        // Id is written with the data because the key is a caller-set string rather than the
        // inherited integer row id.
        setFieldValue(currentValues, KEY_ID, m_id);
        setFieldValue(currentValues, KEY_SUBJECT, m_subject);
        setFieldValue(currentValues, KEY_BODY, m_body);
        setFieldValue(currentValues, KEY_CREATEDATE, m_createDate);
        setFieldValue(currentValues, KEY_FK_CREATORMAILUSER, m_creatorMailUserID);
        setFieldValue(currentValues, KEY_IMPORTANT, m_important);
        setFieldValue(currentValues, KEY_RECEIVED, m_received);
        setFieldValue(currentValues, KEY_READ, m_read);
        setFieldValue(currentValues, KEY_REPLIED, m_replied);
        setFieldValue(currentValues, KEY_STARRED, m_starred);
        setFieldValue(currentValues, KEY_DELETED, m_deleted);
    }

    @Override
    protected void buildEntity(Cursor cursor) {

        // Each read names its column with the same KEY_ constant used in fillContentValues, so
        // renaming a column means changing only that constant.
        m_id                = getFieldValueAsString(cursor, KEY_ID);
        m_subject          = getFieldValueAsString(cursor, KEY_SUBJECT);
        m_body            = getFieldValueAsString(cursor, KEY_BODY);
        m_createDate        = getFieldValueAsDate(cursor, KEY_CREATEDATE);
        m_creatorMailUserID  = getFieldValueAsString(cursor, KEY_FK_CREATORMAILUSER);
        m_important         = getFieldValueAsBoolean(cursor, KEY_IMPORTANT);
        m_received          = getFieldValueAsBoolean(cursor, KEY_RECEIVED);
        m_read              = getFieldValueAsBoolean(cursor, KEY_READ);
        m_replied           = getFieldValueAsBoolean(cursor, KEY_REPLIED);
        m_starred           = getFieldValueAsBoolean(cursor, KEY_STARRED);
        m_deleted           = getFieldValueAsBoolean(cursor, KEY_DELETED);

    }

    //endregion


    //region PrimaryKey methods

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // The key counts as empty, by Tools.Strings.isEmpty on m_id, until setId gives it a
        // non-empty value.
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
        // Returned unchanged, because the key column holds text and needs no conversion.
        return m_id;
    }

    //endregion


    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
