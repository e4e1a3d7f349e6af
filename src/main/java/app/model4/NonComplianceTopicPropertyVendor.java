/*
 * Maps a row joining a non-compliance topic, a property and a vendor through three foreign-key
 * text columns, written by fillValues and read by bindCursor under the same names; the inherited
 * rowId serves as identity.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class NonComplianceTopicPropertyVendor extends DbRecord {
	public String	nonComplianceTopic;
	public String	property;
	public String	vendor;

	public NonComplianceTopicPropertyVendor() {
		
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("FK_NonComplianceTopic", nonComplianceTopic);
		values.put("FK_Property", property);
		values.put("FK_Vendor", vendor);
	}

	@Override
	public final String getTableName() {
		return "NonComplianceTopicPropertyVendor";
	}

	@Override
	public final String getStringId() {
		// The row id as text, for example 5 becomes "5", since no single column identifies the
		// row.
		return String.valueOf(rowId);
	}

	@Override
	public final boolean hasStringId() {
		return true;
	}

	@Override
	public final void bindCursor(Cursor c) {
		nonComplianceTopic = CursorAccessors.getString(c, c.getColumnIndex("FK_NonComplianceTopic"));
		property = CursorAccessors.getString(c, c.getColumnIndex("FK_Property"));
		vendor = CursorAccessors.getString(c, c.getColumnIndex("FK_Vendor"));
	}
}
