/*
 * Maps one row of the EventField table to an object and back, holding a field definition's name,
 * type, rank, tag, data, two mandatory flags and links to an event sub-form and a non-compliance
 * topic. FillContentValues copies every member into a ContentValues under the KEY_ column names,
 * and BuildEntity reads the same columns from a cursor row into the members. The two methods must
 * stay in step: each column written by one has to be read, under the same key, by the other. The
 * value helpers they call come from DataObject.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

public class EventFieldDAE extends DataObject
{
    /**
     * Name of the table these columns belong to, returned by getTableName.
     */
    private static final String DATABASE_TABLENAME = "EventField";

    private final static String KEY_PERSISTENTID         = "PersistentId";
    private final static String KEY_NAME                 = "Name";
    private final static String KEY_FIELDTYPE            = "FieldType";
    private final static String KEY_MANDATORYFORCLOSING  = "MandatoryForClosing";
    private final static String KEY_MANDATORYFORFOLLOWUP = "MandatoryForFollowUp";
    private final static String KEY_RANK                 = "Rank";
    private final static String KEY_FK_EVENTSUBFORM      = "FK_EventSubForm";
    private final static String KEY_TAG                  = "Tag";
    private final static String KEY_DATA                 = "Data";
    private final static String KEY_CUSTOMFIELDORDER     = "CustomFieldOrder";
    private final static String KEY_FK_NONCOMPLIANCETOPIC     = "FK_NonComplianceTopic";

    private int m_persistentId;
    private String m_name;
    private String m_fieldType;
    private boolean m_mandatoryForClosing;
    private boolean m_mandatoryForFollowUp;
    private int m_rank;
    private String m_eventSubFormID;
    private String m_tag;
    private String m_data;
    /**
     * Boxed so the column can hold no order at all: BuildEntity reads it with
     * GetFieldValueAsNullableInteger, whereas m_rank is a plain int read with GetFieldValueAsInt.
     */
    private Integer m_customFieldOrder;
    private String m_nonComplianceTopicID;

    public int getPersistentId() { return m_persistentId; }
    public void setPersistentId(int persistentId) { this.m_persistentId = persistentId; }

    public String getName() { return m_name; }
    public void setName(String name) { this.m_name = name; }

    public String getFieldType() { return m_fieldType; }
    public void setFieldType(String fieldType) { this.m_fieldType = fieldType; }

    public boolean isMandatoryForClosing() { return m_mandatoryForClosing; }
    /**
     * The parameter, though named fieldType, sets the closing-required flag; the follow-up setter
     * below takes its flag the same way.
     */
    public void setMandatoryForClosing(boolean fieldType) { this.m_mandatoryForClosing = fieldType; }

    public boolean isMandatoryForFollowUp() { return m_mandatoryForFollowUp; }
    public void setMandatoryForFollowUp(boolean fieldType) { this.m_mandatoryForFollowUp = fieldType; }

    public int getRank() { return m_rank; }
    public void setRank(int rank) { this.m_rank = rank; }

    public String getEventSubFormID() { return m_eventSubFormID; }
    public void setEventSubFormID(String eventSubFormID) { this.m_eventSubFormID = eventSubFormID; }

    public String getTag() { return m_tag; }
    public void setTag(String tag) { this.m_tag = tag; }

    public String getData() { return m_data; }
    public void setData(String data) { this.m_data = data; }

    public Integer getCustomFieldOrder() { return m_customFieldOrder; }
    public void setCustomFieldOrder(Integer customFieldOrder) { this.m_customFieldOrder = customFieldOrder; }

    public String getNonComplianceTopicID(){ return m_nonComplianceTopicID; }
    public void setNonComplianceTopicID(String nonComplianceTopicID){ this.m_nonComplianceTopicID = nonComplianceTopicID; }

    protected void FillContentValues(ContentValues contentValues)
    {
        // The two boolean flags go through the lower-case setFieldValue helper and everything else
        // through SetFieldValue; when adding a column, use the same key constant here as in
        // BuildEntity.
        SetFieldValue(contentValues, KEY_PERSISTENTID, m_persistentId);
        SetFieldValue(contentValues, KEY_NAME, m_name);
        SetFieldValue(contentValues, KEY_FIELDTYPE, m_fieldType);
        setFieldValue(contentValues, KEY_MANDATORYFORCLOSING, m_mandatoryForClosing);
        setFieldValue(contentValues, KEY_MANDATORYFORFOLLOWUP, m_mandatoryForFollowUp);
        SetFieldValue(contentValues, KEY_RANK, m_rank);
        SetFieldValue(contentValues, KEY_FK_EVENTSUBFORM, m_eventSubFormID);
        SetFieldValue(contentValues, KEY_TAG, m_tag);
        SetFieldValue(contentValues, KEY_DATA, m_data);
        SetFieldValue(contentValues, KEY_CUSTOMFIELDORDER, m_customFieldOrder);
        SetFieldValue(contentValues, KEY_FK_NONCOMPLIANCETOPIC, m_nonComplianceTopicID);
    }

    protected void BuildEntity(Cursor cr)
    {
        // Reverses FillContentValues from the cursor's current row: the two mandatory flags come
        // back through getFieldValueAsBoolean, the custom field order may come back null, and the
        // rest come back as int or String.
        m_persistentId = GetFieldValueAsInt(cr, KEY_PERSISTENTID);
        m_name = GetFieldValueAsString(cr, KEY_NAME);
        m_fieldType = GetFieldValueAsString(cr, KEY_FIELDTYPE);
        m_mandatoryForClosing = getFieldValueAsBoolean(cr, KEY_MANDATORYFORCLOSING);
        m_mandatoryForFollowUp = getFieldValueAsBoolean(cr, KEY_MANDATORYFORFOLLOWUP);
        m_rank = GetFieldValueAsInt(cr, KEY_RANK);
        m_eventSubFormID = GetFieldValueAsString(cr, KEY_FK_EVENTSUBFORM);
        m_tag = GetFieldValueAsString(cr, KEY_TAG);
        m_data = GetFieldValueAsString(cr, KEY_DATA);
        m_customFieldOrder = GetFieldValueAsNullableInteger(cr, KEY_CUSTOMFIELDORDER);
        m_nonComplianceTopicID = GetFieldValueAsString(cr, KEY_FK_NONCOMPLIANCETOPIC);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    /**
     * The no-argument form does nothing of its own; the other hands the given guid to the
     * DataObject constructor.
     */
    public EventFieldDAE() {}
    public EventFieldDAE(String guid){ super(guid); }
}
