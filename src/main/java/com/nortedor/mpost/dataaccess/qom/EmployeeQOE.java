/*
 * Returns a fixed query for every person of type TYPE_EMPLOYEE with their company name. It sorts
 * by first name, last name and company using SQLite's default case-sensitive ordering.
 */
package com.nortedor.mpost.dataaccess.qom;

@SuppressWarnings("unused")
public class EmployeeQOE extends PersonQOE
{
    private static final String QUERY = "SELECT " +
            "   p.Id, " +
            "   p.Firstname, " +
            "   p.Lastname, " +
            "   p.Type, " +
            "   p.AccessID, " +
            "   c.Name AS Company " +
            "FROM " +
            "   Person p " +
            "   LEFT JOIN PersonCompany c ON p.FK_PersonCompany = c.Id " +
            "WHERE " +
            "   p.Type = " + TYPE_EMPLOYEE + " " +
            "ORDER BY " +
            "   p.Firstname ASC, " +
            "   p.Lastname ASC, " +
            "   c.Name ASC";

    @Override
    public String getQuery()
    {
        return QUERY;
    }
}
