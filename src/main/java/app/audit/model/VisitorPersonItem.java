/*
 * Supplies the query for persons of Type 1 with their company name; the left join keeps persons
 * without a company, sorted by first name, last name, company.
 */
package app.audit.model;

public class VisitorPersonItem extends PersonBase
{
	@Override
	public final String getTableName()
	{
		return "SELECT"
			+"    p.Id,"
			+"    p.Firstname,"
			+"    p.Lastname,"
			+"    p.Type,"
			+"    p.AccessID,"
			+"    c.Name AS Company"
			+" FROM"
			+"    Person p"
			+"    LEFT JOIN PersonCompany c ON p.FK_PersonCompany = c.Id"
			+" WHERE"
			+"    p.Type = 1"
			+" ORDER BY"
			+"    p.Firstname ASC,"
			+"    p.Lastname ASC,"
			+"    c.Name ASC";
	}
}
