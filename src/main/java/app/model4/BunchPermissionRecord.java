/*
 * Maps a BunchPermission row, which holds an FK_Bunch link next to person, user and authorization
 * columns, to seven string fields. bindCursor reads each column by name into its field, and
 * fillValues puts the fields back under the same names. Both methods must list the same columns
 * for a row to round-trip.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class BunchPermissionRecord extends DbRecord {
	public String permissionId;
	public String bunchId;
	public String personType;
	public String authorizationType;
	public String personId;
	public String userId;
	public String personCompany;

	public BunchPermissionRecord() {
		super();
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.permissionId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		this.bunchId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Bunch"));
		// PersonType and AuthorizationType are kept as raw strings, and no conversion or check is
		// made on read or on write.
		this.personType = CursorAccessors.getString(cursor, cursor.getColumnIndex("PersonType"));
		this.authorizationType = CursorAccessors.getString(cursor, cursor.getColumnIndex("AuthorizationType"));
		this.personId = CursorAccessors.getString(cursor, cursor.getColumnIndex("PersonID"));
		this.userId = CursorAccessors.getString(cursor, cursor.getColumnIndex("UserID"));
		this.personCompany = CursorAccessors.getString(cursor, cursor.getColumnIndex("PersonCompany"));
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Id", this.permissionId);
		values.put("FK_Bunch", this.bunchId);
		values.put("PersonType", this.personType);
		values.put("AuthorizationType", this.authorizationType);
		values.put("PersonID", this.personId);
		values.put("UserID", this.userId);
		values.put("PersonCompany", this.personCompany);
	}

	@Override
	public final boolean hasStringId() {
		return false;
	}

	@Override
	public final String getStringId() {
		return this.permissionId;
	}

	@Override
	public final String getTableName() {
		return "BunchPermission";
	}
}
