/*
 * Maps a VisitCustomFieldItem row, a caption with a rank under a FK_VisitCustomField key, to
 * fields and back. bindCursor reads the three text columns by looked-up index and Rank by name,
 * and fillValues writes all four columns, Id included.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class VisitCustomFieldItem extends DbRecord {
	public String id;
	public String visitCustomFieldId;
	public String caption;
	/**
	 * Read with CursorAccessors.getInt, so it holds whatever integer is stored; this class does no
	 * ordering itself.
	 */
	public int rank;
	
	public VisitCustomFieldItem(){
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
		return "VisitCustomFieldItem";
	}
	
	@Override
	public final void bindCursor(Cursor c){
		int idcid = c.getColumnIndex("Id");
		id = CursorAccessors.getString(c, idcid);
		int visitCustomFieldIdcid = c.getColumnIndex("FK_VisitCustomField");
		visitCustomFieldId = CursorAccessors.getString(c, visitCustomFieldIdcid);
		int captioncid = c.getColumnIndex("Caption");
		caption = CursorAccessors.getString(c, captioncid);
		rank = CursorAccessors.getInt(c, "Rank");
	}
	
	@Override
	public final void fillValues(ContentValues cv){
		cv.put("Id", id);
		cv.put("FK_VisitCustomField", visitCustomFieldId);
		cv.put("Caption", caption);
		cv.put("Rank", (float) rank);
	}
}
