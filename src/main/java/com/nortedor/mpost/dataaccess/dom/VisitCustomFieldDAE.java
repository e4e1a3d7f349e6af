/*
 * Maps one row of VisitCustomField to fields and back. Unlike the integer-keyed tables, its key is
 * a string m_id carried by the object itself, so fillContentValues writes Id along with the other
 * columns and buildEntity reads it back. The other columns link the row to a sub-form and a custom
 * list. They also hold a name, a mandatory flag, a rank, a type, an image canvas URL and a tag.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class VisitCustomFieldDAE extends DataObject2 {

	private final static String DATABASE_TABLENAME = "VisitCustomField";

	private final static String KEY_ID = "Id";
	private final static String KEY_FK_VISITSUBFORM = "FK_VisitSubForm";
	private final static String KEY_NAME = "Name";
	private final static String KEY_ISMANDATORY = "IsMandatory";
	private final static String KEY_RANK = "Rank";
	private final static String KEY_TYPE = "Type";
	private final static String KEY_IMAGECANVASURL = "ImageCanvasUrl";
	private final static String KEY_FK_CUSTOMLIST = "FK_CustomList";
	private final static String KEY_TAG = "Tag";

	/**
	 * This string is the primary key. isPrimaryKeyEmpty and getPrimaryKeyValueAsString both work
	 * from it, not from m_rowID.
	 */
	private String m_id;
	private String m_visitSubFormID;
	private String m_name;
	private boolean m_isMandatory;
	private int m_rank;
	private String m_type;
	private String m_imageCanvasUrl;
	private String m_customListID;
	private String m_tag;

	public String getId() {
		return m_id;
	}

	public void setId(String id) {
		this.m_id = id;
	}

	public String getVisitSubFormID() {
		return m_visitSubFormID;
	}

	public void setVisitSubFormID(String visitSubFormID) {
		this.m_visitSubFormID = visitSubFormID;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		this.m_name = name;
	}

	public boolean getIsMandatory() {
		return m_isMandatory;
	}

	public void setIsMandatory(boolean isMandatory) {
		this.m_isMandatory = isMandatory;
	}

	public int getRank() {
		return m_rank;
	}

	public void setRank(int rank) {
		this.m_rank = rank;
	}

	public String getType() {
		return m_type;
	}

	public void setType(String type) {
		this.m_type = type;
	}

	public String getImageCanvasUrl() {
		return m_imageCanvasUrl;
	}

	public void setImageCanvasUrl(String imageCanvasUrl) {
		this.m_imageCanvasUrl = imageCanvasUrl;
	}

	public String getCustomListID() {
		return m_customListID;
	}

	public void setCustomListID(String customListID) {
		this.m_customListID = customListID;
	}

	public String getTag() {
		return m_tag;
	}

	public void setTag(String tag) {
		this.m_tag = tag;
	}

	@Override
	protected void fillContentValues(ContentValues cv) {
		// Id is written here because the key is a string held by the object, not a value derived
		// from m_rowID.
		setFieldValue(cv, KEY_ID, m_id);
		setFieldValue(cv, KEY_FK_VISITSUBFORM, m_visitSubFormID);
		setFieldValue(cv, KEY_NAME, m_name);
		// The boolean goes through the same helper as the other values, which decides how it is
		// stored, and buildEntity reads it back with getFieldValueAsBoolean.
		setFieldValue(cv, KEY_ISMANDATORY, m_isMandatory);
		setFieldValue(cv, KEY_RANK, m_rank);
		setFieldValue(cv, KEY_TYPE, m_type);
		setFieldValue(cv, KEY_IMAGECANVASURL, m_imageCanvasUrl);
		setFieldValue(cv, KEY_FK_CUSTOMLIST, m_customListID);
		setFieldValue(cv, KEY_TAG, m_tag);
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		// Id is read back as well, so a loaded object carries its key for later writes.
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_visitSubFormID = getFieldValueAsString(cursor, KEY_FK_VISITSUBFORM);
		m_name = getFieldValueAsString(cursor, KEY_NAME);
		m_isMandatory = getFieldValueAsBoolean(cursor, KEY_ISMANDATORY);
		m_rank = getFieldValueAsInt(cursor, KEY_RANK);
		m_type = getFieldValueAsString(cursor, KEY_TYPE);
		m_imageCanvasUrl = getFieldValueAsString(cursor, KEY_IMAGECANVASURL);
		m_customListID = getFieldValueAsString(cursor, KEY_FK_CUSTOMLIST);
		m_tag = getFieldValueAsString(cursor, KEY_TAG);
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
