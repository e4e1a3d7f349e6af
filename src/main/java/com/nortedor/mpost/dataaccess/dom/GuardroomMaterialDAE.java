/*
 * Maps one piece of guardroom equipment to the GuardroomMaterial table through DataObject2. Unlike
 * the other DataObject2 classes here, its key is the string m_id, which is written to the Id
 * column and returned as the key value instead of the inherited row id.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class GuardroomMaterialDAE extends DataObject2
{
	/**
	 * Text values stored in m_materialState. Some differ from the constant names: NEEDSREPAIR
	 * stores "Bad" and MISSING stores "Absent". Renaming a constant therefore does no harm, but
	 * changing a string changes what is persisted.
	 */
	public static final String MATERIALSTATE_VERYGOOD		= "VeryGood";
	public static final String MATERIALSTATE_GOOD			= "Good";
	public static final String MATERIALSTATE_AVERAGE		= "Average";
	public static final String MATERIALSTATE_NEEDSREPAIR	= "Bad";
	public static final String MATERIALSTATE_OUTOFORDER		= "OutOfOrder";
	public static final String MATERIALSTATE_MISSING		= "Absent";

	private static final String DATABASE_TABLENAME			= "GuardroomMaterial";

	private static final String KEY_ID						= "Id";
	private static final String KEY_NAME					= "Name";
	private static final String KEY_REFERENCE				= "Reference";
	private static final String KEY_MATERIALSTATE			= "MaterialState";
	private static final String KEY_STATEDATE				= "StateDate"; //date

	private String m_id;
	private String m_name;
	private String m_reference;
	/**
	 * Free text; nothing here checks that it is one of the MATERIALSTATE_ values.
	 */
	private String m_materialState;
	private Date m_stateDate;


	public String getId() {return m_id;}
	public void setId(String value) {m_id = value;}

	public String getName() {return m_name;}
	public void setName(String value) {m_name = value;}

	public String getReference() {return m_reference;}
	public void setReference(String value) {m_reference = value;}

	public String getMaterialState() {return m_materialState;}
	public void setMaterialState(String value) {m_materialState = value;}

	public Date getStateDate() {return m_stateDate;}
	public void setStateDate(Date value) {m_stateDate = value;}

	@Override
	protected void fillContentValues(ContentValues values)
	{
		setFieldValue(values, KEY_ID, m_id);
		setFieldValue(values, KEY_NAME, m_name);
		setFieldValue(values, KEY_REFERENCE, m_reference);
		setFieldValue(values, KEY_MATERIALSTATE, m_materialState);
		setFieldValue(values, KEY_STATEDATE, m_stateDate);
	}

	@Override
	protected void buildEntity(Cursor cursor)
	{
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_name = getFieldValueAsString(cursor, KEY_NAME);
		m_reference = getFieldValueAsString(cursor, KEY_REFERENCE);
		m_materialState = getFieldValueAsString(cursor, KEY_MATERIALSTATE);
		m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
	}

	/**
	 * The record has no key when Tools.Strings.isEmpty holds for m_id; no numeric row id is
	 * checked.
	 */
	@Override
	protected boolean isPrimaryKeyEmpty() {return Tools.Strings.isEmpty(m_id);}

	@Override
	protected String getPrimaryKeyFieldName() {return KEY_ID;}

	@Override
	protected String getPrimaryKeyValueAsString() {return m_id;}

	@Override
	protected String getTableName() {return DATABASE_TABLENAME;}

	/**
	 * False because the key is the string m_id.
	 */
	@Override
	protected boolean isPrimaryKeyInteger() {return false;}
}
