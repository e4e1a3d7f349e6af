/*
 * Maps a FleetVehicle row (make, model, color, plate, state date and a long Id column) to and from
 * DataObject2. fillContentValues writes all six columns including Id, and buildEntity reads them
 * back with Id as a long. The key hooks tell DataObject2 that the key is an integer. Both whether
 * the key is empty and its value come from the inherited m_rowID, not from m_id.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

public class FleetVehicleDAE extends DataObject2 {

    private static final String DATABASE_TABLENAME = "FleetVehicle";
    private static final String KEY_ID = "Id";
    private static final String KEY_MAKE = "Make";
    private static final String KEY_MODEL = "Model";
    private static final String KEY_COLOR = "Color";
    private static final String KEY_PLATE = "Plate";
    private static final String KEY_STATEDATE = "StateDate";
    /**
     * This value is written to and read from the Id column. The key hooks use m_rowID instead, so
     * setId alone does not change what isPrimaryKeyEmpty or getPrimaryKeyValueAsString report.
     */
    private long m_id;
    private String m_make;
    private String m_model;
    private String m_color;
    private String m_plate;
    private Date m_stateDate;

    public long getId() {
        return m_id;
    }

    public void setId(long id) {
        m_id = id;
    }

    public String getMake() {
        return m_make;
    }

    public void setMake(String make) {
        m_make = make;
    }

    public String getModel() {
        return m_model;
    }

    public void setModel(String model) {
        m_model = model;
    }

    public String getColor() {
        return m_color;
    }

    public void setColor(String color) {
        m_color = color;
    }

    public String getPlate() {
        return m_plate;
    }

    public void setPlate(String plate) {
        m_plate = plate;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        m_stateDate = stateDate;
    }

    @Override
    protected void fillContentValues(ContentValues contentValues) {
        setFieldValue(contentValues, KEY_ID, m_id);
        setFieldValue(contentValues, KEY_MAKE, m_make);
        setFieldValue(contentValues, KEY_MODEL, m_model);
        setFieldValue(contentValues, KEY_COLOR, m_color);
        setFieldValue(contentValues, KEY_PLATE, m_plate);
        setFieldValue(contentValues, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsLong(cursor, KEY_ID);
        m_make = getFieldValueAsString(cursor, KEY_MAKE);
        m_model = getFieldValueAsString(cursor, KEY_MODEL);
        m_color = getFieldValueAsString(cursor, KEY_COLOR);
        m_plate = getFieldValueAsString(cursor, KEY_PLATE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // Returning true tells DataObject2 that the key is numeric, unlike the string key in
        // EventSubFormDAE.
        return true;
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // Any negative row id counts as having no key, while zero and positive values count as a
        // key. For example, -1 is empty and 0 is not.
        return m_rowID < 0;
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        // Returns the row id as decimal text; for example, 42 becomes "42".
        return String.valueOf(m_rowID);
    }

    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
