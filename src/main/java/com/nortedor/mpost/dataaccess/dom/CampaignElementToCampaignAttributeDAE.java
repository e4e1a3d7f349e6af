/*
 * Maps rows of the CampaignElementToCampaignAttribute table, each linking one campaign element key
 * to one campaign attribute key. It has no key field of its own. fillContentValues and buildEntity
 * handle only the two link columns, and the key methods describe an integer Id taken from the
 * inherited m_rowID.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class CampaignElementToCampaignAttributeDAE extends DataObject2 {

    private String m_campaignElementID;
    private String m_campaignAttributeID;

    // region Mapping

    public String getCampaignElementID() {
        return m_campaignElementID;
    }

    public void setCampaignElementID(String m_campaignElementID) {
        this.m_campaignElementID = m_campaignElementID;
    }

    public String getCampaignAttributeID() {
        return m_campaignAttributeID;
    }

    public void setCampaignAttributeID(String m_campaignAttributeID) {
        this.m_campaignAttributeID = m_campaignAttributeID;
    }

    // endregion

    // region Table / Field's Definition

    private static final String DATABASE_TABLENAME = "CampaignElementToCampaignAttribute";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_CAMPAIGNELEMENT = "FK_CampaignElement";
    private static final String KEY_FK_CAMPAIGNATTRIBUTE = "FK_CampaignAttribute";

    // endregion

    // region Super implementations

    @Override
    protected void fillContentValues(ContentValues values) {
        // Id is not written here, so the object's identity rests on m_rowID alone.
        setFieldValue(values, KEY_FK_CAMPAIGNELEMENT, m_campaignElementID);
        setFieldValue(values, KEY_FK_CAMPAIGNATTRIBUTE, m_campaignAttributeID);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_campaignElementID = getFieldValueAsString(cursor, KEY_FK_CAMPAIGNELEMENT);
        m_campaignAttributeID = getFieldValueAsString(cursor, KEY_FK_CAMPAIGNATTRIBUTE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // Any negative m_rowID means no key, so -1 gives true while 0 or 5 gives false.
        return m_rowID < 0;
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        // Turns the integer into text for DataObject2, so 5 becomes "5".
        return String.valueOf(m_rowID);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // True because the key is the numeric m_rowID, not a string field.
        return true;
    }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    // endregion

}
