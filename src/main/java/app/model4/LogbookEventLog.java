/*
 * Maps one LogbookEventLog row to fields and back. The integer columns are read with getInt, but
 * fillValues casts them to float before putting them into ContentValues. String and date columns
 * map directly, keyed by the Id string.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class LogbookEventLog extends DbRecord
{
    public String logId;                   
    /**
     * Starts at -1 until bindCursor overwrites it with the RowPosition column.
     */
    public int    rowPosition = -1;        
    public int    rowType;                 
    public String eventType;               
    public int    priority;                
    public Date   date;                    
    public String username;                
    public String description;             
    
    @Override
    public final boolean hasStringId()
    {
        return false;
    }
    
    @Override
    public final String getTableName()
    {
        return "LogbookEventLog";
    }

    @Override
    public final String getStringId()
    {
        return logId;
    }
    
    @Override
    public final void bindCursor(Cursor cursor)
    {
        logId                            = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        // Integer columns are looked up by name through getInt, whereas strings go through a
        // column index.
        rowPosition                      = CursorAccessors.getInt(cursor   , "RowPosition");
        rowType                          = CursorAccessors.getInt(cursor   , "RowType");
        eventType                        = CursorAccessors.getString(cursor, cursor.getColumnIndex("EventType"));
        priority                         = CursorAccessors.getInt(cursor   , "Priority");
        date                             = CursorAccessors.getDate(cursor  , "Date");
        username                         = CursorAccessors.getString(cursor, cursor.getColumnIndex("Username"));
        description                      = CursorAccessors.getString(cursor, cursor.getColumnIndex("Description"));
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("Id", logId);                      
        // The cast selects the Float put overload; a float holds integers exactly only up to
        // 16,777,216, so larger values would round.
        values.put("RowPosition", (float) rowPosition);  
        values.put("RowType", (float) rowType);          
        values.put("EventType", eventType);              
        values.put("Priority", (float) priority);        
        // Written through putDate, matching the getDate read in bindCursor.
        putDate(values, "Date", date);                   
        values.put("Username", username);                
        values.put("Description", description);          
    }
}
