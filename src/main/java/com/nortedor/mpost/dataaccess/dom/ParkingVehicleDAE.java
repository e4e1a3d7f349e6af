/*
 * Maps one row of the ParkingVehicle table: a vehicle's make, model, colour, licence plate and
 * display plate, the text id of a person in FK_Person, and a StateDate. Unlike
 * ParkingVehicleAddedDAE, it holds a long m_id and writes and reads it under the Id column, the
 * same column the key overrides name. The key's emptiness and its text value come from the
 * inherited m_rowID rather than from m_id, so the two are separate values.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

public class ParkingVehicleDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "ParkingVehicle";
    private static final String KEY_ID = "Id";
    private static final String KEY_MAKE = "Make";
    private static final String KEY_MODEL = "Model";
    private static final String KEY_COLOR = "Color";
    private static final String KEY_LICENSEPLATE = "LicensePlate";
    private static final String KEY_DISPLAYLICENSEPLATE = "DisplayLicensePlate";
    private static final String KEY_FK_PERSON = "FK_Person";
    private static final String KEY_STATEDATE = "StateDate";

    /**
     * Copied to and from the Id column. The key hooks below read m_rowID instead.
     */
    private long m_id;
    private String m_make;
    private String m_model;
    private String m_color;
    private String m_licensePlate;
    private String m_displayLicensePlate;
    private String m_personID;
    private Date m_stateDate;

    public long getId() {
        return m_id;
    }

    public void setId(long id) {
        this.m_id = id;
    }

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
     * Despite its parameter name, this sets the display plate only.
     */
    public void setDisplayLicensePlate(String licensePlate) {
        this.m_displayLicensePlate = licensePlate;
    }

    public String getPersonID() {
        return m_personID;
    }

    /**
     * Takes the person's text id, which fillContentValues stores under FK_Person.
     */
    public void setPersonID(String person) {
        this.m_personID = person;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        this.m_stateDate = stateDate;
    }

    /**
     * Puts m_id into the values map under Id, alongside the seven other columns.
     */
    @Override
    protected void fillContentValues(ContentValues contentValues) {
        setFieldValue(contentValues, KEY_ID, m_id);
        setFieldValue(contentValues, KEY_MAKE, m_make);
        setFieldValue(contentValues, KEY_MODEL, m_model);
        setFieldValue(contentValues, KEY_COLOR, m_color);
        setFieldValue(contentValues, KEY_LICENSEPLATE, m_licensePlate);
        setFieldValue(contentValues, KEY_DISPLAYLICENSEPLATE, m_displayLicensePlate);
        setFieldValue(contentValues, KEY_FK_PERSON, m_personID);
        setFieldValue(contentValues, KEY_STATEDATE, m_stateDate);
    }

    /**
     * Reads Id back into m_id with getFieldValueAsLong. m_rowID is not set here.
     */
    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsLong(cursor, KEY_ID);
        m_make = getFieldValueAsString(cursor, KEY_MAKE);
        m_model = getFieldValueAsString(cursor, KEY_MODEL);
        m_color = getFieldValueAsString(cursor, KEY_COLOR);
        m_licensePlate = getFieldValueAsString(cursor, KEY_LICENSEPLATE);
        m_displayLicensePlate = getFieldValueAsString(cursor, KEY_DISPLAYLICENSEPLATE);
        m_personID = getFieldValueAsString(cursor, KEY_FK_PERSON);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    /**
     * Checks m_rowID, not m_id: with m_rowID at -1 the key reads as empty even if m_id is 5.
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
     * Formats m_rowID as text, so 12 gives "12"; m_id plays no part.
     */
    @Override
    protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }

    /**
     * Declares the Id key numeric, matching the long m_id and the numeric m_rowID used for its
     * value.
     */
    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }
}
