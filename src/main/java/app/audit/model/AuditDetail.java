/*
 * Builds either the audit list query or a single-audit query, with display labels from joined
 * tables and a count of open issues. Each row is then mapped into public fields plus a derived
 * state code. The no-argument constructor sets loadType 0, which loads every active audit; the id
 * constructor sets loadType 1, which limits the query to that one audit. Results are ordered by
 * planned end date, then planned start date. After bindCursor has filled type and the foreign-key
 * ids, resolveLocationId can look up a report id through the domain-of-expertise tables.
 */
package app.audit.model;

import app.model4.DomainOfExpertise;
import app.model4.DomainOfExpertiseOperationCategory;

import app.util.StringUtils;

import app.db.CursorAccessors;
import app.db.DatabaseManager;
import app.db.TableRecord;

import android.content.Context;
import android.database.Cursor;

import java.util.Date;

/**
 * Loads the enriched audit detail row with labels and current audit state.
 */
public class AuditDetail extends TableRecord {

    public Boolean selected;
    public String loadedId;
    public String type;
    public Date plannedStartDate;
    public Date plannedEndDate;
    public Date realStartDate;
    public Date realEndDate;
    public Date closingDate;
    public boolean isClosed;
    public String auditorFirstName;
    public String auditorLastName;
    public String centerOfOperationName;
    public String domainOfExpertiseId;
    public String domainOfExpertiseName;
    public String propertyName;
    public String propertyStreetAddress;
    public String vendorName;
    public String operationCategoryId;
    public String operationCategoryName;
    public String eventOccurrenceId;
    public int progressPercent;
    public int issueCount;

    /**
     * 0 = has a real end date, 1 = not started, 2 = started but not ended, 3 = closed
     */
    public int invalidState;

    /**
     * Fixed at construction: 0 from the no-argument constructor, 1 from the id constructor. Only
     * the value 1 adds the id filter in getTableName.
     */
    public final int loadType;
    public String auditId;

    @Override
    public final String getTableName() {
        // A null auditId becomes '' and single quotes are doubled so the id stays inside the SQL
        // literal. With loadType 0 this value is built but not placed in the query.
        String audId = auditId != null ? auditId : "";
        audId = audId.replace("'", "''");
        // Every join is a LEFT JOIN, so an audit with a missing auditor, center, domain, property,
        // vendor or category still appears, with NULL labels. The issue subquery counts only
        // active, Open non-compliances per audit. An audit with none has no subquery row, so its
        // IssueCount is NULL.
        String baseSql = "SELECT "
                + "   a.*, "
                + "    au.Firstname as AuditorFirstname, "
                + "   au.Lastname as AuditorLastname, "
                + "   coo.Name as CenterOfOperationName, "
                + "   doe.Name as DomainOfExpertiseName, "
                + "   p.Name as PropertyName, "
                + "   p.StreetAddress as PropertyStreetAddress, "
                + "   v.Name as VendorName, "
                + "   oc.Name as OperationCategoryName, "
                + "   issue.IssueCount "
                + "FROM "
                + "   Audit a "
                + "   LEFT JOIN Auditor au ON a.FK_Auditor = au.Id "
                + "   LEFT JOIN CenterOfOperation coo ON a.FK_CenterOfOperation = coo.Id "
                + "   LEFT JOIN DomainOfExpertise doe ON a.FK_DomainOfExpertise = doe.Id "
                + "   LEFT JOIN Property p ON a.FK_Property = p.Id "
                + "   LEFT JOIN Vendor v ON a.FK_Vendor = v.Id "
                + "   LEFT JOIN OperationCategory oc ON a.FK_OperationCategory = oc.Id "
                + "    LEFT JOIN ( "
                + "SELECT anc.FK_Audit, Count(*) as IssueCount                 "
                + "FROM AuditNonCompliance anc                "
                + "WHERE anc.Active=1                "
                + "AND anc.Status='Open'                "
                + "GROUP BY anc.FK_Audit     "
                + ") issue ON a.Id = issue.FK_Audit ";
        String whereSql = "WHERE "
                + "   a.Active=1 ";
        // For a single audit, the full WHERE clause with the id test is appended to baseSql and
        // whereSql is emptied, so the statement never carries two WHERE keywords.
        if (loadType == 1) {
            baseSql +=  "WHERE "
                    + "   a.Active=1 "
                    + "    AND a.Id='" + audId + "' ";
            whereSql = "";
        }
        String sql = baseSql
                + whereSql
                + "ORDER BY "
                + "   PlannedEndDate ASC, "
                + "   PlannedStartDate ASC";
        return sql;
    }

