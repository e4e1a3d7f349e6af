/*
 * Builds the query for the active non-compliance issues of one audit, oldest first by CreateDate.
 * bindCursor maps each row's id, audit id, creation date, status, sub-form caption and event field
 * name into public fields. The audit id comes from the constructor or the auditId field and must
 * be set before getTableName builds the statement.
 */
package app.audit.model;

import app.db.CursorAccessors;
import app.db.TableRecord;

import android.database.Cursor;

import java.util.Date;

/**
 * Loads active non compliance issues for one audit.
 */
public class AuditNonCompliance extends TableRecord {

    public String loadedId;
    public String auditId;
    public Date createDate;
    public String status;
    public String subFormCaption;
    public String eventFieldName;

    @Override
    public final String getTableName() {
        // A null auditId becomes '', so the query matches only rows with an empty FK_Audit. Single
        // quotes are doubled to keep the id inside the SQL literal.
        String autId = auditId != null ? auditId : "";
            autId = autId.replace("'", "''");
        // Only active issues are returned, but with any Status. The issue count in AuditDetail, by
        // contrast, also requires Status 'Open'. The LEFT JOIN keeps issues whose
        // FK_CreatorAuditor has no Auditor row.
        String sql = "SELECT "
                + "   anc.*, "
                + "   au.Firstname as CreatorFirstname, "
                + "   au.Lastname as CreatorLastname "
                + "FROM "
                + "   AuditNonCompliance anc "
                + "   LEFT JOIN Auditor au ON anc.FK_CreatorAuditor = au.Id "
                + "WHERE "
                + "   anc.FK_Audit='" + autId + "' "
                + "    AND anc.Active=1 "
                + "ORDER BY "
                + "   CreateDate ASC";
        return sql;
    }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.loadedId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.auditId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Audit"));
        CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CreatorAuditor"));
        this.createDate = CursorAccessors.getDate(cursor, "CreateDate");
        this.status = CursorAccessors.getString(cursor, cursor.getColumnIndex("Status"));
        CursorAccessors.getString(cursor, cursor.getColumnIndex("EventFieldValue"));
        this.subFormCaption = CursorAccessors.getString(cursor, cursor.getColumnIndex("SubFormCaption"));
        this.eventFieldName = CursorAccessors.getString(cursor, cursor.getColumnIndex("EventFieldName"));
        CursorAccessors.getString(cursor, cursor.getColumnIndex("Comment"));
        CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Vendor"));
        CursorAccessors.getBoolean(cursor, "IsAssignedToVendor");
        CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_AssignedAuditor"));
        CursorAccessors.getBoolean(cursor, "Active");
        CursorAccessors.getDate(cursor, "StateDate");
        CursorAccessors.getString(cursor, cursor.getColumnIndex("CreatorFirstname"));
        CursorAccessors.getString(cursor, cursor.getColumnIndex("CreatorLastname"));

    }

    public AuditNonCompliance() {}
    public AuditNonCompliance(String auditId) {
        this.auditId = auditId;
    }
}
