/*
 * Lists every bunch that is currently out: one row per BunchEvent with no EndDate, joined to its
 * bunch. The taker's name comes from a Person, a CompanyUser or a PersonAdded record. The class is
 * both query and row entity: buildEntity fills the fields from one cursor row and prepares
 * normalized search values that match uses.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.business.IMatchable;
import com.nortedor.mpost.business.IStringIdentified;
import com.nortedor.mpost.dataaccess.QueryObject;
import com.nortedor.shared.Tools;

import java.util.Date;

@SuppressWarnings("unused")
public class OutBunchQOE extends QueryObject implements IStringIdentified, IMatchable
{
    private String m_id;
    private String m_name;
    private String m_type;
    private String m_firstname;
    private String m_lastname;
    private String m_company;
    private Date m_startDate;
    private boolean m_longLoan;
    private boolean m_lost;

    private String m_matchableName;
    private String m_matchableFirstname;
    private String m_matchableLastname;
    private String m_matchableCompany;

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }

    public String getType()
    {
        return m_type;
    }

    public String getFirstname()
    {
        return m_firstname;
    }

    public String getLastname()
    {
        return m_lastname;
    }

    public String getCompany()
    {
        return m_company;
    }

    public Date getStartDate()
    {
        return m_startDate;
    }

    public boolean isLongLoan()
    {
        return m_longLoan;
    }

    public boolean isLost()
    {
        return m_lost;
    }

    @Override
    public String getStringID()
    {
        return m_id;
    }

    /**
     * Matches the search text against bunch name, first name, last name and company. As with the
     * other query entities, the comparison is case-sensitive against lowercased values without
     * diacritics, and buildEntity must have run first.
     */
    @Override
    public boolean match(String text)
    {
        return m_matchableName.contains(text) || m_matchableFirstname.contains(text) || m_matchableLastname.contains(text) || m_matchableCompany.contains(text);
    }

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_FIRSTNAME = "Firstname";
    private static final String KEY_LASTNAME = "Lastname";
    private static final String KEY_COMPANY = "Company";
    private static final String KEY_STARTDATE = "StartDate";
    private static final String KEY_LONGLOAN = "LongLoan";
    private static final String KEY_LOST = "Lost";

    /**
     * Taker names are chosen in order of priority: Person, then CompanyUser, then PersonAdded.
     * Company comes from the person's PersonCompany when one is linked, and falls back to
     * pa.Company otherwise, including for company-user takers. Rows are sorted by bunch name
     * without regard to case.
     */
    private final static String QUERY = "SELECT " +
            "   b.Id, " +
            "   b.Name, " +
            "   b.Type, " +
            "   CASE " +
            "       WHEN p.Id IS NOT NULL THEN p.Firstname " +
            "       WHEN cu.Id IS NOT NULL THEN cu.Firstname " +
            "       ELSE pa.Firstname " +
            "   END AS Firstname, " +
            "   CASE " +
            "       WHEN p.Id IS NOT NULL THEN p.Lastname " +
            "       WHEN cu.Id IS NOT NULL THEN cu.Lastname " +
            "       ELSE pa.Lastname " +
            "   END AS Lastname, " +
            "   CASE " +
            "       WHEN pc.Id IS NOT NULL THEN pc.Name " +
            "       ELSE pa.Company " +
            "   END AS Company, " +
            "   be.StartDate, " +
            "   be.LongLoan, " +
            "   be.Lost " +
            "FROM " +
            "   BunchEvent be " +
            "   INNER JOIN Bunch b ON be.FK_Bunch = b.Id " +
            "   LEFT JOIN Person p ON be.TakerPersonID = p.Id  " +
            "   LEFT JOIN PersonCompany pc ON p.FK_PersonCompany = pc.Id  " +
            "   LEFT JOIN CompanyUser cu ON be.TakerUserID = cu.Id  " +
            "   LEFT JOIN PersonAdded pa ON be.TakerPersonAddedID = pa.Id " +
            "WHERE " +
            "   be.EndDate IS NULL " +
            "ORDER BY " +
            "   b.Name COLLATE NOCASE ASC";

    @Override
    protected String getQuery()
    {
        return QUERY;
    }

    /**
     * LongLoan and Lost are read as booleans. The columns are looked up by the names that QUERY
     * gives them.
     */
    @Override
    protected void buildEntity(Cursor cursor)
    {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_type = getFieldValueAsString(cursor, KEY_TYPE);
        m_firstname = getFieldValueAsString(cursor, KEY_FIRSTNAME);
        m_lastname = getFieldValueAsString(cursor, KEY_LASTNAME);
        m_company = getFieldValueAsString(cursor, KEY_COMPANY);
        m_startDate = getFieldValueAsDate(cursor, KEY_STARTDATE);
        m_longLoan = getFieldValueAsBoolean(cursor, KEY_LONGLOAN);
        m_lost = getFieldValueAsBoolean(cursor, KEY_LOST);

        makeMatchableValues();
    }

    /**
     * Null values become "", so each of the four matchable strings is always non-null after
     * buildEntity.
     */
    private void makeMatchableValues()
    {
        m_matchableName = m_name != null ? Tools.Strings.noDiacritic(m_name.toLowerCase()) : "";
        m_matchableFirstname = m_firstname != null ? Tools.Strings.noDiacritic(m_firstname.toLowerCase()) : "";
        m_matchableLastname = m_lastname != null ? Tools.Strings.noDiacritic(m_lastname.toLowerCase()) : "";
        m_matchableCompany = m_company != null ? Tools.Strings.noDiacritic(m_company.toLowerCase()) : "";
    }
}
