/*
 * Maps a LogbookGuardroom row with an Id and a name, keyed by the Id string.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class LogbookGuardroom extends DbRecord
{
    public String guardroomId;            
    public String name;                   
    
    /**
     * Returns false, and getStringId returns guardroomId from the Id column.
     */
    @Override
    public final boolean hasStringId()
    {
        return false;
    }
    
    @Override
    public final String getTableName()
    {
        return "LogbookGuardroom";
    }

    @Override
    public final String getStringId()
    {
        return guardroomId;
    }
    
    @Override
    public final void bindCursor(Cursor cursor)
    {
        guardroomId                      = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        name                             = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        // Writes the Id explicitly, so the stored key always follows guardroomId.
        values.put("Id", guardroomId); 
        values.put("Name", name);                       
    }
}
