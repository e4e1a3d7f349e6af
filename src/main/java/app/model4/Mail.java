/*
 * Stores one mail message: subject, body, creation date, the creating mail user's id and six
 * status flags. fillValues writes each field to its column and bindCursor reads the same columns
 * back. MailRecipient rows carry a mail id in FK_Mail.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class Mail extends DbRecord {
	public String id;
	public String subject;
	public String body;
	public Date createDate;
	public String creatorMailUserId;
	public boolean important;
	public boolean received;
	public boolean read;
	public boolean replied;
	public boolean starred;
	public boolean deleted;

	// db:

	@Override
	public final String getTableName() {
		return "Mail";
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
		values.put("Subject", subject);
		values.put("Body", body);
		putDate(values, "CreateDate", createDate);
		// The creator is stored as a string id, the same type as MailUser.id.
		values.put("FK_CreatorMailUser", creatorMailUserId);
		putBoolean(values, "Important", important);
		putBoolean(values, "Received", received);
		putBoolean(values, "Read", read);
		putBoolean(values, "Replied", replied);
		putBoolean(values, "Starred", starred);
		putBoolean(values, "Deleted", deleted);
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		this.subject = CursorAccessors.getString(cursor, cursor.getColumnIndex("Subject"));
		this.body = CursorAccessors.getString(cursor, cursor.getColumnIndex("Body"));
		this.createDate = CursorAccessors.getDate(cursor, "CreateDate");
		this.creatorMailUserId = CursorAccessors.getString(
				cursor,
				cursor.getColumnIndex("FK_CreatorMailUser"));
		// Each flag is decoded on its own: a stored 0 gives false and any other value true, so
		// Read = 1 with Deleted = 0 reads back as read but not deleted.
		this.important = CursorAccessors.getInt(cursor, "Important") != 0;
		this.received = CursorAccessors.getInt(cursor, "Received") != 0;
		this.read = CursorAccessors.getInt(cursor, "Read") != 0;
		this.replied = CursorAccessors.getInt(cursor, "Replied") != 0;
		this.starred = CursorAccessors.getInt(cursor, "Starred") != 0;
		this.deleted = CursorAccessors.getInt(cursor, "Deleted") != 0;
	}

}
