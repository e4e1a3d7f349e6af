/*
 * Maps a CustomList row to fields and back through readFields and writeFields, which must name the
 * same five columns so that a saved record reads back unchanged.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

import java.util.Date;

public class CustomList extends KeyedRecord {
	public String name;
	public String type;
	/**
	 * Stored in the FK_CustomList column, so the field and column names differ and both methods
	 * must be changed together.
	 */
	public String customListId;
	public boolean isControllingList;
	public Date stateDate;
	
	public CustomList(String id){
		super(id);
	}
	
	public CustomList(){
	}
	
	@Override
	public final String getTableName(){
		return "CustomList";
	}
	
	@Override
	public final void readFields(Cursor c){
		name = readString(c, "Name");
		type = readString(c, "Type");
		customListId = readString(c, "FK_CustomList");
		isControllingList = readBoolean(c, "IsControllingList");
		stateDate = readDate(c, "StateDate");
	}
	
	@Override
	public final void writeFields(ContentValues cv){
		cv.put("Name", name);
		cv.put("Type", type);
		cv.put("FK_CustomList", customListId);
		cv.put("IsControllingList", isControllingList ? 1 : 0);
		putDate(cv, "StateDate", stateDate);
	}
}
