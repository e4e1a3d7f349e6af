/*
 * Maps one action log entry to the ActionLog table, keyed by a text Id and linked to a logged
 * action through FK_LoggedAction. Each entry holds start, end and state dates, a server id and an
 * integer log type. fillContentValues and buildEntity copy the same seven columns in opposite
 * directions. The primary-key overrides describe the text Id column to DataObject2.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class ActionLogDAE
    extends DataObject2
{

    private static final String DATABASE_TABLENAME = "ActionLog";
    private static final String KEY_ID = "Id";
    private static final String KEY_FK_LOGGED_ACTION = "FK_LoggedAction";
    private static final String KEY_STARTDATE = "StartDate";
    private static final String KEY_ENDDATE = "EndDate";
    private static final String KEY_STATEDATE = "StateDate";
    private static final String KEY_SERVER_ID = "ServerId";
    private static final String KEY_LOG_TYPE = "LogType";

    /**
     * Log type codes stored in the LogType column; the field is a plain int, so no check here
     * limits it to these two values, either when it is set or when it is read back.
     */
    public static int LOG_TYPE_ACTIVITY = 1;
    public static int LOG_TYPE_BREAK = 2;

    private String id;
    private String loggedActionId;
    private int logType;
    private Date startDate;
    private Date endDate;
    private Date stateDate;
    private String serverId;

    /**
     * Leaves every reference field null and logType at 0, which matches neither LOG_TYPE_ACTIVITY
     * nor LOG_TYPE_BREAK until setLogType is called.
     */
    public ActionLogDAE() {

    }

    /**
     * The parameter order differs from the field order: logType comes last, after serverId, so
     * callers must pass it in that position.
     */
    public ActionLogDAE(String id, String loggedActionId, Date startDate, Date endDate, Date stateDate, String serverId, int logType) {
        this.id = id;
        this.loggedActionId = loggedActionId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.stateDate = stateDate;
        this.serverId = serverId;
        this.logType = logType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoggedActionId() {
        return loggedActionId;
    }

    public void setLoggedActionId(String loggedActionId) {
        this.loggedActionId = loggedActionId;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getStateDate() {
        return stateDate;
    }

    public void setStateDate(Date stateDate) {
        this.stateDate = stateDate;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Keep this column list in step with buildEntity, since a column written here but not read
     * there is not restored on the next load.
     */
    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, this.id);
        setFieldValue(values, KEY_FK_LOGGED_ACTION, this.loggedActionId);
        setFieldValue(values, KEY_STARTDATE, this.startDate);
        setFieldValue(values, KEY_ENDDATE, this.endDate);
        setFieldValue(values, KEY_STATEDATE, this.stateDate);
        setFieldValue(values, KEY_SERVER_ID, this.serverId);
        setFieldValue(values, KEY_LOG_TYPE, this.logType);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        this.id = getFieldValueAsString(cursor, KEY_ID);
        this.loggedActionId = getFieldValueAsString(cursor, KEY_FK_LOGGED_ACTION);
        this.startDate = getFieldValueAsDate(cursor, KEY_STARTDATE);
        this.endDate = getFieldValueAsDate(cursor, KEY_ENDDATE);
        this.stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
        this.serverId = getFieldValueAsString(cursor, KEY_SERVER_ID);
        this.logType = getFieldValueAsInt(cursor, KEY_LOG_TYPE);
    }

    /**
     * Reports the key as empty whenever Tools.Strings.isEmpty says the text id is.
     */
    @Override
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(this.id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    /**
     * Returns false because the Id column holds the text value kept in the String id field.
     */
    @Override
    protected boolean isPrimaryKeyInteger() {
        return false;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return this.id;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }



}
