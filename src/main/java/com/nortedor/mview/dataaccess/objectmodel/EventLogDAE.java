/*
 * Maps one EventLog row to and from the database through the DataObject base. fillContentValues
 * writes all eight fields under their column keys, and buildEntity restores them from a Cursor
 * using the getter that matches each field's type. Unlike the other entities here, the primary key
 * is the integer row position, while the id is stored as an ordinary column.
 */
package com.nortedor.mview.dataaccess.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mview.dataaccess.DataObject;

import java.util.Date;

public class EventLogDAE extends DataObject {

	//#region Private data
	private String m_id;
    /**
     * Starts at -1, which isPrimaryKeyEmpty treats as no key, so a new entry has no key until
     * setRowPosition gives it zero or more.
     */
    private int m_rowPosition = -1;
    private int m_rowType;
	/**
	 * Held as a long, unlike the int columns, and read back with getFieldValueAsLong so its full
	 * range survives the round trip.
	 */
	private long m_eventType;
	private int m_priority;
	private Date m_date;
	private String m_username;
	private String m_description;
	//#endregion

	//#region Static fields
    private static final String DATABASE_TABLENAME = "EventLog";

	private static final String KEY_ID = "id";
	private static final String KEY_ROWPOSITION = "rowPosition";
	private static final String KEY_ROWTYPE = "rowType";
	private static final String KEY_EVENTTYPE = "eventType";
	private static final String KEY_PRIORITY = "priority";
	private static final String KEY_DATE = "date";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_DESCRIPTION = "description";
	//#endregion

	//#region Public properties
	public String getId() {
        return m_id;
    }
	public void setId(String m_id) {
        this.m_id = m_id;
    }

	public int getRowPosition() {
        return m_rowPosition;
    }
	public void setRowPosition(int m_rowPosition) {
        this.m_rowPosition = m_rowPosition;
    }

    public int getRowType() { return m_rowType; }
    public void setRowType(int rowType) { this.m_rowType = rowType; }

	public long getEventType() {
        return m_eventType;
    }
	public void setEventType(long m_eventType) {
        this.m_eventType = m_eventType;
    }

	public int getPriority() {
        return m_priority;
    }
	public void setPriority(int m_priority) {
        this.m_priority = m_priority;
    }

	public Date getDate() {
        return m_date;
    }
	public void setDate(Date m_date) {
        this.m_date = m_date;
    }

	public String getUsername() {
        return m_username;
    }
	public void setUsername(String m_username) {
        this.m_username = m_username;
    }

	public String getDescription() {
        return m_description;
    }
	public void setDescription(String m_description) {
        this.m_description = m_description;
    }
	//#endregion

	@Override
	protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
		setFieldValue(values, KEY_ROWPOSITION, m_rowPosition);
        setFieldValue(values, KEY_ROWTYPE, m_rowType);
		setFieldValue(values, KEY_EVENTTYPE, m_eventType);
		setFieldValue(values, KEY_PRIORITY, m_priority);
		setFieldValue(values, KEY_DATE, m_date);
		setFieldValue(values, KEY_USERNAME, m_username);
		setFieldValue(values, KEY_DESCRIPTION, m_description);
	}

	@Override
	protected void buildEntity(Cursor cursor) {
        // The id is read like any other column and plays no part in the key methods below.
        m_id = getFieldValueAsString(cursor, KEY_ID);
		m_rowPosition = getFieldValueAsInt(cursor, KEY_ROWPOSITION);
        m_rowType = getFieldValueAsInt(cursor, KEY_ROWTYPE);
		m_eventType = getFieldValueAsLong(cursor, KEY_EVENTTYPE);
		m_priority = getFieldValueAsInt(cursor, KEY_PRIORITY);
		m_date = getFieldValueAsDate(cursor, KEY_DATE);
		m_username = getFieldValueAsString(cursor, KEY_USERNAME);
		m_description = getFieldValueAsString(cursor, KEY_DESCRIPTION);
	}

	@Override
	protected boolean isPrimaryKeyEmpty() {
		// Any negative position means no key. For example, -1 gives true, while 0 gives false and
		// getPrimaryKeyValueAsString then returns "0".
		return m_rowPosition < 0;
	}

	@Override
	protected String getPrimaryKeyValueAsString() {
		// The int key is turned into text for the base class, so row position 42 becomes "42".
		return String.valueOf(m_rowPosition);
	}

	@Override
	protected String getPrimaryKeyFieldName() {
		return KEY_ROWPOSITION;
	}

	@Override
	protected String getTableName() {
		return DATABASE_TABLENAME;
	}
}
