/*
 * Holds one Id and Data text pair from the DataStore table: bindCursor looks up each column index
 * by name on the current row, and fillValues writes both columns back.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class DataStore extends DbRecord {
	public String id;
	public String data;
	
	public DataStore(){
	}
	
	@Override
	public final String getStringId(){
		return id;
	}
	
	/**
	 * getStringId returns the Id column text while this reports false; NearbyLwpAlert and
	 * VisitIdentifier report true and return the inherited rowId instead.
	 */
	@Override
	public final boolean hasStringId(){
		return false;
	}
	
	@Override
	public final String getTableName(){
		return "DataStore";
	}
	
	@Override
	public final void bindCursor(Cursor c){
		int idcid = c.getColumnIndex("Id");
		id = CursorAccessors.getString(c, idcid);
		int datacid = c.getColumnIndex("Data");
		data = CursorAccessors.getString(c, datacid);
	}
	
	@Override
	public final void fillValues(ContentValues cv){
		cv.put("Id", id);
		cv.put("Data", data);
	}
}
