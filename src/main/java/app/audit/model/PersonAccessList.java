/*
 * Builds one list of every person, with the name of its linked company, followed by the active
 * company users. A single ORDER BY sorts the whole union by first name, last name and company,
 * ignoring case.
 */
package app.audit.model;

/**
 * Lists persons with their company together with the active company users.
 */
public class PersonAccessList extends PersonBase {

    @Override
    public final String getTableName() {
        // The company-user branch sets Type to 99 and leaves AccessID and Company NULL. UNION ALL
        // keeps duplicate rows. The column names in ORDER BY come from the first SELECT.
        return "SELECT "
                + "   p.Id, "
                + "   p.Firstname, "
                + "   p.Lastname, "
                + "   p.Type, "
                + "   p.AccessID, "
                + "   c.Name AS Company "
                + "FROM "
                + "   Person p "
                + "   LEFT JOIN PersonCompany c ON p.FK_PersonCompany = c.Id "
                // UNION
                + "UNION ALL\n"
                // COMPANY USER
                + "SELECT\n    cu.Id,\n    cu.Firstname,\n    cu.Lastname,\n    99,\n    null,\n    null\nFROM\n    CompanyUser cu\nWHERE\n    cu.Active = 1\n"
                + "ORDER BY "
                + "   Firstname COLLATE NOCASE ASC, "
                + "   Lastname COLLATE NOCASE ASC, "
                + "   Company COLLATE NOCASE ASC";
    }

    public PersonAccessList() {}
}
