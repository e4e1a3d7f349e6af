/*
 * Maps one CampaignOccurrence row to fields and back. fillContentValues copies every field into a
 * ContentValues under the KEY_ column names, and buildEntity overwrites every field from a Cursor
 * using those same names. A column renamed in one method must therefore be renamed in the other.
 * The string Id is both a written column and the primary key, which the DataObject2 subclass
 * reports through its four primary-key overrides.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class CampaignOccurrenceDAE extends DataObject2
{
	private static final String DATABASE_TABLENAME = "CampaignOccurrence";

	/**
	 * Id is both a data column written by fillContentValues and the primary-key column named by
	 * getPrimaryKeyFieldName.
	 */
	private static final String KEY_ID  = "Id";
	private static final String KEY_FK_CAMPAIGN  = "FK_Campaign";
	private static final String KEY_STATUS  = "Status";
	private static final String KEY_PLANNEDSTARTDATE  = "PlannedStartDate";
	private static final String KEY_PLANNEDENDDATE  = "PlannedEndDate";
	private static final String KEY_REALSTARTDATE  = "RealStartDate";
	private static final String KEY_REALENDDATE  = "RealEndDate";
	private static final String KEY_ACTIVE  = "Active";
	private static final String KEY_STATEDATE  = "StateDate";

	private String m_id;
	private String m_campaignID;
	private String m_status;
	/**
	 * The planned and real start and end dates are independent fields, and nothing here checks
	 * that a start comes before its end or that any date is set.
	 */
	private Date m_plannedStartDate;
	private Date m_plannedEndDate;
	private Date m_realStartDate;
	private Date m_realEndDate;
	private boolean m_active;
	private Date m_stateDate;

	public String getId()
	{
		return m_id;
	}
	public void setId(String value)
	{
		m_id = value;
	}
	public String getCampaignID()
	{
		return m_campaignID;
	}
	public void setCampaignID(String value)
	{
		m_campaignID = value;
	}
	public String getStatus()
	{
		return m_status;
	}
	public void setStatus(String value)
	{
		m_status = value;
	}
	public Date getPlannedStartDate()
	{
		return m_plannedStartDate;
	}
	public void setPlannedStartDate(Date value)
	{
		m_plannedStartDate = value;
	}
	public Date getPlannedEndDate()
	{
		return m_plannedEndDate;
	}
	public void setPlannedEndDate(Date value)
	{
		m_plannedEndDate = value;
	}
	public Date getRealStartDate()
	{
		return m_realStartDate;
	}
	public void setRealStartDate(Date value)
	{
		m_realStartDate = value;
	}
	public Date getRealEndDate()
	{
		return m_realEndDate;
	}
	public void setRealEndDate(Date value)
	{
		m_realEndDate = value;
	}
	public boolean getActive()
	{
		return m_active;
	}
	public void setActive(boolean value)
	{
		m_active = value;
	}
	public Date getStateDate()
	{
		return m_stateDate;
	}
	public void setStateDate(Date value)
	{
		m_stateDate = value;
	}

	protected void fillContentValues(ContentValues values)
	{
		// Id must be written along with the other columns, because this entity's key is the string
		// in m_id and not a separate row number.
		setFieldValue(values, KEY_ID, m_id);
		setFieldValue(values, KEY_FK_CAMPAIGN, m_campaignID);
		setFieldValue(values, KEY_STATUS, m_status);
		setFieldValue(values, KEY_PLANNEDSTARTDATE, m_plannedStartDate);
		setFieldValue(values, KEY_PLANNEDENDDATE, m_plannedEndDate);
		setFieldValue(values, KEY_REALSTARTDATE, m_realStartDate);
		setFieldValue(values, KEY_REALENDDATE, m_realEndDate);
		setFieldValue(values, KEY_ACTIVE, m_active);
		setFieldValue(values, KEY_STATEDATE, m_stateDate);
	}

	protected void buildEntity(Cursor cursor)
	{
		// Every field is reassigned from the cursor, so any values set before this call are
		// replaced.
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_campaignID = getFieldValueAsString(cursor, KEY_FK_CAMPAIGN);
		m_status = getFieldValueAsString(cursor, KEY_STATUS);
		m_plannedStartDate = getFieldValueAsDate(cursor, KEY_PLANNEDSTARTDATE);
		m_plannedEndDate = getFieldValueAsDate(cursor, KEY_PLANNEDENDDATE);
		m_realStartDate = getFieldValueAsDate(cursor, KEY_REALSTARTDATE);
		m_realEndDate = getFieldValueAsDate(cursor, KEY_REALENDDATE);
		// m_active is a primitive boolean, so whatever getFieldValueAsBoolean returns for this
		// column ends up as plain true or false.
		m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
		m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
	}

	@Override
	protected boolean isPrimaryKeyEmpty()
	{
		// Whether the key is empty is left to Tools.Strings.isEmpty on m_id, which stays null
		// until setId or buildEntity assigns it.
		return Tools.Strings.isEmpty(m_id);
	}

	@Override
	protected boolean isPrimaryKeyInteger()
	{
		// Returning false tells DataObject2 that the key is the string m_id and not a numeric row
		// id.
		return false;
	}

	@Override
	protected String getPrimaryKeyFieldName()
	{
		return KEY_ID;
	}

	@Override
	protected String getPrimaryKeyValueAsString() 
	{
		// m_id is returned unchanged, so a null id gives a null key string.
		return m_id;
	}

	@Override
	public String getTableName()
	{
		return DATABASE_TABLENAME;
	}
}
