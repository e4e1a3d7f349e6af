/*
 * Maps one DataCache row, made of an id, a Date and a JSON string, to and from the database
 * through the DataObject base. fillContentValues writes the three fields under their column keys,
 * and buildEntity reads them back from a Cursor. The id is the primary key and is used as is, with
 * no normalisation.
 */
package com.nortedor.mview.dataaccess.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.dataaccess.DataObject;

import java.util.Date;

public class DataCacheDAE extends DataObject {

	//#region Private data
	private String m_id;
	private Date m_dateUtc;
	private String m_json;
	//#endregion

	//#region Static fields
    private static final String DATABASE_TABLENAME = "DataCache";

	private static final String KEY_ID = "id";
	private static final String KEY_DATEUTC = "dateUtc";
	private static final String KEY_JSON = "json";
	//#endregion

	//#region Public properties
	public String getId() {
        return m_id;
    }
	public void setId(String m_id) {
        this.m_id = m_id;
    }

	public Date getDateUtc() {
        return m_dateUtc;
    }
	public void setDateUtc(Date m_dateUtc) {
        this.m_dateUtc = m_dateUtc;
    }

	public String getJson() {
        return m_json;
    }
	public void setJson(String m_json) {
        this.m_json = m_json;
    }
	//#endregion

	@Override
	protected void fillContentValues(ContentValues values) {
		setFieldValue(values, KEY_ID, m_id);
		// The Date goes through the Date overload of setFieldValue and is read back with
		// getFieldValueAsDate, so its stored form is whatever those two base methods agree on.
		setFieldValue(values, KEY_DATEUTC, m_dateUtc);
		setFieldValue(values, KEY_JSON, m_json);
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_dateUtc = getFieldValueAsDate(cursor, KEY_DATEUTC);
		m_json = getFieldValueAsString(cursor, KEY_JSON);
	}

	@Override
	protected boolean isPrimaryKeyEmpty() {
		return MViewTools.Strings.isEmpty(m_id);
	}

	@Override
	protected String getPrimaryKeyValueAsString() {
		return m_id;
	}

	@Override
	protected String getPrimaryKeyFieldName() {
		return KEY_ID;
	}

	@Override
	protected String getTableName() {
		return DATABASE_TABLENAME;
	}
}
