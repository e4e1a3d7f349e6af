/*
 * Holds one EventLogSearch row of ten fields, mixing strings, longs, booleans, dates, an int and a
 * nullable Integer, and maps it to and from the database through the DataObject base.
 * fillContentValues and buildEntity walk the same ten columns in the same order, each with the
 * setter or getter that matches the field's type. Adding a column therefore means adding a key
 * constant and touching both methods. The string id is the primary key, tested through
 * MViewTools.Strings.isEmpty.
 */
package com.nortedor.mview.dataaccess.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.dataaccess.DataObject;

import java.util.Date;

public class EventLogSearchDAE extends DataObject {

	//#region Private data
	private String m_id;
	private long m_eventTypesMask;
	private boolean m_useDate;
	private Date m_maxDate;
	private Date m_minDate;
	private Date m_lastReadDateUtc;
	private boolean m_hasMoreRow;
	private int m_insertedRowCount;
    /**
     * Starts at -1 instead of 0, and fillContentValues writes that value as is when nothing has
     * set it.
     */
    private long m_lastInsertedRowID = -1;
    /**
     * An Integer instead of an int so it can be null, which it is until setLastInsertedDayID or
     * buildEntity assigns it; until then, fillContentValues passes the null on to setFieldValue.
     */
    private Integer m_lastInsertedDayID;
	//#endregion

	//#region Static fields
    private static final String DATABASE_TABLENAME = "EventLogSearch";

	private static final String KEY_ID = "id";
	private static final String KEY_EVENTTYPESMASK = "eventTypesMask";
	private static final String KEY_USEDATE = "useDate";
	private static final String KEY_MAXDATE = "maxDate";
	private static final String KEY_MINDATE = "minDate";
	private static final String KEY_LASTREADDATEUTC = "lastReadDateUtc";
	private static final String KEY_HASMOREROW = "hasMoreRow";
	private static final String KEY_INSERTEDROWCOUNT = "insertedRowCount";
    private static final String KEY_LASTINSERTEDROWID = "lastInsertedRowID";
    private static final String KEY_LASTINSERTEDDAYID = "lastInsertedDayID";
	//#endregion

	//#region Public properties
	public String getId() {
        return m_id;
    }
	public void setId(String m_id) {
        this.m_id = m_id;
    }

	public long getEventTypesMask() {
        return m_eventTypesMask;
    }
	public void setEventTypesMask(long m_eventTypesMask) {
        this.m_eventTypesMask = m_eventTypesMask;
    }

	public boolean getUseDate() {
        return m_useDate;
    }
	public void setUseDate(boolean m_useDate) {
        this.m_useDate = m_useDate;
    }

	public Date getMaxDate() {
        return m_maxDate;
    }
	public void setMaxDate(Date m_maxDate) {
        this.m_maxDate = m_maxDate;
    }

	public Date getMinDate() {
        return m_minDate;
    }
	public void setMinDate(Date m_minDate) {
        this.m_minDate = m_minDate;
    }

	public Date getLastReadDateUtc() {
        return m_lastReadDateUtc;
    }
	public void setLastReadDateUtc(Date m_lastReadDateUtc) {
        this.m_lastReadDateUtc = m_lastReadDateUtc;
    }

	public boolean getHasMoreRow() {
        return m_hasMoreRow;
    }
	public void setHasMoreRow(boolean m_hasMoreRow) {
        this.m_hasMoreRow = m_hasMoreRow;
    }

	public int getInsertedRowCount() {
        return m_insertedRowCount;
    }
	public void setInsertedRowCount(int m_insertedRowCount) {
        this.m_insertedRowCount = m_insertedRowCount;
    }

    public long getLastInsertedRowID() { return m_lastInsertedRowID; }
    public void setLastInsertedRowID(long rowId) {
        this.m_lastInsertedRowID = rowId;
    }

    public Integer getLastInsertedDayID() { return m_lastInsertedDayID; }
    public void setLastInsertedDayID(Integer dayId) {
        this.m_lastInsertedDayID = dayId;
    }

	//#endregion

	@Override
	protected void fillContentValues(ContentValues values) {
		setFieldValue(values, KEY_ID, m_id);
		setFieldValue(values, KEY_EVENTTYPESMASK, m_eventTypesMask);
		// Booleans go through the boolean overload of setFieldValue and come back through
		// getFieldValueAsBoolean, so their stored form is whatever those two base methods agree
		// on.
		setFieldValue(values, KEY_USEDATE, m_useDate);
		setFieldValue(values, KEY_MAXDATE, m_maxDate);
		setFieldValue(values, KEY_MINDATE, m_minDate);
		setFieldValue(values, KEY_LASTREADDATEUTC, m_lastReadDateUtc);
		setFieldValue(values, KEY_HASMOREROW, m_hasMoreRow);
		setFieldValue(values, KEY_INSERTEDROWCOUNT, m_insertedRowCount);
        setFieldValue(values, KEY_LASTINSERTEDROWID, m_lastInsertedRowID);
        setFieldValue(values, KEY_LASTINSERTEDDAYID, m_lastInsertedDayID);
	}

	@Override
	protected void buildEntity(Cursor cursor) {
		m_id = getFieldValueAsString(cursor, KEY_ID);
		m_eventTypesMask = getFieldValueAsLong(cursor, KEY_EVENTTYPESMASK);
		m_useDate = getFieldValueAsBoolean(cursor, KEY_USEDATE);
		m_maxDate = getFieldValueAsDate(cursor, KEY_MAXDATE);
		m_minDate = getFieldValueAsDate(cursor, KEY_MINDATE);
		m_lastReadDateUtc = getFieldValueAsDate(cursor, KEY_LASTREADDATEUTC);
		m_hasMoreRow = getFieldValueAsBoolean(cursor, KEY_HASMOREROW);
		m_insertedRowCount = getFieldValueAsInt(cursor, KEY_INSERTEDROWCOUNT);
        m_lastInsertedRowID = getFieldValueAsLong(cursor, KEY_LASTINSERTEDROWID);
        // Read with getFieldValueAsInteger, the boxed variant, instead of the getFieldValueAsInt
        // used for the row count, matching the nullable field.
        m_lastInsertedDayID = getFieldValueAsInteger(cursor, KEY_LASTINSERTEDDAYID);
	}

	@Override
	protected boolean isPrimaryKeyEmpty() {
		// Only the id decides whether the key is set; the -1 default of m_lastInsertedRowID plays
		// no part here.
		return MViewTools.Strings.isEmpty(m_id);
	}

	@Override
	protected String getPrimaryKeyValueAsString() {
		return m_id;
	}

	@Override
	protected String getPrimaryKeyFieldName() {
		return KEY_ID;
	}

	@Override
	protected String getTableName() {
		return DATABASE_TABLENAME;
	}
}
