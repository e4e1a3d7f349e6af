/*
 * Maps one VolatileData row, an id and a JSON string, to and from the database through the
 * DataObject base. fillContentValues writes both fields under their column keys, and buildEntity
 * reads them back from a Cursor. The JSON is kept as a string and never parsed here, and the id
 * serves as the primary key, tested with MViewTools.Strings.isEmpty.
 */
package com.nortedor.mview.dataaccess.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.dataaccess.DataObject;

public class VolatileDataDAE extends DataObject {

	//#region Private data
	private String m_id;
	private String m_json;
	//#endregion

	//#region Static fields
    private static final String DATABASE_TABLENAME = "VolatileData";

	private static final String KEY_ID = "id";
	private static final String KEY_JSON = "json";
	//#endregion

	//#region Public properties
	public String getId() {
        return m_id;
    }
	public void setId(String m_id) {
        this.m_id = m_id;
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
		setFieldValue(values, KEY_JSON, m_json);
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		m_id = getFieldValueAsString(cursor, KEY_ID);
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
