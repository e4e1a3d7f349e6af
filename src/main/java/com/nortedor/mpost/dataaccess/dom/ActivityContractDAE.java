/*
 * Maps one link between an activity and a client, stored in the ActivityContract table under its
 * own text Id, with foreign keys FK_Activity and FK_Client. Each link also holds an active flag
 * kept as an integer and a state date. fillContentValues and buildEntity copy the same five
 * columns in opposite directions. The key overrides point DataObject2 at the text Id column.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class ActivityContractDAE
    extends DataObject2
{

    private static final String DATABASE_TABLENAME = "ActivityContract";
    private static final String KEY_ID = "Id";
    private static final String KEY_FK_ACTIVITY = "FK_Activity";
    private static final String KEY_FK_CLIENT = "FK_Client";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    private String id;
    private String activityId;
    private String clientId;
    /**
     * 1 means active; setActive writes only 1 or 0, while buildEntity takes whatever integer the
     * row holds.
     */
    private int active;
    private Date stateDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Only exactly 1 reads as true; for example, a loaded value of 2 makes this return false.
     */
    public boolean isActive() {
        return this.active == 1;
    }

    public void setActive(boolean active) {
        this.active = active == true ? 1 : 0;
    }

    public Date getStateDate() {
        return stateDate;
    }

    public void setStateDate(Date stateDate) {
        this.stateDate = stateDate;
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        // The two foreign keys are written as plain text, and nothing here checks that the
        // referenced activity or client exists.
        setFieldValue(values, KEY_ID, this.id);
        setFieldValue(values, KEY_FK_ACTIVITY, this.activityId);
        setFieldValue(values, KEY_FK_CLIENT, this.clientId);
        setFieldValue(values, KEY_ACTIVE, this.active);
        setFieldValue(values, KEY_STATEDATE, this.stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        this.id = getFieldValueAsString(cursor, KEY_ID);
        this.activityId = getFieldValueAsString(cursor, KEY_FK_ACTIVITY);
        this.clientId = getFieldValueAsString(cursor, KEY_FK_CLIENT);
        this.active = getFieldValueAsInt(cursor, KEY_ACTIVE);
        this.stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        return Tools.Strings.isEmpty(this.id);
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        // Returning false marks the key as text, matching the String id field.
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
