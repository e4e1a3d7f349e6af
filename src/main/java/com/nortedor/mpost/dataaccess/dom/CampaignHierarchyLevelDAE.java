/*
 * Maps CampaignHierarchyLevel rows to and from an object, each row holding a text Id, a name, an
 * optional parent key, an active flag and a state date. fillContentValues and buildEntity walk the
 * same five columns in the same order. The text Id is the primary key reported to DataObject2.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class CampaignHierarchyLevelDAE extends DataObject2 {

    private String m_id;
    private String m_name;
    private String m_parentID;
    private boolean m_active;
    private Date m_stateDate;

    // region Mapping

    public String getId() {
        return m_id;
    }

    public void setId(String m_id) {
        this.m_id = m_id;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String m_name) {
        this.m_name = m_name;
    }

    public String getParentID() {
        return m_parentID;
    }

    public void setParentID(String parentID) {
        // Unlike the other setters, this one passes the value through Tools.Strings.nullIfEmpty
        // before storing it.
        m_parentID = Tools.Strings.nullIfEmpty(parentID);
    }

    public boolean getActive() {
        return m_active;
    }

    public void setActive(boolean m_active) {
        this.m_active = m_active;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date m_stateDate) {
        this.m_stateDate = m_stateDate;
    }

    // endregion

    // region Table / Field's Definition

    private static final String DATABASE_TABLENAME = "CampaignHierarchyLevel";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_FK_PARENT = "FK_Parent";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    // endregion

    // region Super implementations

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_FK_PARENT, m_parentID);
        // Written with the boolean overload and read back with getFieldValueAsBoolean, so the
        // stored form of the flag is decided by those helpers.
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        // Assigned straight from the column rather than through setParentID, so a row read back
        // skips the nullIfEmpty step.
        m_parentID = getFieldValueAsString(cursor, KEY_FK_PARENT);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // Key counts as missing when Tools.Strings.isEmpty reports m_id empty.
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // False because the key is the text m_id, returned unchanged by
        // getPrimaryKeyValueAsString.
        return false;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    // endregion

}
