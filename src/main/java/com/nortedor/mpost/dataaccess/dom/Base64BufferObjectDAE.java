/*
 * Stores a type label and a Base64 text buffer as one row of the Base64BufferObject table. Unlike
 * the sibling entities, it extends DataObject, whose hooks have capitalised names, and it can hand
 * an ID to that base class through its constructor.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

public class Base64BufferObjectDAE extends DataObject {

    private static final String DATABASE_TABLENAME = "Base64BufferObject";

    private static final String KEY_TYPE = "Type";
    private static final String KEY_BASE64BUFFER = "Base64Buffer";

    private String m_type;
    private String m_base64Buffer;

    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        m_type = type;
    }

    public String getBase64Buffer() {
        return m_base64Buffer;
    }

    public void setBase64Buffer(String base64Buffer) {
        m_base64Buffer = base64Buffer;
    }

    /**
     * Writes only Type and Base64Buffer; no key column is set here.
     */
    @Override
    protected void FillContentValues(ContentValues values) {
        SetFieldValue(values, KEY_TYPE, m_type);
        SetFieldValue(values, KEY_BASE64BUFFER, m_base64Buffer);
    }

    /**
     * Reads back the same two columns that FillContentValues writes.
     */
    @Override
    protected void BuildEntity(Cursor dbCursor) {
        m_type = GetFieldValueAsString(dbCursor, KEY_TYPE);
        m_base64Buffer = GetFieldValueAsString(dbCursor, KEY_BASE64BUFFER);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    public Base64BufferObjectDAE() {
        super();
    }

    /**
     * Passes id on to the DataObject constructor; the no-argument form leaves that to DataObject's
     * default constructor.
     */
    public Base64BufferObjectDAE(String id) {
        super(id);
    }
}
