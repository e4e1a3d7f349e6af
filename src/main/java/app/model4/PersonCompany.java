/*
 * Holds only a company name. The record has no Id column, so its string id comes from the base
 * rowId. Person stores a numeric FK_PersonCompany.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class PersonCompany extends DbRecord {
    public String name;

    @Override
    public final String getStringId() {
        // Decimal text of rowId, so row 7 becomes "7".
        return String.valueOf(rowId);
    }

    @Override
    public final boolean hasStringId() {
        return true;
    }

    @Override
    public final String getTableName() {
        return "PersonCompany";
    }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("Name", this.name);
    }
}
