/*
 * Maps a BreakTemplate row (name, break duration, mandatory and bucketable flags, and a state
 * date) between a cursor and ContentValues. The field mandatory uses the IsMandatory column and
 * bucketable uses IsBucketable, so renaming either side means updating both methods.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class BreakTemplate extends DbRecord
{
    public String id;
    public String name;
    public int breakDuration;
    public boolean mandatory;    
    public boolean bucketable;
    public Date stateDate;
    
    @Override
    public final String getTableName() { return "BreakTemplate"; }
 
    @Override
    public final boolean hasStringId() { return false; }

    @Override
    public final String getStringId() { return id; }

    @Override
    public final void bindCursor(Cursor cursor)
    {
        id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        breakDuration = CursorAccessors.getInt(cursor, "BreakDuration");
        // Any non-zero IsMandatory or IsBucketable value counts as true.
        mandatory = CursorAccessors.getInt(cursor, "IsMandatory") != 0;
        bucketable = CursorAccessors.getInt(cursor, "IsBucketable") != 0;
        stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("Id", id);
        values.put("Name", name);
        // breakDuration is stored as a float and read back with getInt.
        values.put("BreakDuration", (float) breakDuration);
        DbRecord.putBoolean(values, "IsMandatory", mandatory);
        DbRecord.putBoolean(values, "IsBucketable", bucketable);
        DbRecord.putDate(values, "StateDate", stateDate);        
    }
}
