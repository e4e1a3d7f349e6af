/*
 * Maps one row of the AuditNonCompliance table to an in-memory entity and back, on top of
 * DataObject2. Callers fill the entity through the setters. Two protected hooks convert between
 * the fields and the database: fillContentValues writes each field under its column name, and
 * buildEntity refills every field from a cursor row. The primary key is the string m_id in the Id
 * column, so the entity counts as keyed only once that string is non-empty.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class AuditNonComplianceDAE extends DataObject2 {

    /**
     * Status texts for m_status. setStatus does not check its argument, so a row may hold a status
     * other than these three; these exact spellings are what gets written to the Status column.
     */
    public static final String STATUS_OPEN = "Open";
    public static final String STATUS_CLOSED = "Closed";
    public static final String STATUS_RESOLVED = "Resolved";

    /**
     * Table this entity reads from and writes to; getTableName returns it.
     */
    private static final String DATABASE_TABLENAME = "AuditNonCompliance";

    /**
     * Column names. Each one is used by both fillContentValues and buildEntity, so renaming one
     * changes the column on both write and read. The two methods must keep using the same names
     * for a round trip to return the same values.
     */
    private static final String KEY_ID = "Id";
    private static final String KEY_FK_AUDIT = "FK_Audit";
    private static final String KEY_FK_CREATORAUDITOR = "FK_CreatorAuditor";
    private static final String KEY_CREATEDATE = "CreateDate";
    private static final String KEY_STATUS = "Status";
    private static final String KEY_EVENTFIELDVALUE = "EventFieldValue";
    private static final String KEY_SUBFORMCAPTION = "SubFormCaption";
    private static final String KEY_EVENTFIELDNAME = "EventFieldName";
    private static final String KEY_COMMENT = "Comment";
    private static final String KEY_PICTUREURL = "PictureUrl";
    private static final String KEY_AWSVIDEO = "AWSVideo";
    private static final String KEY_FK_VENDOR = "FK_Vendor";
    private static final String KEY_ISASSIGNEDTOVENDOR = "IsAssignedToVendor";
    private static final String KEY_FK_ASSIGNEDAUDITOR = "FK_AssignedAuditor";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    /**
     * String primary key; while Tools.Strings.isEmpty reports it empty, isPrimaryKeyEmpty returns
     * true.
     */
    private String m_id;
    private String m_auditID;
    private String m_creatorAuditorID;
    /**
     * Dates go to setFieldValue as Date and come back through getFieldValueAsDate; how the column
     * encodes them is decided by those inherited helpers.
     */
    private Date m_createDate;
    private String m_status;
    private String m_eventFieldValue;
    private String m_subFormCaption;
    private String m_eventFieldName;
    private String m_comment;
    private String m_pictureUrl;
    private String m_awsVideo;
    private String m_vendorID;
    /**
     * Booleans are written and read through the boolean forms of the inherited helpers, so the
     * column holds whatever representation those helpers use.
     */
    private boolean m_isAssignedToVendor;
    private String m_assignedAuditorID;
    private boolean m_active;
    private Date m_stateDate;

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getAuditID() {
        return m_auditID;
    }

    public void setAuditID(String auditID) {
        m_auditID = auditID;
    }

    public String getCreatorAuditorID() {
        return m_creatorAuditorID;
    }

    public void setCreatorAuditorID(String creatorAuditorID) {
        m_creatorAuditorID = creatorAuditorID;
    }

    public Date getCreateDate() {
        return m_createDate;
    }

    public void setCreateDate(Date createDate) {
        m_createDate = createDate;
    }

    public String getStatus() {
        return m_status;
    }

    public void setStatus(String status) {
        m_status = status;
    }

    public String getEventFieldValue() {
        return m_eventFieldValue;
    }

    public void setEventFieldValue(String eventFieldValue) {
        m_eventFieldValue = eventFieldValue;
    }

    public String getSubFormCaption() {
        return m_subFormCaption;
    }

    public void setSubFormCaption(String subFormCaption) {
        m_subFormCaption = subFormCaption;
    }

    public String getEventFieldName() {
        return m_eventFieldName;
    }

    public void setEventFieldName(String eventFieldName) {
        m_eventFieldName = eventFieldName;
    }

    public String getComment() {
        return m_comment;
    }

    public void setComment(String comment) {
        m_comment = comment;
    }

    public String getPictureUrl() {
        return m_pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        m_pictureUrl = pictureUrl;
    }

    public String getAwsVideo() {
        return m_awsVideo;
    }

    public void setAwsVideo(String awsVideo) {
        m_awsVideo = awsVideo;
    }

    public String getVendorID() {
        return m_vendorID;
    }

    public void setVendorID(String vendorID) {
        m_vendorID = vendorID;
    }

    public boolean isAssignedToVendor() {
        return m_isAssignedToVendor;
    }

    public void setIsAssignedToVendor(boolean isAssignedToVendor) {
        m_isAssignedToVendor = isAssignedToVendor;
    }

    public String getAssignedAuditorID() {
        return m_assignedAuditorID;
    }

    public void setAssignedAuditorID(String assignedAuditorID) {
        m_assignedAuditorID = assignedAuditorID;
    }

    /**
     * Read with a get prefix rather than is; its value is written to the Active column.
     */
    public boolean getActive() {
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

    /**
     * Copies all sixteen fields into values under their column names, including Id, so a write
     * carries the string primary key itself. The order of the calls does not change the result,
     * because each call targets a different key.
     */
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_AUDIT, m_auditID);
        setFieldValue(values, KEY_FK_CREATORAUDITOR, m_creatorAuditorID);
        setFieldValue(values, KEY_CREATEDATE, m_createDate);
        setFieldValue(values, KEY_STATUS, m_status);
        setFieldValue(values, KEY_EVENTFIELDVALUE, m_eventFieldValue);
        setFieldValue(values, KEY_SUBFORMCAPTION, m_subFormCaption);
        setFieldValue(values, KEY_EVENTFIELDNAME, m_eventFieldName);
        setFieldValue(values, KEY_COMMENT, m_comment);
        setFieldValue(values, KEY_PICTUREURL, m_pictureUrl);
        setFieldValue(values, KEY_AWSVIDEO, m_awsVideo);
        setFieldValue(values, KEY_FK_VENDOR, m_vendorID);
        setFieldValue(values, KEY_ISASSIGNEDTOVENDOR, m_isAssignedToVendor);
        setFieldValue(values, KEY_FK_ASSIGNEDAUDITOR, m_assignedAuditorID);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    /**
     * Overwrites every field from the cursor's current row using the same sixteen column names as
     * fillContentValues. The cursor must already be positioned on a row, and no field keeps its
     * previous value.
     */
    protected void buildEntity(Cursor dbCursor) {
        m_id = getFieldValueAsString(dbCursor, KEY_ID);
        m_auditID = getFieldValueAsString(dbCursor, KEY_FK_AUDIT);
        m_creatorAuditorID = getFieldValueAsString(dbCursor, KEY_FK_CREATORAUDITOR);
        m_createDate = getFieldValueAsDate(dbCursor, KEY_CREATEDATE);
        m_status = getFieldValueAsString(dbCursor, KEY_STATUS);
        m_eventFieldValue = getFieldValueAsString(dbCursor, KEY_EVENTFIELDVALUE);
        m_subFormCaption = getFieldValueAsString(dbCursor, KEY_SUBFORMCAPTION);
        m_eventFieldName = getFieldValueAsString(dbCursor, KEY_EVENTFIELDNAME);
        m_comment = getFieldValueAsString(dbCursor, KEY_COMMENT);
        m_pictureUrl = getFieldValueAsString(dbCursor, KEY_PICTUREURL);
        m_awsVideo = getFieldValueAsString(dbCursor, KEY_AWSVIDEO);
        m_vendorID = getFieldValueAsString(dbCursor, KEY_FK_VENDOR);
        m_isAssignedToVendor = getFieldValueAsBoolean(dbCursor, KEY_ISASSIGNEDTOVENDOR);
        m_assignedAuditorID = getFieldValueAsString(dbCursor, KEY_FK_ASSIGNEDAUDITOR);
        m_active = getFieldValueAsBoolean(dbCursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(dbCursor, KEY_STATEDATE);
    }

    /**
     * Reports the entity as unkeyed when Tools.Strings.isEmpty says m_id is empty, for example a
     * fresh entity whose m_id is still null because setId was never called.
     */
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    /**
     * Returns m_id unchanged, which fits isPrimaryKeyInteger returning false: the key is a text
     * value, not a row number.
     */
    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    protected boolean isPrimaryKeyInteger() {
        return false;
    }
}
