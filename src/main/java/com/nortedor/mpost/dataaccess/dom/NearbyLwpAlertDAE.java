/*
 * Maps one row of the NearbyLwpAlert table to an object holding who raised an alert, its type, its
 * time and a GPS latitude and longitude. fillContentValues and buildEntity use the same column
 * constants, so a value written under one column is read back from that same column. The remaining
 * overrides describe the key as the integer Id column, whose value comes from the inherited
 * m_rowID rather than from any field of this class.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

public class NearbyLwpAlertDAE extends DataObject2 {

    /**
     * These column names have to match the table exactly. Id is only named as the key column and
     * is never written by fillContentValues.
     */
    private static final String DATABASE_TABLENAME = "NearbyLwpAlert";
    private static final String KEY_ID = "Id";
    private static final String KEY_ALERTUSERID = "AlertUserID";
    private static final String KEY_ALERTTYPE = "AlertType";
    private static final String KEY_ALERTTIME = "AlertTime";
    private static final String KEY_ALERTGPSLATITUDE = "AlertGpsLatitude";
    private static final String KEY_ALERTGPSLONGITUDE = "AlertGpsLongitude";

    /**
     * Each field pairs with one column constant above. The row key is not among them because it
     * lives in the inherited m_rowID.
     */
    private String m_alertUserID;
    private int m_alertType;
    private Date m_alertTime;
    private double m_alertGpsLatitude;
    private double m_alertGpsLongitude;

    public String getAlertUserID() {
        return m_alertUserID;
    }

    public void setAlertUserID(String alertUserID) {
        this.m_alertUserID = alertUserID;
    }

    public int getAlertType() {
        return m_alertType;
    }

    public void setAlertType(int alertType) {
        this.m_alertType = alertType;
    }

    public Date getAlertTime() {
        return m_alertTime;
    }

    public void setAlertTime(Date alertTime) {
        this.m_alertTime = alertTime;
    }

    public double getAlertGpsLatitude() {
        return m_alertGpsLatitude;
    }

    public void setAlertGpsLatitude(double alertGpsLatitude) {
        this.m_alertGpsLatitude = alertGpsLatitude;
    }

    public double getAlertGpsLongitude() {
        return m_alertGpsLongitude;
    }

    public void setAlertGpsLongitude(double alertGpsLongitude) {
        this.m_alertGpsLongitude = alertGpsLongitude;
    }

    /**
     * Copies the five alert fields into the values map under their column names. Id is left out,
     * so the row's identity stays with m_rowID.
     */
    @Override
    protected void fillContentValues(ContentValues contentValues) {
        setFieldValue(contentValues, KEY_ALERTUSERID, m_alertUserID);
        setFieldValue(contentValues, KEY_ALERTTYPE, m_alertType);
        setFieldValue(contentValues, KEY_ALERTTIME, m_alertTime);
        setFieldValue(contentValues, KEY_ALERTGPSLATITUDE, m_alertGpsLatitude);
        setFieldValue(contentValues, KEY_ALERTGPSLONGITUDE, m_alertGpsLongitude);
    }

    /**
     * Overwrites all five fields with the cursor's values, read through the same constants that
     * fillContentValues writes with.
     */
    @Override
    protected void buildEntity(Cursor cursor) {
        m_alertUserID = getFieldValueAsString(cursor, KEY_ALERTUSERID);
        m_alertType = getFieldValueAsInt(cursor, KEY_ALERTTYPE);
        m_alertTime = getFieldValueAsDate(cursor, KEY_ALERTTIME);
        m_alertGpsLatitude = getFieldValueAsDouble(cursor, KEY_ALERTGPSLATITUDE);
        m_alertGpsLongitude = getFieldValueAsDouble(cursor, KEY_ALERTGPSLONGITUDE);
    }

    /**
     * A negative m_rowID counts as having no key: -1 reports empty, while 0 or 42 report that a
     * key is present.
     */
    @Override
    protected boolean isPrimaryKeyEmpty() {
        return (m_rowID < 0);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    /**
     * Formats the inherited row id as text; for example, m_rowID 42 gives "42".
     */
    @Override
    protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }
}
