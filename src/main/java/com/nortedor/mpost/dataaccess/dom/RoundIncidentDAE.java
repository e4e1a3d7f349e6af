/*
 * Holds one row of the RoundIncident table: a name, priority, usage count, state date and a
 * report-requested flag. FillContentValues and BuildEntity move these fields to and from
 * ContentValues and a Cursor under the same column keys.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class RoundIncidentDAE extends DataObject {
	
	private static final String KEY_REPORTREQUESTED = "ReportRequested";
	private static final String KEY_NAME = "Name";
	private static final String KEY_PRIORITY = "Priority";
	private static final String KEY_LASTUSAGECOUNT = "LastUsageCount";
	private static final String KEY_STATEDATE = "StateDate";

	private static final String DATABASE_TABLENAME = "RoundIncident";

	public RoundIncidentDAE() {
		
	}
	
	public RoundIncidentDAE(String id) {
		super(id);
	}
	
	/**
	 * The flag is kept as an int, 0 or 1 when set through setReportRequested, and that int is what
	 * is written to and read from the column.
	 */
	private int		m_ReportRequested;
	private String	m_Name;
	private String	m_Priority;
	private int		m_LastUsageCount;
	private Date	m_StateDate;

	/**
	 * Any nonzero value counts as true: a stored 2 reads as true and, if set again, is written
	 * back as 1.
	 */
	public boolean getReportRequested()
	{ return m_ReportRequested != 0; }
	public void setReportRequested(boolean reportRequested)
	{ m_ReportRequested = reportRequested ? 1 : 0; }
	
	public String getName()
	{ return m_Name; }
	public void setName(String name)
	{ m_Name = name; }
	
	public String getPriority()
	{ return m_Priority; }
	public void setPriority(String priority)
	{ m_Priority = priority; }
	
	public int getLastUsageCount()
	{ return m_LastUsageCount; }
	public void setLastUsageCount(int count)
	{ m_LastUsageCount = count; }
	
	public Date getStateDate()
	{ return m_StateDate; }
	public void setStateDate(Date stateDate)
	{ m_StateDate = stateDate; }
	
	@Override
	protected void FillContentValues(ContentValues values) {
		this.SetFieldValue(values, KEY_REPORTREQUESTED, this.m_ReportRequested);
		this.SetFieldValue(values, KEY_NAME, this.m_Name);
		this.SetFieldValue(values, KEY_PRIORITY, this.m_Priority);
		this.SetFieldValue(values, KEY_LASTUSAGECOUNT, this.m_LastUsageCount);
		this.SetFieldValue(values, KEY_STATEDATE, this.m_StateDate);
	}

	@Override
	protected void BuildEntity(Cursor cursor) {
		// Both int columns come back through GetFieldValueAsInt, so these primitive fields can
		// never be null.
		this.m_ReportRequested = this.GetFieldValueAsInt(cursor, KEY_REPORTREQUESTED);
		this.m_Name = this.GetFieldValueAsString(cursor, KEY_NAME);
		this.m_Priority = this.GetFieldValueAsString(cursor, KEY_PRIORITY);
		this.m_LastUsageCount = this.GetFieldValueAsInt(cursor, KEY_LASTUSAGECOUNT);
		this.m_StateDate = this.GetFieldValueAsDate(cursor, KEY_STATEDATE);
	}
	
	@Override
	public String getTableName() {
		return DATABASE_TABLENAME;
	}
	
}
