/*
 * Holds one row of the JSONStore table: a type, an object id, a compression flag and a value
 * string. FillContentValues writes these and BuildEntity reads them back through DataObject
 * helpers. The compression flag is only recorded as 0 or 1; nothing here compresses or
 * decompresses m_value, so callers must keep the flag consistent with the string they store.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

public class JSONStoreDAE  extends DataObject {
    private String m_type;
    private String m_objectId;
    /**
     * Stored as an int so the IsCompressed column holds 1 or 0; getIsCompressed treats any
     * non-zero value as true.
     */
    private int m_isCompressed;
    private String m_value;

    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        this.m_type = type;
    }

    public String getObjectId() {
        return m_objectId;
    }

    public void setObjectId(String id) {
        this.m_objectId = id;
    }

    public boolean getIsCompressed() {
        return (m_isCompressed != 0);
    }

    public void setIsCompressed(boolean isCompressed) {
        m_isCompressed = isCompressed ? 1 : 0;
    }

    public String getValue() {
        return m_value;
    }

    /**
     * The string is stored as given; no JSON parsing or checking happens in this class.
     */
    public void setValue(String json) {
        this.m_value = json;
    }

    private static final String DATABASE_TABLENAME = "JSONStore";

    private static final String KEY_TYPE = "Type";
    private static final String KEY_OBJECTID = "ObjectId";
    private static final String KEY_ISCOMPRESSED = "IsCompressed";
    private static final String KEY_VALUE = "Value";

    @Override protected void FillContentValues(ContentValues values) {
        SetFieldValue(values, KEY_TYPE, m_type);
        SetFieldValue(values, KEY_OBJECTID, m_objectId);
        SetFieldValue(values, KEY_ISCOMPRESSED, m_isCompressed);
        SetFieldValue(values, KEY_VALUE, m_value);
    }

    @Override protected void BuildEntity(Cursor cursor) {
        m_type = GetFieldValueAsString(cursor, KEY_TYPE);
        m_objectId = GetFieldValueAsString(cursor, KEY_OBJECTID);
        m_isCompressed = GetFieldValueAsInt(cursor, KEY_ISCOMPRESSED);
        m_value = GetFieldValueAsString(cursor, KEY_VALUE);
    }

    @Override public String getTableName() {
        return DATABASE_TABLENAME;
    }

    public JSONStoreDAE() {
        super();
    }
    /**
     * Passes the row key to DataObject. type and objectId are separate columns, distinct from this
     * key.
     */
    public JSONStoreDAE(String id) {
        super(id);
    }
}
