/*
 * Stores one named, ranked item linked through FK_FieldCheckList, as a KeyedRecord whose key lives
 * in the base class.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

public class FieldCheckItem extends KeyedRecord {
    public String name;
    public int rank;
    public String fieldCheckListId;

    public FieldCheckItem() {
    }

    public FieldCheckItem(String key) {
        super(key);
    }

    @Override
    public final void readFields(Cursor c) {
        this.name = readString(c, "Name");
        this.rank = readInt(c, "Rank");
        this.fieldCheckListId = readString(c, "FK_FieldCheckList");
    }

    @Override
    public final void writeFields(ContentValues values) {
        values.put("Name", name);
        // Rank is written as a plain int and read back with readInt, so no conversion happens in
        // either direction.
        values.put("Rank", rank);
        values.put("FK_FieldCheckList", fieldCheckListId);
    }

    @Override
    public final String getTableName() {
        return "FieldCheckItem";
    }
}
