/*
 * Maps one row of the ParkingVehicleAdded table, describing a vehicle by make, model, colour,
 * licence plate and a separate display form of the plate. fillContentValues and buildEntity pair
 * each field with its column through the same constants. The key overrides name an integer Id
 * column whose value comes from the inherited m_rowID; no field of this class holds it.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class ParkingVehicleAddedDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "ParkingVehicleAdded";
    private static final String KEY_ID = "Id";
    private static final String KEY_MAKE = "Make";
    private static final String KEY_MODEL = "Model";
    private static final String KEY_COLOR = "Color";
    private static final String KEY_LICENSEPLATE = "LicensePlate";
    private static final String KEY_DISPLAYLICENSEPLATE = "DisplayLicensePlate";


    private String m_make;
    private String m_model;
    private String m_color;
    /**
     * Two plate values are kept side by side. Nothing here derives one from the other, so each
     * must be set on its own.
     */
    private String m_licensePlate;
    private String m_displayLicensePlate;

    public String getMake() {
        return m_make;
    }

    public void setMake(String make) {
        this.m_make = make;
    }

    public String getModel() {
        return m_model;
    }

    public void setModel(String model) {
        this.m_model = model;
    }

    public String getColor() {
        return m_color;
    }

    public void setColor(String color) {
        this.m_color = color;
    }

    public String getLicensePlate() {
        return m_licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.m_licensePlate = licensePlate;
    }

    public String getDisplayLicensePlate() {
        return m_displayLicensePlate;
    }

    /**
     * Although the parameter is named licensePlate, this sets only the display plate.
     */
    public void setDisplayLicensePlate(String licensePlate) {
        this.m_displayLicensePlate = licensePlate;
    }

    /**
     * Writes the five text columns. Id is absent, which leaves the key to m_rowID.
     */
    @Override
    protected void fillContentValues(ContentValues contentValues) {
        setFieldValue(contentValues, KEY_MAKE, m_make);
        setFieldValue(contentValues, KEY_MODEL, m_model);
        setFieldValue(contentValues, KEY_COLOR, m_color);
        setFieldValue(contentValues, KEY_LICENSEPLATE, m_licensePlate);
        setFieldValue(contentValues, KEY_DISPLAYLICENSEPLATE, m_displayLicensePlate);
    }

    /**
     * Overwrites all five fields from the cursor using the same constants as fillContentValues.
     */
    @Override
    protected void buildEntity(Cursor cursor) {
        m_make = getFieldValueAsString(cursor, KEY_MAKE);
        m_model = getFieldValueAsString(cursor, KEY_MODEL);
        m_color = getFieldValueAsString(cursor, KEY_COLOR);
        m_licensePlate = getFieldValueAsString(cursor, KEY_LICENSEPLATE);
        m_displayLicensePlate = getFieldValueAsString(cursor, KEY_DISPLAYLICENSEPLATE);
    }

    /**
     * Checks the inherited row id: -1 reports no key, while 0 and above report one.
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
     * Formats m_rowID as text; for example, 15 gives "15".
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
