/*
 * Maps one row of the Session table to an entity. The id, user, guardroom and start date each have
 * their own column; every other flag, PTT setting, counter and the due-report queue is packed into
 * a single Base64 text in the Data column. fillContentValues writes the columns and builds the
 * Data text through getDataFieldValue, and buildEntity reads the columns back and unpacks Data
 * through extractData. The packed layout is positional, so the write order in getDataFieldValue
 * and the read order in extractData must stay in step. The primary key is the text id, not an
 * integer row id.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.nortedor.mpost.business.dom.DueReportQueueBSE;
import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools.Buffer;
import com.nortedor.shared.Tools.Strings;

import java.util.Date;

public class SessionDAE extends DataObject2 {

	/**
	 * Table name handed to the base class through getTableName.
	 */
	private static final String DATABASE_TABLENAME = "Session";

	/**
	 * Only these four keys and KEY_DATA name real columns; the fields they map are stored and read
	 * one to one.
	 */
	private static final String KEY_ID = "Id";
	private static final String KEY_FK_USER = "FK_User";
    private static final String KEY_FK_GUARDROOM = "FK_Guardroom";
    private static final String KEY_STARTDATE = "StartDate";
	/**
	 * Column holding the Base64 text of every field that has no column of its own.
	 */
	private static final String KEY_DATA = "Data";

	private String m_id;
	public String getId(){ return m_id; }
	public void setId(String id){ m_id = id; }

	private String m_userID;
	public String getUserID(){ return m_userID; }
	public void setUserID(String value){ m_userID = value; }

    private String m_guardroomID;
    public String getGuardroomID(){ return m_guardroomID; }
    public void setGuardroomID(String value){ m_guardroomID = value; }

	private Date m_startDate;
	public Date getStartDate(){ return m_startDate; }
	public void setStartDate(Date value){ m_startDate = value; }

	/**
	 * From here to the end of the fields, each value lives only inside the Data text, so changing
	 * its type or adding a new one means editing both getDataFieldValue and extractData.
	 */
	private boolean m_isScheduledEventsLoaded;
	public boolean getIsScheduledEventsLoaded() { return m_isScheduledEventsLoaded; }
	public void setIsScheduledEventsLoaded( boolean value ) { m_isScheduledEventsLoaded = value; }

	private boolean m_isPostOrdersLoaded;
	public boolean getIsPostOrdersLoaded() { return m_isPostOrdersLoaded; }
	public void setIsPostOrdersLoaded( boolean value ) { m_isPostOrdersLoaded = value; }

	private boolean m_isMessagesLoaded;
	public boolean getIsMessagesLoaded() { return m_isMessagesLoaded; }
	public void setIsMessagesLoaded( boolean value ) { m_isMessagesLoaded = value; }

	private boolean m_isVisitorsLoaded;
	public boolean getIsVisitorsLoaded() { return m_isVisitorsLoaded; }
	public void setIsVisitorsLoaded( boolean value ) { m_isVisitorsLoaded = value; }

	private boolean m_isBunchEventsLoaded;
	public boolean getIsBunchEventsLoaded() { return m_isBunchEventsLoaded; }
	public void setIsBunchEventsLoaded( boolean value ) { m_isBunchEventsLoaded = value; }

    private boolean m_parkingEnabled;
    public boolean getParkingEnabled(){ return m_parkingEnabled; }
    public void setParkingEnabled(boolean value){ m_parkingEnabled = value; }

	private boolean m_parkingInitialized;
	public boolean getParkingInitialized(){ return m_parkingInitialized; }
	public void setParkingInitialized(boolean value){ m_parkingInitialized = value; }

    private boolean m_visitorEnabled;
    public boolean getVisitorEnabled(){ return m_visitorEnabled; }
    public void setVisitorEnabled(boolean value){ m_visitorEnabled = value; }

	private boolean m_bunchEnabled;
	public boolean getBunchEnabled(){ return m_bunchEnabled; }
	public void setBunchEnabled(boolean value){ m_bunchEnabled = value; }

	private boolean m_timekeepingEnabled;
	public boolean isTimekeepingEnabled(){ return m_timekeepingEnabled; }
	public void setTimekeepingEnabled(boolean value){ m_timekeepingEnabled = value; }

	private boolean m_passwordShouldBeChanged;
	public boolean getPasswordShouldBeChanged(){ return m_passwordShouldBeChanged; }
	public void setPasswordShouldBeChanged(boolean value){ m_passwordShouldBeChanged = value; }

	private String m_pttClientID;
	public String getPttClientID(){ return m_pttClientID; }
	public void setPttClientID(String value){ m_pttClientID = value; }

	private String m_pttAccessKey;
	public String getPttAccessKey(){ return m_pttAccessKey; }
	public void setPttAccessKey(String value){ m_pttAccessKey = value; }

	private String m_pttChannelID;
	public String getPttChannelID(){ return m_pttChannelID; }
	public void setPttChannelID(String value){ m_pttChannelID = value; }

	private int m_pttPreemptionLevel;
	public int getPttPreemptionLevel(){ return m_pttPreemptionLevel; }
	public void setPttPreemptionLevel(int value){ m_pttPreemptionLevel = value; }

    private boolean m_gpsTrackingDisabled;
    public boolean getGpsTrackingDisabled() { return m_gpsTrackingDisabled; }
    public void setGpsTrackingDisabled(boolean value){ m_gpsTrackingDisabled = value; }

	private int m_shiftSyncIndex;
	public int getShiftSyncIndex() { return m_shiftSyncIndex; }
	public void setShiftSyncIndex(int value){ m_shiftSyncIndex = value; }

	private boolean m_auditEnabled;
	public boolean getAuditEnabled() { return m_auditEnabled; }
	public void setAuditEnabled(boolean value){ m_auditEnabled = value; }

	private boolean m_auditsLoaded;
	public boolean getAuditsLoaded() { return m_auditsLoaded; }
	public void setAuditsLoaded( boolean value ) { m_auditsLoaded = value; }

	private boolean m_campaignInitialized;
	public boolean isCampaignInitialized() { return m_campaignInitialized; }
	public void setCampaignInitialized( boolean value ) { m_campaignInitialized = value; }

	/**
	 * Stored as a nested buffer inside Data; a null queue is written as a null buffer.
	 */
	private DueReportQueueBSE m_dueReportQueue;
	public DueReportQueueBSE getDueReportQueue() { return m_dueReportQueue; }
	public void setDueReportQueue( DueReportQueueBSE value ) { m_dueReportQueue = value; }

	private boolean m_lockFeatureEnabled;
	public boolean isLockFeatureEnabled() { return m_lockFeatureEnabled; }
	public void setLockFeatureEnabled( boolean value ) { m_lockFeatureEnabled = value; }

	private boolean m_lockFeatureInitialized;
	public boolean isLockFeatureInitialized() { return m_lockFeatureInitialized; }
	public void setLockFeatureInitialized( boolean value ) { m_lockFeatureInitialized = value; }

	@Override
	protected void fillContentValues(ContentValues values) {
		// The id is written as a normal column even though it is also the primary key reported by
		// getPrimaryKeyValueAsString.
		setFieldValue( values, KEY_ID, m_id );
		setFieldValue( values, KEY_FK_USER, m_userID );
        setFieldValue( values, KEY_FK_GUARDROOM, m_guardroomID );
		setFieldValue( values, KEY_STARTDATE, m_startDate );
		// Data is rebuilt from the current field values on every save, so any setter called before
		// saving is captured.
		setFieldValue( values, KEY_DATA, getDataFieldValue() );
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		m_id = getFieldValueAsString( cursor, KEY_ID );
		m_userID = getFieldValueAsString( cursor, KEY_FK_USER);
        m_guardroomID = getFieldValueAsString(cursor, KEY_FK_GUARDROOM);
		m_startDate = getFieldValueAsDate( cursor, KEY_STARTDATE );
		// Data is read last and unpacked separately, after the plain columns have been assigned.
		String dataVal = getFieldValueAsString( cursor, KEY_DATA );
		extractData( dataVal );
	}

	/**
	 * Packs 23 entries in a fixed order: ten booleans, three strings, a boolean, an int, three
	 * booleans, an int, a boolean, the queue buffer and two booleans. extractData reads them back
	 * by position alone, with no names or tags.
	 */
	private String getDataFieldValue() {
		Buffer.Writer buff = new Buffer.Writer();

		buff.addBoolean( m_isScheduledEventsLoaded );
		buff.addBoolean( m_isPostOrdersLoaded );
		buff.addBoolean( m_isMessagesLoaded );
		buff.addBoolean( m_isVisitorsLoaded );
		buff.addBoolean( m_isBunchEventsLoaded );
		buff.addBoolean( m_parkingEnabled );
		buff.addBoolean( m_parkingInitialized );
		buff.addBoolean( m_visitorEnabled );
		buff.addBoolean( m_bunchEnabled );
		buff.addBoolean( m_passwordShouldBeChanged );		
		// The three PTT strings sit between the boolean runs, so their position matters as much as
		// that of the booleans.
		buff.putString( m_pttClientID );
		buff.putString( m_pttAccessKey );
		buff.putString( m_pttChannelID );
		buff.addBoolean( m_gpsTrackingDisabled );
		buff.putInt( m_shiftSyncIndex );
		buff.addBoolean( m_auditEnabled );
		buff.addBoolean( m_auditsLoaded );
		buff.addBoolean( m_timekeepingEnabled );
		buff.putInt( m_pttPreemptionLevel );
		buff.addBoolean( m_campaignInitialized );
		// Inserting an entry before existing ones shifts every later position that extractData
		// expects; new entries go after the last one and need a matching read at the end of
		// extractData.
		buff.putBuffer( m_dueReportQueue != null ? m_dueReportQueue.serializeAsBuffer() : null );
		buff.addBoolean( m_lockFeatureEnabled );
		buff.addBoolean( m_lockFeatureInitialized );

		byte[] bytes = buff.getBuffer();
		// If the writer yields no bytes, Data is stored as null rather than as empty text, and
		// extractData then returns early.
		if( bytes == null || bytes.length <= 0 )
			return null;

		// Base64 turns the binary buffer into text for the Data column; extractData decodes it
		// with the same Base64.DEFAULT flag.
		return Base64.encodeToString( bytes, Base64.DEFAULT );
	}

	/**
	 * Reads the entries in exactly the order getDataFieldValue wrote them, pairing each peek or
	 * pull with the matching add or put.
	 */
	private void extractData( String value ) {
		// When Strings.isEmpty reports the text empty, every packed field keeps its current value,
		// which for a new instance is the Java default (false, 0 or null).
		if( Strings.isEmpty( value) )
			return;

		// Any exception ends the unpacking silently. Fields assigned before the failure keep their
		// new values and the rest keep old ones; for example, a failure while pulling the PTT
		// client id leaves the first ten booleans updated and everything after them unchanged.
		try {
			Buffer.Reader buff = new Buffer.Reader( Base64.decode( value, Base64.DEFAULT ) );

			m_isScheduledEventsLoaded = buff.peekBoolean();
			m_isPostOrdersLoaded = buff.peekBoolean();
			m_isMessagesLoaded = buff.peekBoolean();
			m_isVisitorsLoaded = buff.peekBoolean();
			m_isBunchEventsLoaded = buff.peekBoolean();
			m_parkingEnabled = buff.peekBoolean();
			m_parkingInitialized = buff.peekBoolean();
			m_visitorEnabled = buff.peekBoolean();
			m_bunchEnabled = buff.peekBoolean();
			m_passwordShouldBeChanged = buff.peekBoolean();
			m_pttClientID = buff.pullString();
			m_pttAccessKey = buff.pullString();
			m_pttChannelID = buff.pullString();
			m_gpsTrackingDisabled = buff.peekBoolean();
			m_shiftSyncIndex = buff.pullInt();
			m_auditEnabled = buff.peekBoolean();
			m_auditsLoaded = buff.peekBoolean();
			m_timekeepingEnabled = buff.peekBoolean();
			m_pttPreemptionLevel = buff.pullInt();
			m_campaignInitialized = buff.peekBoolean();
			// The queue is rebuilt from the nested buffer by DueReportQueueBSE.buildFromBuffer.
			m_dueReportQueue = DueReportQueueBSE.buildFromBuffer( buff.pullBuffer() );
			m_lockFeatureEnabled = buff.peekBoolean();
			m_lockFeatureInitialized = buff.peekBoolean();
		}
		catch( Exception ex ) { }
	}

	@Override
	protected boolean isPrimaryKeyEmpty() {
		// An empty text id counts as no key, consistent with isPrimaryKeyInteger returning false.
		return Strings.isEmpty( m_id );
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
	protected String getTableName() {
		return DATABASE_TABLENAME;
	}

	@Override
	protected boolean isPrimaryKeyInteger() {
		return false;
	}
}
