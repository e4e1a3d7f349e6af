/*
 * Maps a MissionTemplate row to fields and back. bindCursor copies the Id, Name, Description, the
 * two tolerance integers, the Active flag and StateDate from the current cursor row, and
 * fillValues writes those seven columns under the same names, so renaming a column means changing
 * both methods.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class MissionTemplate extends DbRecord {
	public String id;
	public String name;
	public String description;
	public int startTolerance;
	public int endTolerance;
	public boolean active;
	/**
	 * Read with CursorAccessors.getDate and written with DbRecord.putDate, so those two helpers
	 * set how the date is stored.
	 */
	public Date stateDate;
	
	public MissionTemplate(){
	}
	
	@Override
	public final String getStringId(){
		return id;
	}
	
	@Override
	public final boolean hasStringId(){
		return false;
	}
	
	@Override
	public final String getTableName(){
		return "MissionTemplate";
	}
	
	@Override
	public final void bindCursor(Cursor c){
		int idcid = c.getColumnIndex("Id");
		id = CursorAccessors.getString(c, idcid);
		int namecid = c.getColumnIndex("Name");
		name = CursorAccessors.getString(c, namecid);
		int descriptioncid = c.getColumnIndex("Description");
		description = CursorAccessors.getString(c, descriptioncid);
		startTolerance = CursorAccessors.getInt(c, "StartTolerance");
		endTolerance = CursorAccessors.getInt(c, "EndTolerance");
		// Any nonzero Active value reads as true; fillValues writes it back through
		// DbRecord.putBoolean.
		active = CursorAccessors.getInt(c, "Active") != 0;
		stateDate = CursorAccessors.getDate(c, "StateDate");
	}
	
	@Override
	public final void fillValues(ContentValues cv){
		cv.put("Id", id);
		cv.put("Name", name);
		cv.put("Description", description);
		cv.put("StartTolerance", (float) startTolerance);
		cv.put("EndTolerance", (float) endTolerance);
		DbRecord.putBoolean(cv, "Active", active);
		DbRecord.putDate(cv, "StateDate", stateDate);
	}
}
