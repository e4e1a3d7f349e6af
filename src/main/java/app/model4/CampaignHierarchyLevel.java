/*
 * Maps one CampaignHierarchyLevel row to fields and back. Each level may point to another level
 * through FK_Parent, and the active flag is stored as an integer column.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class CampaignHierarchyLevel extends DbRecord
{
    public String  levelId;                
    public String  name;                   
    /**
     * The Id of the parent level, taken from FK_Parent.
     */
    public String  parentId;               
    public boolean active;                 
    public Date    stateDate;              
    
    @Override
    public final boolean hasStringId()
    {
        return false;
    }
    
    @Override
    public final String getTableName()
    {
        return "CampaignHierarchyLevel";
    }

    @Override
    public final String getStringId()
    {
        return levelId;
    }
    
    @Override
    public final void bindCursor(Cursor cursor)
    {
        levelId                          = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        name                             = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        parentId                         = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Parent"));
        // Any nonzero stored value reads as true; putBoolean in fillValues writes the flag back.
        active                           = CursorAccessors.getInt(cursor   , "Active") != 0;
        stateDate                        = CursorAccessors.getDate(cursor  , "StateDate");
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("Id", levelId);           
        values.put("Name", name);                 
        // The parent key is written unchanged, so a null parentId stores a null FK_Parent.
        values.put("FK_Parent", parentId);         
        putBoolean(values, "Active", active);     
        putDate(values, "StateDate", stateDate);  
    }
}
