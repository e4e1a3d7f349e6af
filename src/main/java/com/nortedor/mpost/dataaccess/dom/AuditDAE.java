/*
 * Maps one Audit row between plain fields and the table through the DataObject2 hooks.
 * fillContentValues writes all eighteen fields under their column constants, and buildEntity reads
 * the same eighteen columns back from a Cursor. The six dates go through the Date overloads, the
 * two flags through the boolean ones and the progress value through the int one, with the rest as
 * strings. The string Id is the primary key, and the key overrides give the base class its column,
 * value and non-integer kind.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class AuditDAE extends DataObject2
{

    private static final String DATABASE_TABLENAME	= "Audit";

    private static final String KEY_ID					= "Id";
    private static final String KEY_TYPE	         = "Type";
    /**
     * Planned and real start and end dates are four separate columns; nothing here orders them, so
     * an end earlier than its start is stored as given.
     */
    private static final String KEY_PLANNEDSTARTDATE            = "PlannedStartDate";
    private static final String KEY_PLANNEDENDDATE			= "PlannedEndDate";
    private static final String KEY_REALSTARTDATE			= "RealStartDate";
    private static final String KEY_REALENDDATE            = "RealEndDate";
    /**
     * ClosingDate and IsClosed are stored independently, so setting one does not change the other.
     */
    private static final String KEY_CLOSINGDATE				= "ClosingDate";
    private static final String KEY_ISCLOSED			= "IsClosed";
    /**
     * Each FK_ column holds a plain ID string; none is checked against another table here.
     */
    private static final String KEY_FK_AUDITOR            = "FK_Auditor";
    private static final String KEY_FK_CENTEROFOPERATION				= "FK_CenterOfOperation";
    private static final String KEY_FK_DOMAINOFEXPERTISE				= "FK_DomainOfExpertise";
    private static final String KEY_FK_PROPERTY			= "FK_Property";
    private static final String KEY_FK_VENDOR			= "FK_Vendor";
    private static final String KEY_FK_OPERATIONCATEGORY            = "FK_OperationCategory";
    private static final String KEY_EVENTOCCURRENCEID			= "EventOccurrenceID";
    /**
     * Written and read as an int with no range check, so a value such as 150 or -5 is kept exactly
     * as given.
     */
    private static final String KEY_PROGRESSPERCENT			= "ProgressPercent";
    /**
     * Active is a separate flag from IsClosed, and both are written and read on their own.
     */
    private static final String KEY_ACTIVE            = "Active";
    private static final String KEY_STATEDATE			= "StateDate";

    private String  m_id					;
    private String  m_type	;
    private Date    m_plannedStartDate;
    private Date    m_plannedEndDate			;
    private Date    m_realStartDate				;
    private Date    m_realEndDate			;
    private Date    m_closingDate				;
    /**
     * Primitive, so unlike the Date fields it cannot be null; a new object starts with false.
     */
    private boolean m_isClosed				;
    private String  m_auditorID				;
    private String  m_centerOfOperationID				;
    private String  m_domainOfExpertiseID				;
    private String  m_propertyID			;
    private String  m_vendorID			;
    private String  m_operationCategoryID            ;
    private String  m_eventOccurrenceID			;
    /**
     * Starts at 0 on a new object until set or read from a row.
     */
    private int 	m_progressPercent			;
    private boolean  m_active				;
    private Date    m_stateDate			;

    public AuditDAE()
    {
        super();
    }


    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        this.m_id = id;
    }

    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        this.m_type = type;
    }

    public Date getPlannedStartDate() {
        return m_plannedStartDate;
    }

    public void setPlannedStartDate(Date plannedStartDate) {
        this.m_plannedStartDate = plannedStartDate;
    }

    public Date getPlannedEndDate() {
        return m_plannedEndDate;
    }

    public void setPlannedEndDate(Date plannedEndDate) {
        this.m_plannedEndDate = plannedEndDate;
    }

    public Date getRealStartDate() {
        return m_realStartDate;
    }

    public void setRealStartDate(Date realStartDate) {
        this.m_realStartDate = realStartDate;
    }

    public Date getRealEndDate() {
        return m_realEndDate;
    }

    public void setRealEndDate(Date realEndDate) {
        this.m_realEndDate = realEndDate;
    }

    public Date getClosingDate() {
        return m_closingDate;
    }

    public void setClosingDate(Date closingDate) {
        this.m_closingDate = closingDate;
    }

    public boolean isClosed() {
        return m_isClosed;
    }

    /**
     * The setter is named setIsClosed while the getter is isClosed, so both names are needed when
     * searching for uses.
     */
    public void setIsClosed(boolean isClosed) {
        this.m_isClosed = isClosed;
    }

    public String getAuditorID() {
        return m_auditorID;
    }

    public void setAuditorID(String auditorID) {
        this.m_auditorID = auditorID;
    }

    public String getCenterOfOperationID() {
        return m_centerOfOperationID;
    }

    public void setCenterOfOperationID(String centerOfOperationID) {
        this.m_centerOfOperationID = centerOfOperationID;
    }

    public String getDomainOfExpertiseID() {
        return m_domainOfExpertiseID;
    }

    public void setDomainOfExpertiseID(String domainOfExpertiseID) {
        this.m_domainOfExpertiseID = domainOfExpertiseID;
    }

    public String getPropertyID() {
        return m_propertyID;
    }

    public void setPropertyID(String propertyID) {
        this.m_propertyID = propertyID;
    }

    public String getVendorID() {
        return m_vendorID;
    }

    public void setVendorID(String vendorID) {
        this.m_vendorID = vendorID;
    }

    public String getOperationCategoryID() {
        return m_operationCategoryID;
    }

    public void setOperationCategoryID(String operationCategoryID) {
        this.m_operationCategoryID = operationCategoryID;
    }

    public String getEventOccurrenceID() {
        return m_eventOccurrenceID;
    }

    public void setEventOccurrenceID(String eventOccurrenceID) {
        this.m_eventOccurrenceID = eventOccurrenceID;
    }

    public int getProgressPercent() {
        return m_progressPercent;
    }

    /**
     * No clamping: the int is stored exactly as passed.
     */
    public void setProgressPercent(int progressPercent) {
        this.m_progressPercent = progressPercent;
    }

    public boolean getActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        this.m_active = active;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        this.m_stateDate = stateDate;
    }

    @Override
    protected void fillContentValues(ContentValues values)
    {
        // Column order here matches buildEntity, so comparing the two methods line by line shows
        // whether both cover the same eighteen columns.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_TYPE, m_type);
        setFieldValue(values, KEY_PLANNEDSTARTDATE, m_plannedStartDate);

        setFieldValue(values, KEY_PLANNEDENDDATE, m_plannedEndDate);
        setFieldValue(values, KEY_REALSTARTDATE, m_realStartDate);
        setFieldValue(values, KEY_REALENDDATE, m_realEndDate);
        setFieldValue(values, KEY_CLOSINGDATE, m_closingDate);
        // Boolean overload of setFieldValue; the same column is read back with
        // getFieldValueAsBoolean.
        setFieldValue(values, KEY_ISCLOSED, m_isClosed);
        setFieldValue(values, KEY_FK_AUDITOR, m_auditorID);
        setFieldValue(values, KEY_FK_CENTEROFOPERATION, m_centerOfOperationID);
        setFieldValue(values, KEY_FK_DOMAINOFEXPERTISE, m_domainOfExpertiseID);

        setFieldValue(values, KEY_FK_PROPERTY, m_propertyID);
        setFieldValue(values, KEY_FK_VENDOR, m_vendorID);
        setFieldValue(values, KEY_FK_OPERATIONCATEGORY, m_operationCategoryID);
        setFieldValue(values, KEY_EVENTOCCURRENCEID, m_eventOccurrenceID);
        // Int overload; the column is read back with getFieldValueAsInt.
        setFieldValue(values, KEY_PROGRESSPERCENT, m_progressPercent);
        setFieldValue(values, KEY_ACTIVE, m_active);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        // Overwrites every field, the key included, from the current Cursor row.
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_type = getFieldValueAsString(cursor, KEY_TYPE);
        m_plannedStartDate = getFieldValueAsDate(cursor, KEY_PLANNEDSTARTDATE);
        m_plannedEndDate = getFieldValueAsDate(cursor, KEY_PLANNEDENDDATE);
        m_realStartDate = getFieldValueAsDate(cursor, KEY_REALSTARTDATE);

        m_realEndDate = getFieldValueAsDate(cursor, KEY_REALENDDATE);
        m_closingDate = getFieldValueAsDate(cursor, KEY_CLOSINGDATE);
        // Read with the boolean reader to match the boolean overload used when writing.
        m_isClosed = getFieldValueAsBoolean(cursor, KEY_ISCLOSED);
        m_auditorID = getFieldValueAsString(cursor, KEY_FK_AUDITOR);
        m_centerOfOperationID = getFieldValueAsString(cursor, KEY_FK_CENTEROFOPERATION);
        m_domainOfExpertiseID  = getFieldValueAsString(cursor, KEY_FK_DOMAINOFEXPERTISE);
        m_propertyID = getFieldValueAsString(cursor, KEY_FK_PROPERTY);
        m_vendorID = getFieldValueAsString(cursor, KEY_FK_VENDOR);

        m_operationCategoryID = getFieldValueAsString(cursor, KEY_FK_OPERATIONCATEGORY);
        m_eventOccurrenceID = getFieldValueAsString(cursor, KEY_EVENTOCCURRENCEID);
        // Read with the int reader, so it comes back as an int without further checks.
        m_progressPercent  = getFieldValueAsInt(cursor, KEY_PROGRESSPERCENT);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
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
        // False because the Id column holds a string key, not a number.
        return false;
    }
}
