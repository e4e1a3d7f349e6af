/*
 * Base for queries that return people, both persons and company users. Subclasses supply the SQL
 * through getQuery, and this class holds the row fields and their type codes. Rows are loaded in
 * two steps: getColumnIndexes resolves the column positions once for a cursor, and then
 * buildEntity(cursor, indexes) is called for each row. That call also prepares the normalized
 * values that match searches.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.dataaccess.QueryObject;
import com.nortedor.shared.Tools;

@SuppressWarnings("unused")
public abstract class PersonQOE extends QueryObject
{
//region EntityProperties

    private String m_id;
    private String m_firstname;
    private String m_lastname;
    private int m_type;
    private String m_company;
    private String m_accessID;

    public String getId()
    {
        return m_id;
    }

    public String getFirstname()
    {
        return m_firstname;
    }

    public String getLastname()
    {
        return m_lastname;
    }

    public int getType()
    {
        return m_type;
    }

    public String getCompany()
    {
        return m_company;
    }

    public String getAccessID()
    {
        return m_accessID;
    }

//endregion EntityProperties

//region Types

    public static final int TYPE_VISITOR = 1,
                            TYPE_EMPLOYEE = 2,
                            TYPE_COMPANYUSER = 99;

//endregion Types

//region Keys

    private final static String KEY_ID = "Id",
                                KEY_FIRSTNAME = "Firstname",
                                KEY_LASTNAME = "Lastname",
                                KEY_TYPE = "Type",
                                KEY_COMPANY = "Company",
                                KEY_ACCESSID = "AccessID";

//endregion Keys

//region Indexes

    private final static int COLUMNINDEX_ID = 0,
                             COLUMNINDEX_FIRSTNAME = 1,
                             COLUMNINDEX_LASTNAME = 2,
                             COLUMNINDEX_TYPE = 3,
                             COLUMNINDEX_COMPANY = 4,
                             COLUMNINDEX_ACCESSID = 5,
                             COLUMNINDEX_COUNT = 6;

//endregion Indexes

//region Matchable properties

    private String m_matchableFirstname;
    private String m_matchableLastname;
    private String m_matchableCompany;
    private String m_matchableAccessID;

    /**
     * The comparison is case-sensitive against lowercased values without diacritics, so callers
     * must normalize the text the same way. AccessID is searched too, and it is "" for
     * company-user rows, whose AccessID is null.
     */
    public boolean match(String text)
    {
        return m_matchableFirstname.contains(text) || m_matchableLastname.contains(text) || m_matchableCompany.contains(text) || m_matchableAccessID.contains(text);
    }

//endregion

    public int[] getColumnIndexes(Cursor cursor)
    {
        // The COLUMNINDEX constants are slots in the returned array, not cursor positions. Each
        // slot holds the position that Cursor.getColumnIndex finds for the column name, or -1 if
        // the query has no such column.
        int[] columnIndexes = new int[COLUMNINDEX_COUNT];

        columnIndexes[COLUMNINDEX_ID] = cursor.getColumnIndex(KEY_ID);
        columnIndexes[COLUMNINDEX_FIRSTNAME] = cursor.getColumnIndex(KEY_FIRSTNAME);
        columnIndexes[COLUMNINDEX_LASTNAME] = cursor.getColumnIndex(KEY_LASTNAME);
        columnIndexes[COLUMNINDEX_TYPE] = cursor.getColumnIndex(KEY_TYPE);
        columnIndexes[COLUMNINDEX_COMPANY] = cursor.getColumnIndex(KEY_COMPANY);
        columnIndexes[COLUMNINDEX_ACCESSID] = cursor.getColumnIndex(KEY_ACCESSID);

        return columnIndexes;
    }

    /**
     * Expects the array from getColumnIndexes for the same cursor. Reusing it avoids looking up
     * column names for every row.
     */
    public void buildEntity(Cursor cursor, int[] indexes)
    {
        m_id = getFieldValueAsString(cursor, indexes[COLUMNINDEX_ID]);
        m_firstname = getFieldValueAsString(cursor, indexes[COLUMNINDEX_FIRSTNAME]);
        m_lastname = getFieldValueAsString(cursor, indexes[COLUMNINDEX_LASTNAME]);
        m_type = getFieldValueAsInt(cursor, indexes[COLUMNINDEX_TYPE]);
        m_company = getFieldValueAsString(cursor, indexes[COLUMNINDEX_COMPANY]);
        m_accessID = getFieldValueAsString(cursor, indexes[COLUMNINDEX_ACCESSID]);

        makeMatchableValues();
    }

    private void makeMatchableValues()
    {
        m_matchableFirstname = m_firstname != null ? Tools.Strings.noDiacritic(m_firstname.toLowerCase()) : "";
        m_matchableLastname = m_lastname != null ? Tools.Strings.noDiacritic(m_lastname.toLowerCase()) : "";
        m_matchableCompany = m_company != null ? Tools.Strings.noDiacritic(m_company.toLowerCase()) : "";
        m_matchableAccessID = m_accessID != null ? Tools.Strings.noDiacritic(m_accessID.toLowerCase()) : "";
    }

    @Override
    public abstract String getQuery();

    /**
     * Left empty because rows are loaded only through the overload that takes column indexes.
     */
    @Override
    protected void buildEntity(Cursor cursor)
    {
    }

}
