/*
 * Maps one row of the BreakTemplate table to and from an entity: buildEntity copies six columns
 * from a Cursor into fields, and fillContentValues writes the same six back, Id included, under
 * matching names. The string Id is the primary key, and the overrides at the end report it to
 * DataObject2 as non-integer and as missing when Tools.Strings.isEmpty says so. All setters store
 * their argument as given.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class BreakTemplateDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "BreakTemplate";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_BREAKDURATION = "BreakDuration";
    private static final String KEY_ISMANDATORY = "IsMandatory";
    private static final String KEY_ISBUCKETABLE = "IsBucketable";
    private static final String KEY_STATEDATE = "StateDate";

    private String m_id;
    private String m_name;
    /**
     * Stored as a plain int; the BreakDuration column name carries no unit, and setBreakDuration
     * accepts any value, including 0 or negatives.
     */
    private int m_breakDuration;
    private boolean m_isMandatory;
    private boolean m_isBucketable;
    private Date m_stateDate;

    /**
     * Leaves m_id and m_name null, the duration 0 and both flags false until setters or
     * buildEntity fill them.
     */
    public BreakTemplateDAE() {
    }

    /**
     * <br/><b>Id</b>
     *
     */
    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    /**
     * <br/><b>Name</b>
     *
     */
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    /**
     * <br/><b>BreakDuration</b>
     *
     */
    public int getBreakDuration() {
        return m_breakDuration;
    }

    public void setBreakDuration(int breakDuration) {
        m_breakDuration = breakDuration;
    }

    /**
     * <br/><b>IsMandatory</b>
     *
     */
    public boolean isMandatory() {
        return m_isMandatory;
    }

    public void setIsMandatory(boolean isMandatory) {
        m_isMandatory = isMandatory;
    }

    /**
     * <br/><b>IsBucketable</b>
     *
     */
    public boolean isBucketable() {
        return m_isBucketable;
    }

    public void setIsBucketable(boolean isBucketable) {
        m_isBucketable = isBucketable;
    }

    /**
     * <br/><b>StateDate</b>
     *
     */
    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        m_stateDate = stateDate;
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        // The Id is written as an ordinary column because the key is the string in m_id; every
        // line here must have its counterpart in buildEntity.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_BREAKDURATION, m_breakDuration);
        setFieldValue(values, KEY_ISMANDATORY, m_isMandatory);
        setFieldValue(values, KEY_ISBUCKETABLE, m_isBucketable);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        // Reads back exactly the set of columns fillContentValues writes, using the typed getter
        // that matches each field.
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_breakDuration = getFieldValueAsInt(cursor, KEY_BREAKDURATION);
        m_isMandatory = getFieldValueAsBoolean(cursor, KEY_ISMANDATORY);
        m_isBucketable = getFieldValueAsBoolean(cursor, KEY_ISBUCKETABLE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // An m_id that Tools.Strings.isEmpty reports as empty means the entity has no key yet.
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return false;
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
}
