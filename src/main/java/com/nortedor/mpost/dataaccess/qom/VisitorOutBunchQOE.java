/*
 * Finds bunch events with no end date whose taker is one given id, listed by bunch name with the
 * taker's name and the event start date. The id passed to the constructor is compared with all
 * three taker columns, so it may name a Person, a CompanyUser or a PersonAdded row. getQuery
 * builds the SQL on each call with the id embedded as an escaped string literal, and buildEntity
 * copies one row into the fields.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.business.IStringIdentified;
import com.nortedor.mpost.dataaccess.QueryObject;

import java.util.Date;

public class VisitorOutBunchQOE extends QueryObject implements IStringIdentified
{
	/**
	 * Filter value for getQuery, set only by the constructor; rows never fill it and no getter
	 * returns it.
	 */
	private String m_visitorId;
	private String m_id;
	private String m_name;
	private String m_type;
	private String m_firstname;
	private String m_lastname;
	private Date m_startDate;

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

	public Date getStartDate()
	{
		return m_startDate;
	}

	@Override
	public String getStringID()
	{
		return m_id;
	}
	
	private final static String KEY_ID = "Id";
	private final static String KEY_NAME = "Name";
	private final static String KEY_TYPE = "Type";
	private final static String KEY_FIRSTNAME = "Firstname";
	private final static String KEY_LASTNAME = "Lastname";
	private final static String KEY_STARTDATE = "StartDate";

	@Override
	public String getQuery()
	{
		// Names come from the first taker table with a matching row, checked in the order Person,
		// CompanyUser, then PersonAdded. When none matches, the null PersonAdded values are used.
		// If m_visitorId is null, escapeSql returns null and concatenation writes the text null
		// inside the quotes.
		return "SELECT "
				+ "    b.Id, "
				+ "    b.Name, "
				+ "    b.Type, "
				+ "    CASE "
				+ "        WHEN p.Id IS NOT NULL THEN p.Firstname "
				+ "        WHEN cu.Id IS NOT NULL THEN cu.Firstname "
				+ "        ELSE pa.Firstname "
				+ "    END AS " + KEY_FIRSTNAME + ", "
				+ "    CASE "
				+ "        WHEN p.Id IS NOT NULL THEN p.Lastname "
				+ "        WHEN cu.Id IS NOT NULL THEN cu.Lastname "
				+ "        ELSE pa.Lastname "
				+ "    END AS " + KEY_LASTNAME + ", "
				+ "    be.StartDate "
				+ "FROM "
				+ "    BunchEvent be "
				+ "    INNER JOIN Bunch b ON be.FK_Bunch = b.Id  "
				+ "    LEFT JOIN Person p ON be.TakerPersonID = p.Id  "
				+ "    LEFT JOIN CompanyUser cu ON be.TakerUserID = cu.Id  "
				+ "    LEFT JOIN PersonAdded pa ON be.TakerPersonAddedID = pa.Id "
				+ "WHERE "
				+ "    (be.TakerPersonID='" + escapeSql(m_visitorId) + "' "
				+ "    OR be.TakerUserID='" + escapeSql(m_visitorId) + "' "
				+ "    OR be.TakerPersonAddedID='" + escapeSql(m_visitorId) + "') "
				+ "    AND be.EndDate IS NULL "
				+ "ORDER BY "
				+ "    b.Name COLLATE NOCASE ASC";
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value)
	{
		// For example, O'Brien becomes O''Brien, which SQLite reads back as O'Brien.
		return value != null ? value.replace("'", "''") : null;
	}

	@Override
	protected void buildEntity(Cursor cursor)
	{
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_name = getFieldValueAsString(cursor, KEY_NAME);
		m_type = getFieldValueAsString(cursor, KEY_TYPE);
		m_firstname = getFieldValueAsString(cursor, KEY_FIRSTNAME);
		m_lastname = getFieldValueAsString(cursor, KEY_LASTNAME);
		m_startDate = getFieldValueAsDate(cursor, KEY_STARTDATE);
	}

	public VisitorOutBunchQOE()
	{
	}

	public VisitorOutBunchQOE(String visitorId)
	{
		m_visitorId = visitorId;
	}

}
