/*
 * Maps a row of the VisitSubForm table to an object with a string primary key, a visit-type
 * reference, an int Rank, a Type string, a custom name and five boolean flags. DataObject2 calls
 * the overridden hooks. getTableName and the key methods identify the row, fillContentValues
 * writes the fields into ContentValues under their column names, and buildEntity reads them back
 * from a cursor row.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class VisitSubFormDAE extends DataObject2 {

	private static final String DATABASE_TABLENAME = "VisitSubForm";

	private static final String KEY_ID = "Id";
	private static final String KEY_FK_VISITTYPE = "FK_VisitType";
	private static final String KEY_RANK = "Rank";
	private static final String KEY_TYPE = "Type";
	private static final String KEY_ISMANDATORY = "IsMandatory";
	private static final String KEY_ISVISITORNAME = "IsVisitorName";
	private static final String KEY_ISVISITORPICTURE = "IsVisitorPicture";
	private static final String KEY_ISVISITORCOMPANY = "IsVisitorCompany";
	private static final String KEY_CUSTOMNAME = "CustomName";
	private static final String KEY_FORCHECKOUT = "ForCheckout";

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

	/**
	 * Rank is kept as a plain int with no range or uniqueness check here, so two rows of one visit
	 * type can carry the same rank.
	 */
	private int m_rank;

	public int getRank() {
		return m_rank;
	}

	public void setRank(int value) {
		m_rank = value;
	}

	private String m_type;

	public String getType() {
		return m_type;
	}

	public void setType(String value) {
		m_type = value;
	}

	private boolean m_isMandatory;

	public boolean getIsMandatory() {
		return m_isMandatory;
	}

	public void setIsMandatory(boolean value) {
		m_isMandatory = value;
	}

	private boolean m_isVisitorName;

	public boolean getIsVisitorName() {
		return m_isVisitorName;
	}

	public void setIsVisitorName(boolean value) {
		m_isVisitorName = value;
	}

	private boolean m_isVisitorPicture;

	public boolean getIsVisitorPicture() {
		return m_isVisitorPicture;
	}

	public void setIsVisitorPicture(boolean value) {
		m_isVisitorPicture = value;
	}

	private boolean m_isVisitorCompany;

	public boolean getIsVisitorCompany() {
		return m_isVisitorCompany;
	}

	public void setIsVisitorCompany(boolean value) {
		m_isVisitorCompany = value;
	}

	private String m_customName;

	public String getCustomName() {
		return m_customName;
	}

	public void setCustomName(String value) {
		m_customName = value;
	}

	/**
	 * Unlike the other four flags, whose getters use the getIs prefix, this one is read through
	 * isForCheckout.
	 */
	private boolean m_forCheckout;

	public boolean isForCheckout() {
		return m_forCheckout;
	}

	public void setForCheckout(boolean value) {
		m_forCheckout = value;
	}

	@Override
	protected void fillContentValues(ContentValues values) {
		setFieldValue(values, KEY_ID, m_id);
		setFieldValue(values, KEY_FK_VISITTYPE, m_visitTypeID);
		setFieldValue(values, KEY_RANK, m_rank);
		setFieldValue(values, KEY_TYPE, m_type);
		setFieldValue(values, KEY_ISMANDATORY, m_isMandatory);
		setFieldValue(values, KEY_ISVISITORNAME, m_isVisitorName);
		setFieldValue(values, KEY_ISVISITORPICTURE, m_isVisitorPicture);
		setFieldValue(values, KEY_ISVISITORCOMPANY, m_isVisitorCompany);
		setFieldValue(values, KEY_CUSTOMNAME, m_customName);
		setFieldValue(values, KEY_FORCHECKOUT, m_forCheckout);
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_visitTypeID = getFieldValueAsString(cursor, KEY_FK_VISITTYPE);
		m_rank = getFieldValueAsInt(cursor, KEY_RANK);
		m_type = getFieldValueAsString(cursor, KEY_TYPE);
		m_isMandatory = getFieldValueAsBoolean(cursor, KEY_ISMANDATORY);
		m_isVisitorName = getFieldValueAsBoolean(cursor, KEY_ISVISITORNAME);
		m_isVisitorPicture = getFieldValueAsBoolean(cursor,
				KEY_ISVISITORPICTURE);
		m_isVisitorCompany = getFieldValueAsBoolean(cursor,
				KEY_ISVISITORCOMPANY);
		m_customName = getFieldValueAsString(cursor, KEY_CUSTOMNAME);
		m_forCheckout = getFieldValueAsBoolean(cursor, KEY_FORCHECKOUT);
	}
}
