/*
 * Maps a VisitIdentifier row, a key and value pair tied to FK_Visit, to fields and back. It has no
 * Id column: getStringId turns the inherited rowId into text, and fillValues writes only FK_Visit,
 * Key and Value.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class VisitIdentifier extends DbRecord {
	public String visitId;
	/**
	 * The fields are named identifierKey and identifierValue, but their columns are Key and Value.
	 */
	public String identifierKey;
	public String identifierValue;
	
	public VisitIdentifier(){
	}
	
	@Override
	public final String getStringId(){
		return String.valueOf(rowId);
	}
	
	@Override
	public final boolean hasStringId(){
		return true;
	}
	
	@Override
	public final String getTableName(){
		return "VisitIdentifier";
	}
	
	@Override
	public final void bindCursor(Cursor c){
		int visitIdcid = c.getColumnIndex("FK_Visit");
		visitId = CursorAccessors.getString(c, visitIdcid);
		int identifierKeycid = c.getColumnIndex("Key");
		identifierKey = CursorAccessors.getString(c, identifierKeycid);
		int identifierValuecid = c.getColumnIndex("Value");
		identifierValue = CursorAccessors.getString(c, identifierValuecid);
	}
	
	@Override
	public final void fillValues(ContentValues cv){
		cv.put("FK_Visit", visitId);
		cv.put("Key", identifierKey);
		cv.put("Value", identifierValue);
	}
}
