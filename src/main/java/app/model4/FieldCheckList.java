/*
 * Stores a check list's name and state date as a KeyedRecord. FieldCheckItem and FieldCheck both
 * carry an FK_FieldCheckList column naming such a list.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

import java.util.Date;

public class FieldCheckList extends KeyedRecord {
    public String name;
    public Date stateDate;

    public FieldCheckList() {
    }

    public FieldCheckList(String key) {
        super(key);
    }

    @Override
    public final void readFields(Cursor c) {
        this.name = readString(c, "Name");
        this.stateDate = readDate(c, "StateDate");
    }

    @Override
    public final void writeFields(ContentValues values) {
        values.put("Name", name);
        // The date goes out through the inherited putDate helper and comes back through readDate.
        putDate(values, "StateDate", stateDate);
    }

    @Override
    public final String getTableName() {
        return "FieldCheckList";
    }
}
