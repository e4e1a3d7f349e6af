/*
 * Maps one row of the Visit table to a Java object and back, keyed by a string id. DataObject2
 * calls the overridden hooks. getTableName and the primary-key methods say which table and row
 * this is. fillContentValues copies the fields into a ContentValues under their column names, and
 * buildEntity copies the cursor's current row back into the fields. Callers use the plain getters
 * and setters to read or change the fields between a load and a save.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class VisitDAE extends DataObject2 {

	private static final String DATABASE_TABLENAME = "Visit";

	private static final String KEY_ID = "Id";
	private static final String KEY_FK_VISITTYPE = "FK_VisitType";
	private static final String KEY_STARTDATE = "StartDate";
	private static final String KEY_DIRECTION = "Direction";
	private static final String KEY_FK_VISITOR = "FK_Visitor";
	private static final String KEY_FK_EMPLOYEE = "FK_Employee";
	private static final String KEY_CUSTOMFIELDVALUE = "CustomFieldValue";
	private static final String KEY_DATA = "Data";
	private static final String KEY_STATEDATE = "StateDate";

	/**
	 * These are the two values meant for m_direction and the Direction column. setDirection does
	 * not check its argument, so any other int is stored and written unchanged.
	 */
	public static final int DIRECTION_IN = 0;
	public static final int DIRECTION_OUT = 1;

	@Override
	protected String getTableName() {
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

	private Date m_startDate;

	public Date getStartDate() {
		return m_startDate;
	}

	public void setStartDate(Date value) {
		m_startDate = value;
	}

	private int m_direction;

	public int getDirection() {
		return m_direction;
	}

	public void setDirection(int value) {
		m_direction = value;
	}

	private String m_visitorID;

	public String getVisitorID() {
		return m_visitorID;
	}

	public void setVisitorID(String value) {
		m_visitorID = value;
	}

	private String m_employeeID;

	public String getEmployeeID() {
		return m_employeeID;
	}

	public void setEmployeeID(String value) {
		m_employeeID = value;
	}

	private String m_customFieldValue;

	public String getCustomFieldValue() {
		return m_customFieldValue;
	}

	public void setCustomFieldValue(String value) {
		m_customFieldValue = value;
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
		setFieldValue(values, KEY_STARTDATE, m_startDate);
		setFieldValue(values, KEY_DIRECTION, m_direction);
		setFieldValue(values, KEY_FK_VISITOR, m_visitorID);
		setFieldValue(values, KEY_FK_EMPLOYEE, m_employeeID);
		setFieldValue(values, KEY_CUSTOMFIELDVALUE, m_customFieldValue);
		setFieldValue(values, KEY_STATEDATE, m_stateDate);
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_visitTypeID = getFieldValueAsString(cursor, KEY_FK_VISITTYPE);
		m_startDate = getFieldValueAsDate(cursor, KEY_STARTDATE);
		m_direction = getFieldValueAsInt(cursor, KEY_DIRECTION);
		m_visitorID = getFieldValueAsString(cursor, KEY_FK_VISITOR);
		m_employeeID = getFieldValueAsString(cursor, KEY_FK_EMPLOYEE);
		m_customFieldValue = getFieldValueAsString(cursor,
				KEY_CUSTOMFIELDVALUE);
		m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
	}
}
