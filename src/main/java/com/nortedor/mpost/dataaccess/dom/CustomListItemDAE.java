/*
 * Maps one row of the CustomListItem table onto an object built on DataObject. FillContentValues
 * copies the five fields into a ContentValues under their column keys for writing, and BuildEntity
 * sets the same fields back from a Cursor row. Both methods must list the same columns, so a
 * column added to one needs adding to the other. The id constructor hands its value to DataObject,
 * and this class overrides no primary-key logic.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

public class CustomListItemDAE extends DataObject {
    public CustomListItemDAE() { }
    public CustomListItemDAE(String id) { super(id); }

    private String m_name;
    private static final String KEY_NAME = "Name";

    private int m_rank;
    private static final String KEY_RANK = "Rank";

    private String m_tag;
    private static final String KEY_TAG = "Tag";

    private String m_customListID;
    private static final String KEY_FK_CUSTOMLIST = "FK_CustomList";

    /**
     * Fixed tag strings that callers can store in m_tag or compare against it; setTag stores any
     * string as given and does not check it against these.
     */
    public static final String TAG_AUDIT_COMMENT_REQUIRED = "CommentRequired";
    public static final String TAG_AUDIT_NON_COMPLIANT = "IsNonCompliantAnswer";
    public static final String TAG_AUDIT_NON_CONCERN = "IsNonConcernAnswer";

    /**
     * Kept in column FK_CustomListItem next to FK_CustomList, so each row carries both a list id
     * and a list-item id.
     */
    private String m_customListItemID;
    private static final String KEY_FK_CUSTOMLISTITEM = "FK_CustomListItem";

    public String getName() {
        return m_name;
    }
    public void setName(final String name) {
        m_name = name;
    }

    public int getRank() {
        return m_rank;
    }
    public void setRank(int rank) {
        m_rank = rank;
    }

    public String getTag() {
        return m_tag;
    }
    public void setTag(String tag) {
        m_tag = tag;
    }

    public String getCustomListID() {
        return m_customListID;
    }
    public void setCustomListID(final String customListID) {
        m_customListID = customListID;
    }

    public String getCustomListItemID() {
        return m_customListItemID;
    }
    public void setCustomListItemID(final String customListItemID) {
        m_customListItemID = customListItemID;
    }

    @Override
    protected void FillContentValues(final ContentValues values) {
        SetFieldValue(values, KEY_NAME, m_name);
        SetFieldValue(values, KEY_RANK, m_rank);
        SetFieldValue(values, KEY_TAG, m_tag);
        SetFieldValue(values, KEY_FK_CUSTOMLIST, m_customListID);
        SetFieldValue(values, KEY_FK_CUSTOMLISTITEM, m_customListItemID);
    }

    @Override
    protected void BuildEntity(final Cursor cursor) {
        // Each column is read with the helper that matches its field type, so Rank comes back
        // through GetFieldValueAsInt while the text columns use GetFieldValueAsString.
        m_name = GetFieldValueAsString(cursor, KEY_NAME);
        m_rank = GetFieldValueAsInt(cursor, KEY_RANK);
        m_tag = GetFieldValueAsString(cursor, KEY_TAG);
        m_customListID = GetFieldValueAsString(cursor, KEY_FK_CUSTOMLIST);
        m_customListItemID = GetFieldValueAsString(cursor, KEY_FK_CUSTOMLISTITEM);
    }

    private static final String DATABASE_TABLENAME = "CustomListItem";

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
