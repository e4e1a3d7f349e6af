/*
 * Maps one CampaignElementInspectionAnomaly row to fields and back, column for column. Rows are
 * keyed by their own Id string, and each row links to an inspection through
 * FK_CampaignElementInspection.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class CampaignElementInspectionAnomaly extends DbRecord
{
    public String anomalyId;               
    /**
     * Holds the Id of the owning CampaignElementInspection row.
     */
    public String inspectionId;            
    public String comment;                 
    public String closeComment;            
    public String status;                  
    public Date   stateDate;               
    
    /**
     * Returns false, so the record's identity is anomalyId from the Id column, not the inherited
     * rowId.
     */
    @Override
    public final boolean hasStringId()
    {
        return false;
    }
    
    @Override
    public final String getTableName()
    {
        return "CampaignElementInspectionAnomaly";
    }

    @Override
    public final String getStringId()
    {
        return anomalyId;
    }
    
    @Override
    public final void bindCursor(Cursor cursor)
    {
        anomalyId                        = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        inspectionId                     = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CampaignElementInspection"));
        comment                          = CursorAccessors.getString(cursor, cursor.getColumnIndex("Comment"));
        closeComment                     = CursorAccessors.getString(cursor, cursor.getColumnIndex("CloseComment"));
        status                           = CursorAccessors.getString(cursor, cursor.getColumnIndex("Status"));
        // StateDate is read by column name through getDate, and written back through the inherited
        // putDate helper.
        stateDate                        = CursorAccessors.getDate(cursor  , "StateDate");
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("Id", anomalyId); 
        values.put("FK_CampaignElementInspection", inspectionId); 
        values.put("Comment", comment);     
        values.put("CloseComment", closeComment); 
        values.put("Status", status);       
        putDate(values, "StateDate", stateDate); 
    }
}
