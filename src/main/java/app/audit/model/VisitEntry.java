/*
 * Represents one ongoing visit in a list that merges visits from the server with visits recorded
 * locally. getTableName unions both sources into one result, and bindCursor reads a row and builds
 * lowercase search copies. isAllowed filters on those copies, and getRecordKey gives each row a
 * key that tells local rows from server rows.
 */
package app.audit.model;

import app.util.StringUtils;

import app.sync.LabelProvider;

import app.sync.RightChecker;

import app.db.CursorAccessors;

import app.db.TableRecord;

import android.database.Cursor;

import java.util.Date;

public class VisitEntry extends TableRecord implements LabelProvider, RightChecker {

	public String visitId;
	/**
	 * Set only for rows from VisitAdded; null for rows from Visit.
	 */
	public Long visitAddedId;
	public String visitTypeName;
	public Date startDate;
	public String customFieldName;
	public String customFieldValue; 
	public String visitorFirstname;
	public String visitorLastname;
	public String visitorCompany; 
	
	
	public String lowerVisitTypeName;
	public String lowerVisitorFirstname;
	public String lowerVisitorLastname;
	public String lowerVisitorCompany;
	public String lowerCustomFieldValue;
	
	/**
	 * The first branch takes Visit rows that no VisitAdded row replaces through its ServerID, with
	 * VisitAddedID set to null. Nulls are excluded from that subquery, because a NULL in a NOT IN
	 * list would make the test fail for every row. The second branch takes VisitAdded rows with no
	 * EndDate that are either unsynced (ServerID null) or whose ServerID exists in Visit; there
	 * the visitor comes from Person when linked, otherwise from PersonAdded. The union's column
	 * names come from the first branch.
	 */
	@Override
	public final String getTableName() {
		return "SELECT" +
				"    v.Id AS VisitID," +
				"    null AS VisitAddedID," +
				"    v.FK_VisitType as VisitTypeID," +
				"    vt.Name AS VisitTypeName," +
				"    v.StartDate AS StartDate," +
				"    vcf.Name AS CustomFieldName," +
				"    v.CustomFieldValue AS CustomFieldValue," +
				"    v.FK_Visitor AS VisitorID," +
				"    vis.Firstname AS VisitorFirstname," +
				"    vis.Lastname AS VisitorLastname," +
				"    vc.Name AS VisitorCompany " +
				"FROM" +
				"    Visit v" +
				"    INNER JOIN VisitType vt ON v.FK_VisitType = vt.Id" +
				"    LEFT JOIN Person vis ON v.FK_Visitor = vis.Id" +
				"    LEFT JOIN PersonCompany vc ON vis.FK_PersonCompany = vc.Id" +
				"    LEFT JOIN VisitCustomField vcf ON vt.CustomFieldID = vcf.Id " +
				"WHERE" +
				"    v.Id NOT IN (SELECT ServerID FROM VisitAdded WHERE ServerID IS NOT NULL) " +
				"UNION ALL " +
				"SELECT" +
				"    va.ServerID," +
				"    va.Id," +
				"    va.FK_VisitType," +
				"    vt.Name," +
				"    va.StartDate," +
				"    vcf.Name AS CustomFieldName," +
				"    va.CustomFieldValue," +
				"    CASE" +
				"        WHEN vis.Id IS NOT NULL THEN vis.Id" +
				"        ELSE visa.ServerID" +
				"    END," +
				"    CASE" +
				"        WHEN vis.Id IS NOT NULL THEN vis.Firstname" +
				"        ELSE visa.Firstname" +
				"    END," +
				"    CASE" +
				"        WHEN vis.Id IS NOT NULL THEN vis.Lastname" +
				"        ELSE visa.Lastname" +
				"    END," +
				"    CASE" +
				"        WHEN vis.Id IS NOT NULL THEN vc.Name" +
				"        ELSE visa.Company" +
				"    END " +
				"FROM" +
				"    VisitAdded va" +
				"    INNER JOIN VisitType vt ON va.FK_VisitType = vt.Id" +
				"    LEFT JOIN Person vis ON va.FK_Visitor = vis.Id" +
				"    LEFT JOIN PersonCompany vc ON vis.FK_PersonCompany = vc.Id" +
				"    LEFT JOIN PersonAdded visa ON va.FK_VisitorAdded = visa.Id" +
				"    LEFT JOIN VisitCustomField vcf ON vt.CustomFieldID = vcf.Id " +
				"WHERE" +
				"    va.EndDate IS NULL" +
				"    AND (va.ServerID IS NULL OR va.ServerID IN (Select Id FROM Visit)) " +			// the visit might not yet have been synced
				"ORDER BY" +
				"    VisitorLastname COLLATE NOCASE ASC, VisitorFirstname COLLATE NOCASE ASC";
	}
	
	
	/**
	 * Used to filter visits in list by filter string.
	 * @param compare the filter string
	 * @return whether any of the searchable values contains the filter string
	 */
	@Override
	public final boolean isAllowed(String compare) {
		// Also searches the custom field value, so a visit can be found by that value as well as
		// by visitor and type; an empty filter matches every row.
		return lowerVisitorFirstname.contains(compare) || lowerVisitorLastname.contains(compare) || lowerVisitorCompany.contains(compare) || lowerVisitTypeName.contains(compare) || lowerCustomFieldValue.contains(compare);
	}
	
