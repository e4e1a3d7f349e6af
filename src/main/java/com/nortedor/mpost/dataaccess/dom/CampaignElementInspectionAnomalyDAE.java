/*
 * Maps one row of the CampaignElementInspectionAnomaly table to an object and back, as a subclass
 * of DataObject2. fillContentValues copies each field into a ContentValues under its column name,
 * and buildEntity fills the same fields from a Cursor row, so both methods must list the same six
 * columns with matching types. The primary key is the text Id. The key methods report it as
 * non-integer, so DataObject2 works with m_id as a string.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class CampaignElementInspectionAnomalyDAE extends DataObject2 {

    /**
     * Text primary key. While Tools.Strings.isEmpty reports it empty, isPrimaryKeyEmpty returns
     * true and the object counts as having no key.
     */
    private String m_id;
    private String m_campaignElementInspectionID; // Hay una relaci√≥n de pertenencia
    private String m_comment;
    private String m_closeComment;
    private String m_status;
    /**
     * Stored through the Date overload of setFieldValue and read with getFieldValueAsDate, so how
     * the date is encoded in the column is left to those helpers.
     */
    private Date m_stateDate;

    // region Mapping

    public String getId() {
        return m_id;
    }

    public void setId(String m_id) {
        this.m_id = m_id;
    }

    public String getCampaignElementInspectionID() {
        return m_campaignElementInspectionID;
    }

    public void setCampaignElementInspectionID(String m_campaignElementInspectionID) {
        this.m_campaignElementInspectionID = m_campaignElementInspectionID;
    }

    public String getComment() {
        return m_comment;
    }

    public void setComment(String m_comment) {
        this.m_comment = m_comment;
    }

    public String getCloseComment() {
        return m_closeComment;
    }

    public void setCloseComment(String m_closeComment) {
        this.m_closeComment = m_closeComment;
    }

    public String getStatus() {
        return m_status;
    }

    public void setStatus(String m_status) {
        this.m_status = m_status;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date m_stateDate) {
        this.m_stateDate = m_stateDate;
    }

    // endregion

    // region Table / Field's Definition

    private static final String DATABASE_TABLENAME = "CampaignElementInspectionAnomaly";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_CAMPAIGNELEMENTINSPECTION = "FK_CampaignElementInspection";
    private static final String KEY_COMMENT = "Comment";
    private static final String KEY_CLOSECOMMENT = "CloseComment";
    private static final String KEY_STATUS = "Status";
    private static final String KEY_STATEDATE = "StateDate";

    // endregion

    // region Super implementations

    @Override
    protected void fillContentValues(ContentValues values) {
        // Writes Id along with the data columns, so the key stored is exactly the m_id set on this
        // object.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_CAMPAIGNELEMENTINSPECTION, m_campaignElementInspectionID);
        setFieldValue(values, KEY_COMMENT, m_comment);
        setFieldValue(values, KEY_CLOSECOMMENT, m_closeComment);
        setFieldValue(values, KEY_STATUS, m_status);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    /**
     * Overwrites every field from the current cursor row, in the order fillContentValues writes
     * them, so values set before the call are lost.
     */
    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_campaignElementInspectionID = getFieldValueAsString(cursor, KEY_FK_CAMPAIGNELEMENTINSPECTION);
        m_comment = getFieldValueAsString(cursor, KEY_COMMENT);
        m_closeComment = getFieldValueAsString(cursor, KEY_CLOSECOMMENT);
        m_status = getFieldValueAsString(cursor, KEY_STATUS);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // False because the key is the text m_id, which getPrimaryKeyValueAsString hands back
        // unchanged.
        return false;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    // endregion

}
