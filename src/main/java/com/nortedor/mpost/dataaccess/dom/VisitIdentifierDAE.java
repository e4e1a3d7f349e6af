/*
 * Maps a row of the VisitIdentifier table, a Key and Value pair tied to a visit through FK_Visit,
 * keyed by an integer id. The key comes from m_rowID. This class reads that field but does not
 * declare it, so it is inherited from DataObject2.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class VisitIdentifierDAE extends DataObject2 {

	private static final String DATABASE_TABLENAME = "VisitIdentifier";

	private static final String KEY_ID = "Id";
	private static final String KEY_FK_VISIT = "FK_Visit";
	private static final String KEY_KEY = "Key";
	private static final String KEY_VALUE = "Value";

	@Override
	protected String getTableName() {
		return DATABASE_TABLENAME;
	}

	@Override
	protected boolean isPrimaryKeyInteger() {
		return true;
	}

	@Override
	protected boolean isPrimaryKeyEmpty() {
		return m_rowID < 0;
	}

	@Override
	protected String getPrimaryKeyFieldName() {
		return KEY_ID;
	}

	@Override
	protected String getPrimaryKeyValueAsString() {
		return String.valueOf(m_rowID);
	}

	private String m_visitID;

	public String getVisitID() {
		return m_visitID;
	}

	public void setVisitID(String value) {
		m_visitID = value;
	}

	private String m_key;

	public String getKey() {
		return m_key;
	}

	public void setKey(String value) {
		m_key = value;
	}

	private String m_value;

	public String getValue() {
		return m_value;
	}

	public void setValue(String value) {
		m_value = value;
	}

	@Override
	protected void fillContentValues(ContentValues values) {
		setFieldValue(values, KEY_FK_VISIT, m_visitID);
		setFieldValue(values, KEY_KEY, m_key);
		setFieldValue(values, KEY_VALUE, m_value);
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		m_visitID = getFieldValueAsString(cursor, KEY_FK_VISIT);
		m_key = getFieldValueAsString(cursor, KEY_KEY);
		m_value = getFieldValueAsString(cursor, KEY_VALUE);
	}
}
