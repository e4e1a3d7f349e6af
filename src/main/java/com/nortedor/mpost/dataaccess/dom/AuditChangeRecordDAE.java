/*
 * Maps one AuditChangeRecord row between plain fields and the table through the DataObject2 hooks.
 * Each row stores a FieldName with its FromValue and ToValue, a StateDate, an ActionType and two
 * ID strings in FK_Audit and FK_Auditor. fillContentValues writes every field under its column
 * constant, and buildEntity reads the same eight columns back from a Cursor, using the Date reader
 * only for StateDate. The string Id is the primary key, and the key overrides report it to the
 * base class as a non-integer key.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class AuditChangeRecordDAE extends DataObject2
{

    private static final String DATABASE_TABLENAME	= "AuditChangeRecord";

    private static final String KEY_ID					= "Id";
    /**
     * Stored from m_auditID; nothing here checks that it matches a row in the Audit table.
     */
    private static final String KEY_FK_AUDIT	         = "FK_Audit";
    private static final String KEY_STATEDATE           = "StateDate";
    private static final String KEY_FIELDNAME			= "FieldName";
    private static final String KEY_FROMVALUE			= "FromValue";
    private static final String KEY_TOVALUE            = "ToValue";
    private static final String KEY_ACTIONTYPE	         = "ActionType";
    /**
     * Same column name that AuditDAE uses for its auditor ID.
     */
    private static final String KEY_FK_AUDITOR	         = "FK_Auditor";

    private String  m_id					;
    private String  m_auditID	;
    private Date    m_stateDate;
    private String  m_fieldname			;
    /**
     * From and to values are plain strings whatever the changed field holds, so any conversion to
     * or from other types is left to the caller.
     */
    private String  m_fromValue				;
    private String  m_toValue			;
    /**
     * Free-form string; no set of allowed action types is enforced here.
     */
    private String  m_actionType				;
    private String  m_auditorID				;

    public AuditChangeRecordDAE()
    {
        super();
    }


    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        this.m_id = id;
    }

    public String getAuditID() {
        return m_auditID;
    }

    public void setAuditID(String auditID) {
        this.m_auditID = auditID;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        this.m_stateDate = stateDate;
    }

    public String getFieldname() {
        return m_fieldname;
    }

    public void setFieldname(String fieldname) {
        this.m_fieldname = fieldname;
    }

    public String getFromValue() {
        return m_fromValue;
    }

    public void setFromValue(String fromValue) {
        this.m_fromValue = fromValue;
    }

    public String getToValue() {
        return m_toValue;
    }

    public void setToValue(String toValue) {
        this.m_toValue = toValue;
    }

    public String getActionType() {
        return m_actionType;
    }

    public void setActionType(String actionType) {
        this.m_actionType = actionType;
    }

    public String getAuditorID() {
        return m_auditorID;
    }

    public void setAuditorID(String auditorID) {
        this.m_auditorID = auditorID;
    }

    @Override
    protected void fillContentValues(ContentValues values)
    {
        // Writes the columns in the same order and with the same constants that buildEntity reads,
        // so each field written here is the one read back there.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_AUDIT, m_auditID);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);

        setFieldValue(values, KEY_FIELDNAME, m_fieldname);
        setFieldValue(values, KEY_FROMVALUE, m_fromValue);
        setFieldValue(values, KEY_TOVALUE, m_toValue);
        setFieldValue(values, KEY_ACTIONTYPE, m_actionType);
        setFieldValue(values, KEY_FK_AUDITOR, m_auditorID);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        // Overwrites every field, the key included, from the current Cursor row.
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_auditID = getFieldValueAsString(cursor, KEY_FK_AUDIT);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
        m_fieldname = getFieldValueAsString(cursor, KEY_FIELDNAME);
        m_fromValue = getFieldValueAsString(cursor, KEY_FROMVALUE);
        m_toValue= getFieldValueAsString(cursor, KEY_TOVALUE);
        m_actionType = getFieldValueAsString(cursor, KEY_ACTIONTYPE);
        m_auditorID = getFieldValueAsString(cursor, KEY_FK_AUDITOR);
    }

    @Override
    protected boolean isPrimaryKeyEmpty()
    {
        // Keyless when Tools.Strings.isEmpty reports the Id string as empty.
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected String getPrimaryKeyFieldName()
    {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString()
    {
        return m_id;
    }

    @Override
    protected String getTableName()
    {
        return DATABASE_TABLENAME;
    }

    @Override
    protected boolean isPrimaryKeyInteger()
    {
        // False because the Id column holds a string key.
        return false;
    }
}
