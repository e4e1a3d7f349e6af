/*
 * Maps a map row to and from the table that getTableName names "Map". The row holds an image URL,
 * a width and height, a root flag, a name, a rank and a state date. fillValues and bindCursor use
 * matching column names, so a stored row reads back into the same fields.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.DbRecord;

import java.util.Date;

public class Map2 extends DbRecord {
    public String id;  // Id
    public String imageUrl;  // ImageUrl
    public int width;  // Width
    public int height;  // Height
    public boolean isRoot;  // IsRoot
    public String name;  // Name
    public int rank;  // Rank
    public Date stateDate;  // StateDate

    /**
     * Width, Height and Rank are put as Float values built from the ints, while bindCursor reads
     * them back with getInt; a width of 1024, for example, is put as the Float 1024.0.
     */
    @Override
    public final void fillValues(ContentValues values) {
        // Id
        values.put("Id", id);
        // ImageUrl
        values.put("ImageUrl", imageUrl);
        // Width
        values.put("Width", Float.valueOf(width));
        // Height
        values.put("Height", Float.valueOf(height));
        // IsRoot
        DbRecord.putBoolean(values, "IsRoot", isRoot);
        // Name
        values.put("Name", name);
        // Rank
        values.put("Rank", Float.valueOf(rank));
        // StateDate - type: Date
        DbRecord.putDate(values, "StateDate", stateDate);
    }

    /**
     * IsRoot is true for any nonzero stored integer. The string columns look up their index first,
     * while the numeric and date columns are read by name through CursorAccessors.
     */
    @Override
    public final void bindCursor(Cursor c) {
        // Id
        {
            int idx = c.getColumnIndex("Id");
            id = app.db.CursorAccessors.getString(c, idx);
        }
        // ImageUrl
        {
            int idx = c.getColumnIndex("ImageUrl");
            imageUrl = app.db.CursorAccessors.getString(c, idx);
        }
        // Width
        width = app.db.CursorAccessors.getInt(c, "Width");
        // Height
        height = app.db.CursorAccessors.getInt(c, "Height");
        // IsRoot
        isRoot = app.db.CursorAccessors.getInt(c, "IsRoot") != 0;
        // Name
        {
            int idx = c.getColumnIndex("Name");
            name = app.db.CursorAccessors.getString(c, idx);
        }
        // Rank
        rank = app.db.CursorAccessors.getInt(c, "Rank");
        // StateDate - type: Date
        stateDate = app.db.CursorAccessors.getDate(c, "StateDate");
    }

    @Override
    public final String getStringId() {
        return id;
    }

    @Override
    public final String getTableName() {
        // The table name is "Map", not the class name, so queries for this type target the Map
        // table.
        return "Map";
    }

    @Override
    public final boolean hasStringId() {
        return false;
    }

}
