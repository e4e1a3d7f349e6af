/*
 * Builds the SQL that lists who may take a given bunch of keys, as one result set of persons and
 * active company users. getQuery first loads the BunchPermissionDAE rows for m_bunchID. It then
 * turns each permission into a person condition and a company-user condition, ORs each kind
 * together, and splices the results into the two halves of a UNION ALL. With no permissions, all
 * visitors, all employees and all active company users are listed. With permissions that yield no
 * usable condition, the matching half is emptied with 1=2.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.content.Context;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.BunchPermissionDAE;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class BunchTakerQOE extends PersonQOE
{
    /**
     * Bunch whose permissions restrict the list; stays null when the no-argument constructor is
     * used.
     */
    private String m_bunchID;

    public BunchTakerQOE(String bunchID)
    {
        m_bunchID = bunchID;
    }

    /**
     * Leaves m_bunchID null, so getBunchPermissions returns an empty list and getQuery produces
     * the unrestricted list.
     */
    public BunchTakerQOE()
    {
    }

    /**
     * Reads the permissions again from the database on every call, through the application
     * context, so the SQL reflects the permissions stored at the time of the call.
     */
    @Override
    public String getQuery()
    {
        List<BunchPermissionDAE> permissions = getBunchPermissions();

        StringBuilder sql = new StringBuilder();

        String wherePersons = getWherePersonClause(permissions);

        // The company-user half uses the literal 99, which equals TYPE_COMPANYUSER, and fills
        // Company and AccessID with null so its columns line up with the person half. Its
        // OR-joined clause is wrapped in parentheses because without them an OR term would escape
        // the cu.Active = 1 filter.
        sql.append("SELECT ")
                .append("   p.Id AS Id, ")
                .append("   p.Firstname AS Firstname, ")
                .append("   p.Lastname AS Lastname, ")
                .append("   p.Type AS Type, ")
                .append("   p.AccessID AS AccessID, ")
                .append("   c.Name AS Company ")
                .append("FROM ")
                .append("   Person p ")
                .append("   LEFT JOIN PersonCompany c ON p.FK_PersonCompany = c.Id ")
                .append("WHERE ")
                .append(wherePersons)
                .append(" UNION ALL\n")
                .append("SELECT\n")
                .append("    cu.Id,\n")
                .append("    cu.Firstname,\n")
                .append("    cu.Lastname,\n")
                .append("    99,\n")
                .append("    null,\n")
                .append("    null\n")
                .append("FROM\n")
                .append("    CompanyUser cu\n")
                .append("WHERE\n")
                .append("    cu.Active = 1\n")
                .append("    AND (")
                .append(getWhereCompanyUserClause(permissions))
                .append(")\n")
                .append("ORDER BY ")
                .append("   Firstname COLLATE NOCASE ASC, ")
                .append("   Lastname COLLATE NOCASE ASC, ")
                .append("   c.Name COLLATE NOCASE ASC");

        return sql.toString();
    }

    /**
     * Queries by FK_Bunch only when Tools.Strings.isEmpty reports the id as non-empty; otherwise
     * it returns a new empty list and does not touch the database.
     */
    private List<BunchPermissionDAE> getBunchPermissions()
    {
        List<BunchPermissionDAE> permissions;
        if (!Tools.Strings.isEmpty(m_bunchID))
        {
            Context context = ApplicationServer.getApplicationContext();

            String where = "FK_Bunch=?";
            String[] whereArgs = {m_bunchID};
            permissions = DataContext.findAll(context, BunchPermissionDAE.class, where, whereArgs, null);
        }
        else
        {
            permissions = new ArrayList<>();
        }
        return permissions;
    }

    /**
     * The outcome depends on the permissions. An empty list allows types 1 and 2. A non-empty list
     * whose entries all give empty conditions yields 1=2, so a bunch that has only company-user
     * permissions lists no persons.
     */
    private String getWherePersonClause(List<BunchPermissionDAE> permissions)
    {
        String where = "";
        if (!permissions.isEmpty())
        {
            List<String> conditions = new ArrayList<>();

            for (BunchPermissionDAE permission : permissions)
            {
                String condition = buildPersonSubCondition(permission);
                if (!Tools.Strings.isEmpty(condition))
                {
                    conditions.add(condition);
                }
            }

            if (!conditions.isEmpty())
            {
                where = joinSubConditions(conditions);
            }
            else
            {
                // No condition means access to Nothing
                where = "1=2";
            }
        }
        else
        {
            // No permission allows access to all visitors and employees
            where = "p.Type IN (" + TYPE_VISITOR + ", " + TYPE_EMPLOYEE + ")";
        }
        return where;
    }

    /**
     * Only the person types "ReportVisitor" (type 1) and "Employee" (type 2) produce a condition.
     * For example, Employee with IsPerson and id X gives ((p.Type=2) AND (p.Id='X')), and IsPerson
     * with no id gives (p.Type=2). IsCompany with no company name, or any other authorization
     * type, gives an empty string, which the caller drops.
     */
    private static String buildPersonSubCondition(BunchPermissionDAE permission)
    {
        String condition = "";
        if (permission != null)
        {
            String personType = Tools.Strings.emptyIfNull(permission.getPersonType());
            boolean isVisitor = personType.equals("ReportVisitor");
            boolean isEmployee = personType.equals("Employee");

            if (isVisitor || isEmployee)
            {
                String typeValue = (isVisitor ? TYPE_VISITOR : TYPE_EMPLOYEE) + "";
                String typeClause = "(p.Type=" + typeValue + ")";

                String authorizationType = Tools.Strings.emptyIfNull(permission.getAuthorizationType());
                if (authorizationType.equals("IsPerson"))
                {
                    String personID = permission.getPersonID();
                    if (!Tools.Strings.isEmpty(personID))
                    {
                        // Single quotes are doubled so that an id such as A'B becomes the SQL
                        // literal 'A''B'.
                        condition = "(" + typeClause + " AND (p.Id='" + personID.replaceAll("'", "''") + "'))";
                    }
                    else
                    {
                        condition = typeClause;
                    }
                }
                else if (authorizationType.equals("IsCompany"))
                {
                    String personCompany = permission.getPersonCompany();
                    if (!Tools.Strings.isEmpty(personCompany))
                    {
                        // this subclause returns nothing if company name is not found
                        String subclause = "(SELECT Id FROM PersonCompany WHERE Name='" + personCompany.replaceAll("'", "''") + "' COLLATE NOCASE)";
                        condition = "(" + typeClause + " AND (p.FK_PersonCompany=" + subclause + "))";
                    }
                    else
                    {
                        condition = "";
                    }
                }
            }
        }

        return condition;
    }

    /**
     * Works like getWherePersonClause, but an empty permission list yields 1=1, so every active
     * company user is listed. A non-empty list with no IsApplicationUser entry yields 1=2.
     */
    private String getWhereCompanyUserClause(List<BunchPermissionDAE> permissions)
    {
        String where = "";
        if (!permissions.isEmpty())
        {
            List<String> conditions = new ArrayList<>();
            for (BunchPermissionDAE permission : permissions)
            {
                String condition = buildCompanyUserSubCondition(permission);
                if (!Tools.Strings.isEmpty(condition))
                {
                    conditions.add(condition);
                }
            }

            if (!conditions.isEmpty())
            {
                where = joinSubConditions(conditions);
            }
            else
            {
                // No condition means access to Nothing
                where = "1=2";
            }
        }
        else
        {
            // No permission allows access to Company User
            where = "1=1";
        }
        return where;
    }

    /**
     * Only IsApplicationUser permissions count, whatever their person type. A user id restricts
     * the match to that one user. A missing id gives (1=1), which opens the list to all active
     * company users once it is ORed in.
     */
    private static String buildCompanyUserSubCondition(BunchPermissionDAE permission)
    {
        String condition = "";
        if (permission != null)
        {
            String authorizationType = Tools.Strings.emptyIfNull(permission.getAuthorizationType());
            if (authorizationType.equals("IsApplicationUser"))
            {
                String userID = permission.getUserID();
                if (!Tools.Strings.isEmpty(userID))
                {
                    condition = "(cu.Id='" + userID.replaceAll("'", "''") + "')";
                }
                else
                {
                    condition = "(1=1)";
                }
            }
        }

        return condition;
    }

    /**
     * ORs the conditions in order, so ["a","b","c"] gives "a OR b OR c". A null or empty list
     * gives an empty string.
     */
    private static String joinSubConditions(List<String> subConditions)
    {
        StringBuilder builder = new StringBuilder();

        int count = subConditions != null ? subConditions.size() : 0;
        if (count > 0)
        {
            builder.append(subConditions.get(0));
            if (count > 1)
            {
                for (int i = 1; i < count; i++)
                {
                    builder.append(" OR ").append(subConditions.get(i));
                }
            }
        }

        return builder.toString();
    }

}
