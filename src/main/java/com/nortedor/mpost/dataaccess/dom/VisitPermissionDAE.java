/*
 * Maps a row of the VisitPermission table, which ties a visit type to a person between a start and
 * an end date, keyed by a string id. DataObject2 drives the mapping through the overridden hooks.
 * The table and key methods say where the row lives, fillContentValues turns the fields into
 * column values for writing, and buildEntity fills the fields from a cursor row.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class VisitPermissionDAE extends DataObject2 {

	private static final String DATABASE_TABLENAME = "VisitPermission";

	private static final String KEY_ID = "Id";
	private static final String KEY_FK_VISITTYPE = "FK_VisitType";
	private static final String KEY_FK_PERSON = "FK_Person";
	private static final String KEY_STARTDATE = "StartDate";
	private static final String KEY_ENDDATE = "EndDate";
	private static final String KEY_STATEDATE = "StateDate";

	@Override
	public String getTableName() {
		return DATABASE_TABLENAME;
	}

	@Override
	protected boolean isPrimaryKeyInteger() {
		return false;
	}

	@Override
	protected boolean isPrimaryKeyEmpty() {
		return Tools.Strings.isEmpty(m_id);
	}

	@Override
	protected String getPrimaryKeyFieldName() {
		return KEY_ID;
	}

	@Override
	protected String getPrimaryKeyValueAsString() {
		return m_id;
	}

	private String m_id;

	public String getId() {
		return m_id;
	}

	public void setId(String value) {
		m_id = value;
	}

	private String m_visitTypeID;

	public String getVisitTypeID() {
		return m_visitTypeID;
	}

	public void setVisitTypeID(String value) {
		m_visitTypeID = value;
	}

	private String m_personID;

	public String getPersonID() {
		return m_personID;
	}

	public void setPersonID(String value) {
		m_personID = value;
	}

	private Date m_startDate;

	public Date getStartDate() {
		return m_startDate;
	}

	public void setStartDate(Date value) {
		m_startDate = value;
	}

	private Date m_endDate;

	public Date getEndDate() {
		return m_endDate;
	}

	public void setEndDate(Date value) {
		m_endDate = value;
	}

	private Date m_stateDate;

	public Date getStateDate() {
		return m_stateDate;
	}

	public void setStateDate(Date value) {
		m_stateDate = value;
	}

	@Override
	protected void fillContentValues(ContentValues values) {
		setFieldValue(values, KEY_ID, m_id);
		setFieldValue(values, KEY_FK_VISITTYPE, m_visitTypeID);
		setFieldValue(values, KEY_FK_PERSON, m_personID);
		setFieldValue(values, KEY_STARTDATE, m_startDate);
		setFieldValue(values, KEY_ENDDATE, m_endDate);
		setFieldValue(values, KEY_STATEDATE, m_stateDate);
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_visitTypeID = getFieldValueAsString(cursor, KEY_FK_VISITTYPE);
		m_personID = getFieldValueAsString(cursor, KEY_FK_PERSON);
		m_startDate = getFieldValueAsDate(cursor, KEY_STARTDATE);
		m_endDate = getFieldValueAsDate(cursor, KEY_ENDDATE);
		m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
	}
}
