/*
 * Maps a TripContract row with a numeric Id, a guid, a number and a task id. Rows are identified
 * by the inherited rowId.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class TripContract extends DbRecord
{
    /**
     * Read from the Id column, falling back to 0 when the column gives no value.
     */
    public long   contractId;              
    public String guid;                    
    public String number;                  
    public String taskId;                  
    
    /**
     * Returns true, and getStringId formats rowId as a string, separate from contractId.
     */
    @Override
    public final boolean hasStringId()
    {
        return true;
    }
    
    @Override
    public final String getTableName()
    {
        return "TripContract";
    }

    @Override
    public final String getStringId()
    {
        return String.valueOf(rowId);
    }
    
    @Override
    public final void bindCursor(Cursor cursor)
    {
        contractId                       = CursorAccessors.getLong(cursor  , "Id", 0L);
        guid                             = CursorAccessors.getString(cursor, cursor.getColumnIndex("Guid"));
        number                           = CursorAccessors.getString(cursor, cursor.getColumnIndex("Number"));
        taskId                           = CursorAccessors.getString(cursor, cursor.getColumnIndex("TaskID"));
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        // contractId is written to Id explicitly; rowId itself is not included in the values.
        values.put("Id", contractId);               
        values.put("Guid", guid);                           
        values.put("Number", number);                       
        // TaskID is kept as a string, as read with getString.
        values.put("TaskID", taskId);                       
    }
}
