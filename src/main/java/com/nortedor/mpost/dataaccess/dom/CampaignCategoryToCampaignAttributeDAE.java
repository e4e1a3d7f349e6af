/*
 * Maps a CampaignCategoryToCampaignAttribute link row, which pairs one campaign category with one
 * campaign attribute. Unlike the other entities, its primary key is the integer m_rowID inherited
 * from DataObject2 under the Id column. Only the two FK_ columns are written and read, and Id is
 * neither put into ContentValues nor loaded from the cursor in this class.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class CampaignCategoryToCampaignAttributeDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME ="CampaignCategoryToCampaignAttribute";
    /**
     * Used only as the primary key field name; it is never written or read as an entity column
     * here.
     */
    private static final String KEY_ID = "Id";
    private static final String KEY_FK_CAMPAIGNCATEGORY ="FK_CampaignCategory";
    private static final String KEY_FK_CAMPAIGNATTRIBUTE ="FK_CampaignAttribute";

    //region Properties

    private String m_campaignCategoryID;
    public String getCampaignCategoryID() {
        return m_campaignCategoryID;
    }
    public void setCampaignCategoryID(String val) {
        m_campaignCategoryID = val;
    }

    private String m_campaignAttributeID;
    public String getCampaignAttributeID() {
        return m_campaignAttributeID;
    }
    public void setCampaignAttributeID(String val) {
        m_campaignAttributeID = val;
    }

    //endregion

    @Override
    protected void fillContentValues(ContentValues values) {
        // Only the two foreign keys go into the values; no Id entry is added.
        setFieldValue(values, KEY_FK_CAMPAIGNCATEGORY, m_campaignCategoryID);
        setFieldValue(values, KEY_FK_CAMPAIGNATTRIBUTE, m_campaignAttributeID);
    }

    @Override
    protected void buildEntity(Cursor crs) {
        // The row id is not read here, so m_rowID holds whatever the inherited code set.
        m_campaignCategoryID = getFieldValueAsString(crs, KEY_FK_CAMPAIGNCATEGORY);
        m_campaignAttributeID = getFieldValueAsString(crs, KEY_FK_CAMPAIGNATTRIBUTE);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // An integer key: identity comes from the inherited m_rowID, not from a string field.
        return true;
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        return m_rowID < 0; // i.e. not set
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        // The integer row id is turned into text, so an m_rowID of 7 yields "7".
        return String.valueOf(m_rowID);
    }

    /**
     * Declared protected here, while the other entities in this package override getTableName as
     * public.
     */
    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

}
