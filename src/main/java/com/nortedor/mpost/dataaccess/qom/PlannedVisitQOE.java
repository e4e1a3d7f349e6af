/*
 * Loads planned visits still waiting for check-in and turns each result row into one object
 * holding the visit, its type, the employee and the visitor, each with their company. getQuery
 * supplies the SQL, and buildEntity fills the fields from one cursor row. buildEntity then derives
 * lower-cased search copies of the visitor and type names, which match reads, so match depends on
 * buildEntity having run first.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.business.IMatchable;
import com.nortedor.mpost.business.IStringIdentified;
import com.nortedor.mpost.dataaccess.QueryObject;
import com.nortedor.shared.Tools;

import java.util.Date;

public class PlannedVisitQOE extends QueryObject implements IStringIdentified, IMatchable 
{
    private String m_plannedVisitID;
    private String m_visitTypeID;
    private String m_visitTypeName;
    private Date m_startDate;
    private String m_employeeID;
    private String m_employeeFirstname;
    private String m_employeeLastname;
    private String m_employeeCompany;
    private String m_visitorID;
    private String m_visitorFirstname;
    private String m_visitorLastname;
    private String m_visitorCompany;

	/**
	 * Search copies set only by makeMatchableValues. They are null until buildEntity runs and are
	 * never null afterwards, because a null source becomes an empty string.
	 */
	private String m_matchableVisitorFirstname;
	private String m_matchableVisitorLastname;
	private String m_matchableVisitorCompany;
	private String m_matchableTypeName;
	
    public String getPlannedVisitID() {
    	return m_plannedVisitID;
    }

    public String getVisitTypeID() {
    	return m_visitTypeID;
    }
    
    public String getVisitTypeName() {
    	return m_visitTypeName;
    }

    public Date getStartDate() {
    	return m_startDate;
    }

    public String getEmployeeID() {
    	return m_employeeID;
    }
    
    public String getEmployeeFirstname() {
    	return m_employeeFirstname;
    }

    public String getEmployeeLastname() {
    	return m_employeeLastname;
    }
    
    public String getEmployeeCompany() {
    	return m_employeeCompany;
    }

    public String getVisitorID() {
    	return m_visitorID;
    }
    
    public String getVisitorFirstname() {
    	return m_visitorFirstname;
    }

    public String getVisitorLastname() {
    	return m_visitorLastname;
    }
    
    public String getVisitorCompany() {
    	return m_visitorCompany;
    }

    @Override
	public String getStringID() {
		return m_plannedVisitID;
	}

    /**
     * Checks whether toMatch occurs in the visitor first name, last name, company or visit type
     * name. toMatch is compared as given, while the copies are lower-cased and passed through
     * Tools.Strings.noDiacritic, so the search text must be prepared the same way: with a stored
     * last name "dupont", "dup" matches but "Dup" does not. An empty toMatch matches every object.
     * Calling this before buildEntity throws NullPointerException.
     */
    @Override
    public boolean match(String toMatch) {
        return m_matchableVisitorFirstname.contains(toMatch) ||
        		m_matchableVisitorLastname.contains(toMatch) ||
        		m_matchableVisitorCompany.contains(toMatch) ||
        		m_matchableTypeName.contains(toMatch);
    }
    
    /**
     * Each alias written into QUERY must stay equal to the key buildEntity reads it back with.
     */
    private final static String KEY_PLANNEDVISITID = "PlannedVisitID";
    private final static String KEY_VISITTYPEID = "VisitTypeID";
    private final static String KEY_VISITTYPENAME = "VisitTypeName";
    /**
     * QUERY gives pv.StartDate no alias, so the result column keeps the name StartDate, which this
     * key relies on.
     */
    private final static String KEY_STARTDATE = "StartDate";
    private final static String KEY_EMPLOYEEID = "EmployeeID";
    private final static String KEY_EMPLOYEEFIRSTNAME = "EmployeeFirstname";
    private final static String KEY_EMPLOYEELASTNAME = "EmployeeLastname";
    private final static String KEY_EMPLOYEECOMPANY = "EmployeeCompany";
    private final static String KEY_VISITORID = "VisitorID";
    private final static String KEY_VISITORFIRSTNAME = "VisitorFirstname";
    private final static String KEY_VISITORLASTNAME = "VisitorLastname";
    private final static String KEY_VISITORCOMPANY = "VisitorCompany";

    /**
     * The INNER JOIN drops planned visits with no matching VisitType, while the LEFT JOINs keep
     * visits lacking an employee, visitor or company and leave those names null. The WHERE clause
     * drops visits already checked in and any planned visit referred to by a VisitAdded row. The
     * IS NOT NULL filter matters because NOT IN against a list containing NULL yields no rows.
     * Sorting by the aliases is case-insensitive, and null visitor names sort first in SQLite.
     */
    private final static String QUERY = "SELECT "
    		+ "    pv.Id AS " + KEY_PLANNEDVISITID + ", "
    		+ "    pv.FK_VisitType AS " + KEY_VISITTYPEID + ", "
    		+ "    vt.Name AS " + KEY_VISITTYPENAME + ", "
    		+ "    pv.StartDate, "
			+ "    pv.FK_Employee AS " + KEY_EMPLOYEEID + ", "
    		+ "    e.Firstname AS " + KEY_EMPLOYEEFIRSTNAME + ", "
    		+ "    e.Lastname AS " + KEY_EMPLOYEELASTNAME + ", "
    		+ "    ec.Name AS " + KEY_EMPLOYEECOMPANY + ", "
			+ "    pv.FK_Visitor AS " + KEY_VISITORID + ", "
			+ "    v.Firstname AS " + KEY_VISITORFIRSTNAME + ", "
			+ "    v.Lastname AS " + KEY_VISITORLASTNAME + ", "
			+ "    vc.Name AS " + KEY_VISITORCOMPANY + " "
    		+ "FROM "
    		+ "    PlannedVisit pv "
    		+ "    INNER JOIN VisitType vt ON pv.FK_VisitType = vt.Id "
    		+ "    LEFT JOIN Person e ON pv.FK_Employee = e.Id "
    		+ "    LEFT JOIN PersonCompany ec ON e.FK_PersonCompany = ec.Id "
			+ "    LEFT JOIN Person v ON pv.FK_Visitor = v.Id "
    		+ "    LEFT JOIN PersonCompany vc ON v.FK_PersonCompany = vc.Id "
    		+ "WHERE "
			+ "    pv.CheckInDone = 0 "
    		+ "    AND pv.Id NOT IN (SELECT FK_PlannedVisit FROM VisitAdded WHERE FK_PlannedVisit IS NOT NULL) "
    		+ "ORDER BY "
    		+ "    VisitorLastname COLLATE NOCASE ASC, "
    		+ "    VisitorFirstname COLLATE NOCASE ASC";
    
	@Override
	protected String getQuery() {
    	return QUERY;
	}
	
	/**
	 * Copies every column of the current row and must end with makeMatchableValues, since match
	 * reads only the derived copies.
	 */
	@Override
	protected void buildEntity(Cursor cursor) {
    	m_plannedVisitID = getFieldValueAsString(cursor, KEY_PLANNEDVISITID);
    	m_visitTypeID = getFieldValueAsString(cursor, KEY_VISITTYPEID);
    	m_visitTypeName = getFieldValueAsString(cursor, KEY_VISITTYPENAME);
    	m_startDate = getFieldValueAsDate(cursor, KEY_STARTDATE);
    	m_employeeID = getFieldValueAsString(cursor, KEY_EMPLOYEEID);
    	m_employeeFirstname = getFieldValueAsString(cursor, KEY_EMPLOYEEFIRSTNAME);
    	m_employeeLastname = getFieldValueAsString(cursor, KEY_EMPLOYEELASTNAME);
    	m_employeeCompany = getFieldValueAsString(cursor, KEY_EMPLOYEECOMPANY);
    	m_visitorID = getFieldValueAsString(cursor, KEY_VISITORID);
    	m_visitorFirstname = getFieldValueAsString(cursor, KEY_VISITORFIRSTNAME);
    	m_visitorLastname = getFieldValueAsString(cursor, KEY_VISITORLASTNAME);
    	m_visitorCompany = getFieldValueAsString(cursor, KEY_VISITORCOMPANY);
		makeMatchableValues();
	}
	
	/**
	 * Lower-cases each source before noDiacritic. A null source, such as a missing visitor
	 * company, gives "", which only an empty search text matches.
	 */
	private void makeMatchableValues() {
		m_matchableVisitorFirstname = m_visitorFirstname != null ? 
				Tools.Strings.noDiacritic(m_visitorFirstname.toLowerCase()) :
				"";
			m_matchableVisitorLastname = m_visitorLastname != null ? 
				Tools.Strings.noDiacritic(m_visitorLastname.toLowerCase()) :
				"";
			m_matchableVisitorCompany = m_visitorCompany != null ? 
				Tools.Strings.noDiacritic(m_visitorCompany.toLowerCase()) :
				"";
			m_matchableTypeName = m_visitTypeName != null ? 
				Tools.Strings.noDiacritic(m_visitTypeName.toLowerCase()) :
				"";
	}

}
