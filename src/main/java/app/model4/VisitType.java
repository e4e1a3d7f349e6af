/*
 * Maps one VisitType row keyed by its text Id column: a name, seven behaviour flags, memo,
 * language and custom-field ids, an active flag and a state date. Every flag is written with
 * putBoolean and read as an integer compared with zero. Several column names differ from the field
 * names, so a rename must change fillValues and bindCursor together.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class VisitType extends DbRecord {
	public String		typeId;
	public String	name;
	public boolean	isGroup;
	public boolean	requireValidation;
	public boolean	accompanied;
	public boolean	badgePrinting;
	public boolean	permissionRequired;
	public boolean	trackOut;
	public boolean	useOutComment;
	public String	memo;
	public String	languageId;
	public String	customFieldId;
	public boolean	active;
	public Date		stateDate;

	public VisitType() {
		
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Id", typeId);
		values.put("Name", name);
		DbRecord.putBoolean(values, "IsGroup", isGroup);
		// These columns carry an Is prefix the fields lack: requireValidation, accompanied,
		// badgePrinting and permissionRequired are stored under IsRequireValidation,
		// IsAccompanied, IsBadgePrinting and IsPermissionRequired.
		DbRecord.putBoolean(values, "IsRequireValidation", requireValidation);
		DbRecord.putBoolean(values, "IsAccompanied", accompanied);
		DbRecord.putBoolean(values, "IsBadgePrinting", badgePrinting);
		DbRecord.putBoolean(values, "IsPermissionRequired", permissionRequired);
		DbRecord.putBoolean(values, "TrackOut", trackOut);
		DbRecord.putBoolean(values, "UseOutComment", useOutComment);
		values.put("Memo", memo);
		values.put("LanguageID", languageId);
		values.put("CustomFieldID", customFieldId);
		DbRecord.putBoolean(values, "Active", active);
		DbRecord.putDate(values, "StateDate", stateDate);
	}

	@Override
	public final String getTableName() {
		return "VisitType";
	}

	@Override
	public final String getStringId() {
		return typeId;
	}

	@Override
	public final boolean hasStringId() {
		// Returns false although getStringId gives typeId from the Id column.
		return false;
	}

	@Override
	public final void bindCursor(Cursor c) {
		typeId = CursorAccessors.getString(c, c.getColumnIndex("Id"));
		name = CursorAccessors.getString(c, c.getColumnIndex("Name"));
		// Any nonzero stored value reads as true and 0 reads as false; the same holds for each
		// flag below.
		isGroup = CursorAccessors.getInt(c, "IsGroup") != 0;
		requireValidation = CursorAccessors.getInt(c, "IsRequireValidation") != 0;
		accompanied = CursorAccessors.getInt(c, "IsAccompanied") != 0;
		badgePrinting = CursorAccessors.getInt(c, "IsBadgePrinting") != 0;
		permissionRequired = CursorAccessors.getInt(c, "IsPermissionRequired") != 0;
		trackOut = CursorAccessors.getInt(c, "TrackOut") != 0;
		useOutComment = CursorAccessors.getInt(c, "UseOutComment") != 0;
		memo = CursorAccessors.getString(c, c.getColumnIndex("Memo"));
		languageId = CursorAccessors.getString(c, c.getColumnIndex("LanguageID"));
		customFieldId = CursorAccessors.getString(c, c.getColumnIndex("CustomFieldID"));
		active = CursorAccessors.getInt(c, "Active") != 0;
		stateDate = CursorAccessors.getDate(c, "StateDate");
	}
}
