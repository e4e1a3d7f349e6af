/*
 * Maps a link row between a campaign and a campaign category. fillContentValues writes the two
 * foreign-key strings and buildEntity reads them back. The key is the inherited numeric m_rowID,
 * not a field of this class, so Id is never written; it is only named as the primary-key column.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class CampaignToCampaignCategoryDAE extends DataObject2
{
	private static final String DATABASE_TABLENAME = "CampaignToCampaignCategory";

	private static final String KEY_ID  = "Id";
	private static final String KEY_FK_CAMPAIGN  = "FK_Campaign";
	private static final String KEY_FK_CAMPAIGNCATEGORY  = "FK_CampaignCategory";

	private String m_campaignID;
	private String m_campaignCategoryID;

	public String getCampaignID()
	{
		return m_campaignID;
	}
	public void setCampaignID(String value)
	{
		m_campaignID = value;
	}
	public String getCampaignCategoryID()
	{
		return m_campaignCategoryID;
	}
	public void setCampaignCategoryID(String value)
	{
		m_campaignCategoryID = value;
	}

	protected void fillContentValues(ContentValues values)
	{
		// Only the two foreign keys are written; the Id column is left to the integer row key.
		setFieldValue(values, KEY_FK_CAMPAIGN, m_campaignID);
		setFieldValue(values, KEY_FK_CAMPAIGNCATEGORY, m_campaignCategoryID);
	}

	protected void buildEntity(Cursor cursor)
	{
		m_campaignID = getFieldValueAsString(cursor, KEY_FK_CAMPAIGN);
		m_campaignCategoryID = getFieldValueAsString(cursor, KEY_FK_CAMPAIGNCATEGORY);
	}

	@Override
	protected boolean isPrimaryKeyEmpty()
	{
		// A negative m_rowID means there is no key. For example, -1 is empty while 0 and 42 are
		// not.
		return m_rowID < 0;
	}

	@Override
	protected boolean isPrimaryKeyInteger()
	{
		return true;
	}

	@Override
	protected String getPrimaryKeyFieldName()
	{
		return KEY_ID;
	}

	@Override
	protected String getPrimaryKeyValueAsString() 
	{
		// The row id becomes decimal text, so m_rowID 42 gives "42".
		return String.valueOf(m_rowID);
	}

	@Override
	protected String getTableName()
	{
		return DATABASE_TABLENAME;
	}
}
