/*
 * Holds one row of the Round table: the course it belongs to, start and end dates, an incomplete
 * reason, a justification, ended and on-hold flags and a server id. FillContentValues copies every
 * field into ContentValues keyed by column name. BuildEntity fills the fields back from a Cursor
 * using the same keys, so a column renamed in one method must be renamed in the other. No id field
 * is kept here; the String constructor hands the id to DataObject.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class RoundDAE extends DataObject {
	
	private static final String KEY_FK_COURSE = "FK_Course";
	private static final String KEY_STARTDATE = "StartDate";
	private static final String KEY_ENDDATE = "EndDate";	
	private static final String KEY_INCOMPLETEREASON = "IncompleteReason";
	private static final String KEY_JUSTIFYREASON = "JustifyReason";
	private static final String KEY_ISENDED = "IsEnded";
	private static final String KEY_ISONHOLD = "IsOnHold";
	private static final String KEY_SERVERID = "ServerId";
	
	private String m_courseID;
	private Date m_startDate;
	private Date m_endDate;
	/**
	 * Integer so the column can stay null, while the primitive flags below always hold true or
	 * false.
	 */
	private Integer m_incompleteReason;
	private String m_justifyReason;
	private boolean m_isEnded;
	private boolean m_isOnHold;
	private String m_serverId;

	private static final String DATABASE_TABLENAME = "Round";
	
	/**
	 * Leaves the id to DataObject's default; RoundDAE(String) passes one through super instead.
	 */
	public RoundDAE() {
		
	}
	
	public RoundDAE(String id) {
		super(id);
	}
	
	public String getCourseID()
	{ return m_courseID; }	
	public void setCourseID(String courseID)
	{ m_courseID = courseID; }

	public Date getStartDate()
	{ return m_startDate; }
	public void setStartDate(Date startDate)
	{ m_startDate = startDate; }
	
	public Date getEndDate()
	{ return m_endDate; }
	public void setEndDate(Date endDate)
	{ m_endDate = endDate; }
	
	public Integer getIncompleteReason()
	{ return m_incompleteReason; }
	public void setIncompleteReason(Integer incompleteReason)
	{ m_incompleteReason = incompleteReason; }
	
	public String getJustifyReason()
	{ return m_justifyReason; }
	public void setJustifyReason(String justifyReason)
	{ m_justifyReason = justifyReason; }

	public boolean isEnded()
	{ return m_isEnded; }
	public void setIsEnded(boolean isEnded)
	{ m_isEnded = isEnded; }
	
	public boolean isOnHold()
	{ return m_isOnHold; }
	public void setIsOnHold(boolean isOnHold)
	{ m_isOnHold = isOnHold; }
	
	public String getServerId()
	{ return m_serverId; }	
	public void setServerId(String serverId)
	{ m_serverId =  serverId; }	
	
	@Override
	protected void FillContentValues(ContentValues values) {
		this.SetFieldValue(values, KEY_FK_COURSE, this.m_courseID);
		this.SetFieldValue(values, KEY_STARTDATE, this.m_startDate);	
		this.SetFieldValue(values, KEY_ENDDATE, this.m_endDate);
		this.SetFieldValue(values, KEY_INCOMPLETEREASON, this.m_incompleteReason);
		this.SetFieldValue(values, KEY_JUSTIFYREASON, this.m_justifyReason);
		// The two boolean flags go through setFieldValue and come back through
		// getFieldValueAsBoolean, while the other columns use the capitalised helpers.
		this.setFieldValue(values, KEY_ISENDED, this.m_isEnded);
		this.setFieldValue(values, KEY_ISONHOLD, this.m_isOnHold);
		this.SetFieldValue(values, KEY_SERVERID, this.m_serverId);
	}
	
	@Override
	protected void BuildEntity(Cursor cursor) {
		// Each column is read back with the type it was written with: dates as Date, the reason as
		// a nullable integer, the flags as booleans.
		this.m_courseID = this.GetFieldValueAsString(cursor, KEY_FK_COURSE);
		this.m_startDate = this.GetFieldValueAsDate(cursor, KEY_STARTDATE);
		this.m_endDate = this.GetFieldValueAsDate(cursor, KEY_ENDDATE);
		this.m_incompleteReason = this.GetFieldValueAsNullableInteger(cursor, KEY_INCOMPLETEREASON);
		this.m_justifyReason = this.GetFieldValueAsString(cursor, KEY_JUSTIFYREASON);
		this.m_isEnded = this.getFieldValueAsBoolean(cursor, KEY_ISENDED);
		this.m_isOnHold = this.getFieldValueAsBoolean(cursor, KEY_ISONHOLD);
		this.m_serverId = this.GetFieldValueAsString(cursor, KEY_SERVERID);
	}	
	
	/**
	 * Public, unlike the field mapping methods, so callers outside the class can get the table
	 * name.
	 */
	@Override
	public String getTableName() {
		return DATABASE_TABLENAME;
	}
	
}
