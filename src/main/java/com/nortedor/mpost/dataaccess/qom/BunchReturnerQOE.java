/*
 * Supplies a query that lists every person, with the company name, together with every active
 * company user, for the row mapping inherited from PersonQOE.
 */
package com.nortedor.mpost.dataaccess.qom;

public class BunchReturnerQOE extends PersonQOE {

    // *******************************************************  PRIVATE CONSTANTS  ******************************************************************** //
    /*
        Persons and active company users are combined with UNION ALL.
        The type of companyUser is 99.
    */
    private static final String QUERY =
            "SELECT \n" +
            "   p.Id, \n" +
            "   p.Firstname, \n" +
            "   p.Lastname, \n" +
            "   p.Type, \n" +
            "   p.AccessID, \n" +
            "   c.Name AS Company \n" +
            "FROM \n" +
            "   Person p \n" +
            "   LEFT JOIN PersonCompany c ON p.FK_PersonCompany = c.Id " +
            "UNION ALL\n" +
            "SELECT\n" +
            "    cu.Id,\n" +
            "    cu.Firstname,\n" +
            "    cu.Lastname,\n" +
            "    99,\n" +
            "    null,\n" +
            "    null\n" +
            "FROM\n" +
            "    CompanyUser cu\n" +
            "WHERE\n" +
            "    cu.Active = 1\n" +
            "ORDER BY \n" +
            "   Firstname COLLATE NOCASE ASC, \n" +
            "   Lastname COLLATE NOCASE ASC, \n" +
            "   Company COLLATE NOCASE ASC";


    // *********************************************************  OVERRIDE METHODS  ******************************************************************** //
    @Override
    public String getQuery() {
        // UNION ALL takes column names from the first SELECT, so company users come back with null
        // AccessID and Company. Only CompanyUser rows are filtered on Active. The ORDER BY applies
        // to the whole union, and SQLite sorts null companies first among equal names.
        return QUERY;
    }
}
