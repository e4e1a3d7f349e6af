/*
 * Maps a DomainOfExpertise row to fields and back. bindCursor reads string columns by looked-up
 * index and reads Active and StateDate through name-based accessors, and fillValues writes the
 * same five columns, so the two methods must list matching names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class DomainOfExpertise extends DbRecord {
	public String id;
	public String name;
	public String reportId;
	public boolean active;
	public Date stateDate;
	
	public DomainOfExpertise(){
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
		return "DomainOfExpertise";
	}
	
	@Override
	public final void bindCursor(Cursor c){
		int idcid = c.getColumnIndex("Id");
		id = CursorAccessors.getString(c, idcid);
		int namecid = c.getColumnIndex("Name");
		name = CursorAccessors.getString(c, namecid);
		int reportIdcid = c.getColumnIndex("FK_Report");
		reportId = CursorAccessors.getString(c, reportIdcid);
		// Any nonzero stored integer reads as true; the write side uses DbRecord.putBoolean.
		active = CursorAccessors.getInt(c, "Active") != 0;
		stateDate = CursorAccessors.getDate(c, "StateDate");
	}
	
	@Override
	public final void fillValues(ContentValues cv){
		cv.put("Id", id);
		cv.put("Name", name);
		cv.put("FK_Report", reportId);
		DbRecord.putBoolean(cv, "Active", active);
		DbRecord.putDate(cv, "StateDate", stateDate);
	}
}