    /**
     * Returns a report id for Building and Vendor audits. It returns null for every other type,
     * and when a lookup finds nothing. type must be non-null, because a switch on a null String
     * throws NullPointerException; bindCursor sets it from the Type column.
     */
    public final String resolveLocationId(Context context) {
        switch (type) {
            // Building audits need only the domain id. If loadByStringId reports no row, control
            // falls through to return null.
            case "Building":
                if (!StringUtils.isBlank(domainOfExpertiseId)) {
                    DomainOfExpertise doe = new DomainOfExpertise();
                    if (doe.loadByStringId(context, domainOfExpertiseId)) {
                        return doe.reportId;
                    }
                }
                return null;
            // Vendor audits need both ids, because the matching row must agree on both
            // FK_DomainOfExpertise and FK_OperationCategory. The ids are passed as bound arguments
            // rather than concatenated into the SQL.
            case "Vendor":
                if (!StringUtils.isBlank(domainOfExpertiseId)
                    && !StringUtils.isBlank(operationCategoryId)) {
                    String[] args = { domainOfExpertiseId, operationCategoryId };
                    DomainOfExpertiseOperationCategory doeoc = DatabaseManager.queryOneWith(context, DomainOfExpertiseOperationCategory.class, "FK_DomainOfExpertise=? AND FK_OperationCategory=?", args, null);
                    if (doeoc != null) {
                        return doeoc.report;
                    }
                }
                return null;
        }
        return null;
    }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.loadedId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.type = CursorAccessors.getString(cursor, cursor.getColumnIndex("Type"));
        this.plannedStartDate = CursorAccessors.getDate(cursor, "PlannedStartDate");
        this.plannedEndDate = CursorAccessors.getDate(cursor, "PlannedEndDate");
        this.realStartDate = CursorAccessors.getDate(cursor, "RealStartDate");
        this.realEndDate = CursorAccessors.getDate(cursor, "RealEndDate");
        this.closingDate = CursorAccessors.getDate(cursor, "ClosingDate");
        this.isClosed = CursorAccessors.getInt(cursor, "IsClosed") != 0;
        CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Auditor"));
        CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CenterOfOperation"));
        this.domainOfExpertiseId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_DomainOfExpertise"));
        CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Property"));
        CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Vendor"));
        this.operationCategoryId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_OperationCategory"));
        this.eventOccurrenceId = CursorAccessors.getString(cursor, cursor.getColumnIndex("EventOccurrenceID"));
        this.progressPercent = CursorAccessors.getInt(cursor, "ProgressPercent");
        CursorAccessors.getBoolean(cursor, "Active");
        CursorAccessors.getDate(cursor, "StateDate");
        this.auditorFirstName = CursorAccessors.getString(cursor, cursor.getColumnIndex("AuditorFirstname"));
        this.auditorLastName = CursorAccessors.getString(cursor, cursor.getColumnIndex("AuditorLastname"));
        this.centerOfOperationName = CursorAccessors.getString(cursor, cursor.getColumnIndex("CenterOfOperationName"));
        this.domainOfExpertiseName = CursorAccessors.getString(cursor, cursor.getColumnIndex("DomainOfExpertiseName"));
        this.propertyName = CursorAccessors.getString(cursor, cursor.getColumnIndex("PropertyName"));
        this.propertyStreetAddress = CursorAccessors.getString(cursor, cursor.getColumnIndex("PropertyStreetAddress"));
        this.vendorName = CursorAccessors.getString(cursor, cursor.getColumnIndex("VendorName"));
        this.operationCategoryName = CursorAccessors.getString(cursor, cursor.getColumnIndex("OperationCategoryName"));
        // IssueCount is the alias from the issue subquery in getTableName.
        this.issueCount = CursorAccessors.getInt(cursor, "IssueCount");

        // This must run after isClosed and the dates are bound, since it reads them. Closed wins
        // over everything: a closed audit with a real end date gets 3, not 0. Example: not closed,
        // no real end date and a real start date set gives 2. Not closed with neither date gives
        // 1.
        invalidState = isClosed ? 3 : realEndDate != null ? 0 : realStartDate == null ? 1 : 2;
    }

    public AuditDetail() { loadType = 0; }

    public AuditDetail(String auditId) {
        loadType = 1;
        this.auditId = auditId;
    }
}
