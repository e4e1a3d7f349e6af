/*
 * Maps one row of the Bunch table to and from an entity object. buildEntity reads eight columns
 * from a Cursor into fields, and fillContentValues writes those same fields back under the same
 * names, with the string Id among them because it is the primary key. Setters store their argument
 * without any conversion, so empty strings are kept as given, unlike the entities that route some
 * ids through Tools.Strings.nullIfEmpty. The overrides at the end give DataObject2 the table name,
 * the Id key column and its value, and report the key as non-integer.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class BunchDAE extends DataObject2 {
    private static final String DATABASE_TABLENAME = "Bunch";

    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_REFERENCE = "Reference";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_INSTRUCTION = "Instruction";
    private static final String KEY_ISSIGNATUREREQUIRED = "IsSignatureRequired";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    private String m_id;
    private String m_name;
    private String m_reference;
    private String m_type;
    private String m_instruction;
    private boolean m_isSignatureRequired;
    private boolean m_active;
    private Date m_stateDate;

    /**
     * Creates an entity with null strings, both flags false and no StateDate; the key counts as
     * missing until setId or buildEntity gives m_id a non-empty value.
     */
    public BunchDAE() {
    }

    /**
     * <br/><b>Id</b>
     *
     */
    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    /**
     * <br/><b>Name</b>
     *
     */
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    /**
     * <br/><b>Reference</b>
     *
     */
    public String getReference() {
        return m_reference;
    }

    public void setReference(String reference) {
        m_reference = reference;
    }

    /**
     * <br/><b>Type</b>
     *
     */
    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        m_type = type;
    }

    /**
     * <br/><b>Instruction</b>
     *
     */
    public String getInstruction() {
        return m_instruction;
    }

    public void setInstruction(String instruction) {
        m_instruction = instruction;
    }

    /**
     * <br/><b>IsSignatureRequired</b>
     *
     */
    public boolean isSignatureRequired() {
        return m_isSignatureRequired;
    }

    public void setSignatureRequired(boolean isSignatureRequired) {
        m_isSignatureRequired = isSignatureRequired;
    }

    /**
     * <br/><b>Active</b>
     *
     */
    public boolean getActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        m_active = active;
    }

    /**
     * <br/><b>StateDate</b>
     *
     */
    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        m_stateDate = stateDate;
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        // Writes all eight fields, Id first; any column added to the class needs a line here and
        // one in buildEntity to round-trip.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_NAME, m_name);
        setFieldValue(values, KEY_REFERENCE, m_reference);
        setFieldValue(values, KEY_TYPE, m_type);
        setFieldValue(values, KEY_INSTRUCTION, m_instruction);
        setFieldValue(values, KEY_ISSIGNATUREREQUIRED, m_isSignatureRequired);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        // Reads the same eight columns in the same order as fillContentValues, using the typed
        // getter that matches each field.
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_name = getFieldValueAsString(cursor, KEY_NAME);
        m_reference = getFieldValueAsString(cursor, KEY_REFERENCE);
        m_type = getFieldValueAsString(cursor, KEY_TYPE);
        m_instruction = getFieldValueAsString(cursor, KEY_INSTRUCTION);
        m_isSignatureRequired = getFieldValueAsBoolean(cursor, KEY_ISSIGNATUREREQUIRED);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // The key is missing when Tools.Strings.isEmpty(m_id) is true; rows are identified only by
        // this string Id.
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return false;
    }

    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    /**
     * Public here, while the same override is protected in the break entities; either way it only
     * returns the constant table name.
     */
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
