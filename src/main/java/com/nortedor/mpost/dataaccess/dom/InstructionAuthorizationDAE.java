/*
 * Maps one row of the InstructionAuthorization table to an object and back. Each row pairs an
 * instruction key with an access level, an object key and a view flag. fillContentValues copies
 * these four data fields into column/value pairs, and buildEntity reads them back from a cursor
 * row, both through helpers inherited from DataObject2. The row key is the inherited integer
 * m_rowID, not a field of this class; the primary-key overrides report it as empty while negative
 * and render it as a decimal string for the Id column.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class InstructionAuthorizationDAE extends DataObject2 {
    /**
     * Codes kept in m_accessLevel and the AccessLevel column. The class never checks that a value
     * is one of these three, so any int passes through the setter and the column unchanged.
     */
    public static final int ACCESSLEVEL_EVERYONE   = 0;
    public static final int ACCESSLEVEL_USERGROUP  = 1;
    public static final int ACCESSLEVEL_ROLE   = 2;

    private String m_instructionID;
    private int m_accessLevel;
    private String m_objectID;
    private boolean m_canView;

    public String getInstructionID() {
        return m_instructionID;
    }

    public void setInstructionID(String instructionID) {
        m_instructionID = instructionID;
    }

    public int getAccessLevel() {
        return m_accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        m_accessLevel = accessLevel;
    }

    public String getObjectID() {
        return m_objectID;
    }

    public void setObjectID(String objectID) {
        m_objectID = objectID;
    }

    public boolean canView() {
        return m_canView;
    }

    public void setCanView(boolean canView) {
        m_canView = canView;
    }

    private static final String DATABASE_TABLENAME = "InstructionAuthorization";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_INSTRUCTION = "FK_Instruction";
    private static final String KEY_ACCESSLEVEL = "AccessLevel";
    private static final String KEY_OBJECTID = "ObjectID";
    private static final String KEY_CANVIEW = "CanView";

    /**
     * Id is not put into the values. The row key is supplied separately through
     * getPrimaryKeyFieldName and getPrimaryKeyValueAsString.
     */
    @Override protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_FK_INSTRUCTION, m_instructionID);
        setFieldValue(values, KEY_ACCESSLEVEL, m_accessLevel);
        setFieldValue(values, KEY_OBJECTID, m_objectID);
        setFieldValue(values, KEY_CANVIEW, m_canView);
    }

    /**
     * Columns are read by name, so the cursor must include all four. Id is not read and m_rowID is
     * not set by this method.
     */
    @Override protected void buildEntity(Cursor cursor) {
        m_instructionID = getFieldValueAsString(cursor, KEY_FK_INSTRUCTION);
        m_accessLevel = getFieldValueAsInt(cursor, KEY_ACCESSLEVEL);
        m_objectID = getFieldValueAsString(cursor, KEY_OBJECTID);
        m_canView = getFieldValueAsBoolean(cursor, KEY_CANVIEW);
    }

    /**
     * A negative m_rowID, for example -1, counts as no key; zero and positive values count as a
     * key.
     */
    @Override protected boolean isPrimaryKeyEmpty() {
        return (m_rowID < 0);
    }

    @Override protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override protected boolean isPrimaryKeyInteger() {
        return true;
    }

    @Override protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    @Override protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
