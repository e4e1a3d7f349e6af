/*
 * Maps a Person row: names, a type code, an optional company link, visitor and access flags, a
 * picture URL, an access id and a state date. bindCursor and fillValues cover the same ten
 * columns, and getStringId returns the Id column.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class Person extends DbRecord {
    public String id;
    public int type;
    public String firstName;
    public String lastName;
    /**
     * Boxed so that a missing company survives a round trip. getLongOrNull reads it, and
     * ContentValues.put stores a null Long as SQL NULL.
     */
    public Long personCompanyId;
    public boolean isRecurrentVisitor;
    public String pictureUrl;
    public String accessId;
    public boolean allowed;
    public Date stateDate;

    @Override
    public final String getStringId() {
        return id;
    }

    @Override
    public final boolean hasStringId() {
        return false;
    }

    @Override
    public final String getTableName() {
        return "Person";
    }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.type = CursorAccessors.getInt(cursor, "Type");
        this.firstName = CursorAccessors.getString(cursor, cursor.getColumnIndex("Firstname"));
        this.lastName = CursorAccessors.getString(cursor, cursor.getColumnIndex("Lastname"));
        this.personCompanyId = CursorAccessors.getLongOrNull(cursor, "FK_PersonCompany");
        this.isRecurrentVisitor = CursorAccessors.getInt(cursor, "IsRecurrentVisitor") != 0;
        this.pictureUrl = CursorAccessors.getString(cursor, cursor.getColumnIndex("PictureURL"));
        this.accessId = CursorAccessors.getString(cursor, cursor.getColumnIndex("AccessID"));
        // Any nonzero Allowed value reads as true.
        this.allowed = CursorAccessors.getInt(cursor, "Allowed") != 0;
        this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("Id", this.id);
        // Type is put as a Float built from the int, so 2 is written as 2.0, while bindCursor
        // reads it with getInt.
        values.put("Type", Float.valueOf(this.type));
        values.put("Firstname", this.firstName);
        values.put("Lastname", this.lastName);
        values.put("FK_PersonCompany", this.personCompanyId);
        putBoolean(values, "IsRecurrentVisitor", this.isRecurrentVisitor);
        values.put("PictureURL", this.pictureUrl);
        values.put("AccessID", this.accessId);
        putBoolean(values, "Allowed", this.allowed);
        putDate(values, "StateDate", this.stateDate);
    }
}
