/*
 * Loads the active non-compliances raised during one audit. getQuery selects AuditNonCompliance
 * rows for the audit ID given to the constructor and leaves out rows whose Active is not 1. It
 * left-joins Auditor on the creating auditor to get a display name and sorts by CreateDate.
 * buildEntity fills the fields from one row, and the getters and getCreatorFullname expose them.
 * The vendor and assigned-auditor columns are kept as plain IDs, because no names are joined for
 * them.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.dataaccess.QueryObject;
import com.nortedor.shared.Tools;

import java.util.Date;

public class AuditNonComplianceQOE extends QueryObject {
    private static final String KEY_ID = "Id";
    private static final String KEY_FK_AUDIT = "FK_Audit";
    private static final String KEY_FK_CREATORAUDITOR = "FK_CreatorAuditor";
    private static final String KEY_CREATEDATE = "CreateDate";
    private static final String KEY_STATUS = "Status";
    private static final String KEY_EVENTFIELDVALUE = "EventFieldValue";
    private static final String KEY_SUBFORMCAPTION = "SubFormCaption";
    private static final String KEY_EVENTFIELDNAME = "EventFieldName";
    private static final String KEY_COMMENT = "Comment";
    private static final String KEY_FK_VENDOR = "FK_Vendor";
    /**
     * This flag is read on its own, apart from FK_Vendor, and nothing here ties the two together.
     */
    private static final String KEY_ISASSIGNEDTOVENDOR = "IsAssignedToVendor";
    private static final String KEY_FK_ASSIGNEDAUDITOR = "FK_AssignedAuditor";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";
    /**
     * These must equal the AS names in getQuery, because buildEntity looks the columns up by these
     * exact names.
     */
    private static final String KEY_CREATORFIRSTNAME = "CreatorFirstname";
    private static final String KEY_CREATORLASTNAME = "CreatorLastname";
    private String m_id;
    /**
     * The constructor sets this as the query filter, and buildEntity later overwrites it with the
     * row's FK_Audit.
     */
    private String m_auditID;
    private String m_creatorAuditorID;
    private Date m_createDate;
    private String m_status;
    private String m_eventFieldValue;
    private String m_subFormCaption;
    private String m_eventFieldName;
    private String m_comment;
    private String m_vendorID;
    private boolean m_isAssignedToVendor;
    private String m_assignedAuditorID;
    private boolean m_active;
    private Date m_stateDate;
    private String m_creatorFirstname;
    private String m_creatorLastname;

    public String getId() { return this.m_id; }
    public String getAuditID() { return this.m_auditID; }
    public String getCreatorAuditorID() { return this.m_creatorAuditorID; }
    public Date getCreateDate() { return this.m_createDate; }
    public String getStatus() { return this.m_status; }
    public String getEventFieldValue() { return this.m_eventFieldValue; }
    public String getSubFormCaption() { return this.m_subFormCaption; }
    public String getEventFieldName() { return this.m_eventFieldName; }
    public String getComment() { return this.m_comment; }
    public String getVendorID() { return this.m_vendorID; }
    public boolean isAssignedToVendor() { return this.m_isAssignedToVendor; }
    public String getAssignedAuditorID() { return this.m_assignedAuditorID; }
    public boolean getActive() { return this.m_active; }
    public Date getStateDate() { return this.m_stateDate; }

    /**
     * Combines the joined creator names with a space. Both names come from the LEFT JOIN, so both
     * columns are NULL when FK_CreatorAuditor matches no Auditor row.
     */
    public String getCreatorFullname() {
        return Tools.Strings.combine(this.m_creatorFirstname, this.m_creatorLastname, " ");
    }

    /**
     * The audit ID has its single quotes doubled so it cannot end the literal early. Rows with
     * Active other than 1 are left out. The LEFT JOIN keeps non-compliances whose creator is
     * missing from Auditor, and ordering by CreateDate ASC lists the earliest one first.
     */
    public String getQuery() {
        return "SELECT " +
                "   anc.*, " +
                "   au.Firstname as CreatorFirstname, " +
                "   au.Lastname as CreatorLastname " +
                "FROM " +
                "   AuditNonCompliance anc " +
                "   LEFT JOIN Auditor au ON anc.FK_CreatorAuditor = au.Id " +
                "WHERE " +
                "   anc.FK_Audit='" + Tools.Strings.emptyIfNull(this.m_auditID).replace("'", "''") + "' " +
                "   AND anc.Active=1 " +
                "ORDER BY " +
                "   CreateDate ASC";
    }

    /**
     * Reads one row by column name. CreateDate and StateDate go through the date reader,
     * IsAssignedToVendor and Active through the boolean reader, and every other column is read as
     * a string.
     */
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_auditID = getFieldValueAsString(cursor, KEY_FK_AUDIT);
        m_creatorAuditorID = getFieldValueAsString(cursor, KEY_FK_CREATORAUDITOR);
        m_createDate = getFieldValueAsDate(cursor, KEY_CREATEDATE);
        m_status = getFieldValueAsString(cursor, KEY_STATUS);
        m_eventFieldValue = getFieldValueAsString(cursor, KEY_EVENTFIELDVALUE);
        m_subFormCaption = getFieldValueAsString(cursor, KEY_SUBFORMCAPTION);
        m_eventFieldName = getFieldValueAsString(cursor, KEY_EVENTFIELDNAME);
        m_comment = getFieldValueAsString(cursor, KEY_COMMENT);
        m_vendorID = getFieldValueAsString(cursor, KEY_FK_VENDOR);
        m_isAssignedToVendor = getFieldValueAsBoolean(cursor, KEY_ISASSIGNEDTOVENDOR);
        m_assignedAuditorID = getFieldValueAsString(cursor, KEY_FK_ASSIGNEDAUDITOR);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
        m_creatorFirstname = getFieldValueAsString(cursor, KEY_CREATORFIRSTNAME);
        m_creatorLastname = getFieldValueAsString(cursor, KEY_CREATORLASTNAME);
    }

    /**
     * The no-argument form leaves the audit ID null. getQuery then filters on whatever emptyIfNull
     * yields for null.
     */
    public AuditNonComplianceQOE() {
    }

    public AuditNonComplianceQOE(String auditID) {
        this.m_auditID = auditID;
    }
}
