/*
 * Maps one row of the UserSchedule table: a planned start and end, an actual start and end, a
 * guardroom name and a function name, keyed by a text id. fillContentValues writes the seven
 * fields under their column names and buildEntity reads the same seven back from a Cursor. Date
 * conversion in both directions is left to the DataObject2 helpers. The key methods all work from
 * the id, which counts as empty when Tools.Strings.isEmpty reports so and is handed back unchanged
 * as the key string.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

@SuppressWarnings("unused")
public class UserScheduleDAE extends DataObject2 {

    //TABLE NAME
    private static final String DATABASE_TABLENAME = "UserSchedule";

    //FIELD NAMES
    private static final String KEY_ID = "Id";
    private static final String KEY_SCHEDULE_START_DATE = "ScheduledStartDate";
    private static final String KEY_SCHEDULE_END_DATE = "ScheduledEndDate";
    private static final String KEY_REAL_START_DATE = "RealStartDate";
    private static final String KEY_REAL_END_DATE = "RealEndDate";
    private static final String KEY_GUARDROOM_NAME = "GuardroomName";
    private static final String KEY_FUNCTION_NAME = "FunctionName";

    //FIELDS
    private String id;
    /**
     * Planned and actual times are four independent Date columns; nothing here checks that a start
     * comes before its end or ties the actual dates to the planned ones.
     */
    private Date scheduledStartDate;
    private Date scheduledEndDate;
    private Date realStartDate;
    private Date realEndDate;
    private String guardroomName;
    private String functionName;

    //PROPERTIES
    public String getId() { return id; }
    public void setId(String value)
    {
        id = value;
    }

    public Date getScheduledStartDate() { return scheduledStartDate; }
    public void setScheduledStartDate(Date value)
    {
        scheduledStartDate = value;
    }

    public Date getScheduledEndDate() { return scheduledEndDate; }
    public void setScheduledEndDate(Date value)
    {
        scheduledEndDate = value;
    }

    public Date getRealStartDate() { return realStartDate; }
    public void setRealStartDate(Date value)
    {
        realStartDate = value;
    }

    public Date getRealEndDate() { return realEndDate; }
    public void setRealEndDate(Date value)
    {
        realEndDate = value;
    }

    public String getGuardroomName() { return guardroomName; }
    public void setGuardroomName(String value)
    {
        guardroomName = value;
    }

    public String getFunctionName() { return functionName; }
    public void setFunctionName(String value)
    {
        functionName = value;
    }

    //GENERIC OVERRIDES
    @Override
    protected void fillContentValues(ContentValues values) {
        // Column list here matches buildEntity field for field, so a new column needs an entry in
        // both methods to survive a save and reload.
        setFieldValue(values, KEY_ID, id);
        setFieldValue(values, KEY_SCHEDULE_START_DATE, scheduledStartDate);
        setFieldValue(values, KEY_SCHEDULE_END_DATE, scheduledEndDate);
        setFieldValue(values, KEY_REAL_START_DATE, realStartDate);
        setFieldValue(values, KEY_REAL_END_DATE, realEndDate);
        setFieldValue(values, KEY_GUARDROOM_NAME, guardroomName);
        setFieldValue(values, KEY_FUNCTION_NAME, functionName);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        id = getFieldValueAsString(cursor, KEY_ID);
        // Each Date comes back through getFieldValueAsDate, the read counterpart of the Date
        // overload of setFieldValue used when saving.
        scheduledStartDate = getFieldValueAsDate(cursor, KEY_SCHEDULE_START_DATE);
        scheduledEndDate = getFieldValueAsDate(cursor, KEY_SCHEDULE_END_DATE);
        realStartDate = getFieldValueAsDate(cursor, KEY_REAL_START_DATE);
        realEndDate = getFieldValueAsDate(cursor, KEY_REAL_END_DATE);
        guardroomName =  getFieldValueAsString(cursor,KEY_GUARDROOM_NAME );
        functionName =  getFieldValueAsString(cursor,KEY_FUNCTION_NAME );
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return id;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // Reports a text key, matching the String id used by the other key methods.
        return false;
    }

}
