/*
 * Loads the active follow-up actions recorded against one audit non-compliance. getQuery selects
 * AuditNonComplianceAction rows for the ID passed to the constructor and keeps only those with
 * Active=1. It joins the acting auditor for a creator name and orders the rows by ActionDate.
 * buildEntity copies one row into the fields, reading IsPrivate and Active as booleans, and the
 * getters expose the result.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.dataaccess.QueryObject;
import com.nortedor.shared.Tools;

import java.util.Date;

public class AuditNonComplianceActionQOE extends QueryObject {
    private static final String KEY_ID = "Id";
    private static final String KEY_FK_AUDITNONCOMPLIANCE = "FK_AuditNonCompliance";
    private static final String KEY_COMMENT = "Comment";
    private static final String KEY_PICTUREURL = "PictureUrl";
    private static final String KEY_ISPRIVATE = "IsPrivate";
    private static final String KEY_AWSVIDEO = "AWSVideo";
    private static final String KEY_ACTIONDATE = "ActionDate";
    private static final String KEY_FK_ACTIONAUDITOR = "FK_ActionAuditor";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";
    /**
     * These must match the aliases that getQuery gives the joined Auditor columns.
     */
    private static final String KEY_CREATORFIRSTNAME = "CreatorFirstname";
    private static final String KEY_CREATORLASTNAME = "CreatorLastname";
    private String m_id;
    /**
     * The constructor sets this as the query filter, and buildEntity overwrites it with the row's
     * FK_AuditNonCompliance.
     */
    private String m_auditNonComplianceID;
    private String m_comment;
    private String m_pictureUrl;
    private String m_awsVideo;
    private boolean m_isPrivate;
    private Date m_actionDate;
    private String m_actionAuditorID;
    private boolean m_active;
    private Date m_stateDate;
    private String m_creatorFirstname;
    private String m_creatorLastname;

    public String getId() { return this.m_id; }
    public String getAuditNonComplianceID() { return this.m_auditNonComplianceID; }
    public String getComment() { return this.m_comment; }
    public String getPictureUrl() { return this.m_pictureUrl; }
    public String getAwsVideo() { return this.m_awsVideo; }
    public boolean isPrivate() { return this.m_isPrivate; }
    public Date getActionDate() { return this.m_actionDate; }
    public String getActionAuditorID() { return this.m_actionAuditorID; }
    public boolean getActive() { return this.m_active; }
    public Date getStateDate() { return this.m_stateDate; }

    /**
     * Joins the first and last name with a space using Tools.Strings.combine. Both source columns
     * are NULL in the row when the LEFT JOIN finds no auditor for FK_ActionAuditor.
     */
    public String getCreatorFullname() {
        return Tools.Strings.combine(this.m_creatorFirstname, this.m_creatorLastname, " ");
    }

    /**
     * The ID has its single quotes doubled before it goes into the literal, so a'b is written as
     * 'a''b'. Only rows with Active=1 are returned. Ordering by ActionDate ASC lists the oldest
     * action first.
     */
    public String getQuery() {
        return "SELECT " +
                "   anca.*, " +
                "   au.Firstname as CreatorFirstname, " +
                "   au.Lastname as CreatorLastname " +
                "FROM " +
                "   AuditNonComplianceAction anca " +
                "   LEFT JOIN Auditor au ON anca.FK_ActionAuditor = au.Id " +
                "WHERE " +
                "   anca.FK_AuditNonCompliance='" + Tools.Strings.emptyIfNull(this.m_auditNonComplianceID).replace("'", "''") + "' " +
                "   AND anca.Active=1 " +
                "ORDER BY " +
                "   anca.ActionDate ASC";
    }

    /**
     * Reads one cursor row by column name, so the column order in the result does not matter.
     * ActionDate and StateDate go through the date reader, and IsPrivate and Active go through the
     * boolean reader.
     */
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_auditNonComplianceID = getFieldValueAsString(cursor, KEY_FK_AUDITNONCOMPLIANCE);
        m_comment = getFieldValueAsString(cursor, KEY_COMMENT);
        m_pictureUrl = getFieldValueAsString(cursor, KEY_PICTUREURL);
        m_awsVideo = getFieldValueAsString(cursor, KEY_AWSVIDEO);
        m_isPrivate = getFieldValueAsBoolean(cursor, KEY_ISPRIVATE);
        m_actionDate = getFieldValueAsDate(cursor, KEY_ACTIONDATE);
        m_actionAuditorID = getFieldValueAsString(cursor, KEY_FK_ACTIONAUDITOR);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
        m_creatorFirstname = getFieldValueAsString(cursor, KEY_CREATORFIRSTNAME);
        m_creatorLastname = getFieldValueAsString(cursor, KEY_CREATORLASTNAME);
    }

    public AuditNonComplianceActionQOE() {
    }

    public AuditNonComplianceActionQOE(String auditNonComplianceID) {
        this.m_auditNonComplianceID = auditNonComplianceID;
    }
}
