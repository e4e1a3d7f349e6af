/*
 * Maps one row of the EventSubForm table to an entity managed by DataObject2. fillContentValues
 * writes every field into a ContentValues under its column name, and buildEntity reads the same
 * six columns back from a Cursor. The primary key is the string m_id under the Id column, and the
 * key hooks below report it to DataObject2. The record counts as having no key while m_id is
 * empty. FK_Event links the row to an event id, which is held as a plain string.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class EventSubFormDAE extends DataObject2 {

    /**
     * Each column constant is used once when writing and once when reading, so renaming a column
     * only means changing its constant.
     */
    private static final String DATABASE_TABLENAME = "EventSubForm";
    private static final String KEY_ID = "Id";
    private static final String KEY_PERSISTENTID = "PersistentId";
    private static final String KEY_FK_EVENT = "FK_Event";
    private static final String KEY_NAME = "Name";
    private static final String KEY_RANK = "Rank";
    private static final String KEY_VISIBILITYCONDITION = "VisibilityCondition";
    private String m_id;
    /**
     * This int column is stored beside the string key, but none of the key hooks in this class use
     * it.
     */
    private int m_persistentId;
    private String m_eventID;
    private String m_name;
    private int m_rank;
    private String m_visibilityCondition;

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public int getPersistentId() {
        return m_persistentId;
    }

    public void setPersistentId(int persistentId) {
        m_persistentId = persistentId;
    }

    public String getEventID() {
        return m_eventID;
    }

    public void setEventID(String eventID) {
        m_eventID = eventID;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public int getRank() {
        return m_rank;
    }

    public void setRank(int rank) {
        m_rank = rank;
    }

    public String getVisibilityCondition() {
        return m_visibilityCondition;
    }

    public void setVisibilityCondition(String visibilityCondition) {
        // An empty condition goes through Tools.Strings.nullIfEmpty before it is stored, so "" and
        // null are meant to end up as the same stored value.
        m_visibilityCondition = Tools.Strings.nullIfEmpty(visibilityCondition);
    }

    @Override
    protected void fillContentValues(ContentValues contentValues) {
        setFieldValue(contentValues, KEY_ID, m_id);
        setFieldValue(contentValues, KEY_PERSISTENTID, m_persistentId);
        setFieldValue(contentValues, KEY_FK_EVENT, m_eventID);
        setFieldValue(contentValues, KEY_NAME, m_name);
        setFieldValue(contentValues, KEY_RANK, m_rank);
        setFieldValue(contentValues, KEY_VISIBILITYCONDITION, m_visibilityCondition);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_persistentId = getFieldValueAsInt(cursor, KEY_PERSISTENTID);
        m_eventID = getFieldValueAsString(cursor, KEY_FK_EVENT);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_rank = getFieldValueAsInt(cursor, KEY_RANK);
        // The cursor value is assigned straight to the field, skipping the setter, so a condition
        // loaded here does not pass through nullIfEmpty.
        m_visibilityCondition = getFieldValueAsString(cursor, KEY_VISIBILITYCONDITION);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // Returning false tells DataObject2 that the key in Id is text, not an integer row id.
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

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
