/*
 * Shared base for person list rows that are read by column position instead of through bindCursor.
 * A caller resolves the six column positions once with columnIndexes, then calls fillFromIndexes
 * for each row with that array. fillFromIndexes fills the fields and the lowercase search copies.
 */
package app.audit.model;

import app.util.StringUtils;

import app.db.CursorAccessors;

import app.db.TableRecord;

import android.database.Cursor;

public abstract class PersonBase extends TableRecord {
    public String personId;
    public String firstname; 
    public String lastname;
    public int type; 
    public String company; 
    public String accessId; 
    
    public String lowerFirstname;
    public String lowerLastname;
    public String lowerCompany;
    public String lowerAccessId;

	/**
	 * The slot order is fixed: 0 Id, 1 Firstname, 2 Lastname, 3 Type, 4 Company, 5 AccessID.
	 * fillFromIndexes relies on the same order, so both must change together.
	 */
	public static int[] columnIndexes(Cursor crsr) {
		int[] indexes = new int[6];
		indexes[0] = crsr.getColumnIndex("Id");
		indexes[1] = crsr.getColumnIndex("Firstname");
		indexes[2] = crsr.getColumnIndex("Lastname");
		indexes[3] = crsr.getColumnIndex("Type");
		indexes[4] = crsr.getColumnIndex("Company");
		indexes[5] = crsr.getColumnIndex("AccessID");
		return indexes;
	}

	public final void fillFromIndexes(Cursor crsr, int[] indexes) {
		personId = CursorAccessors.getString(crsr, indexes[0]);
		firstname =  CursorAccessors.getString(crsr, indexes[1]);
		lastname =  CursorAccessors.getString(crsr, indexes[2]);
		// A null Type is stored as 0.
		type = crsr.isNull(indexes[3]) ? 0 : crsr.getInt(indexes[3]);
		company = CursorAccessors.getString(crsr, indexes[4]);
		accessId = CursorAccessors.getString(crsr, indexes[5]);

		// Null values become "", so the copies can be searched with contains without a null check.
		lowerFirstname = firstname != null ? StringUtils.normalize(firstname.toLowerCase()) : "";
		lowerLastname = lastname != null ? StringUtils.normalize(lastname.toLowerCase()) : "";
		lowerCompany = company != null ? StringUtils.normalize(company.toLowerCase()) : "";
		lowerAccessId = accessId != null ? StringUtils.normalize(accessId.toLowerCase()) : "";
	}

	@Override
	public final void bindCursor(Cursor crsr) {
		// intentionally blank - rows are read through fillFromIndexes
	}
}
