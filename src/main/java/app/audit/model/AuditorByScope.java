/*
 * Builds an auditor choice list sorted by first name, then last name. It holds the one auditor
 * named by auditorId, plus every active auditor linked both to the given center of operation and
 * to the given domain of expertise. The three ids are set through the constructor before
 * getTableName runs. bindCursor keeps only the id and the two names.
 */
package app.audit.model;

import app.db.CursorAccessors;
import app.db.TableRecord;

import android.database.Cursor;

/**
 * Loads a single auditor plus all active auditors linked to the given center of operation and domain of expertise.
 */
public class AuditorByScope extends TableRecord {

    public String loadedId;
    public String firstName;
    public String lastName;

    public String centerOfOperationId;
    public String domainOfExpertiseId;
    public String auditorId;

    @Override
    public final String getTableName() {
        // Each null id becomes '' and quotes are doubled for the SQL literal. With a null
        // auditorId, the first test matches only an Auditor whose Id is ''.
        String ctrId = centerOfOperationId != null ? centerOfOperationId : "";
            ctrId = ctrId.replace("'", "''");
        String domId = domainOfExpertiseId != null ? domainOfExpertiseId : "";
            domId = domId.replace("'", "''");
        String autId = auditorId != null ? auditorId : "";
            autId = autId.replace("'", "''");
        // The auditorId branch has no Active test, so the named auditor appears even when
        // inactive. Example: an active auditor linked to the center but not to the domain is left
        // out unless it is the named one. An auditor matching both branches still appears once,
        // because both tests sit in one WHERE over the Auditor table.
        String sql = "SELECT "
                + "   a.* "
                + "FROM "
                + "   Auditor a "
                + "WHERE "
                + "   a.Id='" + autId + "' "
                + "    OR a.Id IN (SELECT Id FROM Auditor "
                    + "               WHERE Active=1 "
                    + "               AND Id IN (SELECT FK_Auditor FROM AuditorCenterOfOperation "
                        + "                          WHERE FK_CenterOfOperation='" + ctrId + "') "
                    + "               AND Id IN (SELECT FK_Auditor FROM AuditorDomainOfExpertise "
                        + "                          WHERE FK_DomainOfExpertise='" + domId + "') "
                + "   ) "
                + "ORDER BY "
                + "   a.Firstname ASC, "
                + "   a.Lastname ASC";
        return sql;
    }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.loadedId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.firstName = CursorAccessors.getString(cursor, cursor.getColumnIndex("Firstname"));
        this.lastName = CursorAccessors.getString(cursor, cursor.getColumnIndex("Lastname"));
    }

    public AuditorByScope() {}
    public AuditorByScope(String centerOfOperationId, String domainOfExpertiseId, String auditorId) {
        this.centerOfOperationId = centerOfOperationId;
        this.domainOfExpertiseId = domainOfExpertiseId;
        this.auditorId = auditorId;
    }
}
