/*
 * Records one answer as a KeyedRecord. It joins a FieldCheck and a FieldCheckItem through their
 * foreign key columns and stores the answer as an int.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

public class FieldCheckValue extends KeyedRecord {
    public String fieldCheckId;
    public String fieldCheckItemId;
    /**
     * Stored and read as a plain integer, with no range check in either direction.
     */
    public int answer;

    public FieldCheckValue() {
    }

    public FieldCheckValue(String key) {
        super(key);
    }

    @Override
    public final void readFields(Cursor c) {
        this.fieldCheckId = readString(c, "FK_FieldCheck");
        this.fieldCheckItemId = readString(c, "FK_FieldCheckItem");
        this.answer = readInt(c, "Answer");
    }

    @Override
    public final void writeFields(ContentValues values) {
        values.put("FK_FieldCheck", fieldCheckId);
        values.put("FK_FieldCheckItem", fieldCheckItemId);
        values.put("Answer", answer);
    }

    @Override
    public final String getTableName() {
        return "FieldCheckValue";
    }
}
