/*
 * Copies the ten fields of one action row into ContentValues and back out of a Cursor, each under
 * the column constant named for it. Dates, flags and strings go through the matching DataObject2
 * setFieldValue overloads and getFieldValueAs readers. The key overrides give the base class the
 * table name, the Id column and the string key in m_id. Both directions list the columns in the
 * same order, so a new column has to be added to fillContentValues and buildEntity alike to
 * round-trip.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

/**
 * Row of the AuditNonComplianceAction table, linked to its non-compliance by
 * FK_AuditNonCompliance. Its primary key is the m_id string held in the Id column.
 */
public class AuditNonComplianceActionDAE extends DataObject2
{

    private static final String DATABASE_TABLENAME	= "AuditNonComplianceAction";

    private static final String KEY_ID					= "Id";
    private static final String KEY_FK_AUDITNONCOMPLIANCE	         = "FK_AuditNonCompliance";
    private static final String KEY_COMMENT            = "Comment";
    /**
     * PictureUrl and AWSVideo hold plain strings; nothing here loads or checks what they point to.
     */
    private static final String KEY_PICTUREURL			= "PictureUrl";
    private static final String KEY_AWSVIDEO			= "AWSVideo";
    /**
     * IsPrivate and Active are separate flags, each written with the boolean overload and read
     * with the boolean reader.
     */
    private static final String KEY_ISPRIVATE            = "IsPrivate";
    private static final String KEY_ACTIONDATE				= "ActionDate";
    private static final String KEY_FK_ACTIONAUDITOR			= "FK_ActionAuditor";
    private static final String KEY_ACTIVE            = "Active";
    private static final String KEY_STATEDATE			= "StateDate";

    private String  m_id					;
    /**
     * Holds the parent's Id string; it is not checked against that table here.
     */
    private String  m_auditNonComplianceID	;
    private String  m_comment;
    private String  m_pictureUrl			;
    private String  m_awsVideo				;
    /**
     * Primitive flags start false on a new object and cannot be null, unlike the Date fields.
     */
    private boolean m_isPrivate				;
    private Date    m_actionDate				;
    private String  m_actionAuditorID				;
    private boolean m_active				;
    private Date    m_stateDate			;

    public AuditNonComplianceActionDAE()
    {
        super();
    }


    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        this.m_id = id;
    }

    public String getAuditNonComplianceID() {
        return m_auditNonComplianceID;
    }

    public void setAuditNonComplianceID(String auditNonComplianceID) {
        this.m_auditNonComplianceID = auditNonComplianceID;
    }

    public String getComment() {
        return m_comment;
    }

    public void setComment(String comment) {
        this.m_comment = comment;
    }

    public String getPictureUrl() {
        return m_pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.m_pictureUrl = pictureUrl;
    }

    public String getAwsVideo() {
        return m_awsVideo;
    }

    public void setAwsVideo(String awsVideo) {
        this.m_awsVideo = awsVideo;
    }

    public boolean isPrivate() {
        return m_isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.m_isPrivate = isPrivate;
    }

    public Date getActionDate() {
        return m_actionDate;
    }

    public void setActionDate(Date actionDate) {
        this.m_actionDate = actionDate;
    }

    public String getActionAuditorID() {
        return m_actionAuditorID;
    }

    public void setActionAuditorID(String actionAuditorID) {
        this.m_actionAuditorID = actionAuditorID;
    }

    public boolean getActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        this.m_active = active;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        this.m_stateDate = stateDate;
    }

    @Override
    protected void fillContentValues(ContentValues values)
    {
        // m_id is written to the Id column, which the key methods below also use as the key.
        setFieldValue(values, KEY_ID, m_id);
        // The parent link is written from m_auditNonComplianceID with no check that it is set.
        setFieldValue(values, KEY_FK_AUDITNONCOMPLIANCE, m_auditNonComplianceID);
        setFieldValue(values, KEY_COMMENT, m_comment);

        setFieldValue(values, KEY_PICTUREURL, m_pictureUrl);
        setFieldValue(values, KEY_AWSVIDEO, m_awsVideo);
        setFieldValue(values, KEY_ISPRIVATE, m_isPrivate);
        setFieldValue(values, KEY_ACTIONDATE, m_actionDate);
        setFieldValue(values, KEY_FK_ACTIONAUDITOR, m_actionAuditorID);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        // Reading mirrors fillContentValues column for column, overwriting every field including
        // the key.
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_auditNonComplianceID = getFieldValueAsString(cursor, KEY_FK_AUDITNONCOMPLIANCE);

        m_comment = getFieldValueAsString(cursor, KEY_COMMENT);
        m_pictureUrl = getFieldValueAsString(cursor, KEY_PICTUREURL);
        m_awsVideo = getFieldValueAsString(cursor, KEY_AWSVIDEO);
        m_isPrivate = getFieldValueAsBoolean(cursor, KEY_ISPRIVATE);
        m_actionDate = getFieldValueAsDate(cursor, KEY_ACTIONDATE);
        m_actionAuditorID = getFieldValueAsString(cursor, KEY_FK_ACTIONAUDITOR);
        m_active  = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    /**
     * A null or empty m_id counts as no key.
     */
    @Override
    protected boolean isPrimaryKeyEmpty()
    {
        // Checks the length directly instead of calling Tools.Strings.isEmpty as the other row
        // classes do, so a string of two spaces has length 2 and counts as a key.
        return m_id == null || m_id.length() == 0;
    }

    @Override
    protected String getPrimaryKeyFieldName()
    {
        // The Id column named here must be the one m_id is written to in fillContentValues.
        return KEY_ID;
    }

    /**
     * The Id string is passed to the base class as it is.
     */
    @Override
    protected String getPrimaryKeyValueAsString()
    {
        return m_id;
    }

    @Override
    protected String getTableName()
    {
        // Table name passed to the base class for this row type.
        return DATABASE_TABLENAME;
    }

    /**
     * Must stay false while the key value comes from the Id string.
     */
    @Override
    protected boolean isPrimaryKeyInteger()
    {
        return false;
    }
}
