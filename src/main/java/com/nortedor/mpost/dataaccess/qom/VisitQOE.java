/*
 * Lists visits from the Visit table together with locally added VisitAdded rows that have no end
 * date, merged into one result sorted by visitor name. Each row becomes one object holding the
 * visit, its type, a custom field value and the visitor with company. buildEntity fills the fields
 * and derives lower-cased search copies, so match depends on it having run first. getStringID
 * gives locally added visits a prefixed id so they stay apart from Visit ids.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.business.IMatchable;
import com.nortedor.mpost.business.IStringIdentified;
import com.nortedor.mpost.dataaccess.QueryObject;
import com.nortedor.shared.Tools;

import java.util.Date;

public class VisitQOE extends QueryObject implements IStringIdentified, IMatchable 
{
    private String m_visitID;
    /**
     * Null for rows from the Visit part, where the query selects a literal null, and the
     * VisitAdded id for locally added rows; getStringID branches on this.
     */
    private Long m_visitAddedID;
    private String m_visitTypeID;
    private String m_visitTypeName;
    private Date m_startDate;
    private String m_customFieldValue;
    private String m_visitorID;
    private String m_visitorFirstname;
    private String m_visitorLastname;
    private String m_visitorCompany;

	private String m_matchableFirstname;
	private String m_matchableLastname;
	private String m_matchableCompany;
	private String m_matchableTypeName;
	
    public String getVisitID() {
    	return m_visitID;
    }

    public Long getVisitAddedID() {
    	return m_visitAddedID;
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

    public String getCustomFieldValue() {
    	return m_customFieldValue;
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

    /**
     * A locally added visit returns "va_" plus its VisitAdded id, so 42 gives "va_42", even when
     * m_visitID already holds a server id. Other rows return the Visit id.
     */
    @Override
	public String getStringID() {
		return m_visitAddedID != null ? "va_" + m_visitAddedID : m_visitID;
	}

    /**
     * toMatch is compared as given against copies that were lower-cased and passed through
     * noDiacritic, so the caller must prepare it the same way. An empty toMatch matches every
     * object, and calling this before buildEntity throws NullPointerException.
     */
    @Override
    public boolean match(String toMatch) {
        return m_matchableFirstname.contains(toMatch) ||
        		m_matchableLastname.contains(toMatch) ||
        		m_matchableCompany.contains(toMatch) ||
        		m_matchableTypeName.contains(toMatch);
    }
    
    private final static String KEY_VISITID = "VisitID";
    private final static String KEY_VISITADDEDID = "VisitAddedID";
    private final static String KEY_VISITTYPEID = "VisitTypeID";
    private final static String KEY_VISITTYPENAME = "VisitTypeName";
    private final static String KEY_STARTDATE = "StartDate";
    private final static String KEY_CUSTOMFIELDVALUE = "CustomFieldValue";
    private final static String KEY_VISITORID = "VisitorID";
    private final static String KEY_VISITORFIRSTNAME = "VisitorFirstname";
    private final static String KEY_VISITORLASTNAME = "VisitorLastname";
    private final static String KEY_VISITORCOMPANY = "VisitorCompany";

    /**
     * Column names of the UNION ALL come from the first SELECT, so both parts must list the same
     * columns in the same order. The first part skips Visit rows that a VisitAdded row has taken
     * over through ServerID. The second adds open VisitAdded rows that are either not yet on the
     * server or whose Visit still exists, so such a visit appears once. The CASE expressions take
     * visitor data from Person when FK_Visitor matches, otherwise from PersonAdded. ORDER BY sorts
     * the merged result.
     */
    private final static String QUERY = "SELECT "
    		+ "    v.Id AS " + KEY_VISITID + ", "
    		+ "    null AS " + KEY_VISITADDEDID + ", "
    		+ "    v.FK_VisitType as " + KEY_VISITTYPEID + ", "
    		+ "    vt.Name AS " + KEY_VISITTYPENAME + ", "
    		+ "    v.StartDate AS " + KEY_STARTDATE + ", "
    		+ "    v.CustomFieldValue AS " + KEY_CUSTOMFIELDVALUE + ", "
    		+ "    v.FK_Visitor AS " + KEY_VISITORID + ", "
    		+ "    vis.Firstname AS " + KEY_VISITORFIRSTNAME + ", "
    		+ "    vis.Lastname AS " + KEY_VISITORLASTNAME + ", "
    		+ "    vc.Name AS " + KEY_VISITORCOMPANY + " "
    		+ "FROM "
    		+ "    Visit v "
    		+ "    INNER JOIN VisitType vt ON v.FK_VisitType = vt.Id "
    		+ "    LEFT JOIN Person vis ON v.FK_Visitor = vis.Id "
    		+ "    LEFT JOIN PersonCompany vc ON vis.FK_PersonCompany = vc.Id "
    		+ "WHERE "
    		+ "    v.Id NOT IN (SELECT ServerID FROM VisitAdded WHERE ServerID IS NOT NULL) "
    		+ "UNION ALL "
    		+ "SELECT "
    		+ "    va.ServerID, "
    		+ "    va.Id, "
    		+ "    va.FK_VisitType, "
    		+ "    vt.Name, "
    		+ "    va.StartDate, "
    		+ "    va.CustomFieldValue, "
    		+ "    CASE "
    		+ "        WHEN vis.Id IS NOT NULL THEN vis.Id "
    		+ "        ELSE visa.ServerID "
    		+ "    END, "
    		+ "    CASE "
    		+ "        WHEN vis.Id IS NOT NULL THEN vis.Firstname "
    		+ "        ELSE visa.Firstname "
    		+ "    END, "
    		+ "    CASE "
    		+ "        WHEN vis.Id IS NOT NULL THEN vis.Lastname "
    		+ "        ELSE visa.Lastname "
    		+ "    END, "
    		+ "    CASE "
    		+ "        WHEN vis.Id IS NOT NULL THEN vc.Name "
    		+ "        ELSE visa.Company "
    		+ "    END "
    		+ "FROM "
    		+ "    VisitAdded va "
    		+ "    INNER JOIN VisitType vt ON va.FK_VisitType = vt.Id "
    		+ "    LEFT JOIN Person vis ON va.FK_Visitor = vis.Id "
    		+ "    LEFT JOIN PersonCompany vc ON vis.FK_PersonCompany = vc.Id "
    		+ "    LEFT JOIN PersonAdded visa ON va.FK_VisitorAdded = visa.Id "
    		+ "WHERE "
    		+ "    va.EndDate IS NULL "
    		+ "    AND (va.ServerID IS NULL OR va.ServerID IN (Select Id FROM Visit)) "
    		+ "ORDER BY "
    		+ "    VisitorLastname COLLATE NOCASE ASC, "
    		+ "    VisitorFirstname COLLATE NOCASE ASC";
    
	@Override
	protected String getQuery() {
    	return QUERY;
	}
	
	/**
	 * Reads VisitAddedID as a nullable long, so the literal null from the Visit part stays null
	 * instead of becoming a number.
	 */
	@Override
	protected void buildEntity(Cursor cursor) {
    	m_visitID = getFieldValueAsString(cursor, KEY_VISITID);
    	m_visitAddedID = getFieldValueAsNullableLong(cursor, KEY_VISITADDEDID);
    	m_visitTypeID = getFieldValueAsString(cursor, KEY_VISITTYPEID);
    	m_visitTypeName = getFieldValueAsString(cursor, KEY_VISITTYPENAME);
    	m_startDate = getFieldValueAsDate(cursor, KEY_STARTDATE);
    	m_customFieldValue = getFieldValueAsString(cursor, KEY_CUSTOMFIELDVALUE);
    	m_visitorID = getFieldValueAsString(cursor, KEY_VISITORID);
    	m_visitorFirstname = getFieldValueAsString(cursor, KEY_VISITORFIRSTNAME);
    	m_visitorLastname = getFieldValueAsString(cursor, KEY_VISITORLASTNAME);
    	m_visitorCompany = getFieldValueAsString(cursor, KEY_VISITORCOMPANY);
		makeMatchableValues();
	}
	
	/**
	 * Each copy is the lower-cased value passed through noDiacritic, or "" when the source is
	 * null, so match never meets a null.
	 */
	private void makeMatchableValues() {
		m_matchableFirstname = m_visitorFirstname != null ? 
				Tools.Strings.noDiacritic(m_visitorFirstname.toLowerCase()) :
				"";
			m_matchableLastname = m_visitorLastname != null ? 
				Tools.Strings.noDiacritic(m_visitorLastname.toLowerCase()) :
				"";
			m_matchableCompany = m_visitorCompany != null ? 
				Tools.Strings.noDiacritic(m_visitorCompany.toLowerCase()) :
				"";
			m_matchableTypeName = m_visitTypeName != null ? 
				Tools.Strings.noDiacritic(m_visitTypeName.toLowerCase()) :
				"";
	}

}