	@Override
	public final void bindCursor(Cursor crsr) {
		this.visitId = CursorAccessors.getString(crsr, crsr.getColumnIndex("VisitID"));
		// Read as a nullable Long: null marks a row from the server branch, and getRecordKey
		// depends on that.
		this.visitAddedId = CursorAccessors.getLongOrNull(crsr, "VisitAddedID");
		String visitTypeId = CursorAccessors.getString(crsr, crsr.getColumnIndex("VisitTypeID"));
		this.visitTypeName = CursorAccessors.getString(crsr, crsr.getColumnIndex("VisitTypeName"));
		this.startDate = CursorAccessors.getDate(crsr, "StartDate");
		this.customFieldName = CursorAccessors.getString(crsr, crsr.getColumnIndex("CustomFieldName"));
		this.customFieldValue = CursorAccessors.getString(crsr, crsr.getColumnIndex("CustomFieldValue"));
		String visitorId = CursorAccessors.getString(crsr, crsr.getColumnIndex("VisitorID"));
		this.visitorFirstname = CursorAccessors.getString(crsr, crsr.getColumnIndex("VisitorFirstname"));
		this.visitorLastname = CursorAccessors.getString(crsr, crsr.getColumnIndex("VisitorLastname"));
		this.visitorCompany = CursorAccessors.getString(crsr, crsr.getColumnIndex("VisitorCompany"));
		
		lowerVisitorFirstname = visitorFirstname != null ? StringUtils.normalize(visitorFirstname.toLowerCase()) : "";
		lowerVisitorLastname = visitorLastname != null ?  StringUtils.normalize(visitorLastname.toLowerCase()) : "";
		lowerVisitorCompany = visitorCompany != null ? StringUtils.normalize(visitorCompany.toLowerCase()) : "";
		lowerVisitTypeName = visitTypeName != null ? StringUtils.normalize(visitTypeName.toLowerCase()) : "";
		// Null text becomes "", so contains is never called on null.
		lowerCustomFieldValue = customFieldValue != null ? StringUtils.normalize(customFieldValue.toLowerCase()) : "";
	}

	@Override
	public final String getRecordKey() {
		// Local rows get a prefixed key, so visitAddedId 42 gives "va_42", which differs from a
		// server visit id "42". A local row that also has a ServerID still uses the va_ key.
		return visitAddedId != null ? "va_" + visitAddedId : visitId;
	}
}
