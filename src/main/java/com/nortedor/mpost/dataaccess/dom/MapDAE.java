/*
 * Maps one row of the "Map" table to and from fields. fillContentValues copies every field into
 * ContentValues under its column name, and buildEntity reads the same columns back from a cursor
 * row. The row is keyed by the text Id column, so the base class is told the key is not an
 * integer, and a null or empty id counts as having no key. The getters and setters only hold
 * values between those two steps.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

/**
 * One row of Map: a floor map image of a site with its size, name and rank among the floors.
 */
public class MapDAE extends DataObject2 {

    private String m_id;
    private String m_imageUrl;
    private int m_width;
    private int m_height;
    /**
     * m_isRoot has a setter but no getter, yet it is still written and read with the other
     * columns.
     */
    private boolean m_isRoot;
    private String m_name;
    private int m_rank;
    /**
     * Read back through getFieldValueAsDate, so its stored form is whatever date encoding the base
     * class uses.
     */
    private Date m_stateDate;

    // region Mapping

    public String getId() {
        return m_id;
    }

    public void setId(String m_id) {
        this.m_id = m_id;
    }

    public String getImageUrl() {
        return m_imageUrl;
    }

    public void setImageUrl(String m_imageUrl) {
        this.m_imageUrl = m_imageUrl;
    }

    public int getWidth() {
        return m_width;
    }

    public void setWidth(int m_width) {
        this.m_width = m_width;
    }

    public int getHeight() {
        return m_height;
    }

    public void setHeight(int m_height) {
        this.m_height = m_height;
    }

    public void setIsRoot(boolean m_isRoot) {
        this.m_isRoot = m_isRoot;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String m_name) {
        this.m_name = m_name;
    }

    public int getRank() {
        return m_rank;
    }

    public void setRank(int m_rank) {
        this.m_rank = m_rank;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date m_stateDate) {
        this.m_stateDate = m_stateDate;
    }

    // endregion

    // region Table / Field's Definition

    private static final String DATABASE_TABLENAME = "Map";

    /**
     * Column names. Each must match the Map table's schema, because both fillContentValues and
     * buildEntity go through these constants.
     */
    private static final String KEY_ID = "Id";
    private static final String KEY_IMAGEURL = "ImageUrl";
    private static final String KEY_WIDTH = "Width";
    private static final String KEY_HEIGHT = "Height";
    private static final String KEY_ISROOT = "IsRoot";
    private static final String KEY_NAME = "Name";
    private static final String KEY_RANK = "Rank";
    private static final String KEY_STATEDATE = "StateDate";

    // endregion

    // region Super implementations

    @Override
    protected void fillContentValues(ContentValues values) {
        // Every column, the key included, is written here, so a saved row carries its Id along
        // with the data.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_IMAGEURL, m_imageUrl);
        setFieldValue(values, KEY_WIDTH, m_width);
        setFieldValue(values, KEY_HEIGHT, m_height);
        setFieldValue(values, KEY_ISROOT, m_isRoot);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_RANK, m_rank);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        // Each column is looked up by its name constant, so the value depends on the column name,
        // not on where the query places it.
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_imageUrl = getFieldValueAsString(cursor, KEY_IMAGEURL);
        m_width = getFieldValueAsInt(cursor, KEY_WIDTH);
        m_height = getFieldValueAsInt(cursor, KEY_HEIGHT);
        m_isRoot = getFieldValueAsBoolean(cursor, KEY_ISROOT);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_rank = getFieldValueAsInt(cursor, KEY_RANK);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // Tools.Strings.isEmpty is applied to m_id, so both null and an empty string mean the row
        // has no key.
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
        // The key is a text id, so this returns false.
        return false;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    // endregion

}
