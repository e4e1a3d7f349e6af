/*
 * Maps a CampaignAttribute row holding an id, a name, a description, an Active flag and a
 * StateDate timestamp. fillContentValues and buildEntity move the same five columns in opposite
 * directions using the shared KEY_ names. They use boolean and Date readers for the two typed
 * columns, and the string Id is the primary key.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class CampaignAttributeDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME ="CampaignAttribute";

    private static final String KEY_ID ="Id";
    private static final String KEY_NAME ="Name";
    private static final String KEY_DESCRIPTION ="Description";
    private static final String KEY_ACTIVE ="Active";
    private static final String KEY_STATEDATE ="StateDate";

    //region Properties
    private String m_id;
    public String getId() {
        return m_id;
    }
    public void setId(String val) {
        m_id = val;
    } 

    private String m_name;
    public String getName() {
        return m_name;
    }
    public void setName(String val) {
        m_name = val;
    } 

    private String m_description;
    public String getDescription() {
        return m_description;
    }
    public void setDescription(String val) {
        m_description = val;
    } 

    /**
     * Primitive boolean, so a new instance is inactive (false) until it is set or loaded; it
     * cannot hold a missing value.
     */
    private boolean m_active;
    public boolean getActive() {
        return m_active;
    }
    public void setActive(boolean val) {
        m_active = val;
    } 

    /**
     * The getter and setter hand out the same Date reference, so changing a returned Date changes
     * this entity's state date.
     */
    private Date m_stateDate;
    public Date getStateDate() {
        return m_stateDate;
    }
    public void setStateDate(Date val) {
        m_stateDate = val;
    }

    //endregion

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_DESCRIPTION, m_description);
        // Active and StateDate are passed with their Java types, boolean and Date, rather than as
        // strings.
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor crs) {
        m_id = getFieldValueAsString(crs, KEY_ID);
        m_name = getFieldValueAsString(crs, KEY_NAME);
        m_description = getFieldValueAsString(crs, KEY_DESCRIPTION);
        // The reader types match the field types, Active as boolean and StateDate as Date;
        // changing a field's type means changing both this line and its write above.
        m_active = getFieldValueAsBoolean(crs, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(crs, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // A string key taken from m_id.
        return false;
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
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
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

}
