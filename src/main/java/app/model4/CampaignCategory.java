/*
 * Holds one CampaignCategory row as public fields. fillValues puts them into ContentValues under
 * the column names, and bindCursor reads those columns from the cursor's current row. Besides name
 * and periodicity, a row carries a nullable event id and two foreign keys, FK_Instruction and
 * FK_CampaignIcon, kept as text.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class CampaignCategory extends DbRecord
{
    public String recordId;
    public String name;
    public String periodicity;
    public int periodicityCount;
    /**
     * A Long rather than a long, so the row can hold no value for EventPersistentID.
     */
    public Long eventPersistentId;
    public String instructionId;
    public String campaignIconId;
    public boolean active;
    public Date stateDate;

    public CampaignCategory()
    {
        super();
    }

    @Override
    public void fillValues(ContentValues values)
    {
        values.put("Id", recordId);
        values.put("Name", name);
        values.put("Periodicity", periodicity);
        // The count is cast to float before it is stored. A float holds every integer up to
        // 16,777,216 in magnitude exactly, so counts in that range keep their value. For example,
        // 12 is written as 12.0.
        values.put("PeriodicityCount", (float) periodicityCount);
        values.put("EventPersistentID", eventPersistentId);
        values.put("FK_Instruction", instructionId);
        values.put("FK_CampaignIcon", campaignIconId);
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
        return "CampaignCategory";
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
        periodicity = CursorAccessors.getString(cursor, cursor.getColumnIndex("Periodicity"));
        // Read back through getInt even though the write side puts a float, so a stored 12.0 comes
        // back as 12.
        periodicityCount = CursorAccessors.getInt(cursor, "PeriodicityCount");
        // Read with getLongOrNull, which matches the nullable Long field.
        eventPersistentId = CursorAccessors.getLongOrNull(cursor, "EventPersistentID");
        instructionId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Instruction"));
        campaignIconId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CampaignIcon"));
        active = CursorAccessors.getInt(cursor, "Active") != 0;
        stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }
}
