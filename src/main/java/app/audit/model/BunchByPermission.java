/*
 * Builds the list of active bunches that have no BunchEvent with a NULL EndDate, sorted by name
 * ignoring case. It can narrow the list further by BunchPermission rows for the person and company
 * of permissionFilter. Without a filter, the query matches the unfiltered bunch list. bindCursor
 * keeps only Id and Name.
 */
package app.audit.model;

import app.model2.SyncRecord;
import app.model2.LazyText;

import app.model4.Person;

import app.util.StringUtils;

import app.db.CursorAccessors;
import app.db.TableRecord;

import android.database.Cursor;

/**
 * Loads active bunches without an open bunch event, optionally filtered by bunch permissions.
 */
public class BunchByPermission extends TableRecord {

    public String loadedId;
    public String name;
    public SyncRecord permissionFilter;

    @Override
    public final String getTableName() {
        String sqlFilter = "";
        String sqlOr = "";
        // With a filter, personId becomes an SQL list that always includes '', so permission rows
        // with an empty PersonID also match. Example: id A'1 gives '', 'A''1'; no person gives
        // just ''.
        if (permissionFilter != null) {
            String personId;
            LazyText person = permissionFilter.person;
            if (person != null) {
                // person.source must be a Person, or the cast throws.
                Person p = (Person)person.source;
                    personId = p.id != null ? p.id : "";
                    personId = "'', '" + personId.replace("'", "''") + "'";
            } else {
                personId = "''";
            }
            // The company clause is added only when getFullName is not blank. Without it, only
            // IsPerson permissions can let a bunch through.
            String companyName = permissionFilter.getFullName();
            if (!StringUtils.isBlank(companyName)) {
                companyName = companyName.replace("'", "''");
                sqlOr =
                        "OR ("
                        + "bp.AuthorizationType = 'IsCompany' "
                        + "AND bp.PersonCompany = '" + companyName + "' COLLATE NOCASE"
                        + ")";
            }
            // A bunch passes if it has no permission rows at all. It also passes if one row has
            // PersonType empty, ReportVisitor or NULL, and that row names this person, has a NULL
            // PersonID, or names this company regardless of case.
            sqlFilter = "AND ("
                    + " NOT EXISTS (SELECT * FROM BunchPermission bp WHERE bp.FK_Bunch = b.Id)"
                    + "          OR EXISTS (SELECT * FROM BunchPermission bp WHERE bp.FK_Bunch = b.Id "
                    + "                    AND (bp.PersonType IN ('', 'ReportVisitor') OR bp.PersonType IS NULL) "
                    + "                    AND ( "
                    + "(bp.AuthorizationType = 'IsPerson' AND (bp.PersonID IN (" + personId + ") OR bp.PersonID IS NULL)) "
                    + sqlOr
                    + "                    )"
                    + "          ) "
                    + ")";
        }
        String sql = "SELECT "
                + "   b.Id, "
                + "   b.Name "
                + "FROM "
                + "   Bunch b "
                + "WHERE "
                + "    b.Active = 1 "
                + "   AND NOT EXISTS ("
                + "SELECT * FROM BunchEvent be WHERE be.FK_Bunch = b.Id AND be.EndDate IS NULL"
                + ") "
                + sqlFilter
                + " ORDER BY "
                + "   b.Name COLLATE NOCASE ASC";
        return sql;
    }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.loadedId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
    }

    public BunchByPermission() {}
    public BunchByPermission(SyncRecord permissionFilter) {
        this.permissionFilter = permissionFilter;
    }
}
