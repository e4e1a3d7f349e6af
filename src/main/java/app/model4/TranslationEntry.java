/*
 * Maps one row of the Translation table, which holds a key and value pair belonging to a
 * translation set. Rows have no Id column and are identified by the inherited rowId.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class TranslationEntry extends DbRecord
{
    /**
     * Numeric key of the owning TranslationSet; bindCursor falls back to 0 when the column gives
     * no value.
     */
    public long    translationSetId;      
    public String  key;                   
    public String  value;                 
    
    @Override
    public final boolean hasStringId()
    {
        return true;
    }
    
    @Override
    public final String getTableName()
    {
        // The table is named Translation, not TranslationEntry.
        return "Translation";
    }

    @Override
    public final String getStringId()
    {
        return String.valueOf(rowId);
    }
    
    @Override
    public final void bindCursor(Cursor cursor)
    {
        translationSetId                 = CursorAccessors.getLong(cursor  , "FK_TranslationSet", 0L);
        key                              = CursorAccessors.getString(cursor, cursor.getColumnIndex("Key"));
        value                            = CursorAccessors.getString(cursor, cursor.getColumnIndex("Value"));
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        // The set key is written as a long, matching the getLong read.
        values.put("FK_TranslationSet", translationSetId);    
        values.put("Key", key);                              
        values.put("Value", value);                          
    }
}
