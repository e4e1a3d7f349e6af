/*
 * Maps a row of the Role table to an object and back. fillContentValues writes the id, name, GSOC
 * colour and state date into ContentValues under their column names. buildEntity reads the same
 * four columns from a Cursor, so the two methods must use the same keys. The remaining overrides
 * give the table name and describe the primary key as the text Id column.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class RoleDAE extends DataObject2 {
	
	private static final String KEY_ID = "Id";
	private static final String KEY_NAME = "Name";
	private static final String KEY_GSOCCOLOR = "GsocColor";
    private static final String KEY_STATEDATE = "StateDate";
    
    private String m_id;
    private String m_name;
    /**
     * Integer rather than int so the value can be null; buildEntity reads it through the
     * nullable-integer getter.
     */
    private Integer m_gsocColor;
    private Date m_stateDate;
	
	private static final String DATABASE_TABLENAME = "Role";

	public String getId()
	{ return m_id; }
	public void setId(String id)
	{ m_id = id; }
	
	public String getName()
	{ return m_name; }	
	public void setName(String name)
	{ m_name = name; }
	
	public Integer getGsocColor()
	{ return m_gsocColor; }
	public void setGsocColor(Integer gsocColor)
	{ m_gsocColor = gsocColor; }

	public Date getStateDate()
	{ return m_stateDate; }	
	public void setStateDate(Date newDate)
	{ m_stateDate = newDate; }
	
	@Override
	protected void fillContentValues(ContentValues values) {
		this.setFieldValue(values, KEY_ID, this.m_id);
		this.setFieldValue(values, KEY_NAME, this.m_name);
		this.setFieldValue(values, KEY_GSOCCOLOR, this.m_gsocColor);
        this.setFieldValue(values, KEY_STATEDATE, this.m_stateDate);
    }
	
	@Override
	protected void buildEntity(Cursor cursor) {
		this.m_id = this.getFieldValueAsString(cursor, KEY_ID);
		this.m_name = this.getFieldValueAsString(cursor, KEY_NAME);
		this.m_gsocColor = this.getFieldValueAsNullableInteger(cursor, KEY_GSOCCOLOR);
        this.m_stateDate = this.getFieldValueAsDate(cursor, KEY_STATEDATE);
    }
	
	/**
	 * The entity counts as having no key when Tools.Strings.isEmpty reports m_id as empty.
	 */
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
		return this.m_id;
	}
	
	@Override
	protected String getTableName() {
		return DATABASE_TABLENAME;
	}

	/**
	 * The Id key is text, so it is reported as non-integer.
	 */
	@Override
	protected boolean isPrimaryKeyInteger() {
		return false;
	}	
	
}
