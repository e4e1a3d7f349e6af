/*
 * Maps one row of the AuditNonCompliance table to public fields and back. fillValues copies every
 * field into ContentValues under its column name, and bindCursor reads the same columns from the
 * current cursor row into the fields. Dates and booleans go through DbRecord helpers on write and
 * through CursorAccessors on read. The two methods must use the same column names for a record to
 * survive a write and a reload.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class AuditNonCompliance extends DbRecord {
	
	/**
	 * Value of the Id column; getStringId returns it directly.
	 */
	public String id;
	public String auditId;
	public String creatorAuditorId;
	public Date createDate;
	public String status;
	public String eventFieldValue;
	public String subFormCaption;
	public String eventFieldName;
	public String comment;
	public String pictureUrl;
	public String awsVideo;
	public String vendorId;
	/**
	 * Stored as an integer column; bindCursor reads any nonzero value back as true.
	 */
	public boolean isAssignedToVendor;
	public String assignedAuditorId;
	public boolean active;
	public Date stateDate;

	@Override public final String getTableName() {
		return "AuditNonCompliance";
	}

	@Override public final boolean hasStringId() {
		return false;
	}

	@Override public final void fillValues(ContentValues values) {
		// Each key written here is the column name bindCursor reads back, so renaming it on one
		// side only breaks the round trip for that field.
		values.put("Id", id);
		values.put("FK_Audit", auditId);
		values.put("FK_CreatorAuditor", creatorAuditorId);
		DbRecord.putDate(values, "CreateDate", createDate);
		values.put("Status", status);
		values.put("EventFieldValue", eventFieldValue);
		values.put("SubFormCaption", subFormCaption);
		values.put("EventFieldName", eventFieldName);
		values.put("Comment", comment);
		values.put("PictureUrl", pictureUrl);
		values.put("AWSVideo", awsVideo);
		values.put("FK_Vendor", vendorId);
		DbRecord.putBoolean(values, "IsAssignedToVendor", isAssignedToVendor);
		values.put("FK_AssignedAuditor", assignedAuditorId);
		DbRecord.putBoolean(values, "Active", active);
		DbRecord.putDate(values, "StateDate", stateDate);
	}

	@Override public final void bindCursor(Cursor cursor) {
		id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		auditId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Audit"));
		creatorAuditorId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CreatorAuditor"));
		// Date and integer columns are looked up by name, while the string columns use
		// getColumnIndex, so both kinds of lookup must match the names used in fillValues.
		createDate = CursorAccessors.getDate(cursor, "CreateDate");
		status = CursorAccessors.getString(cursor, cursor.getColumnIndex("Status"));
		eventFieldValue = CursorAccessors.getString(cursor, cursor.getColumnIndex("EventFieldValue"));
		subFormCaption = CursorAccessors.getString(cursor, cursor.getColumnIndex("SubFormCaption"));
		eventFieldName = CursorAccessors.getString(cursor, cursor.getColumnIndex("EventFieldName"));
		comment = CursorAccessors.getString(cursor, cursor.getColumnIndex("Comment"));
		pictureUrl = CursorAccessors.getString(cursor, cursor.getColumnIndex("PictureUrl"));
		awsVideo = CursorAccessors.getString(cursor, cursor.getColumnIndex("AWSVideo"));
		vendorId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Vendor"));
		isAssignedToVendor = CursorAccessors.getInt(cursor, "IsAssignedToVendor") != 0;
		assignedAuditorId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_AssignedAuditor"));
		active = CursorAccessors.getInt(cursor, "Active") != 0;
		stateDate = CursorAccessors.getDate(cursor, "StateDate");
	}

	@Override public final String getStringId() {
		return id;
	}
}
