/*
 * Records one run of a campaign, linked through FK_Campaign, with a text status, planned and real
 * start and end dates, an active flag and a state date. fillValues and bindCursor handle the same
 * nine columns in the same order, so adding a field means changing both methods.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class CampaignOccurrence extends DbRecord {

	public String id;
	public String campaignId;
	public String status;
	public Date plannedStartDate;
	public Date plannedEndDate;
	public Date realStartDate;
	public Date realEndDate;
	public boolean active;
	public Date stateDate;

	// db:

	@Override
	public final String getTableName() {
		return "CampaignOccurrence";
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
		values.put("FK_Campaign", campaignId);
		values.put("Status", status);
		// Each date goes through the putDate helper and is read back with getDate, so a date
		// column's stored form is whatever those two agree on.
		putDate(values, "PlannedStartDate", plannedStartDate);
		putDate(values, "PlannedEndDate", plannedEndDate);
		putDate(values, "RealStartDate", realStartDate);
		putDate(values, "RealEndDate", realEndDate);
		putBoolean(values, "Active", active);
		putDate(values, "StateDate", stateDate);
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		this.campaignId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Campaign"));
		// Status is kept as free text here, not as an int code like TripJob's status.
		this.status = CursorAccessors.getString(cursor, cursor.getColumnIndex("Status"));
		this.plannedStartDate = CursorAccessors.getDate(cursor, "PlannedStartDate");
		this.plannedEndDate = CursorAccessors.getDate(cursor, "PlannedEndDate");
		this.realStartDate = CursorAccessors.getDate(cursor, "RealStartDate");
		this.realEndDate = CursorAccessors.getDate(cursor, "RealEndDate");
		// Any nonzero integer yields active = true.
		this.active = CursorAccessors.getInt(cursor, "Active") != 0;
		this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
	}

}
