/*
 * Maps one row of the NonCompliance table: a non-compliance entry tied by text ids to an item, a
 * field check, an officer, a guardroom and a signature, plus its UTC date, description and
 * corrective action. FillContentValues writes each field under its column name and BuildEntity
 * reads each one back by the same name, so both lists must change together. Unlike the DataObject2
 * classes beside it, this class extends DataObject, uses capitalised hook names and declares no
 * key hooks. Its two constructors pass straight to the base class.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class NonComplianceDAE extends DataObject {

    private static final String DATABASE_TABLENAME = "NonCompliance";
    private static final String KEY_FK_NONCOMPLIANCEITEM = "FK_NonComplianceItem";
    private static final String KEY_DATEUTC = "DateUtc";
    private static final String KEY_FK_FIELDCHECK = "FK_FieldCheck";
    private static final String KEY_FK_OFFICER = "FK_Officer";
    private static final String KEY_FK_GUARDROOM = "FK_Guardroom";
    private static final String KEY_DESCRIPTION = "Description";
    private static final String KEY_CORRECTIVEACTION = "CorrectiveAction";
    private static final String KEY_FK_OFFICERSIGNATURE = "FK_OfficerSignature";
    private static final String KEY_OFFICERREFUSETOSIGN = "OfficerRefuseToSign";

    /**
     * Each String field ending in ID holds a text id and is stored in the matching FK_ column.
     */
    private String m_nonComplianceItemID;
    private Date m_dateUtc;
    private String m_fieldCheckID;
    private String m_officerID;
    private String m_guardroomID;
    private String m_description;
    private String m_correctiveAction;
    private String m_officerSignatureID;
    /**
     * Kept as an int so the column holds 0 or 1. The boolean accessors below convert at the edge.
     */
    private int m_officerRefuseToSign;

    public String getNonComplianceItemID() {
        return m_nonComplianceItemID;
    }

    public void setNonComplianceItemID(String nonComplianceItemID) {
        this.m_nonComplianceItemID = nonComplianceItemID;
    }

    public Date getDateUtc() {
        return m_dateUtc;
    }

    public void setDateUtc(Date dateUtc) {
        this.m_dateUtc = dateUtc;
    }

    public String getFieldCheckID() {
        return m_fieldCheckID;
    }

    public void setFieldCheckID(String fieldCheckID) {
        this.m_fieldCheckID = fieldCheckID;
    }

    public String getOfficerID() {
        return m_officerID;
    }

    public void setOfficerID(String officerID) {
        this.m_officerID = officerID;
    }

    public String getGuardroomID() {
        return m_guardroomID;
    }

    public void setGuardroomID(String guardroomID) {
        this.m_guardroomID = guardroomID;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        this.m_description = description;
    }

    public String getCorrectiveAction() {
        return m_correctiveAction;
    }

    public void setCorrectiveAction(String correctiveAction) {
        this.m_correctiveAction = correctiveAction;
    }

    public String getOfficerSignatureID() {
        return m_officerSignatureID;
    }

    public void setOfficerSignatureID(String officerSignatureID) {
        this.m_officerSignatureID = officerSignatureID;
    }

    /**
     * Any nonzero value counts as refused, so a stored 2 also reads as true.
     */
    public boolean getOfficerRefuseToSign() {
        return (m_officerRefuseToSign != 0);
    }

    /**
     * Stores true as 1 and false as 0, which keeps the column to those two values whenever it is
     * set through here.
     */
    public void setOfficerRefuseToSign(boolean officerRefuseToSign) {
        this.m_officerRefuseToSign = (officerRefuseToSign ? 1 : 0);
    }

    /**
     * Writes all nine columns. The refusal flag goes in as the int 0 or 1, not as a boolean.
     */
    @Override
    protected void FillContentValues(ContentValues cv) {
        SetFieldValue(cv, KEY_FK_NONCOMPLIANCEITEM, m_nonComplianceItemID);
        SetFieldValue(cv, KEY_DATEUTC, m_dateUtc);
        SetFieldValue(cv, KEY_FK_FIELDCHECK, m_fieldCheckID);
        SetFieldValue(cv, KEY_FK_OFFICER, m_officerID);
        SetFieldValue(cv, KEY_FK_GUARDROOM, m_guardroomID);
        SetFieldValue(cv, KEY_DESCRIPTION, m_description);
        SetFieldValue(cv, KEY_CORRECTIVEACTION, m_correctiveAction);
        SetFieldValue(cv, KEY_FK_OFFICERSIGNATURE, m_officerSignatureID);
        SetFieldValue(cv, KEY_OFFICERREFUSETOSIGN, m_officerRefuseToSign);
    }

    /**
     * Reads the refusal flag back as a raw int, so a nonzero value other than 1 is kept as is
     * until the getter turns it into true.
     */
    @Override
    protected void BuildEntity(Cursor cursor) {
        m_nonComplianceItemID = GetFieldValueAsString(cursor, KEY_FK_NONCOMPLIANCEITEM);
        m_dateUtc = GetFieldValueAsDate(cursor, KEY_DATEUTC);
        m_fieldCheckID = GetFieldValueAsString(cursor, KEY_FK_FIELDCHECK);
        m_officerID = GetFieldValueAsString(cursor, KEY_FK_OFFICER);
        m_guardroomID = GetFieldValueAsString(cursor, KEY_FK_GUARDROOM);
        m_description = GetFieldValueAsString(cursor, KEY_DESCRIPTION);
        m_correctiveAction = GetFieldValueAsString(cursor, KEY_CORRECTIVEACTION);
        m_officerSignatureID = GetFieldValueAsString(cursor, KEY_FK_OFFICERSIGNATURE);
        m_officerRefuseToSign = GetFieldValueAsInt(cursor, KEY_OFFICERREFUSETOSIGN);
    }

    public NonComplianceDAE() {
        super();
    }

    /**
     * Hands itemId to the base class constructor unchanged.
     */
    public NonComplianceDAE(String itemId) {
        super(itemId);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
