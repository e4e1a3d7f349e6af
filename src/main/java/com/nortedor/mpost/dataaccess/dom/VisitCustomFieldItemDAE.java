/*
 * Maps one row of VisitCustomFieldItem, which points to a VisitCustomField row through
 * FK_VisitCustomField and holds a caption and a rank, to fields and back. Like
 * VisitCustomFieldDAE, it is keyed on a string id held by the object, so fillContentValues writes
 * Id and buildEntity reads it back.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class VisitCustomFieldItemDAE extends DataObject2 {

	private final static String DATABASE_TABLENAME = "VisitCustomFieldItem";

	private final static String KEY_ID = "Id";
	private final static String KEY_FK_VISITCUSTOMFIELD = "FK_VisitCustomField";
	private final static String KEY_CAPTION = "Caption";
	private final static String KEY_RANK = "Rank";

	private String m_id;
	/**
	 * Holds the string id of the owning VisitCustomField row, matching that class's m_id.
	 */
	private String m_visitCustomFieldID;
	private String m_caption;
	private int m_rank;

	public String getId() {
		return m_id;
	}

	public void setId(String id) {
		this.m_id = id;
	}

	public String getVisitCustomFieldID() {
		return m_visitCustomFieldID;
	}

	public void setVisitCustomFieldID(String visitCustomFieldID) {
		this.m_visitCustomFieldID = visitCustomFieldID;
	}

	public String getCaption() {
		return m_caption;
	}

	public void setCaption(String caption) {
		this.m_caption = caption;
	}

	public int getRank() {
		return m_rank;
	}

	public void setRank(int rank) {
		this.m_rank = rank;
	}

	@Override
	protected void fillContentValues(ContentValues cv) {
		// Id is included because the string key comes from the object itself, not from m_rowID.
		setFieldValue(cv, KEY_ID, m_id);
		setFieldValue(cv, KEY_FK_VISITCUSTOMFIELD, m_visitCustomFieldID);
		setFieldValue(cv, KEY_CAPTION, m_caption);
		setFieldValue(cv, KEY_RANK, m_rank);
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_visitCustomFieldID = getFieldValueAsString(cursor, KEY_FK_VISITCUSTOMFIELD);
		m_caption = getFieldValueAsString(cursor, KEY_CAPTION);
		m_rank = getFieldValueAsInt(cursor, KEY_RANK);
	}

	/**
	 * Reports no key whenever Tools.Strings.isEmpty says m_id is empty.
	 */
	protected boolean isPrimaryKeyEmpty() {
		return Tools.Strings.isEmpty(m_id);
	}

	protected String getPrimaryKeyFieldName() {
		return KEY_ID;
	}

	protected String getPrimaryKeyValueAsString() {
		return m_id;
	}

	protected String getTableName() {
		return DATABASE_TABLENAME;
	}

	@Override
	protected boolean isPrimaryKeyInteger() {
		return false;
	}
}
