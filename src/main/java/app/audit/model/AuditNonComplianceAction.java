/*
 * Builds the query for the active actions recorded against one non-compliance issue, ordered by
 * ActionDate ascending. bindCursor maps each row's comment, picture URL, video, action date and
 * creator names into public fields. The issue id must be supplied through the constructor or the
 * field before getTableName runs. bindCursor then overwrites it with the row's
 * FK_AuditNonCompliance.
 */
package app.audit.model;

import app.db.CursorAccessors;
import app.db.TableRecord;

import android.database.Cursor;

import java.util.Date;

/**
 * Loads active non compliance action records attached to a non compliance issue.
 */
public class AuditNonComplianceAction extends TableRecord {

    public String auditNonComplianceId;
    public String comment;
    public String pictureUrl;
    public String awsVideo;
    public Date actionDate;
    public String creatorFirstName;
    public String creatorLastName;

    @Override
    public final String getTableName() {
        // A null issue id becomes '', and single quotes are doubled so the value stays inside the
        // SQL literal.
        String ancId = auditNonComplianceId != null ? auditNonComplianceId : "";
            ancId = ancId.replace("'", "''");
        // CreatorFirstname and CreatorLastname come from the action's FK_ActionAuditor, not from
        // the creator of the issue. The LEFT JOIN leaves them NULL when that auditor row is
        // absent.
        String sql = "SELECT "
                + "   anca.*, "
                + "   au.Firstname as CreatorFirstname, "
                + "   au.Lastname as CreatorLastname "
                + "FROM "
                + "   AuditNonComplianceAction anca "
                + "   LEFT JOIN Auditor au ON anca.FK_ActionAuditor = au.Id "
                + "WHERE "
                + "   anca.FK_AuditNonCompliance='" + ancId + "' "
                + "    AND anca.Active=1 "
                + "ORDER BY "
                + "   anca.ActionDate ASC";
        return sql;
    }

    @Override
    public final void bindCursor(Cursor cursor) {
        CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.auditNonComplianceId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_AuditNonCompliance"));
        this.comment = CursorAccessors.getString(cursor, cursor.getColumnIndex("Comment"));
        this.pictureUrl = CursorAccessors.getString(cursor, cursor.getColumnIndex("PictureUrl"));
        this.awsVideo = CursorAccessors.getString(cursor, cursor.getColumnIndex("AWSVideo"));
        CursorAccessors.getBoolean(cursor, "IsPrivate");
        this.actionDate = CursorAccessors.getDate(cursor, "ActionDate");
        CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_ActionAuditor"));
        CursorAccessors.getBoolean(cursor, "Active");
        CursorAccessors.getDate(cursor, "StateDate");
        // These aliases exist only in the query from getTableName, so both places must change
        // together.
        this.creatorFirstName = CursorAccessors.getString(cursor, cursor.getColumnIndex("CreatorFirstname"));
        this.creatorLastName = CursorAccessors.getString(cursor, cursor.getColumnIndex("CreatorLastname"));

    }

    public AuditNonComplianceAction() {}
    public AuditNonComplianceAction(String auditNonComplianceId) {
        this.auditNonComplianceId = auditNonComplianceId;
    }
}
