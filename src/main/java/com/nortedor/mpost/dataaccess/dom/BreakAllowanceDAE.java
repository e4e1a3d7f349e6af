/*
 * Maps a BreakAllowance row to an entity on DataObject2. The row holds three int minute counts
 * named min duration, max duration and allowed break time, plus an active flag and a state date.
 * Values move between fields and columns through fillContentValues and buildEntity. The string
 * m_id in the Id column is the primary key, and the key hooks all work on that string rather than
 * on a row number.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class BreakAllowanceDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "BreakAllowance";

    private static final String KEY_ID = "Id";
    private static final String KEY_MINDURATIONMINUTES ="MinDurationMinutes";
    private static final String KEY_MAXDURATIONMINUTES ="MaxDurationMinutes";
    private static final String KEY_ALLOWEDBREAKTIMEMINUTES ="AllowedBreakTimeMinutes";
    private static final String KEY_ACTIVE ="Active";
    private static final String KEY_STATEDATE ="StateDate";

    private String m_id;
    /**
     * Plain int minute counts. The setters accept any int, including negatives, and nothing in
     * this class checks that m_minDurationMinutes is not above m_maxDurationMinutes.
     */
    private int m_minDurationMinutes;
    private int m_maxDurationMinutes;
    private int m_allowedBreakTimeMinutes;
    private boolean m_active;
    private Date m_stateDate;

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public int getMinDurationMinutes() {
        return m_minDurationMinutes;
    }

    public void setMinDurationMinutes(int minDurationMinutes) {
        m_minDurationMinutes = minDurationMinutes;
    }

    public int getMaxDurationMinutes() {
        return m_maxDurationMinutes;
    }

    public void setMaxDurationMinutes(int maxDurationMinutes) {
        m_maxDurationMinutes = maxDurationMinutes;
    }

    public int getAllowedBreakTimeMinutes() {
        return m_allowedBreakTimeMinutes;
    }

    public void setAllowedBreakTimeMinutes(int allowedBreakTimeMinutes) {
        m_allowedBreakTimeMinutes = allowedBreakTimeMinutes;
    }

    public boolean getActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        m_active = active;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        m_stateDate = stateDate;
    }

    /**
     * Writes all six fields, including the string key; the counts go in as ints, so a 30-minute
     * allowance is written as the number 30.
     */
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_MINDURATIONMINUTES, m_minDurationMinutes);
        setFieldValue(values, KEY_MAXDURATIONMINUTES, m_maxDurationMinutes);
        setFieldValue(values, KEY_ALLOWEDBREAKTIMEMINUTES, m_allowedBreakTimeMinutes);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    /**
     * Reads the three counts with getFieldValueAsInt, so they come back as whole minutes; a value
     * of 30 written by fillContentValues reads back as 30.
     */
    protected void buildEntity(Cursor dbCursor) {
        m_id = getFieldValueAsString(dbCursor, KEY_ID);
        m_minDurationMinutes = getFieldValueAsInt(dbCursor, KEY_MINDURATIONMINUTES);
        m_maxDurationMinutes = getFieldValueAsInt(dbCursor, KEY_MAXDURATIONMINUTES);
        m_allowedBreakTimeMinutes = getFieldValueAsInt(dbCursor, KEY_ALLOWEDBREAKTIMEMINUTES);
        m_active = getFieldValueAsBoolean(dbCursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(dbCursor, KEY_STATEDATE);
    }

    /**
     * Unkeyed while Tools.Strings.isEmpty reports m_id empty, for example before setId or
     * buildEntity has given it a value.
     */
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(m_id);
    }

    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    /**
     * Public here, unlike the protected key hooks, so code outside the class hierarchy can ask
     * which table this entity uses.
     */
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    /**
     * False because the key is the m_id text: isPrimaryKeyEmpty and getPrimaryKeyValueAsString
     * both work on m_id, not on m_rowID.
     */
    protected boolean isPrimaryKeyInteger() {
        return false;
    }
}
