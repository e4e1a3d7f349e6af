/*
 * Maps a Property row: a name, a street address, its center of operation key, an active flag and a
 * state date. bindCursor and fillValues handle the same six columns by name, and the Id column
 * serves as the string id.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class Property extends DbRecord {
    public String id;
    public String name;
    public String centerOfOperationId;
    public String streetAddress;
    public boolean active;
    public Date stateDate;

    @Override
    public final String getStringId() {
        return id;
    }

    @Override
    public final boolean hasStringId() {
        // Returns false while getStringId returns the Id column, the same pairing as Audit and
        // Person.
        return false;
    }

    @Override
    public final String getTableName() {
        return "Property";
    }

    @Override
    public final void bindCursor(Cursor c) {
        this.id = CursorAccessors.getString(c, c.getColumnIndex("Id"));
        this.name = CursorAccessors.getString(c, c.getColumnIndex("Name"));
        this.centerOfOperationId = CursorAccessors.getString(c, c.getColumnIndex("FK_CenterOfOperation"));
        this.streetAddress = CursorAccessors.getString(c, c.getColumnIndex("StreetAddress"));
        // Any nonzero Active value reads as true, and putBoolean writes the flag back.
        this.active = CursorAccessors.getInt(c, "Active") != 0;
        this.stateDate = CursorAccessors.getDate(c, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues v) {
        v.put("Id", this.id);
        v.put("Name", this.name);
        v.put("FK_CenterOfOperation", this.centerOfOperationId);
        v.put("StreetAddress", this.streetAddress);
        putBoolean(v, "Active", this.active);
        putDate(v, "StateDate", this.stateDate);
    }
}
