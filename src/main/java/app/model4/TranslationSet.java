/*
 * Maps a TranslationSet row with language, region and a state date. Rows are identified by the
 * inherited rowId.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class TranslationSet extends DbRecord
{
    public String language;                
    public String region;                  
    public Date   stateDate;               
    
    /**
     * Returns true, and getStringId supplies the rowId as a string, since no Id column is read.
     */
    @Override
    public final boolean hasStringId()
    {
        return true;
    }
    
    @Override
    public final String getTableName()
    {
        return "TranslationSet";
    }

    @Override
    public final String getStringId()
    {
        return String.valueOf(rowId);
    }
    
    @Override
    public final void bindCursor(Cursor cursor)
    {
        language                         = CursorAccessors.getString(cursor, cursor.getColumnIndex("Language"));
        region                           = CursorAccessors.getString(cursor, cursor.getColumnIndex("Region"));
        // Read by name through getDate, and written back through putDate.
        stateDate                        = CursorAccessors.getDate(cursor  , "StateDate");
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        // rowId is not written, so only these three columns are set.
        values.put("Language", language);                 
        values.put("Region", region);                     
        putDate(values, "StateDate", stateDate);          
    }
}
