/*
 * Maps one Guardroom row, an id and a name, to and from the database through the DataObject base.
 * fillContentValues writes both fields under their column keys, and buildEntity reads them back
 * from a Cursor. The id is the primary key: it counts as empty when MViewTools.Strings.isEmpty
 * says the id is empty, and it is returned unchanged as the key value.
 */
package com.nortedor.mview.dataaccess.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.dataaccess.DataObject;

public class GuardroomDAE extends DataObject {

	//#region Private data
	private String m_id;
	private String m_name;
	//#endregion

	//#region Static fields
    private static final String DATABASE_TABLENAME = "Guardroom";

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	//#endregion

	//#region Public properties
	public String getId() {
        return m_id;
    }
	public void setId(String m_id) {
        this.m_id = m_id;
    }

	public String getName() {
        return m_name;
    }
	public void setName(String m_name) {
        this.m_name = m_name;
    }
	//#endregion

	@Override
	protected void fillContentValues(ContentValues values) {
		setFieldValue(values, KEY_ID, m_id);
		setFieldValue(values, KEY_NAME, m_name);
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_name = getFieldValueAsString(cursor, KEY_NAME);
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
