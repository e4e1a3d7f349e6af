/*
 * Maps CampaignHierarchyNode rows to and from an object carrying a text Id, a name, keys for its
 * hierarchy level, parent node and campaign map, an active flag and a state date.
 * fillContentValues writes the seven columns and buildEntity reads them back in the same order, so
 * a column added to one must be added to the other. The text Id is the primary key reported to
 * DataObject2.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class CampaignHierarchyNodeDAE extends DataObject2 {

    private String m_id;
    private String m_name;
    /**
     * Stored as given. Unlike the parent and map keys, its setter makes no nullIfEmpty call.
     */
    private String m_hierarchyLevelID;
    private String m_parentID;
    private String m_campaignMapID;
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

    public String getHierarchyLevelID() {
        return m_hierarchyLevelID;
    }

    public void setHierarchyLevelID(String m_hierarchyLevelID) {
        this.m_hierarchyLevelID = m_hierarchyLevelID;
    }

    public String getParentID() {
        return m_parentID;
    }

    public void setParentID(String parentID) {
        // Passes the value through Tools.Strings.nullIfEmpty before storing it, as
        // setCampaignMapID does.
        m_parentID = Tools.Strings.nullIfEmpty(parentID);
    }

    public String getCampaignMapID() {
        return m_campaignMapID;
    }

    public void setCampaignMapID(String campaignMapID) {
        m_campaignMapID = Tools.Strings.nullIfEmpty(campaignMapID);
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

    private static final String DATABASE_TABLENAME = "CampaignHierarchyNode";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_FK_HIERARCHYLEVEL = "FK_HierarchyLevel";
    private static final String KEY_FK_PARENT = "FK_Parent";
    private static final String KEY_FK_CAMPAIGNMAP = "FK_CampaignMap";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    // endregion

    // region Super implementations

    @Override
    protected void fillContentValues(ContentValues values) {
        // Id is written along with the data columns, so the stored key is the m_id set on this
        // object.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_FK_HIERARCHYLEVEL, m_hierarchyLevelID);
        setFieldValue(values, KEY_FK_PARENT, m_parentID);
        setFieldValue(values, KEY_FK_CAMPAIGNMAP, m_campaignMapID);
        // Uses the boolean overload, so the stored form of the flag is decided by setFieldValue,
        // and getFieldValueAsBoolean reads it back.
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_hierarchyLevelID = getFieldValueAsString(cursor, KEY_FK_HIERARCHYLEVEL);
        // The parent and map keys are assigned straight from their columns, bypassing the
        // nullIfEmpty step their setters apply.
        m_parentID = getFieldValueAsString(cursor, KEY_FK_PARENT);
        m_campaignMapID = getFieldValueAsString(cursor, KEY_FK_CAMPAIGNMAP);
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
