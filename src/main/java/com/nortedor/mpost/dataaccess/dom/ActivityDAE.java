/*
 * Maps one activity row of the Activity table: a text Id, a name, an active flag kept as an
 * integer, and a state date. fillContentValues and buildEntity copy the same four columns in
 * opposite directions. The key overrides describe the text Id column to DataObject2.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.util.Date;

public class ActivityDAE
    extends DataObject2
{

    private static final String DATABASE_TABLENAME = "Activity";
    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_STATEDATE = "StateDate";

    private String id;
    private String name;
    private int active;
    private Date stateDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Named getActive rather than isActive as in the client and contract entities. It returns true
     * only when the stored integer is exactly 1, so 0 and 2 both read as false.
     */
    public boolean getActive() {
        return this.active == 1;
    }

    /**
     * Writes 1 for true and 0 for false, the only values this class itself produces.
     */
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
        setFieldValue(values, KEY_ID, this.id);
        setFieldValue(values, KEY_NAME, this.name);
        setFieldValue(values, KEY_ACTIVE, this.active);
        setFieldValue(values, KEY_STATEDATE, this.stateDate);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        this.id = getFieldValueAsString(cursor, KEY_ID);
        this.name = getFieldValueAsString(cursor, KEY_NAME);
        this.active = getFieldValueAsInt(cursor, KEY_ACTIVE);
        this.stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    /**
     * Keyed by the text id; emptiness is whatever Tools.Strings.isEmpty reports for it.
     */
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
