/*
 * Link row joining a campaign category to a campaign attribute through two text foreign keys.
 * There is no Id column, so the record's identity comes from the inherited rowId instead of a
 * field.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class CampaignCategoryToCampaignAttribute extends DbRecord
{
    public String campaignCategoryId;
    public String campaignAttributeId;

    public CampaignCategoryToCampaignAttribute()
    {
        super();
    }

    @Override
    public void fillValues(ContentValues values)
    {
        values.put("FK_CampaignCategory", campaignCategoryId);
        values.put("FK_CampaignAttribute", campaignAttributeId);
    }

    /**
     * Turns the numeric rowId into text: a rowId of 42 gives "42".
     */
    @Override
    public String getStringId()
    {
        return String.valueOf(rowId);
    }

    @Override
    public String getTableName()
    {
        return "CampaignCategoryToCampaignAttribute";
    }

    @Override
    public boolean hasStringId()
    {
        return true;
    }

    /**
     * Reads only the two foreign-key columns; rowId is not set here.
     */
    @Override
    public void bindCursor(Cursor cursor)
    {
        campaignCategoryId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CampaignCategory"));
        campaignAttributeId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CampaignAttribute"));
    }
}
