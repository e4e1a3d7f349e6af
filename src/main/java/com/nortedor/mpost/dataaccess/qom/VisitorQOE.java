/*
 * Overrides only the query of PersonQOE, selecting Person rows of Type 1 with their company name,
 * sorted by first name, last name and company.
 */
package com.nortedor.mpost.dataaccess.qom;

public class VisitorQOE extends PersonQOE 
{
	@Override
	public String getQuery() {
    	return QUERY;
	}
	
	private final static String QUERY =
			"SELECT "
			+ "    p.Id, "
			+ "    p.Firstname, "
			+ "    p.Lastname, "
			+ "    p.Type, "
			+ "    p.AccessID, "
			+ "    c.Name AS Company "
			+ "FROM "
			+ "    Person p "
			+ "    LEFT JOIN PersonCompany c ON p.FK_PersonCompany = c.Id "
			+ "WHERE "
			+ "    p.Type = 1 "
			+ "ORDER BY "
			+ "    p.Firstname ASC, "
			+ "    p.Lastname ASC, "
			+ "    c.Name ASC";

}
