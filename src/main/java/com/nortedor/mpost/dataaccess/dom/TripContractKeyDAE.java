/*
 * Maps one row of the TripContractKey table to an object and back, so the inherited DataObject2
 * logic can write and load it. fillContentValues copies every field into a ContentValues under its
 * column name, and buildEntity does the reverse from a Cursor, both through the inherited
 * setFieldValue and getFieldValueAs helpers. The primary key overrides tell the base class which
 * table and key column to use. Callers change fields through the setters between a load and the
 * next write.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

/**
 * Each field has exactly one column, and the accessors do no checks, so a ValidTo earlier than
 * ValidFrom, for example, is stored as given.
 */
public class TripContractKeyDAE extends DataObject2
{
    /**
     * m_id is written to and read from the Id column, while the key methods below use the
     * inherited m_rowID, so setting the id here does not change what isPrimaryKeyEmpty reports.
     */
    public long getId() { return m_id; }
    public void setId(long p_id) { m_id = p_id; }

    public long getTripContractID() { return m_tripContractID; }
    public void setTripContractID(long p_tripContractID) { m_tripContractID = p_tripContractID; }

    public String getNumber() { return m_number; }
    public void setNumber(String p_number) { m_number = p_number; }

    public String getName() { return m_name; }
    public void setName(String p_name) { m_name = p_name; }

    public int getType() { return m_type; }
    public void setType(int p_type) { m_type = p_type; }

    public Date getValidFrom() { return m_validFrom; }
    public void setValidFrom(Date p_validFrom) { m_validFrom = p_validFrom; }

    public Date getValidTo() { return m_validTo; }
    public void setValidTo(Date p_validTo) { m_validTo = p_validTo; }

    public String getLocationName() { return m_locationName; }
    public void setLocationName(String p_locationName) { m_locationName = p_locationName; }

    public String getLocationStreet() { return m_locationStreet; }
    public void setLocationStreet(String p_locationStreet) { m_locationStreet = p_locationStreet; }

    public String getLocationStreetNr() { return m_locationStreetNr; }
    public void setLocationStreetNr(String p_locationStreetNr) { m_locationStreetNr = p_locationStreetNr; }

    public String getLocationZipCode() { return m_locationZipCode; }
    public void setLocationZipCode(String p_locationZipCode) { m_locationZipCode = p_locationZipCode; }

    public String getLocationCity() { return m_locationCity; }
    public void setLocationCity(String p_locationCity) { m_locationCity = p_locationCity; }

    /**
     * Latitude and longitude are boxed Doubles read with the nullable reader, so unlike the int
     * vault fields they can hold null for a key without coordinates.
     */
    public Double getLocationLatitude() { return m_locationLatitude; }
    public void setLocationLatitude(Double p_locationLatitude) { m_locationLatitude = p_locationLatitude; }

    public Double getLocationLongitude() { return m_locationLongitude; }
    public void setLocationLongitude(Double p_locationLongitude) { m_locationLongitude = p_locationLongitude; }

    public String getVaultNumber() { return m_vaultNumber; }
    public void setVaultNumber(String p_vaultNumber) { m_vaultNumber = p_vaultNumber; }

    /**
     * Cabinet number and key position are primitive ints, so an object whose fields were never set
     * carries 0 for both and writes 0.
     */
    public int getVaultCabinetNr() { return m_vaultCabinetNr; }
    public void setVaultCabinetNr(int p_vaultCabinetNr) { m_vaultCabinetNr = p_vaultCabinetNr; }

    public int getVaultKeyPosition() { return m_vaultKeyPosition; }
    public void setVaultKeyPosition(int p_vaultKeyPosition) { m_vaultKeyPosition = p_vaultKeyPosition; }

    public String getVaultName() { return m_vaultName; }
    public void setVaultName(String p_vaultName) { m_vaultName = p_vaultName; }

    //-------------------------------------------------------

    @Override
    protected void fillContentValues(ContentValues p_values)
    {
        // Each call pairs a column constant with its field; a field added to the class needs a
        // line here and a matching line in buildEntity under the same constant, or it is neither
        // saved nor loaded.
        setFieldValue(p_values, KEY_ID, m_id);
        setFieldValue(p_values, KEY_FK_TRIPCONTRACT, m_tripContractID);
        setFieldValue(p_values, KEY_NUMBER, m_number);
        setFieldValue(p_values, KEY_NAME, m_name);
        setFieldValue(p_values, KEY_TYPE, m_type);
        setFieldValue(p_values, KEY_VALIDFROM, m_validFrom);
        setFieldValue(p_values, KEY_VALIDTO, m_validTo);
        setFieldValue(p_values, KEY_LOCATIONNAME, m_locationName);
        setFieldValue(p_values, KEY_LOCATIONSTREET, m_locationStreet);
        setFieldValue(p_values, KEY_LOCATIONSTREETNR, m_locationStreetNr);
        setFieldValue(p_values, KEY_LOCATIONZIPCODE, m_locationZipCode);
        setFieldValue(p_values, KEY_LOCATIONCITY, m_locationCity);
        setFieldValue(p_values, KEY_LOCATIONLATITUDE, m_locationLatitude);
        setFieldValue(p_values, KEY_LOCATIONLONGITUDE, m_locationLongitude);
        setFieldValue(p_values, KEY_VAULTNUMBER, m_vaultNumber);
        setFieldValue(p_values, KEY_VAULTCABINETNR, m_vaultCabinetNr);
        setFieldValue(p_values, KEY_VAULTKEYPOSITION, m_vaultKeyPosition);
        setFieldValue(p_values, KEY_VAULTNAME, m_vaultName);
    }

