/*
 * Maps a CampaignElement row holding descriptive text (name, comment, location comment, photo URL)
 * and two separate flags, ElementActive and Active. It also holds an optional map position as top
 * and left percentages, references to a campaign category and a campaign map, and a StateDate.
 * fillContentValues and buildEntity cover the same twelve columns in the same order under shared
 * KEY_ names, using a nullable double reader for the two percentages. Only the map reference
 * setter passes input through Tools.Strings.nullIfEmpty, and the string Id is the primary key.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class CampaignElementDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "CampaignElement";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_COMMENT = "Comment";
    private static final String KEY_LOCATIONCOMMENT = "LocationComment";
    private static final String KEY_PHOTOURL = "PhotoUrl";
    /**
     * ElementActive and Active are separate columns with separate fields; setting one in code
     * never changes the other.
     */
    private static final String KEY_ELEMENTACTIVE = "ElementActive";
    private static final String KEY_MAPLOCATIONTOPPERCENT = "MapLocationTopPercent";
    private static final String KEY_MAPLOCATIONLEFTPERCENT = "MapLocationLeftPercent";
    private static final String KEY_FK_CAMPAIGNCATEGORY = "FK_CampaignCategory";
    private static final String KEY_FK_CAMPAIGNMAP = "FK_CampaignMap";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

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

    private String m_comment;
    public String getComment() {
        return m_comment;
    }
    public void setComment(String val) {
        m_comment = val;
    } 

    private String m_locationComment;
    public String getLocationComment() {
        return m_locationComment;
    }
    public void setLocationComment(String val) {
        m_locationComment = val;
    } 

    private String m_photoUrl;
    public String getPhotoUrl() {
        return m_photoUrl;
    }
    public void setPhotoUrl(String val) {
        m_photoUrl = val;
    } 

    private boolean m_elementActive;
    public boolean getElementActive() {
        return m_elementActive;
    }
    public void setElementActive(boolean val) {
        m_elementActive = val;
    } 

    /**
     * Double rather than double, so a new instance starts at null instead of 0.0, which lets an
     * element carry no map position; the left percentage works the same way.
     */
    private Double m_mapLocationTopPercent;
    public Double getMapLocationTopPercent() {
        return m_mapLocationTopPercent;
    }
    public void setMapLocationTopPercent(Double val) {
        m_mapLocationTopPercent = val;
    } 

    private Double m_mapLocationLeftPercent;
    public Double getMapLocationLeftPercent() {
        return m_mapLocationLeftPercent;
    }
    public void setMapLocationLeftPercent(Double val) {
        m_mapLocationLeftPercent = val;
    } 

    private String m_campaignCategoryID;
    public String getCampaignCategoryID() {
        return m_campaignCategoryID;
    }
    public void setCampaignCategoryID(String val) {
        // Stored as given; unlike setCampaignMapID, the category id is not passed through
        // nullIfEmpty.
        m_campaignCategoryID = val;
    } 

    private String m_campaignMapID;
    public String getCampaignMapID() {
        return m_campaignMapID;
    }
    public void setCampaignMapID(String val) {
        // The only setter in this class that passes its input through Tools.Strings.nullIfEmpty.
        m_campaignMapID = Tools.Strings.nullIfEmpty(val);
    } 

    /**
     * Primitive boolean, so a new element is inactive (false) for this column until it is set or
     * loaded.
     */
    private boolean m_active;
    public boolean getActive() {
        return m_active;
    }
    public void setActive(boolean val) {
        m_active = val;
    } 

    /**
     * The same Date reference is stored and returned, so mutating a returned Date changes this
     * entity.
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
        setFieldValue(values, KEY_COMMENT, m_comment);
        setFieldValue(values, KEY_LOCATIONCOMMENT, m_locationComment);
        setFieldValue(values, KEY_PHOTOURL, m_photoUrl);
        setFieldValue(values, KEY_ELEMENTACTIVE, m_elementActive);
        // Both percentages are passed as Double objects, so an unset position is handed to
        // setFieldValue as null rather than as 0.0.
        setFieldValue(values, KEY_MAPLOCATIONTOPPERCENT, m_mapLocationTopPercent);
        setFieldValue(values, KEY_MAPLOCATIONLEFTPERCENT, m_mapLocationLeftPercent);
        setFieldValue(values, KEY_FK_CAMPAIGNCATEGORY, m_campaignCategoryID);
        setFieldValue(values, KEY_FK_CAMPAIGNMAP, m_campaignMapID);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor crs) {
        m_id = getFieldValueAsString(crs, KEY_ID);
        m_name = getFieldValueAsString(crs, KEY_NAME);
        m_comment = getFieldValueAsString(crs, KEY_COMMENT);
        m_locationComment = getFieldValueAsString(crs, KEY_LOCATIONCOMMENT);
        m_photoUrl = getFieldValueAsString(crs, KEY_PHOTOURL);
        m_elementActive = getFieldValueAsBoolean(crs, KEY_ELEMENTACTIVE);
        // The nullable reader keeps the Double type on load, in step with the nullable write
        // above; a plain double reader could not hand back null.
        m_mapLocationTopPercent = getFieldValueAsNullableDouble(crs, KEY_MAPLOCATIONTOPPERCENT);
        m_mapLocationLeftPercent = getFieldValueAsNullableDouble(crs, KEY_MAPLOCATIONLEFTPERCENT);
        m_campaignCategoryID = getFieldValueAsString(crs, KEY_FK_CAMPAIGNCATEGORY);
        // Assigned directly, bypassing the nullIfEmpty call in setCampaignMapID.
        m_campaignMapID = getFieldValueAsString(crs, KEY_FK_CAMPAIGNMAP);
        m_active = getFieldValueAsBoolean(crs, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(crs, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // A string key taken from m_id, not from an integer row id.
        return false;
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // The key is empty when Tools.Strings.isEmpty reports m_id as empty.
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
