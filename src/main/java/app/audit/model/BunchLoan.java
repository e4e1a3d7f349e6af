/*
 * Represents one bunch that is currently out on loan, built from a row of a joined query over
 * bunch events. getTableName supplies the complete SELECT statement, bindCursor copies one result
 * row into the public fields and fills lowercased, normalized copies of the searchable text, and
 * isAllowed matches a filter against those copies. bindCursor must run on a row before isAllowed,
 * because the lower* fields start out null.
 */
package app.audit.model;

import app.util.StringUtils;

import app.sync.LabelProvider;

import app.sync.RightChecker;

import app.db.CursorAccessors;

import app.db.TableRecord;

import android.database.Cursor;

import java.util.Date;

public class BunchLoan extends TableRecord implements LabelProvider, RightChecker {

	public String bunchId;
	public String bunchName;
	public String bunchType;
	public String takerFirstname;
	public String takerLastname;
	public String takerCompany;
	public Date startDate;
	public boolean longLoan;
	public boolean lost;

	
	/**
	 * Search copies filled by bindCursor; each is "" when its source value is null, so isAllowed
	 * never calls contains on null.
	 */
	public String lowerBunchName;
	public String lowerFirstname;
	public String lowerLastname;
	public String lowerCompany;
	
	/**
	 * Returns a full query rather than a bare table name. Only loans whose event has no EndDate
	 * are listed, sorted by bunch name ignoring case. The taker's names come from the first match
	 * among Person, CompanyUser and PersonAdded. The company comes from the person's
	 * PersonCompany, otherwise from PersonAdded.
	 */
	@Override
	public final String getTableName() {
		return "SELECT" +
				"    b.Id," +
				"    b.Name," +
				"    b.Type," +
				"    CASE" +
				"        WHEN p.Id IS NOT NULL THEN p.Firstname" +
				"        WHEN cu.Id IS NOT NULL THEN cu.Firstname" +
				"        ELSE pa.Firstname" +
				"    END AS Firstname," +
				"    CASE" +
				"        WHEN p.Id IS NOT NULL THEN p.Lastname" +
				"        WHEN cu.Id IS NOT NULL THEN cu.Lastname" +
				"        ELSE pa.Lastname" +
				"    END AS Lastname," +
				"    CASE" +
				"        WHEN pc.Id IS NOT NULL THEN pc.Name" +
				"        ELSE pa.Company" +
				"    END AS Company," +
				"    be.StartDate," +
				"    be.LongLoan," +
				"    be.Lost " +
				"FROM" +
				"    BunchEvent be" +
				"    INNER JOIN Bunch b ON be.FK_Bunch = b.Id" +
				"    LEFT JOIN Person p ON be.TakerPersonID = p.Id " + //fk_person
				"    LEFT JOIN PersonCompany pc ON p.FK_PersonCompany = pc.Id " + //fk_company of person
				"    LEFT JOIN CompanyUser cu ON be.TakerUserID = cu.Id " + // fk_user
				"    LEFT JOIN PersonAdded pa ON be.TakerPersonAddedID = pa.Id " + //fk_personadded
				"WHERE" +
				"    be.EndDate IS NULL " +
				"ORDER BY" +
				"    b.Name COLLATE NOCASE ASC";
	}
	
	
	/**
	 * Used to filter bunches in list by filter string.
	 * @param compare the filter string
	 * @return whether any of the searchable values contains the filter string
	 */
	@Override
	public final boolean isAllowed(String compare) {
		// Plain substring test on the stored copies, so a filter matches only when given in the
		// same lowercased, normalized form; an empty filter matches every loan because
		// contains("") is true.
		return lowerBunchName.contains(compare) || lowerFirstname.contains(compare) || lowerLastname.contains(compare) || lowerCompany.contains(compare);
	}
	
	/**
	 * Reads the cursor's current row into the public fields.
	 * @param crsr cursor positioned on the row
	 */
	@Override
	public final void bindCursor(Cursor crsr) {
		this.bunchId = CursorAccessors.getString(crsr, crsr.getColumnIndex("Id"));
		this.bunchName = CursorAccessors.getString(crsr, crsr.getColumnIndex("Name"));
		this.bunchType = CursorAccessors.getString(crsr, crsr.getColumnIndex("Type"));
		this.takerFirstname = CursorAccessors.getString(crsr, crsr.getColumnIndex("Firstname"));
		this.takerLastname =  CursorAccessors.getString(crsr, crsr.getColumnIndex("Lastname"));
		this.takerCompany = CursorAccessors.getString(crsr, crsr.getColumnIndex("Company"));
		this.startDate = CursorAccessors.getDate(crsr, "StartDate");
		// The flags are stored as integers; any nonzero value, not only 1, reads as true.
		this.longLoan = CursorAccessors.getInt(crsr, "LongLoan") != 0;
		this.lost = CursorAccessors.getInt(crsr, "Lost") != 0;
		

		lowerBunchName = bunchName != null ? StringUtils.normalize(bunchName.toLowerCase()) : "";
		lowerFirstname = takerFirstname != null ? StringUtils.normalize(takerFirstname.toLowerCase()) : "";
		lowerLastname = takerLastname != null ? StringUtils.normalize(takerLastname.toLowerCase()) : "";
		lowerCompany = takerCompany != null ? StringUtils.normalize(takerCompany.toLowerCase()) : "";
	}
	
	@Override
	public final String getRecordKey() {
		return bunchId;
	}
	

}
