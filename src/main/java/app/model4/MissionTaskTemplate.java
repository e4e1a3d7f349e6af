/*
 * Maps a MissionTaskTemplate row to fields and back: bindCursor fills every field from the current
 * cursor row, and fillValues writes the same nine columns, Id included, into ContentValues. The
 * missionTemplateId field is stored under the FK_MissionTemplate column, so the field and column
 * names differ.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class MissionTaskTemplate extends DbRecord {
	public String id;
	public String missionTemplateId;
	public String text;
	public String type;
	public String objectId;
	public boolean mandatory;
	public int rank;
	public boolean active;
	public Date stateDate;
	
	public MissionTaskTemplate(){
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
		return "MissionTaskTemplate";
	}
	
	@Override
	public final void bindCursor(Cursor c){
		// String columns are found by getColumnIndex and read by index, while int and date columns
		// are read by name through CursorAccessors.
		int idcid = c.getColumnIndex("Id");
		id = CursorAccessors.getString(c, idcid);
		int missionTemplateIdcid = c.getColumnIndex("FK_MissionTemplate");
		missionTemplateId = CursorAccessors.getString(c, missionTemplateIdcid);
		int textcid = c.getColumnIndex("Text");
		text = CursorAccessors.getString(c, textcid);
		int typecid = c.getColumnIndex("Type");
		type = CursorAccessors.getString(c, typecid);
		int objectIdcid = c.getColumnIndex("ObjectId");
		objectId = CursorAccessors.getString(c, objectIdcid);
		// Mandatory and Active are stored as integers; reading treats any nonzero value as true,
		// so a stored 2 also reads as true.
		mandatory = CursorAccessors.getInt(c, "Mandatory") != 0;
		rank = CursorAccessors.getInt(c, "Rank");
		active = CursorAccessors.getInt(c, "Active") != 0;
		stateDate = CursorAccessors.getDate(c, "StateDate");
	}
	
	@Override
	public final void fillValues(ContentValues cv){
		cv.put("Id", id);
		cv.put("FK_MissionTemplate", missionTemplateId);
		cv.put("Text", text);
		cv.put("Type", type);
		cv.put("ObjectId", objectId);
		DbRecord.putBoolean(cv, "Mandatory", mandatory);
		cv.put("Rank", (float) rank);
		DbRecord.putBoolean(cv, "Active", active);
		DbRecord.putDate(cv, "StateDate", stateDate);
	}
}
