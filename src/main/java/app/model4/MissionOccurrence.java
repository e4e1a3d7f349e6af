/*
 * Maps a mission occurrence row between its fields and the MissionOccurrence table. The row holds
 * a template id, planned and real start and end dates, acknowledged and active flags and a state
 * date. fillValues writes each field under its column name and bindCursor reads them back by name.
 * Dates use the putDate/getDate pair, and flags are stored with putBoolean and read back as
 * integers.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.DbRecord;

import java.util.Date;

public class MissionOccurrence extends DbRecord {
    public String id;  // Id
    public String missionTemplateId;  // FK_MissionTemplate
    public Date plannedStartDate;  // PlannedStartDate
    public Date realStartDate;  // RealStartDate
    /**
     * Planned and real dates are separate columns. Nothing here requires the real dates to be set
     * or checks them against the planned ones.
     */
    public Date plannedEndDate;  // PlannedEndDate
    public Date realEndDate;  // RealEndDate
    public boolean acknowledged;  // Acknowledged
    public boolean active;  // Active
    public Date stateDate;  // StateDate

    @Override
    public final void fillValues(ContentValues values) {
        // Id
        values.put("Id", id);
        // FK_MissionTemplate
        values.put("FK_MissionTemplate", missionTemplateId);
        // PlannedStartDate - type: Date
        DbRecord.putDate(values, "PlannedStartDate", plannedStartDate);
        // RealStartDate - type: Date
        DbRecord.putDate(values, "RealStartDate", realStartDate);
        // PlannedEndDate - type: Date
        DbRecord.putDate(values, "PlannedEndDate", plannedEndDate);
        // RealEndDate - type: Date
        DbRecord.putDate(values, "RealEndDate", realEndDate);
        // Acknowledged
        DbRecord.putBoolean(values, "Acknowledged", acknowledged);
        // Active
        DbRecord.putBoolean(values, "Active", active);
        // StateDate - type: Date
        DbRecord.putDate(values, "StateDate", stateDate);
    }

    /**
     * Acknowledged and Active read as true for any nonzero stored integer. Every column is looked
     * up by name, so the cursor's column order does not matter.
     */
    @Override
    public final void bindCursor(Cursor c) {
        // Id
        {
            int idx = c.getColumnIndex("Id");
            id = app.db.CursorAccessors.getString(c, idx);
        }
        // FK_MissionTemplate
        {
            int idx = c.getColumnIndex("FK_MissionTemplate");
            missionTemplateId = app.db.CursorAccessors.getString(c, idx);
        }
        // PlannedStartDate - type: Date
        plannedStartDate = app.db.CursorAccessors.getDate(c, "PlannedStartDate");
        // RealStartDate - type: Date
        realStartDate = app.db.CursorAccessors.getDate(c, "RealStartDate");
        // PlannedEndDate - type: Date
        plannedEndDate = app.db.CursorAccessors.getDate(c, "PlannedEndDate");
        // RealEndDate - type: Date
        realEndDate = app.db.CursorAccessors.getDate(c, "RealEndDate");
        // Acknowledged
        acknowledged = app.db.CursorAccessors.getInt(c, "Acknowledged") != 0;
        // Active
        active = app.db.CursorAccessors.getInt(c, "Active") != 0;
        // StateDate - type: Date
        stateDate = app.db.CursorAccessors.getDate(c, "StateDate");
    }

    @Override
    public final String getStringId() {
        // The Id column value serves as the identity, with hasStringId false.
        return id;
    }

    @Override
    public final String getTableName() {
        return "MissionOccurrence";
    }

    @Override
    public final boolean hasStringId() {
        return false;
    }

}
