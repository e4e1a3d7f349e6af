/*
 * Holds one CampaignElement row as public fields. fillValues writes each field under its column
 * name, and bindCursor reads the same columns from the cursor's current row. An element has text
 * details, an optional position on a map given as two percentages, and foreign keys to its
 * category and its map. It also has two separate boolean flags.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class CampaignElement extends DbRecord
{
    public String recordId;
    public String name;
    public String comment;
    public String locationComment;
    public String photoUrl;
    /**
     * Kept apart from active below; each flag has its own column, ElementActive and Active.
     */
    public boolean elementActive;
    /**
     * Double objects rather than primitives, so an element can have no map position. Both columns
     * can then be written as null.
     */
    public Double mapLocationTopPercent;
    public Double mapLocationLeftPercent;
    public String campaignCategoryId;
    public String campaignMapId;
    public boolean active;
    public Date stateDate;

    public CampaignElement()
    {
        super();
    }

    @Override
    public void fillValues(ContentValues values)
    {
        values.put("Id", recordId);
        values.put("Name", name);
        values.put("Comment", comment);
        values.put("LocationComment", locationComment);
        values.put("PhotoUrl", photoUrl);
        putBoolean(values, "ElementActive", elementActive);
        // Passes the Double objects directly, so a null field becomes a null column value, not 0.
        values.put("MapLocationTopPercent", mapLocationTopPercent);
        values.put("MapLocationLeftPercent", mapLocationLeftPercent);
        values.put("FK_CampaignCategory", campaignCategoryId);
        values.put("FK_CampaignMap", campaignMapId);
        putBoolean(values, "Active", active);
        putDate(values, "StateDate", stateDate);
    }

    @Override
    public String getStringId()
    {
        return recordId;
    }

    @Override
    public String getTableName()
    {
        return "CampaignElement";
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
        name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        comment = CursorAccessors.getString(cursor, cursor.getColumnIndex("Comment"));
        locationComment = CursorAccessors.getString(cursor, cursor.getColumnIndex("LocationComment"));
        photoUrl = CursorAccessors.getString(cursor, cursor.getColumnIndex("PhotoUrl"));
        // Any non-zero stored value reads as true, the same rule used for Active further down.
        elementActive = CursorAccessors.getInt(cursor, "ElementActive") != 0;
        // Read with getDoubleOrNull, which matches the nullable field type.
        mapLocationTopPercent = CursorAccessors.getDoubleOrNull(cursor, "MapLocationTopPercent");
        mapLocationLeftPercent = CursorAccessors.getDoubleOrNull(cursor, "MapLocationLeftPercent");
        campaignCategoryId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CampaignCategory"));
        campaignMapId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CampaignMap"));
        active = CursorAccessors.getInt(cursor, "Active") != 0;
        stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }
}
