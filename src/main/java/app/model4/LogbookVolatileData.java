/*
 * Maps a LogbookVolatileData row, an Id plus a raw JSON text column, keyed by the Id string.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class LogbookVolatileData extends DbRecord
{
    public String volatileId;              
    /**
     * Stored and returned as text; nothing here parses the JSON.
     */
    public String json;                    
    
    /**
     * Returns false, and getStringId returns volatileId from the Id column.
     */
    @Override
    public final boolean hasStringId()
    {
        return false;
    }
    
    @Override
    public final String getTableName()
    {
        return "LogbookVolatileData";
    }

    @Override
    public final String getStringId()
    {
        return volatileId;
    }
    
    @Override
    public final void bindCursor(Cursor cursor)
    {
        volatileId                       = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        json                             = CursorAccessors.getString(cursor, cursor.getColumnIndex("Json"));
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("Id", volatileId);        
        values.put("Json", json);                    
    }
}
