/*
 * Maps one row of the EventInstruction table, which links an event to an instruction by their ids.
 * It uses DataObject2's integer key in the Id column, backed by the inherited m_rowID: a negative
 * value means no key, and the key is handed over as a decimal string. fillContentValues and
 * buildEntity write and read only the two link columns, under the same keys.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class EventInstructionDAE extends DataObject2
{
    private static final String DATABASE_TABLENAME = "EventInstruction";

    private final static String KEY_ID             = "Id";
    private final static String KEY_FK_EVENT       = "FK_Event";
    private final static String KEY_FK_INSTRUCTION = "FK_Instruction";

    private String m_eventID;
    private String m_instructionID;

    public String getEventID() { return m_eventID; }
    public void setEventID(String eventID) { this.m_eventID = eventID; }

    public String getInstructionID() { return m_instructionID; }
    public void setInstructionID(String instructionID) { this.m_instructionID = instructionID; }

    @Override
    protected void fillContentValues(ContentValues contentValues) {
        // Id is not written here; only the two foreign keys are.
        setFieldValue(contentValues, KEY_FK_EVENT, m_eventID);
        setFieldValue(contentValues, KEY_FK_INSTRUCTION, m_instructionID);
    }

    @Override
    protected void buildEntity(Cursor cr) {
        m_eventID = getFieldValueAsString(cr, KEY_FK_EVENT);
        m_instructionID = getFieldValueAsString(cr, KEY_FK_INSTRUCTION);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() { return m_rowID < 0; }

    @Override
    protected boolean isPrimaryKeyInteger() { return true; }

    @Override
    protected String getPrimaryKeyFieldName() { return KEY_ID; }

    @Override
    protected String getPrimaryKeyValueAsString() { return String.valueOf(m_rowID); }

    @Override
    protected String getTableName() { return DATABASE_TABLENAME; }
}
