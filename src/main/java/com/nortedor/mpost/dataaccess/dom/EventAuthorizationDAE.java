/*
 * Holds one EventAuthorization row: the event it covers, an access level with an object id, and
 * four permission flags for viewing, starting, updating and closing. fillContentValues and
 * buildEntity move the same seven columns, the level as an int and the flags as booleans. The key
 * is an integer column named Id, taken from the inherited m_rowID and treated as empty while that
 * number is negative.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class EventAuthorizationDAE extends DataObject2 {

    /**
     * Codes for the AccessLevel column: 0, 1 or 2. setAccessLevel stores any int, so values
     * outside these three are kept as given.
     */
    public static final int ACCESSLEVEL_EVERYONE = 0;
    public static final int ACCESSLEVEL_USERGROUP = 1;
    public static final int ACCESSLEVEL_ROLE = 2;

    private static final String KEY_ID = "Id";

    private String m_eventID;
    private static final String KEY_FK_EVENT = "FK_Event";

    private int m_accessLevel;
    private static final String KEY_ACCESSLEVEL = "AccessLevel";

    /**
     * Stored in column ObjectID next to the access level; the class does not tie its content to
     * m_accessLevel, and both are stored as set.
     */
    private String m_objectID;
    private static final String KEY_OBJECTID = "ObjectID";

    /**
     * Each permission flag has its own boolean column. A new flag needs a field, a key, a getter
     * and a setter, plus a line in both fillContentValues and buildEntity.
     */
    private boolean m_canView;
    private static final String KEY_CANVIEW = "CanView";

    private boolean m_canStart;
    private static final String KEY_CANSTART = "CanStart";

    private boolean m_canUpdate;
    private static final String KEY_CANUPDATE = "CanUpdate";

    private boolean m_canClose;
    private static final String KEY_CANCLOSE = "CanClose";

    public String getEventID() {
        return m_eventID;
    }
    public void setEventID(final String eventID) {
        m_eventID = eventID;
    }

    public int getAccessLevel() {
        return m_accessLevel;
    }
    public void setAccessLevel(final int accessLevel) {
        m_accessLevel = accessLevel;
    }

    public String getObjectID() {
        return m_objectID;
    }
    public void setObjectID(final String objectID) {
        m_objectID = objectID;
    }


    public boolean canView() {
        return m_canView;
    }
    public void setCanView(final boolean canView) {
        m_canView = canView;
    }

    public boolean canStart() { return m_canStart; }
    public void setCanStart(final boolean canStart) { m_canStart = canStart; }

    public boolean canUpdate() { return m_canUpdate; }
    public void setCanUpdate(final boolean canUpdate) { m_canUpdate = canUpdate; }

    public boolean canClose() { return m_canClose; }
    public void setCanClose(final boolean canClose) { m_canClose = canClose; }

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_FK_EVENT, m_eventID);
        setFieldValue(values, KEY_ACCESSLEVEL, m_accessLevel);
        setFieldValue(values, KEY_OBJECTID, m_objectID);
        setFieldValue(values, KEY_CANVIEW, m_canView);
        setFieldValue(values, KEY_CANSTART, m_canStart);
        setFieldValue(values, KEY_CANUPDATE, m_canUpdate);
        setFieldValue(values, KEY_CANCLOSE, m_canClose);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_eventID = getFieldValueAsString(cursor, KEY_FK_EVENT);
        m_accessLevel = getFieldValueAsInt(cursor, KEY_ACCESSLEVEL);
        m_objectID = getFieldValueAsString(cursor, KEY_OBJECTID);
        // The flags are read back in the same order they are written, with one boolean helper call
        // each.
        m_canView = getFieldValueAsBoolean(cursor, KEY_CANVIEW);
        m_canStart = getFieldValueAsBoolean(cursor, KEY_CANSTART);
        m_canUpdate = getFieldValueAsBoolean(cursor, KEY_CANUPDATE);
        m_canClose = getFieldValueAsBoolean(cursor, KEY_CANCLOSE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        return (m_rowID < 0);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return true;
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        // The key value is the row number as text; for example, m_rowID 7 gives "7".
        return String.valueOf(m_rowID);
    }

    private static final String DATABASE_TABLENAME = "EventAuthorization";
    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
