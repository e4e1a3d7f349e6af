/*
 * Maps CampaignIcon rows, each a named icon with a picture URL, an active flag and a state date,
 * to and from an object under a text Id key. fillContentValues and buildEntity list the same five
 * columns in the same order. The key methods tell DataObject2 that the key is the string m_id.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class CampaignIconDAE extends DataObject2 {

    private String m_id;
    private String m_name;
    /**
     * Kept as plain text, and nothing here fetches or checks the URL.
     */
    private String m_pictureUrl;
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

    public String getPictureUrl() {
        return m_pictureUrl;
    }

    public void setPictureUrl(String m_pictureUrl) {
        this.m_pictureUrl = m_pictureUrl;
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

    private static final String DATABASE_TABLENAME = "CampaignIcon";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_PICTUREURL = "PictureUrl";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    // endregion

    // region Super implementations

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_PICTUREURL, m_pictureUrl);
        // Uses the boolean overload, so how the flag is stored is left to setFieldValue, and
        // getFieldValueAsBoolean reads it back.
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        // Overwrites every field from the current cursor row, so values set before the call are
        // lost.
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_pictureUrl = getFieldValueAsString(cursor, KEY_PICTUREURL);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        // Read with the date helper that matches the Date overload used when writing.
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
