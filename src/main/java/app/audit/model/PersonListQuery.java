/*
 * Builds the person picker query for one bunch, restricted by that bunch's permission records.
 * getTableName loads the BunchPermissionRecord rows whose FK_Bunch equals bunchId. It turns them
 * into one WHERE clause for Person rows and a separate one for CompanyUser rows, then joins both
 * lists with UNION ALL. Rows are read through the inherited column-index methods; company users
 * carry Type 99 and a null AccessID and Company.
 */
package app.audit.model;

import app.model4.BunchPermissionRecord;

import app.util.StringUtils;

import app.sync.AppBootstrap;

import app.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class PersonListQuery extends PersonBase {
	/**
	 * When null or empty, no permission records are loaded, and both clauses fall back to their
	 * unrestricted forms.
	 */
	public String bunchId;

	public PersonListQuery() {
		super();
	}

	/**
	 * The person pass uses only records whose personType is ReportVisitor (Type 1) or Employee
	 * (Type 2) with authorization IsCompany or IsPerson. The user pass uses only IsApplicationUser
	 * records, so each record feeds at most one pass. If records exist but none suits a pass, that
	 * pass gets 1=2 and lists nobody. The result columns take their names from the Person branch
	 * of the union.
	 */
	@Override
	public final String getTableName() {
		List<BunchPermissionRecord> bunchPermissionRecordList;
		if(!StringUtils.isNullOrEmpty(bunchId)) {
			bunchPermissionRecordList = DatabaseManager.queryAllWith(AppBootstrap.appContext, BunchPermissionRecord.class, "FK_Bunch=?", new String[]{ bunchId }, null);
		} else {
			bunchPermissionRecordList = new ArrayList<BunchPermissionRecord>();
		}

		String whereClause = "";
		if(!bunchPermissionRecordList.isEmpty())
		{
			ArrayList<String> sqlFragmentList = new ArrayList<String>();
			for (BunchPermissionRecord bpr : bunchPermissionRecordList) {
				String bprSql = "";
				if(bpr != null) {
					// we need a nonnull string
					String type = bpr.personType != null ? bpr.personType :"";
					boolean typeIsVisitor = type.equals("ReportVisitor");
					boolean typeIsEmployee = type.equals("Employee");
					if(typeIsVisitor || typeIsEmployee)
					{
						// IsCompany with an empty company drops the fragment. IsPerson with an
						// empty personId keeps the plain type test, which lets through everyone of
						// that type.
						bprSql = "(p.Type=" + (typeIsVisitor ? 1 : 2) + ")";
						// we need a nonnull string
						String comparePs = bpr.authorizationType != null ? bpr.authorizationType :"";
						boolean compareIsPerson = comparePs.equals("IsPerson");
						boolean compareIsCompany = comparePs.equals("IsCompany");
						if(compareIsCompany) {
							String company = bpr.personCompany;
							if (!StringUtils.isNullOrEmpty(company)) {
								// Single quotes are doubled before the value goes into the SQL
								// literal; for example, a'b becomes a''b.
								bprSql = new StringBuilder().append("(").append(bprSql).append(" AND (p.FK_PersonCompany=(SELECT Id FROM PersonCompany WHERE Name='").append(company.replaceAll("'","''")).append("' COLLATE NOCASE)))").toString();
							} else {
								bprSql = "";
							}
						} else if(compareIsPerson) {
							String personId = bpr.personId;
							if (!StringUtils.isNullOrEmpty(personId)) {
								bprSql = new StringBuilder().append("(").append(bprSql).append(" AND (p.Id='").append(personId.replaceAll("'","''")).append("'))").toString();
							}
						} else {
							bprSql = "";
						}
					}
				}

				if (!StringUtils.isNullOrEmpty(bprSql)) {
					sqlFragmentList.add(bprSql);
				}
			}
			// Example: an Employee/IsPerson record with id A gives ((p.Type=2) AND (p.Id='A'));
			// each further usable record adds its own fragment after OR.
			if (!sqlFragmentList.isEmpty()) {
				// join the fragments with OR
				whereClause += joinWithOr(sqlFragmentList);
			} else {
				// no usable bunchPermission clause => forbidden to display anyone
				whereClause = "1=2";
			}
		} else {
			// no bunchPermission record => allowed to see persons AND company users, irrespective of the type of entity.
			whereClause = "p.Type IN (1, 2)";
		}


		// permission for users is handled (almost) independently
		String bprUserWhereClause = "";
		if(!bunchPermissionRecordList.isEmpty())
		{
			ArrayList<String> sqlFragmentList = new ArrayList<String>();
			for (BunchPermissionRecord bpr : bunchPermissionRecordList) {
				String bprSql = "";
				if(bpr != null) {
					// we need a nonnull string
					String comparePs = bpr.authorizationType != null ? bpr.authorizationType :"";
					boolean compareIsUser = comparePs.equals("IsApplicationUser");
					if (compareIsUser) {
						String userId = bpr.userId;
						if (!StringUtils.isNullOrEmpty(userId)) {
							bprSql = "(cu.Id='" + userId.replaceAll("'","''") + "')";
						} else {
							bprSql = "(1=1)";  // empty bpr -> allowed to see everybody ; a literal 1=1 just makes stuff easier
						}
					}
				}

				if (!StringUtils.isNullOrEmpty(bprSql)) {
					sqlFragmentList.add(bprSql);
				}
			}
			if (!sqlFragmentList.isEmpty()) {
				// join the fragments with OR
				bprUserWhereClause += joinWithOr(sqlFragmentList);
			} else {
				// no usable bunchPermission clause => forbidden to display anyone
				bprUserWhereClause = "1=2";
			}
		} else {
			// No permission records at all means every active company user is listed. This clause
			// is wrapped in parentheses in the query, so an OR list stays under the cu.Active = 1
			// condition.
			bprUserWhereClause = "1=1";
		}


		// persons and active company users (type 99) in one list
		return "SELECT" +
				"    p.Id AS Id," +
				"    p.Firstname AS Firstname," +
				"    p.Lastname AS Lastname," +
				"    p.Type AS Type," +
				"    p.AccessID AS AccessID," +
				"    c.Name AS Company " +
				"FROM" +
				"    Person p" +
				"    LEFT JOIN PersonCompany c ON p.FK_PersonCompany = c.Id " +
				"WHERE " + whereClause +
				" UNION ALL\n" +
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
				"    AND (" + bprUserWhereClause + ")\n" +
				"ORDER BY" +
				"    Firstname COLLATE NOCASE ASC," +
				"    Lastname COLLATE NOCASE ASC," +
				"    c.Name COLLATE NOCASE ASC";
	}


	public PersonListQuery(String bunchId) {
		super();
		this.bunchId = bunchId;
	}

	/**
	 * Returns "" for an empty list and the single fragment unchanged for a list of one;
	 * ["a","b","c"] gives "a OR b OR c". Fragments must carry their own parentheses, because OR
	 * binds more weakly than AND.
	 */
	public static String joinWithOr(ArrayList<String> sqlFragmentList) {
		StringBuilder sb = new StringBuilder();
		int length = sqlFragmentList.size();
		if (length > 0) {
			sb.append(sqlFragmentList.get(0));
			if (length > 1) {
				for (int i = 1; i < length; i++) {
					sb.append(" OR ").append(sqlFragmentList.get(i));
				}
			}
		}
		return sb.toString();
	}
}
