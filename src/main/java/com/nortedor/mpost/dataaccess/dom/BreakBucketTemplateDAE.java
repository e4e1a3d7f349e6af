/*
 * Maps one row of the BreakBucketTemplate table to and from an entity: buildEntity fills the
 * fields from a Cursor and fillContentValues writes them back under the same column names,
 * including the string Id, which serves as the primary key. Getters and setters store values
 * unchanged, except setBreakTemplateID, which passes its argument through
 * Tools.Strings.nullIfEmpty first. The key overrides at the end tell DataObject2 that the key is
 * the non-integer Id column and when it counts as missing.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class BreakBucketTemplateDAE extends DataObject2 {
    private static final String DATABASE_TABLENAME = "BreakBucketTemplate";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_BREAKALLOWANCE = "FK_BreakAllowance";
    private static final String KEY_FK_BREAKTEMPLATE = "FK_BreakTemplate";
    private static final String KEY_DURATIONMINUTES = "DurationMinutes";
    private static final String KEY_MINOFFSETMINUTES = "MinOffsetMinutes";
    private static final String KEY_MAXOFFSETMINUTES = "MaxOffsetMinutes";
    private static final String KEY_RANK = "Rank";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    /**
     * Primary key value; unlike the occurrence entity's integer row id, this string is written and
     * read as an ordinary column.
     */
    private String m_id;
    private String m_breakAllowanceID;
    private String m_breakTemplateID;
    private int m_durationMinutes;
    private int m_minOffsetMinutes;
    private int m_maxOffsetMinutes;
    private int m_rank;
    private boolean m_active;
    private Date m_stateDate;

    public BreakBucketTemplateDAE() {
    }

    /**
     * <br/><b>Id</b>
     *
     */
    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    /**
     * <br/><b>FK_BreakAllowance</b>
     *
     */
    public String getBreakAllowanceID() {
        return m_breakAllowanceID;
    }

    public void setBreakAllowanceID(String breakAllowanceID) {
        m_breakAllowanceID = breakAllowanceID;
    }

    /**
     * <br/><b>FK_BreakTemplate</b>
     *
     */
    public String getBreakTemplateID() {
        return m_breakTemplateID;
    }

    public void setBreakTemplateID(String breakTemplateID) {
        // Goes through Tools.Strings.nullIfEmpty rather than being stored as given; buildEntity
        // assigns the column value straight to the field, so a value loaded from the database does
        // not pass through this step.
        m_breakTemplateID = Tools.Strings.nullIfEmpty(breakTemplateID);
    }

    /**
     * <br/><b>DurationMinutes</b>
     *
     */
    public int getDurationMinutes() {
        return m_durationMinutes;
    }

    public void setDurationMinutes(int durationMinutes) {
        m_durationMinutes = durationMinutes;
    }

    /**
     * <br/><b>MinOffsetMinutes</b>
     *
     */
    public int getMinOffsetMinutes() {
        return m_minOffsetMinutes;
    }

    /**
     * Accepts any int, negative included; nothing in this class compares the min offset with the
     * max offset.
     */
    public void setMinOffsetMinutes(int minOffsetMinutes) {
        m_minOffsetMinutes = minOffsetMinutes;
    }

    /**
     * <br/><b>MaxOffsetMinutes</b>
     *
     */
    public int getMaxOffsetMinutes() {
        return m_maxOffsetMinutes;
    }

    public void setMaxOffsetMinutes(int maxOffsetMinutes) {
        m_maxOffsetMinutes = maxOffsetMinutes;
    }

    /**
     * <br/><b>Rank</b>
     *
     */
    public int getRank() {
        return m_rank;
    }

    public void setRank(int rank) {
        m_rank = rank;
    }

    /**
     * <br/><b>Active</b>
     *
     */
    public boolean getActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        m_active = active;
    }

    /**
     * <br/><b>StateDate</b>
     *
     */
    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        m_stateDate = stateDate;
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        // Id comes first and is written like any other column because the key is a string held in
        // m_id; each write here must have a matching read in buildEntity.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_BREAKALLOWANCE, m_breakAllowanceID);
        setFieldValue(values, KEY_FK_BREAKTEMPLATE, m_breakTemplateID);
        setFieldValue(values, KEY_DURATIONMINUTES, m_durationMinutes);
        setFieldValue(values, KEY_MINOFFSETMINUTES, m_minOffsetMinutes);
        setFieldValue(values, KEY_MAXOFFSETMINUTES, m_maxOffsetMinutes);
        setFieldValue(values, KEY_RANK, m_rank);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        // Reads back the nine columns fillContentValues writes, each with the getter matching its
        // field type.
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_breakAllowanceID = getFieldValueAsString(cursor, KEY_FK_BREAKALLOWANCE);
        m_breakTemplateID = getFieldValueAsString(cursor, KEY_FK_BREAKTEMPLATE);
        m_durationMinutes = getFieldValueAsInt(cursor, KEY_DURATIONMINUTES);
        m_minOffsetMinutes = getFieldValueAsInt(cursor, KEY_MINOFFSETMINUTES);
        m_maxOffsetMinutes = getFieldValueAsInt(cursor, KEY_MAXOFFSETMINUTES);
        m_rank = getFieldValueAsInt(cursor, KEY_RANK);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // The key counts as missing whenever Tools.Strings.isEmpty(m_id) is true; m_id is set only
        // by setId or buildEntity.
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // False because the key is the text in m_id, returned unchanged by
        // getPrimaryKeyValueAsString.
        return false;
    }

    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    public String getTableName() {
        return DATABASE_TABLENAME;
    }

}
