/*
 * Builds the change-history query for one audit and maps each result row into public fields. Set
 * the audit id through the one-argument constructor or the auditId field before getTableName runs.
 * getTableName returns a complete SELECT that embeds that id, not a bare table name. Rows are
 * limited to six action types and ordered oldest first by StateDate. bindCursor copies the change
 * columns and the auditor names from the joined Auditor row.
 */
package app.audit.model;

import app.db.CursorAccessors;
import app.db.TableRecord;

import android.database.Cursor;

import java.util.Date;

/**
 * Loads the change history entries of one audit for the listed action types.
 */
public class AuditChangeRecord extends TableRecord {

    public String auditId;
    public Date stateDate;
    public String fieldName;
    public String toValue;
    public String actionType;
    public String auditorFirstName;
    public String auditorLastName;

    @Override
    public final String getTableName() {
        // A null auditId becomes an empty string, so the query then matches only rows whose
        // FK_Audit is ''.
        String aciId = auditId != null ? auditId : "";
            // Doubling each single quote keeps the id inside the SQL string literal; for example,
            // O'Brien becomes O''Brien.
            aciId = aciId.replace("'", "''");
        // The LEFT JOIN keeps change entries whose FK_Auditor has no Auditor row, and their
        // AuditorFirstname and AuditorLastname columns are then NULL. Entries whose action type is
        // outside the IN list are never returned.
        String sql = "SELECT "
                + "   acr.*, "
                + "   au.Firstname as AuditorFirstname, "
                + "   au.Lastname as AuditorLastname "
                + "FROM "
                + "   AuditChangeRecord acr "
                + "   LEFT JOIN Auditor au ON acr.FK_Auditor = au.Id "
                + "WHERE "
                + "   acr.FK_Audit='" + aciId + "' "
                + "    AND acr.ActionType IN ("
                + "'Created', 'AssigneeChanged', 'ScheduleChanged', "
                + "'ReportCreated', 'ReportModified', 'Closed'"
                + ") "
                + "ORDER BY "
                + "   StateDate ASC";
        return sql;
    }

    @Override
    public final void bindCursor(Cursor cursor) {
        CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.auditId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Audit"));
        this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
        this.fieldName = CursorAccessors.getString(cursor, cursor.getColumnIndex("FieldName"));
        CursorAccessors.getString(cursor, cursor.getColumnIndex("FromValue"));
        this.toValue = CursorAccessors.getString(cursor, cursor.getColumnIndex("ToValue"));
        this.actionType = CursorAccessors.getString(cursor, cursor.getColumnIndex("ActionType"));
        CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Auditor"));
        // These two columns exist only through the aliases in getTableName, so renaming an alias
        // there breaks these lookups.
        this.auditorFirstName = CursorAccessors.getString(cursor, cursor.getColumnIndex("AuditorFirstname"));
        this.auditorLastName = CursorAccessors.getString(cursor, cursor.getColumnIndex("AuditorLastname"));

    }

    public AuditChangeRecord() {}
    public AuditChangeRecord(String auditId) {
        this.auditId = auditId;
    }
}