    @Override
    protected void buildEntity(Cursor p_cursor)
    {
        // Columns are looked up by name, so the order of these reads does not matter, but every
        // constant must match a column that the cursor actually contains.
        m_id = getFieldValueAsLong(p_cursor, KEY_ID);
        m_tripContractID = getFieldValueAsLong(p_cursor, KEY_FK_TRIPCONTRACT);
        m_number = getFieldValueAsString(p_cursor, KEY_NUMBER);
        m_name = getFieldValueAsString(p_cursor, KEY_NAME);
        m_type = getFieldValueAsInt(p_cursor, KEY_TYPE);
        m_validFrom = getFieldValueAsDate(p_cursor, KEY_VALIDFROM);
        m_validTo = getFieldValueAsDate(p_cursor, KEY_VALIDTO);
        m_locationName = getFieldValueAsString(p_cursor, KEY_LOCATIONNAME);
        m_locationStreet = getFieldValueAsString(p_cursor, KEY_LOCATIONSTREET);
        m_locationStreetNr = getFieldValueAsString(p_cursor, KEY_LOCATIONSTREETNR);
        m_locationZipCode = getFieldValueAsString(p_cursor, KEY_LOCATIONZIPCODE);
        m_locationCity = getFieldValueAsString(p_cursor, KEY_LOCATIONCITY);
        // The nullable reader keeps a missing coordinate distinct from a stored 0.0, which is a
        // valid latitude and longitude.
        m_locationLatitude = getFieldValueAsNullableDouble(p_cursor, KEY_LOCATIONLATITUDE);
        m_locationLongitude = getFieldValueAsNullableDouble(p_cursor, KEY_LOCATIONLONGITUDE);
        m_vaultNumber = getFieldValueAsString(p_cursor, KEY_VAULTNUMBER);
        m_vaultCabinetNr = getFieldValueAsInt(p_cursor, KEY_VAULTCABINETNR);
        m_vaultKeyPosition = getFieldValueAsInt(p_cursor, KEY_VAULTKEYPOSITION);
        m_vaultName = getFieldValueAsString(p_cursor, KEY_VAULTNAME);
    }

    //-------------------------------------------------------
    @Override protected boolean isPrimaryKeyEmpty() { return m_rowID < 0; }

    /**
     * Together with the empty check above, the key is treated as an integer column named by
     * KEY_ID, and any negative m_rowID counts as no key yet; its string form is the decimal value
     * of m_rowID.
     */
    @Override protected boolean isPrimaryKeyInteger() { return true; }

    @Override protected String getPrimaryKeyFieldName() { return KEY_ID; }

    @Override protected String getPrimaryKeyValueAsString() { return String.valueOf(m_rowID); }

    /**
     * All reads and writes of this class go to the one table named below.
     */
    @Override protected String getTableName() { return DATABASE_TABLENAME; }

    //-------------------------------------------------------
    private static final String DATABASE_TABLENAME = "TripContractKey";

    /**
     * These strings are the column names themselves; changing a value changes which column is read
     * and written, while the Java constant names are free to change.
     */
    private static final String KEY_ID  = "Id";
    private static final String KEY_FK_TRIPCONTRACT  = "FK_TripContract";
    private static final String KEY_NUMBER  = "Number";
    private static final String KEY_NAME  = "Name";
    private static final String KEY_TYPE  = "Type";
    private static final String KEY_VALIDFROM  = "ValidFrom";
    private static final String KEY_VALIDTO  = "ValidTo";
    private static final String KEY_LOCATIONNAME  = "LocationName";
    private static final String KEY_LOCATIONSTREET  = "LocationStreet";
    private static final String KEY_LOCATIONSTREETNR  = "LocationStreetNr";
    private static final String KEY_LOCATIONZIPCODE  = "LocationZipCode";
    private static final String KEY_LOCATIONCITY  = "LocationCity";
    private static final String KEY_LOCATIONLATITUDE  = "LocationLatitude";
    private static final String KEY_LOCATIONLONGITUDE  = "LocationLongitude";
    private static final String KEY_VAULTNUMBER = "VaultNumber";
    private static final String KEY_VAULTCABINETNR = "VaultCabinetNr";
    private static final String KEY_VAULTKEYPOSITION = "VaultKeyPosition";
    private static final String KEY_VAULTNAME  = "VaultName";

    //-------------------------------------------------------
    private long m_id;
    /**
     * Primitive long, so an object that was never given a trip contract writes 0 into
     * FK_TripContract rather than leaving it empty.
     */
    private long m_tripContractID;
    /**
     * Reference fields start null and stay null until a setter or buildEntity assigns them, so
     * setFieldValue may receive null for any of them.
     */
    private String m_number = null;
    private String m_name = null;
    private int m_type;
    private Date m_validFrom = null;
    private Date m_validTo = null;
    private String m_locationName = null;
    private String m_locationStreet = null;
    private String m_locationStreetNr = null;
    private String m_locationZipCode = null;
    private String m_locationCity = null;
    private Double m_locationLatitude = null;
    private Double m_locationLongitude = null;
    private String m_vaultNumber = null;
    private int m_vaultCabinetNr;
    private int m_vaultKeyPosition;
    private String m_vaultName = null;
}
