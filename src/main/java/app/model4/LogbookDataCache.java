/*
 * Maps a LogbookDataCache row holding a JSON text payload with a UTC timestamp, keyed by its own
 * Id string.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class LogbookDataCache extends DbRecord
{
    public String cacheId;                 
    public Date   dateUtc;                 
    /**
     * The JSON is kept as raw text; it is not parsed here.
     */
    public String json;                    
    
    /**
     * Returns false, and getStringId returns cacheId from the Id column.
     */
    @Override
    public final boolean hasStringId()
    {
        return false;
    }
    
    @Override
    public final String getTableName()
    {
        return "LogbookDataCache";
    }

    @Override
    public final String getStringId()
    {
        return cacheId;
    }
    
    @Override
    public final void bindCursor(Cursor cursor)
    {
        cacheId                          = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        // Read by column name through getDate, and written back through putDate.
        dateUtc                          = CursorAccessors.getDate(cursor  , "DateUtc");
        json                             = CursorAccessors.getString(cursor, cursor.getColumnIndex("Json"));
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("Id", cacheId);                 
        putDate(values, "DateUtc", dateUtc);            
        values.put("Json", json);                       
    }
}
