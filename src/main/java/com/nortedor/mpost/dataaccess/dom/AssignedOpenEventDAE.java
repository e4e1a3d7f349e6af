/*
 * Maps one AssignedOpenEvent row between plain fields and the table through the DataObject2 hooks.
 * fillContentValues copies each field into ContentValues under its column constant, and
 * buildEntity reads the same columns back from a Cursor. The extra data object has no columns of
 * its own: it is stored as the text from its serialize method in the single Data column and
 * rebuilt with AssignedOpenEventDataBSO.deserialize on read. The string Id is the primary key, and
 * the key overrides report it to the base class as a non-integer key.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.business.dom.AssignedOpenEventDataBSO;
import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class AssignedOpenEventDAE extends DataObject2
{

    private static final String DATABASE_TABLENAME	= "AssignedOpenEvent";

    private static final String KEY_ID					= "Id";
    private static final String KEY_STARTDATE            = "StartDate";
    private static final String KEY_OVERDUEDATE            = "OverdueDate";
    private static final String KEY_EVENTID				= "EventID";
    private static final String KEY_STARTUSERID			= "StartUserID";
    private static final String KEY_CUSTOMFIELDVALUE     = "CustomFieldValue";
    /**
     * Holds the serialized form of m_extraData rather than separate columns for its contents.
     */
    private static final String KEY_DATA                 = "Data";


    private String  m_id					;
    private Date    m_startDate;
    private Date    m_overdueDate;
    private String  m_eventID				;
    private String  m_startUserID			;
    private String	m_customFieldValue		;
    /**
     * Kept here only as a whole object; in the table it lives as text in the Data column.
     */
    private AssignedOpenEventDataBSO m_extraData;


    public AssignedOpenEventDAE()
    {
        super();
    }


    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        this.m_id = id;
    }

    public Date getStartDate() {
        return m_startDate;
    }

    public void setStartDate(Date m_startDate) {
        this.m_startDate = m_startDate;
    }

    public Date getOverdueDate() {
        return m_overdueDate;
    }

    public void setOverdueDate(Date m_overdueDate) {
        this.m_overdueDate = m_overdueDate;
    }

    public String getEventID() {
        return m_eventID;
    }

    public void setEventID(String eventID) {
        this.m_eventID = eventID;
    }

    public String getStartUserID() {
        return m_startUserID;
    }

    public void setStartUserID(String startUserID) {
        this.m_startUserID = startUserID;
    }

    public String getCustomFieldValue() {
        return m_customFieldValue;
    }

    public void setCustomFieldValue(String customFieldValue) {
        this.m_customFieldValue = customFieldValue;
    }

    public AssignedOpenEventDataBSO getExtraData() {
        return m_extraData;
    }

    public void setExtraData(AssignedOpenEventDataBSO extraData) {
        this.m_extraData = extraData;
    }

    @Override
    protected void fillContentValues(ContentValues values)
    {
        // Each write uses the same column constant that buildEntity reads, so a field added to one
        // method must be added to the other or it will not survive a save and reload.
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_STARTDATE, m_startDate);
        setFieldValue(values, KEY_OVERDUEDATE, m_overdueDate);
        setFieldValue(values, KEY_EVENTID, m_eventID);
        setFieldValue(values, KEY_STARTUSERID, m_startUserID);
        setFieldValue(values, KEY_CUSTOMFIELDVALUE, m_customFieldValue);
        setFieldValue(values, KEY_DATA, getDataFieldValue());
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_startDate = getFieldValueAsDate(cursor, KEY_STARTDATE);
        m_overdueDate = getFieldValueAsDate(cursor, KEY_OVERDUEDATE);
        m_eventID = getFieldValueAsString(cursor, KEY_EVENTID);
        m_startUserID = getFieldValueAsString(cursor, KEY_STARTUSERID);
        m_customFieldValue= getFieldValueAsString(cursor, KEY_CUSTOMFIELDVALUE);
        // Replaces m_extraData with whatever deserialize builds from the stored text, so any extra
        // data set before the read is discarded.
        extractData(getFieldValueAsString(cursor, KEY_DATA));
    }

    private String getDataFieldValue(){
        // A null object maps to a null column value instead of calling serialize on null.
        return m_extraData==null?null: m_extraData.serialize();
    }

    private void extractData(String source) {
        m_extraData = AssignedOpenEventDataBSO.deserialize(source);
    }

    @Override
    protected boolean isPrimaryKeyEmpty()
    {
        // The row counts as keyless when Tools.Strings.isEmpty reports the Id string as empty.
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
        // False because the key is the Id string, not a number.
        return false;
    }
}
