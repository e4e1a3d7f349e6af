/*
 * Maps a CampaignElementInspection row to an object holding its text Id, two linked keys, a
 * completion date, a state date and an embedded EventOccurrenceBSO. Most fields map one-to-one to
 * columns, but the event occurrence has no columns of its own. fillContentValues turns it into a
 * string with serializeAsString, and buildEntity hands that string to
 * EventOccurrenceBSO.buildFromString. The text Id is the primary key reported to DataObject2.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.business.dom.EventOccurrenceBSO;
import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class CampaignElementInspectionDAE extends DataObject2 {

    private String m_id;
    private String m_campaignOccurrenceID;
    private String m_campaignElementID;
    private Date m_inspectionCompletedDate;
    /**
     * Persisted as serialized text in EventOccurrenceData, so rows already written are decoded by
     * whatever buildFromString does at read time.
     */
    private EventOccurrenceBSO m_eventOccurrence;
    private Date m_stateDate;

    // region Mapping

    public String getId() {
        return m_id;
    }

    public void setId(String m_id) {
        this.m_id = m_id;
    }

    public String getCampaignOccurrenceID() {
        return m_campaignOccurrenceID;
    }

    public void setCampaignOccurrenceID(String campaignOccurrenceID) {
        // Unlike the other setters, this one passes the value through Tools.Strings.nullIfEmpty
        // first. buildEntity assigns the field straight from the cursor without that call.
        m_campaignOccurrenceID = Tools.Strings.nullIfEmpty(campaignOccurrenceID);
    }

    public String getCampaignElementID() {
        return m_campaignElementID;
    }

    public void setCampaignElementID(String m_campaignElementID) {
        this.m_campaignElementID = m_campaignElementID;
    }

    public Date getInspectionCompletedDate() {
        return m_inspectionCompletedDate;
    }

    public void setInspectionCompletedDate(Date m_inspectionCompletedDate) {
        this.m_inspectionCompletedDate = m_inspectionCompletedDate;
    }

    public EventOccurrenceBSO getEventOccurrence() {
        return m_eventOccurrence;
    }

    public void setEventOccurrence(EventOccurrenceBSO m_eventOccurrence) {
        this.m_eventOccurrence = m_eventOccurrence;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date m_stateDate) {
        this.m_stateDate = m_stateDate;
    }

    // endregion

    // region Table / Field's Definition

    private static final String DATABASE_TABLENAME = "CampaignElementInspection";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_CAMPAIGNOCCURRENCE = "FK_CampaignOccurrence";
    private static final String KEY_FK_CAMPAIGNELEMENT = "FK_CampaignElement";
    private static final String KEY_INSPECTIONCOMPLETEDDATE = "InspectionCompletedDate";
    /**
     * Holds the serialized string form of m_eventOccurrence, not a key.
     */
    private static final String KEY_EVENTOCCURRENCEDATA = "EventOccurrenceData";
    private static final String KEY_STATEDATE = "StateDate";

    // endregion

    // region Super implementations

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_CAMPAIGNOCCURRENCE, m_campaignOccurrenceID);
        setFieldValue(values, KEY_FK_CAMPAIGNELEMENT, m_campaignElementID);
        setFieldValue(values, KEY_INSPECTIONCOMPLETEDDATE, m_inspectionCompletedDate);
        // The null check keeps serializeAsString from being called when there is no occurrence,
        // and null is handed to setFieldValue instead.
        setFieldValue(values, KEY_EVENTOCCURRENCEDATA, m_eventOccurrence != null ? m_eventOccurrence.serializeAsString() : null);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_campaignOccurrenceID = getFieldValueAsString(cursor, KEY_FK_CAMPAIGNOCCURRENCE);
        m_campaignElementID = getFieldValueAsString(cursor, KEY_FK_CAMPAIGNELEMENT);
        m_inspectionCompletedDate = getFieldValueAsDate(cursor, KEY_INSPECTIONCOMPLETEDDATE);
        // The raw column string goes to buildFromString with no null check here, and its result
        // replaces m_eventOccurrence.
        m_eventOccurrence = EventOccurrenceBSO.buildFromString(getFieldValueAsString(cursor, KEY_EVENTOCCURRENCEDATA));
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // Key counts as missing when Tools.Strings.isEmpty reports m_id empty.
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // False because the key is the text m_id, returned unchanged by
        // getPrimaryKeyValueAsString.
        return false;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    // endregion

}
