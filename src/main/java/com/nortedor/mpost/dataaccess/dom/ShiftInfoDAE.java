/*
 * Maps a row of the ShiftInfo table to an entity holding shift state: five in-state flags, two
 * status-known flags, seven timestamps and three text ids, each in its own column.
 * fillContentValues and buildEntity cover the same seventeen columns in the same order, and
 * neither of them touches the Id column. The key comes from the inherited m_rowID, so the table is
 * keyed by an integer. Nothing is packed into a combined field, so adding a value takes a key
 * constant, a field, a write in fillContentValues and a read in buildEntity.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools.Strings;

import java.util.Date;

public class ShiftInfoDAE extends DataObject2 {

	private static final String DATABASE_TABLENAME = "ShiftInfo";

	/**
	 * Name of the key column. Its value is the inherited m_rowID, not a field declared in this
	 * class.
	 */
	private static final String KEY_ID = "Id";

	private static final String KEY_INSHIFT = "InShift";
	private static final String KEY_INPOST = "InPost";
	private static final String KEY_INBREAK = "InBreak";
	private static final String KEY_INTRAINING = "InTraining";
	private static final String KEY_INXRAY = "InXRay";

	/**
	 * Two boolean columns written and read exactly like the five in-state flags above.
	 */
	private static final String KEY_SHIFTSTATUSKNOWN = "ShiftStatusKnown";
	private static final String KEY_BREAKSTATUSKNOWN = "BreakStatusKnown";

	private static final String KEY_SHIFTSCHEDULEDSTART = "ShiftScheduledStart";
	private static final String KEY_SHIFTSCHEDULEDEND = "ShiftScheduledEnd";
	private static final String KEY_SHIFTREALSTART = "ShiftRealStart";
	private static final String KEY_POSTSTART = "PostStart";
	private static final String KEY_BREAKSTART = "BreakStart";
	private static final String KEY_TRAININGSTART = "TrainingStart";
	private static final String KEY_ROTATESTART = "RotateStart";
    /**
     * The three text-id columns below are filled from setters that pass values through
     * Strings.nullIfEmpty.
     */
    private static final String KEY_FK_BREAKTEMPLATE = "FK_BreakTemplate";
	private static final String KEY_FK_BREAKALLOWANCE = "FK_BreakAllowance";
    private static final String KEY_SHIFTGUARDROOMID = "ShiftGuardroomID";

	private boolean m_inShift;
	public boolean isInShift(){ return m_inShift; }
	public void setInShift(boolean value){ m_inShift = value; }

	private boolean m_inPost;
	public boolean isInPost(){ return m_inPost; }
	public void setInPost(boolean value){ m_inPost = value; }

	private boolean m_inBreak;
	public boolean isInBreak(){ return m_inBreak; }
	public void setInBreak(boolean value){ m_inBreak = value; }

	private boolean m_inTraining;
	public boolean isInTraining(){ return m_inTraining; }
	public void setInTraining(boolean value){ m_inTraining = value; }

	private boolean m_inXRay;
	public boolean isInXRay(){ return m_inXRay; }
	public void setInXRay(boolean value){ m_inXRay = value; }

	private boolean m_shiftStatusKnown;
	public boolean isShiftStatusKnown() { return m_shiftStatusKnown; }
	public void setShiftStatusKnown(boolean value){ m_shiftStatusKnown = value; }

	private boolean m_breakStatusKnown;
	public boolean isBreakStatusKnown(){ return m_breakStatusKnown; }
	public void setBreakStatusKnown(boolean value){ m_breakStatusKnown = value; }

	private Date m_shiftScheduledStart;
	public Date getShiftScheduledStart(){ return m_shiftScheduledStart; }
	public void setShiftScheduledStart(Date value){ m_shiftScheduledStart = value; }

	private Date m_shiftScheduledEnd;
	public Date getShiftScheduledEnd(){ return m_shiftScheduledEnd; }
	public void setShiftScheduledEnd(Date value){ m_shiftScheduledEnd = value; }

	private Date m_shiftRealStart;
	public Date getShiftRealStart(){ return m_shiftRealStart; }
	public void setShiftRealStart(Date value){ m_shiftRealStart = value; }

	private Date m_postStart;
	public Date getPostStart(){ return m_postStart; }
	public void setPostStart(Date value){ m_postStart = value; }

	private Date m_breakStart;
	public Date getBreakStart(){ return m_breakStart; }
	public void setBreakStart(Date value){ m_breakStart = value; }

	private Date m_trainingStart;
	public Date getTrainingStart(){ return m_trainingStart; }
	public void setTrainingStart(Date value){ m_trainingStart = value; }

	private Date m_rotateStart;
	public Date getRotateStart(){ return m_rotateStart; }
	public void setRotateStart(Date value) {
		m_rotateStart = value;
	}

	private String m_breakTemplateID;
	public String getBreakTemplateID(){ return m_breakTemplateID; }
	/**
	 * The setter runs the value through Strings.nullIfEmpty, but buildEntity assigns the field
	 * directly, so a value loaded from the database does not pass through that step.
	 */
	public void setBreakTemplateID(String value){ m_breakTemplateID = Strings.nullIfEmpty( value ); }

	private String m_breakAllowanceID;
	public String getBreakAllowanceID(){ return m_breakAllowanceID; }
	public void setBreakAllowanceID(String value){ m_breakAllowanceID = Strings.nullIfEmpty( value ); }

    private String m_shiftGuardroomID;
    public String getShiftGuardroomID(){ return m_shiftGuardroomID; }
    public void setShiftGuardroomID(String value){ m_shiftGuardroomID = Strings.nullIfEmpty( value ); }

	/**
	 * Writes all seventeen columns but not Id, so the key value is never part of these content
	 * values.
	 */
	@Override
	protected void fillContentValues(ContentValues values) {
		setFieldValue( values, KEY_INSHIFT, m_inShift );
		setFieldValue( values, KEY_INPOST, m_inPost );
		setFieldValue( values, KEY_INBREAK, m_inBreak );
		setFieldValue( values, KEY_INTRAINING, m_inTraining );
		setFieldValue( values, KEY_INXRAY, m_inXRay );

		setFieldValue( values, KEY_SHIFTSTATUSKNOWN, m_shiftStatusKnown );
		setFieldValue( values, KEY_BREAKSTATUSKNOWN, m_breakStatusKnown );

		setFieldValue( values, KEY_SHIFTSCHEDULEDSTART, m_shiftScheduledStart );
		setFieldValue( values, KEY_SHIFTSCHEDULEDEND, m_shiftScheduledEnd );
		setFieldValue( values, KEY_SHIFTREALSTART, m_shiftRealStart );
		setFieldValue( values, KEY_POSTSTART, m_postStart );

		setFieldValue( values, KEY_BREAKSTART, m_breakStart );
		setFieldValue( values, KEY_TRAININGSTART, m_trainingStart );
		setFieldValue( values, KEY_ROTATESTART, m_rotateStart );

		setFieldValue( values, KEY_FK_BREAKTEMPLATE, m_breakTemplateID );
		setFieldValue( values, KEY_FK_BREAKALLOWANCE, m_breakAllowanceID );
        setFieldValue( values, KEY_SHIFTGUARDROOMID, m_shiftGuardroomID );
	}

	/**
	 * Reads the same seventeen columns as fillContentValues. Booleans and dates go through the
	 * typed base-class readers, and the ids are assigned without the setters' Strings.nullIfEmpty
	 * step.
	 */
	@Override
	protected void buildEntity(Cursor cursor) {
		m_inShift = getFieldValueAsBoolean(cursor, KEY_INSHIFT);
		m_inPost = getFieldValueAsBoolean(cursor, KEY_INPOST);
		m_inBreak = getFieldValueAsBoolean(cursor, KEY_INBREAK);
		m_inTraining = getFieldValueAsBoolean(cursor, KEY_INTRAINING);
		m_inXRay = getFieldValueAsBoolean(cursor, KEY_INXRAY);

		m_shiftStatusKnown = getFieldValueAsBoolean(cursor, KEY_SHIFTSTATUSKNOWN);
		m_breakStatusKnown = getFieldValueAsBoolean(cursor, KEY_BREAKSTATUSKNOWN);
		
		m_shiftScheduledStart = getFieldValueAsDate(cursor, KEY_SHIFTSCHEDULEDSTART);
		m_shiftScheduledEnd = getFieldValueAsDate(cursor, KEY_SHIFTSCHEDULEDEND);
		m_shiftRealStart = getFieldValueAsDate(cursor, KEY_SHIFTREALSTART);
		m_postStart = getFieldValueAsDate(cursor, KEY_POSTSTART);

		m_breakStart = getFieldValueAsDate(cursor, KEY_BREAKSTART);
		m_trainingStart = getFieldValueAsDate(cursor, KEY_TRAININGSTART);
		m_rotateStart = getFieldValueAsDate(cursor, KEY_ROTATESTART);

		m_breakTemplateID = getFieldValueAsString(cursor, KEY_FK_BREAKTEMPLATE);
		m_breakAllowanceID = getFieldValueAsString(cursor, KEY_FK_BREAKALLOWANCE);
        m_shiftGuardroomID = getFieldValueAsString(cursor, KEY_SHIFTGUARDROOMID );
	}

	@Override
	protected boolean isPrimaryKeyEmpty() {
		// Any negative m_rowID counts as no key. For example, -1 is empty, while 0 or 5 is not.
		return m_rowID < 0;
	}

	@Override
	protected String getPrimaryKeyFieldName() {
		return KEY_ID;
	}

	@Override
	protected String getPrimaryKeyValueAsString() {
		// Turns the integer row id into text for the base class; for example, 42 becomes "42".
		return String.valueOf(m_rowID);
	}

	@Override
	protected String getTableName() {
		return DATABASE_TABLENAME;
	}

	@Override
	protected boolean isPrimaryKeyInteger() {
		// Reports an integer key, in contrast to SessionDAE, whose key is its text id.
		return true;
	}
}
