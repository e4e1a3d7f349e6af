/*
 * Caches a list of right names per text id in the UserRightCache table, packing the whole list
 * into the single Data column. On save the list is written as a count followed by each string and
 * returned as Base64 text. On load that text is unpacked back into the same list object, replacing
 * its contents. The id serves as a text primary key, empty whenever Tools.Strings.isEmpty says so.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class UserRightCacheDAE extends DataObject2 {

    //TABLE NAME
    private static final String DATABASE_TABLENAME = "UserRightCache";

    //FIELD NAMES
    private static final String KEY_ID = "Id";
    private static final String KEY_DATA = "Data";

    //FIELDS
    private String m_id;
    /**
     * Created once and afterwards only cleared and refilled, so the list handed out by getRights
     * stays the one that is saved and loaded.
     */
    private List<String> m_rights = new ArrayList<String>();

    //PROPERTIES
    public String getId() {
        return m_id;
    }

    public void setId(String value) {
        m_id = value;
    }

    /**
     * Returns the live list, not a copy: callers add or remove rights here and the next save
     * stores them.
     */
    public List<String> getRights() {
        return m_rights;
    }

    //GENERIC OVERRIDES
    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_DATA, serializeRights());
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        deserializeRights(getFieldValueAsString(cursor, KEY_DATA));
    }

    //SPECIFIC METHODS
    private String serializeRights() {

        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        final int count = m_rights.size();
        // Count goes first so the reader knows how many strings follow; for ["A","B"] the buffer
        // holds 2, then "A", then "B", before Base64 encoding.
        writer.putUInt(count);
        for (String item : m_rights)
            writer.putString(item);

        return writer.getB64();
    }

    private void deserializeRights(String data) {

        m_rights.clear();
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);
        // Empty data leaves the list empty instead of trying to read a count.
        if ( reader.hasMoreData() ) {

            // If reading fails partway the exception is swallowed: rights read before the failure
            // stay in the list and the rest are lost.
            try {
                int count = reader.pullUInt();
                for (int i = 0; i < count; i++)
                    m_rights.add(reader.pullString());
            } catch (IOException e) {
            }
        }
    }

    //PRIMARY KEY METHODS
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

    @Override
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return false;
    }
}
