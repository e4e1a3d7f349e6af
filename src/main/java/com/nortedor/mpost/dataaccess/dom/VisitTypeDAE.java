/*
 * Maps a row of the VisitType table to an object with a string primary key, a name, a memo, a
 * language id, a state date and eight boolean settings, among them whether validation or a
 * permission is required. DataObject2 drives the mapping through the overridden hooks. The table
 * and key methods identify the row, fillContentValues writes every field into ContentValues under
 * its column name, and buildEntity reads them back from a cursor row. Callers read or set the
 * fields between those steps through the plain getters and setters.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class VisitTypeDAE extends DataObject2 {

	/**
	 * These names serve both as ContentValues keys when writing and as column names when reading
	 * the cursor, so they must match the database schema exactly.
	 */
	private static final String DATABASE_TABLENAME = "VisitType";

	private static final String KEY_ID = "Id";
	private static final String KEY_NAME = "Name";
	private static final String KEY_ISGROUP = "IsGroup";
	private static final String KEY_ISREQUIREVALIDATION = "IsRequireValidation";
	private static final String KEY_ISACCOMPANIED = "IsAccompanied";
	private static final String KEY_ISBADGEPRINTING = "IsBadgePrinting";
	private static final String KEY_ISPERMISSIONREQUIRED = "IsPermissionRequired";
	private static final String KEY_TRACKOUT = "TrackOut";
	private static final String KEY_USEOUTCOMMENT = "UseOutComment";
	private static final String KEY_MEMO = "Memo";
	private static final String KEY_LANGUAGEID = "LanguageID";
	private static final String KEY_ACTIVE = "Active";
	private static final String KEY_STATEDATE = "StateDate";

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

	private String m_name;

	public String getName() {
		return m_name;
	}

	public void setName(String value) {
		m_name = value;
	}

	private boolean m_isGroup;

	public boolean getIsGroup() {
		return m_isGroup;
	}

	public void setIsGroup(boolean value) {
		m_isGroup = value;
	}

	private boolean m_isRequireValidation;

	public boolean getIsRequireValidation() {
		return m_isRequireValidation;
	}

	public void setIsRequireValidation(boolean value) {
		m_isRequireValidation = value;
	}

	private boolean m_isAccompanied;

	public boolean getIsAccompanied() {
		return m_isAccompanied;
	}

	public void setIsAccompanied(boolean value) {
		m_isAccompanied = value;
	}

	private boolean m_isBadgePrinting;

	public boolean getIsBadgePrinting() {
		return m_isBadgePrinting;
	}

	public void setIsBadgePrinting(boolean value) {
		m_isBadgePrinting = value;
	}

	private boolean m_isPermissionRequired;

	public boolean getIsPermissionRequired() {
		return m_isPermissionRequired;
	}

	public void setIsPermissionRequired(boolean value) {
		m_isPermissionRequired = value;
	}

	private boolean m_trackOut;

	public boolean getTrackOut() {
		return m_trackOut;
	}

	public void setTrackOut(boolean value) {
		m_trackOut = value;
	}

	private boolean m_useOutComment;

	public boolean getUseOutComment() {
		return m_useOutComment;
	}

	public void setUseOutComment(boolean value) {
		m_useOutComment = value;
	}

	private String m_memo;

	public String getMemo() {
		return m_memo;
	}

	public void setMemo(String value) {
		m_memo = value;
	}

	private String m_languageID;

	public String getLanguageID() {
		return m_languageID;
	}

	public void setLanguageID(String value) {
		m_languageID = value;
	}

	private boolean m_active;

	public boolean getActive() {
		return m_active;
	}

	public void setActive(boolean value) {
		m_active = value;
	}

	/**
	 * StateDate is written and read as a Date through the date overloads, as in the Visit and
	 * VisitPermission tables.
	 */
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
		setFieldValue(values, KEY_NAME, m_name);
		setFieldValue(values, KEY_ISGROUP, m_isGroup);
		setFieldValue(values, KEY_ISREQUIREVALIDATION, m_isRequireValidation);
		setFieldValue(values, KEY_ISACCOMPANIED, m_isAccompanied);
		setFieldValue(values, KEY_ISBADGEPRINTING, m_isBadgePrinting);
		setFieldValue(values, KEY_ISPERMISSIONREQUIRED, m_isPermissionRequired);
		setFieldValue(values, KEY_TRACKOUT, m_trackOut);
		setFieldValue(values, KEY_USEOUTCOMMENT, m_useOutComment);
		setFieldValue(values, KEY_MEMO, m_memo);
		setFieldValue(values, KEY_LANGUAGEID, m_languageID);
		setFieldValue(values, KEY_ACTIVE, m_active);
		setFieldValue(values, KEY_STATEDATE, m_stateDate);
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_name = getFieldValueAsString(cursor, KEY_NAME);
		m_isGroup = getFieldValueAsBoolean(cursor, KEY_ISGROUP);
		m_isRequireValidation = getFieldValueAsBoolean(cursor,
				KEY_ISREQUIREVALIDATION);
		m_isAccompanied = getFieldValueAsBoolean(cursor, KEY_ISACCOMPANIED);
		m_isBadgePrinting = getFieldValueAsBoolean(cursor, KEY_ISBADGEPRINTING);
		m_isPermissionRequired = getFieldValueAsBoolean(cursor,
				KEY_ISPERMISSIONREQUIRED);
		m_trackOut = getFieldValueAsBoolean(cursor, KEY_TRACKOUT);
		m_useOutComment = getFieldValueAsBoolean(cursor, KEY_USEOUTCOMMENT);
		m_memo = getFieldValueAsString(cursor, KEY_MEMO);
		m_languageID = getFieldValueAsString(cursor, KEY_LANGUAGEID);
		m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
		m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
	}
}
