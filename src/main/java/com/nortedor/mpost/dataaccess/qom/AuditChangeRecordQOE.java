/*
 * Loads the change history of one audit and turns each entry into a display title. getQuery
 * selects the AuditChangeRecord rows for the audit ID given to the constructor, left-joined to
 * Auditor for the name of the auditor who made the change, oldest first. buildEntity copies one
 * row's columns into the fields, and getTitle and getCreatorFullname derive display text from
 * them. The query admits six action types, and these are exactly the six for which getTitle has a
 * translated title.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.QueryObject;
import com.nortedor.shared.Tools;

import java.util.Date;

public class AuditChangeRecordQOE extends QueryObject {
    /**
     * These are values of the ActionType column. Only the first six appear in getQuery's filter
     * and in getTitle's cases. The NonCompliance ones are matched by neither here, so a record
     * carrying one would get the title "?".
     */
    public static final String ACTION_CREATED = "Created";
    public static final String ACTION_REPORT_CREATED = "ReportCreated";
    public static final String ACTION_REPORT_MODIFIED = "ReportModified";
    public static final String ACTION_SCHEDULE_CHANGED = "ScheduleChanged";
    public static final String ACTION_ASSIGNEE_CHANGED = "AssigneeChanged";
    public static final String ACTION_CLOSED = "Closed";
    public static final String ACTION_NC_CREATED = "NonComplianceCreated";
    public static final String ACTION_NC_ASSIGNED_TO_VENDOR = "NonComplianceAssignedToVendor";
    public static final String ACTION_NC_UNASSIGNED_TO_VENDOR = "NonComplianceUnassignedToVendor";
    public static final String ACTION_NC_PUBLIC_ACTION_ADDED = "NonCompliancePublicActionAdded";
    public static final String ACTION_NC_PRIVATE_ACTION_ADDED = "NonCompliancePrivateActionAdded";
    public static final String ACTION_NC_ASSIGNEE_CHANGED = "NonComplianceAssigneeChanged";
    public static final String ACTION_NC_CLOSED = "NonComplianceClosed";
    public static final String ACTION_NC_RESOLVED = "NonComplianceResolved";
    private static final String KEY_ID = "Id";
    private static final String KEY_FK_AUDIT = "FK_Audit";
    private static final String KEY_STATEDATE = "StateDate";
    private static final String KEY_FIELDNAME = "FieldName";
    private static final String KEY_FROMVALUE = "FromValue";
    private static final String KEY_TOVALUE = "ToValue";
    private static final String KEY_ACTIONTYPE = "ActionType";
    private static final String KEY_FK_AUDITOR = "FK_Auditor";
    /**
     * These must equal the AS names that getQuery gives the joined Auditor columns, or buildEntity
     * will not find them.
     */
    private static final String KEY_AUDITORFIRSTNAME = "AuditorFirstname";
    private static final String KEY_AUDITORLASTNAME = "AuditorLastname";
    private String m_id;
    /**
     * The constructor sets this as the query filter, and buildEntity overwrites it with the row's
     * FK_Audit.
     */
    private String m_auditID;
    private Date m_stateDate;
    private String m_fieldname;
    private String m_fromValue;
    private String m_toValue;
    private String m_actionType;
    private String m_auditorID;
    private String m_auditorFirstname;
    private String m_auditorLastname;

    public String getId() { return this.m_id; }
    public String getAuditID() { return this.m_auditID; }
    public Date getStateDate() { return this.m_stateDate; }
    public String getFieldname() { return this.m_fieldname; }
    public String getFromValue() { return this.m_fromValue; }
    public String getToValue() { return this.m_toValue; }
    public String getActionType() { return this.m_actionType; }
    public String getAuditorFirstname() { return this.m_auditorFirstname; }
    public String getAuditorLastname() { return this.m_auditorLastname; }

    public String getCreatorFullname() {
        return Tools.Strings.combine(this.m_auditorFirstname, this.m_auditorLastname, " ");
    }

    public String getTitle() {
        // The result stays "?" when the action type is not one of the six cases below. It also
        // stays "?" when a ScheduleChanged record names a field other than the two planned dates.
        String result = "?";
        // Switching on a null String throws, so the action type goes through emptyIfNull first.
        // The field name gets the same treatment in the nested switch.
        String actionType = Tools.Strings.emptyIfNull(this.m_actionType);

        switch (actionType) {
            case ACTION_CREATED:
                result = TranslationManager.getString(R.string.mpost_audit_main_history_title_created);
                break;
            case ACTION_REPORT_CREATED:
                result = TranslationManager.getString(R.string.mpost_audit_main_history_title_reportcreated);
                break;
            case ACTION_REPORT_MODIFIED:
                result = TranslationManager.getString(R.string.mpost_audit_main_history_title_reportmodified);
                break;
            case ACTION_SCHEDULE_CHANGED:
                // The field name picks which planned date changed, and ToValue is put into that
                // translated pattern. For example, FieldName PlannedEndDateUtc with ToValue v
                // gives the plannedend pattern formatted with v.
                switch(Tools.Strings.emptyIfNull(this.m_fieldname)) {
                    case "PlannedStartDateUtc":
                        String plannedStart = Tools.Strings.emptyIfNull(this.m_toValue);
                        result = String.format(TranslationManager.getString(R.string.mpost_audit_main_history_title_schedulechanged_plannedstart), plannedStart);
                        break;
                    case "PlannedEndDateUtc":
                        String plannedEnd = Tools.Strings.emptyIfNull(this.m_toValue);
                        result = String.format(TranslationManager.getString(R.string.mpost_audit_main_history_title_schedulechanged_plannedend), plannedEnd);
                        break;
                }

                break;
            case ACTION_CLOSED:
                result = TranslationManager.getString(R.string.mpost_audit_main_history_title_closed);
                break;
            case ACTION_ASSIGNEE_CHANGED:
                // ToValue goes into the title exactly as stored. No auditor name is looked up for
                // it.
                String changedToAuditorID = Tools.Strings.emptyIfNull(this.m_toValue);
                result = String.format(TranslationManager.getString(R.string.mpost_audit_main_history_title_assigneechanged), changedToAuditorID);
                break;
        }

        return result;
    }

    public String getQuery() {
        // The audit ID has its single quotes doubled to keep it inside the literal. The LEFT JOIN
        // keeps records whose FK_Auditor matches no Auditor, with NULL name columns. The
        // ActionType list must stay in step with the cases in getTitle, or titles fall back to
        // "?".
        return "SELECT " +
                "   acr.*, " +
                "   au.Firstname as AuditorFirstname, " +
                "   au.Lastname as AuditorLastname " +
                "FROM " +
                "   AuditChangeRecord acr " +
                "   LEFT JOIN Auditor au ON acr.FK_Auditor = au.Id " +
                "WHERE " +
                "   acr.FK_Audit='" + Tools.Strings.emptyIfNull(this.m_auditID).replace("'", "''") + "' " +
                "   AND acr.ActionType IN ('Created', 'AssigneeChanged', 'ScheduleChanged', 'ReportCreated', 'ReportModified', 'Closed') " +
                "ORDER BY " +
                "   StateDate ASC";
    }

    /**
     * Reads the current cursor row by column name through the inherited getFieldValueAs helpers.
     * StateDate becomes a Date, and every other column is read as a string.
     */
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_auditID = getFieldValueAsString(cursor, KEY_FK_AUDIT);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
        m_fieldname = getFieldValueAsString(cursor, KEY_FIELDNAME);
        m_fromValue = getFieldValueAsString(cursor, KEY_FROMVALUE);
        m_toValue = getFieldValueAsString(cursor, KEY_TOVALUE);
        m_actionType = getFieldValueAsString(cursor, KEY_ACTIONTYPE);
        m_auditorID = getFieldValueAsString(cursor, KEY_FK_AUDITOR);
        m_auditorFirstname = getFieldValueAsString(cursor, KEY_AUDITORFIRSTNAME);
        m_auditorLastname = getFieldValueAsString(cursor, KEY_AUDITORLASTNAME);
    }

    public AuditChangeRecordQOE() {
    }

    public AuditChangeRecordQOE(String auditID) {
        this.m_auditID = auditID;
    }
}
