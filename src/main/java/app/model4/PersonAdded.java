/*
 * Holds a person record with an integer type, first and last name, company, a recurrent-visitor
 * flag, a picture URL and a server id. bindCursor reads these seven columns from the current row,
 * and fillValues writes them under the same names. The inherited rowId gives the string id, since
 * no Id column is mapped.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class PersonAdded extends DbRecord {
    public int type;
    public String firstname;
    public String lastname;
    public String company;
    public boolean isRecurrentVisitor;
    public String pictureUrl;
    public String serverId;

    @Override public final String getTableName() { return "PersonAdded"; }
    @Override public final String getStringId() { return String.valueOf(this.rowId); }
    @Override public final boolean hasStringId() { return true; }

    @Override
    public final void bindCursor(Cursor cursor) {
        // Type is read as a plain int; this class applies no range check to it.
        this.type = CursorAccessors.getInt(cursor, "Type");
        this.firstname = CursorAccessors.getString(cursor, cursor.getColumnIndex("Firstname"));
        this.lastname = CursorAccessors.getString(cursor, cursor.getColumnIndex("Lastname"));
        this.company = CursorAccessors.getString(cursor, cursor.getColumnIndex("Company"));
        // IsRecurrentVisitor is true for any non-zero stored value and goes back through
        // putBoolean.
        this.isRecurrentVisitor = CursorAccessors.getInt(cursor, "IsRecurrentVisitor") != 0;
        this.pictureUrl = CursorAccessors.getString(cursor, cursor.getColumnIndex("PictureURL"));
        this.serverId = CursorAccessors.getString(cursor, cursor.getColumnIndex("ServerID"));
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("Type", Float.valueOf(this.type));
        values.put("Firstname", this.firstname);
        values.put("Lastname", this.lastname);
        values.put("Company", this.company);
        putBoolean(values, "IsRecurrentVisitor", this.isRecurrentVisitor);
        values.put("PictureURL", this.pictureUrl);
        values.put("ServerID", this.serverId);
    }
}
