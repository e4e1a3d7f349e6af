/*
 * Maps an Affiliation row with its Id, Name and StateDate columns. bindCursor reads them from the
 * cursor's current row, fillValues writes them back under the same names, and getStringId hands
 * out the Id column value.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class Affiliation extends DbRecord {
    public String affiliationId;
    public String name;
    public Date stateDate;

    @Override public final String getTableName() { return "Affiliation"; }
    @Override public final String getStringId() { return this.affiliationId; }
    @Override public final boolean hasStringId() { return false; }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.affiliationId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        // StateDate goes through the date accessor by name, while the two text columns are looked
        // up by index.
        this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("Id", this.affiliationId);
        values.put("Name", this.name);
        putDate(values, "StateDate", this.stateDate);
    }
}
