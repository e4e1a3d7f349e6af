/*
 * Stores one EventFieldConditionalPostOrder row that links an event field id to a post-order id
 * and adds a visibility condition string. fillContentValues and buildEntity move those three
 * columns, and the key is an integer Id taken from the inherited m_rowID.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class EventFieldConditionalPostOrderDAE extends DataObject2 {

    private String m_eventFieldID;
    private static final String KEY_FK_EVENTFIELD = "FK_EventField";
    public String getEventFieldID() {
        return m_eventFieldID;
    }
    public void setEventFieldID(final String eventFieldID) {
        m_eventFieldID = eventFieldID;
    }

    private String m_postOrderID;
    /**
     * The post-order id is stored in column FK_Instruction rather than a column named after the
     * field, so renaming the field must leave this key string matching the table.
     */
    private static final String KEY_FK_INSTRUCTION = "FK_Instruction";
    public String getPostOrderID() {
        return m_postOrderID;
    }
    public void setPostOrderID(final String postOrderID) {
        m_postOrderID = postOrderID;
    }

    private String m_visibilityCondition;
    private static final String KEY_VISIBILITYCONDITION = "VisibilityCondition";
    public String getVisibilityCondition() {
        return m_visibilityCondition;
    }
    public void setVisibilityCondition(final String visibilityCondition) {
        // The condition is kept as an opaque string; this class neither parses nor checks it.
        m_visibilityCondition = visibilityCondition;
    }

    private static final String KEY_ID = "Id";
    
    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_FK_EVENTFIELD, m_eventFieldID);
        setFieldValue(values, KEY_FK_INSTRUCTION, m_postOrderID);
        setFieldValue(values, KEY_VISIBILITYCONDITION, m_visibilityCondition);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_eventFieldID = getFieldValueAsString(cursor, KEY_FK_EVENTFIELD);
        m_postOrderID = getFieldValueAsString(cursor, KEY_FK_INSTRUCTION);
        m_visibilityCondition = getFieldValueAsString(cursor, KEY_VISIBILITYCONDITION);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // A negative m_rowID means no key yet, as in the other integer-keyed rows here.
        return m_rowID < 0;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    private static final String DATABASE_TABLENAME = "EventFieldConditionalPostOrder";
    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
