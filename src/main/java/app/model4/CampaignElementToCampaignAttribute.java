/*
 * Maps a link row between a campaign element and a campaign attribute. The row has no Id column of
 * its own, so it is identified by the inherited rowId.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class CampaignElementToCampaignAttribute extends DbRecord
{
    public String campaignElementId;       
    public String campaignAttributeId;     
    
    /**
     * Returns true, and getStringId turns the numeric rowId into its identifying string.
     */
    @Override
    public final boolean hasStringId()
    {
        return true;
    }
    
    @Override
    public final String getTableName()
    {
        return "CampaignElementToCampaignAttribute";
    }

    @Override
    public final String getStringId()
    {
        return String.valueOf(rowId);
    }
    
    @Override
    public final void bindCursor(Cursor cursor)
    {
        campaignElementId                = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CampaignElement"));
        campaignAttributeId              = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CampaignAttribute"));
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("FK_CampaignElement", campaignElementId); 
        values.put("FK_CampaignAttribute", campaignAttributeId); 
    }
}
