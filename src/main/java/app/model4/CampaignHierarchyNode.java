/*
 * Maps one row of the CampaignHierarchyNode table onto public fields and back. fillValues copies
 * the fields into ContentValues under the column names, and bindCursor reads the same columns from
 * the cursor's current row. Each node refers to a hierarchy level, a parent and a campaign map by
 * string ids.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class CampaignHierarchyNode extends DbRecord {

	public String id;
	public String name;
	public String hierarchyLevelId;
	public String parentId;
	public String campaignMapId;
	public boolean active;
	public Date stateDate;

	// db:

	@Override
	public final String getTableName() {
		return "CampaignHierarchyNode";
	}

	@Override
	public final boolean hasStringId() {
		return false;
	}

	@Override
	public final String getStringId() {
		return id;
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Id", id);
		values.put("Name", name);
		values.put("FK_HierarchyLevel", hierarchyLevelId);
		values.put("FK_Parent", parentId);
		values.put("FK_CampaignMap", campaignMapId);
		putBoolean(values, "Active", active);
		putDate(values, "StateDate", stateDate);
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		// String columns are found by index through getColumnIndex, while the int and date reads
		// below pass the column name directly.
		this.id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
		this.hierarchyLevelId = CursorAccessors.getString(
				cursor,
				cursor.getColumnIndex("FK_HierarchyLevel"));
		this.parentId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Parent"));
		this.campaignMapId = CursorAccessors.getString(
				cursor,
				cursor.getColumnIndex("FK_CampaignMap"));
		// Any nonzero stored integer reads as true, so 1 or 2 both give active = true and only 0
		// gives false.
		this.active = CursorAccessors.getInt(cursor, "Active") != 0;
		this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
	}

}
