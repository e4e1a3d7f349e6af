/*
 * Represents a planned visit that is still waiting for check-in, read from a joined query over
 * planned visits, visit types, and the visitor and employee persons. getTableName builds the
 * SELECT, and bindCursor stores the visit id, type name, start date and visitor details and builds
 * lowercase search copies. isAllowed filters on those copies once bindCursor has filled them.
 */
package app.audit.model;

import app.util.StringUtils;

import app.sync.LabelProvider;

import app.sync.RightChecker;

import app.db.CursorAccessors;

import app.db.TableRecord;

import android.database.Cursor;

import java.util.Date;

public class PlannedVisit extends TableRecord implements LabelProvider, RightChecker {

	public String plannedVisitId;
	public String visitTypeName;
	public Date startDate;
	public String visitorFirstname;
	public String visitorLastname;
	public String visitorCompany;
	
	
	public String lowerVisitTypeName;
	public String lowerVisitorFirstname;
	public String lowerVisitorLastname;
	public String lowerVisitorCompany;
	
	/**
	 * A planned visit is listed only if CheckInDone is 0, it has a VisitType (inner join), and no
	 * VisitAdded row points to it. The subquery drops null FK_PlannedVisit values, because a
	 * single NULL in a NOT IN list makes the test unknown for every row and would hide all planned
	 * visits. Rows are sorted by visitor last name, then first name, ignoring case.
	 */
	@Override
	public final String getTableName() {
		return "SELECT" +
				"    pv.Id AS PlannedVisitID," +
				"    pv.FK_VisitType AS VisitTypeID," +
				"    vt.Name AS VisitTypeName," +
				"    pv.StartDate," +
				"    pv.FK_Employee AS EmployeeID," +
				"    e.Firstname AS EmployeeFirstname," +
				"    e.Lastname AS EmployeeLastname," +
				"    ec.Name AS EmployeeCompany," +
				"    pv.FK_Visitor AS VisitorID," +
				"    v.Firstname AS VisitorFirstname," +
				"    v.Lastname AS VisitorLastname," +
				"    vc.Name AS VisitorCompany " +
				"FROM" +
				"    PlannedVisit pv" +
				"    INNER JOIN VisitType vt ON pv.FK_VisitType = vt.Id" +
				"    LEFT JOIN Person e ON pv.FK_Employee = e.Id" +
				"    LEFT JOIN PersonCompany ec ON e.FK_PersonCompany = ec.Id" +
				"    LEFT JOIN Person v ON pv.FK_Visitor = v.Id" +
				"    LEFT JOIN PersonCompany vc ON v.FK_PersonCompany = vc.Id " +
				"WHERE" +
				"    pv.CheckInDone = 0" +
				"    AND pv.Id NOT IN (SELECT FK_PlannedVisit FROM VisitAdded WHERE FK_PlannedVisit IS NOT NULL) " +
				"ORDER BY" +
				"    VisitorLastname COLLATE NOCASE ASC, VisitorFirstname COLLATE NOCASE ASC";
	}
	
	
	/**
	 * Used to filter planned visits in list by filter string.
	 * @param compare the filter string
	 * @return whether any of the searchable values contains the filter string
	 */
	@Override
	public final boolean isAllowed(String compare) {
		// Searches visitor first and last name, visitor company and visit type name; an empty
		// filter matches every row.
		return lowerVisitorFirstname.contains(compare) || lowerVisitorLastname.contains(compare) || lowerVisitorCompany.contains(compare) || lowerVisitTypeName.contains(compare);
	}
	
	@Override
	public final void bindCursor(Cursor crsr) {
		// Columns are looked up by the aliases given in getTableName, so renaming an alias there
		// needs the same change here.
		this.plannedVisitId = CursorAccessors.getString(crsr, crsr.getColumnIndex("PlannedVisitID"));
		String visitTypeId = CursorAccessors.getString(crsr, crsr.getColumnIndex("VisitTypeID"));
		this.visitTypeName = CursorAccessors.getString(crsr, crsr.getColumnIndex("VisitTypeName"));
		this.startDate = CursorAccessors.getDate(crsr, "StartDate");
		String employeeId = CursorAccessors.getString(crsr, crsr.getColumnIndex("EmployeeID"));
		String employeeFirstname = CursorAccessors.getString(crsr, crsr.getColumnIndex("EmployeeFirstname"));
		String employeeLastname = CursorAccessors.getString(crsr, crsr.getColumnIndex("EmployeeLastname"));
		String employeeCompany = CursorAccessors.getString(crsr, crsr.getColumnIndex("EmployeeCompany"));
		String visitorId = CursorAccessors.getString(crsr, crsr.getColumnIndex("VisitorID"));
		this.visitorFirstname = CursorAccessors.getString(crsr, crsr.getColumnIndex("VisitorFirstname"));
		this.visitorLastname = CursorAccessors.getString(crsr, crsr.getColumnIndex("VisitorLastname"));
		this.visitorCompany = CursorAccessors.getString(crsr, crsr.getColumnIndex("VisitorCompany"));
		
		// Null values become "", so isAllowed never calls contains on null.
		lowerVisitorFirstname = visitorFirstname != null ? StringUtils.normalize(visitorFirstname.toLowerCase()) : "";
		lowerVisitorLastname = visitorLastname != null ? StringUtils.normalize(visitorLastname.toLowerCase()) : "";
		lowerVisitorCompany = visitorCompany != null ? StringUtils.normalize(visitorCompany.toLowerCase()) : "";
		lowerVisitTypeName = visitTypeName != null ? StringUtils.normalize(visitTypeName.toLowerCase()) : "";
	}
	
	@Override
	public final String getRecordKey() {
		return plannedVisitId;
	}
}
