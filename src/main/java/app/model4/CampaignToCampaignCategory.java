/*
 * Maps one row of the CampaignToCampaignCategory table, which pairs a campaign id with a campaign
 * category id, to and from Android ContentValues and a Cursor. fillValues and bindCursor use the
 * same two column names, so a row that is written reads back into the same fields.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.DbRecord;

public class CampaignToCampaignCategory extends DbRecord {
    public String campaignId;  // FK_Campaign
    public String campaignCategoryId;  // FK_CampaignCategory

    @Override
    public final void fillValues(ContentValues values) {
        // FK_Campaign
        values.put("FK_Campaign", campaignId);
        // FK_CampaignCategory
        values.put("FK_CampaignCategory", campaignCategoryId);
    }

    @Override
    public final void bindCursor(Cursor c) {
        // FK_Campaign
        {
            int idx = c.getColumnIndex("FK_Campaign");
            campaignId = app.db.CursorAccessors.getString(c, idx);
        }
        // FK_CampaignCategory
        {
            int idx = c.getColumnIndex("FK_CampaignCategory");
            campaignCategoryId = app.db.CursorAccessors.getString(c, idx);
        }
    }

    @Override
    public final String getStringId() {
        // No key column of its own is stored, so identity is the inherited rowId turned into text,
        // and hasStringId returns true to match.
        return String.valueOf(rowId);
    }

    @Override
    public final String getTableName() {
        return "CampaignToCampaignCategory";
    }

    @Override
    public final boolean hasStringId() {
        return true;
    }

}
