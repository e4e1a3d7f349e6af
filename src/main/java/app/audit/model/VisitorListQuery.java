/*
 * Lists Person rows of Type 2 with their company name, sorted by first name, last name and
 * company, and read through the inherited column-index methods.
 */
package app.audit.model;

public class VisitorListQuery extends PersonBase {

	@Override
	public final String getTableName() {
		return "SELECT" +
				"    p.Id," +
				"    p.Firstname," +
				"    p.Lastname," +
				"    p.Type," +
				"    p.AccessID," + 
				"    c.Name AS Company " +
				"FROM" +
				"    Person p" +
				"    LEFT JOIN PersonCompany c ON p.FK_PersonCompany = c.Id " +
				"WHERE" +
				"    p.Type = 2 " +
				"ORDER BY" +
				"    p.Firstname ASC," +
				"    p.Lastname ASC," +
				"    c.Name ASC";
	}
}
