/*
 * Loads the bunches a given person is currently taking, one row per BunchEvent that has no
 * EndDate, together with the taker's first and last name. getTableName builds the SQL text
 * filtered by personId, and bindCursor fills the public fields from one result row, so personId
 * should be set through the one-argument constructor before the query is built.
 */
package app.audit.model;

public class Bunch extends app.db.TableRecord implements app.sync.LabelProvider
{
	public String id;
	public String name;
	public String firstName, lastName;
	public java.util.Date startDate;
	
	public String personId;
	
	@Override
	public final String getRecordKey()
	{
		return id;
	}
	
	@Override
	public final String getTableName()
	{
		// Quotes in the id are doubled so that it stays inside its SQL literal
		String quotedId = personId == null ? null : personId.replace("'", "''");
		
		// The taker's name comes from Person if that join matched, else CompanyUser, else
		// PersonAdded, since one id is matched against all three taker columns; rows are sorted by
		// bunch name ignoring case.
		return "SELECT"
			+"    b.Id,"
			+"    b.Name,"
			+"    b.Type,"
			+"    CASE"
			+"        WHEN p.Id IS NOT NULL THEN p.Firstname"
			+"        WHEN cu.Id IS NOT NULL THEN cu.Firstname"
			+"        ELSE pa.Firstname"
			+"    END AS Firstname,"
			+"    CASE"
			+"        WHEN p.Id IS NOT NULL THEN p.Lastname"
			+"        WHEN cu.Id IS NOT NULL THEN cu.Lastname"
			+"        ELSE pa.Lastname"
			+"    END AS Lastname,"
			+"    be.StartDate"
			+" FROM"
			+"    BunchEvent be"
			+"    INNER JOIN Bunch b ON be.FK_Bunch = b.Id"
			+"     LEFT JOIN Person p ON be.TakerPersonID = p.Id"
			+"     LEFT JOIN CompanyUser cu ON be.TakerUserID = cu.Id"
			+"     LEFT JOIN PersonAdded pa ON be.TakerPersonAddedID = pa.Id"
			+" WHERE"
			+"    (be.TakerPersonID='"+quotedId+"'"
			+"     OR be.TakerUserID='"+quotedId+"'"
			+"     OR be.TakerPersonAddedID='"+quotedId+"')"
			+"     AND be.EndDate IS NULL"
			+" ORDER BY"
			+"    b.Name COLLATE NOCASE ASC";
	}
	
	@Override
	public final void bindCursor(android.database.Cursor c)
	{
		int ordinal;
		
		// Columns are looked up by name, so they do not depend on the column order in getTableName.
		ordinal = c.getColumnIndex("Id");
		id = app.db.CursorAccessors.getString(c, ordinal);
		
		ordinal = c.getColumnIndex("Name");
		name = app.db.CursorAccessors.getString(c, ordinal);
		
		ordinal = c.getColumnIndex("Type");
		app.db.CursorAccessors.getString(c, ordinal);
		
		ordinal = c.getColumnIndex("Firstname");
		firstName = app.db.CursorAccessors.getString(c, ordinal);
		
		ordinal = c.getColumnIndex("Lastname");
		lastName = app.db.CursorAccessors.getString(c, ordinal);
		
		// StartDate is read through a helper that takes the column name directly instead of an
		// index.
		startDate = app.db.CursorAccessors.getDate(c, "StartDate");
	}
	
	public Bunch()
	{
	}
	
	public Bunch(String personId)
	{
		this.personId = personId;
	}
}
