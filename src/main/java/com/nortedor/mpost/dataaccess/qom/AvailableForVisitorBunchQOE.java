/*
 * Lists active bunches with no open BunchEvent, sorted by name without regard to case. When a
 * visitor is given, it keeps only the bunches that BunchPermission rows allow for that visitor.
 * The visitor passed to the constructor decides the extra SQL built by getWhereClause, which
 * getQuery appends after the base conditions.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.business.dom.VisitPersonBSE;
import com.nortedor.mpost.dataaccess.QueryObject;
import com.nortedor.shared.Tools;

/*
 * Retrieves the available bunches, optionally restricted by the permissions of a specific visitor.
 * 
 * A specific visitor to the constructor, the bunch will be filtered on person info and, if the visitor has a company, on company info.
 * null to the constructor (or the empty constructor), no permission filter is applied.
 */
public class AvailableForVisitorBunchQOE extends QueryObject {

	// *******************************************************  PRIVATE CONSTANTS  ******************************************************************** //
	private static final String KEY_ID = "Id";
	private static final String KEY_NAME = "Name";



	// ***************************************************  PRIVATE STATE VARIABLES  ******************************************************************* //
	private String			m_id;
	private String 			m_name;
	/**
	 * Null, as left by the empty constructor, makes getWhereClause return an empty clause, so no
	 * permission filter applies.
	 */
	private VisitPersonBSE 	m_visitor;



	// ********************************************************  PUBLIC METHODS  ******************************************************************* //
	public String getId(){
		return this.m_id;
	}


	public String getName(){
		return this.m_name;
	}





	// *******************************************************  OVERRIDE METHODS  ****************************************************************** //
	@Override
	public String getQuery(){
		return "SELECT " +
		   "    b.Id, " +
		   "    b.Name " +
		   "FROM " +
		   "    Bunch b " +
		   "WHERE " +
		   "     b.Active = 1 " +
		   "    AND NOT EXISTS (SELECT * FROM BunchEvent be WHERE be.FK_Bunch = b.Id AND be.EndDate IS NULL) " + this.getWhereClause() + " " +
		   "ORDER BY " +
		   "    b.Name COLLATE NOCASE ASC";
	}


	/**
	 * A bunch passes if it has no permission rows at all. It also passes if one of its rows
	 * targets an empty, null or ReportVisitor person type and either authorizes IsPerson for an
	 * empty or null PersonID or the visitor's known person, or authorizes IsCompany for the
	 * visitor's company name, compared case-insensitively.
	 */
	private String getWhereClause() {
		String whereClause = "";

		if(this.m_visitor != null) {
			// The lone empty literal keeps the IN list valid when the visitor has no known person.
			// With a known person ID of P1 the list becomes '', 'P1', with any single quote in the
			// ID doubled.
			String visitorKnownPersonID = "''";
			if (this.m_visitor.getKnownPerson() != null)
				visitorKnownPersonID = "'', '" + Tools.Strings.emptyIfNull(this.m_visitor.getKnownPerson().getId()).replace("'", "''") + "'";

			String additionalIsCompanyClause = "";
			String visitorCompanyName = this.m_visitor.getCompany();
			// The company branch is added only for a non-empty company name, whose quotes are
			// doubled: O'Brien becomes 'O''Brien'.
			if(!Tools.Strings.isEmpty(visitorCompanyName)) {
				visitorCompanyName = visitorCompanyName.replace("'", "''");
				additionalIsCompanyClause = "OR (bp.AuthorizationType = 'IsCompany' AND bp.PersonCompany = '" + visitorCompanyName + "' COLLATE NOCASE)";
			}

			whereClause =
				"AND ( NOT EXISTS (SELECT * FROM BunchPermission bp WHERE bp.FK_Bunch = b.Id)" +
				"          OR EXISTS (SELECT * FROM BunchPermission bp WHERE bp.FK_Bunch = b.Id" +
				"                     AND (bp.PersonType IN ('', 'ReportVisitor') OR bp.PersonType IS NULL)" +
				"                     AND ( (bp.AuthorizationType = 'IsPerson' AND (bp.PersonID IN (" + visitorKnownPersonID + ") OR bp.PersonID IS NULL)) " + additionalIsCompanyClause + "" +
				"                    )" +
				"          ) " +
				")";
		}
		return whereClause;
	}


	@Override
	protected void buildEntity(Cursor cursor) {
		this.m_id = this.getFieldValueAsString(cursor, KEY_ID);
		this.m_name = this.getFieldValueAsString(cursor, KEY_NAME);
	}






	// *******************************************************  CONSTRUCTORS  ********************************************************************* //
	public AvailableForVisitorBunchQOE(VisitPersonBSE visitor) {
		this.m_visitor = visitor;
	}

	public AvailableForVisitorBunchQOE() {
	}
}
