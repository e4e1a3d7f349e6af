/*
 * Holds one Language row. Its three text fields map to the Id, Language and Region columns,
 * written by fillValues and read back by bindCursor.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class Language extends DbRecord
{
    public String recordId;
    public String languageName;
    public String regionName;

    public Language()
    {
        super();
    }

    @Override
    public void fillValues(ContentValues values)
    {
        values.put("Id", recordId);
        // The field names differ from the column names: languageName goes to Language and
        // regionName goes to Region. Both methods depend on that pairing.
        values.put("Language", languageName);
        values.put("Region", regionName);
    }

    @Override
    public String getStringId()
    {
        return recordId;
    }

    @Override
    public String getTableName()
    {
        return "Language";
    }

    @Override
    public boolean hasStringId()
    {
        return false;
    }

    @Override
    public void bindCursor(Cursor cursor)
    {
        recordId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        languageName = CursorAccessors.getString(cursor, cursor.getColumnIndex("Language"));
        regionName = CursorAccessors.getString(cursor, cursor.getColumnIndex("Region"));
    }
}
