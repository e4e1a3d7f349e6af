/*
 * Maps a VisitPermission row to fields and back: bindCursor reads the Id and the two FK_ keys by
 * looked-up column index and the three dates by name, and fillValues writes all six columns, with
 * the dates going through DbRecord.putDate.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class VisitPermission extends DbRecord {
	public String id;
	public String visitTypeId;
	public String personId;
	/**
	 * startDate and endDate are read and written independently; this class does not check that one
	 * comes before the other.
	 */
	public Date startDate;
	public Date endDate;
	public Date stateDate;
	
	public VisitPermission(){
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
		return "VisitPermission";
	}
	
	@Override
	public final void bindCursor(Cursor c){
		int idcid = c.getColumnIndex("Id");
		id = CursorAccessors.getString(c, idcid);
		int visitTypeIdcid = c.getColumnIndex("FK_VisitType");
		visitTypeId = CursorAccessors.getString(c, visitTypeIdcid);
		int personIdcid = c.getColumnIndex("FK_Person");
		personId = CursorAccessors.getString(c, personIdcid);
		startDate = CursorAccessors.getDate(c, "StartDate");
		endDate = CursorAccessors.getDate(c, "EndDate");
		stateDate = CursorAccessors.getDate(c, "StateDate");
	}
	
	@Override
	public final void fillValues(ContentValues cv){
		cv.put("Id", id);
		cv.put("FK_VisitType", visitTypeId);
		cv.put("FK_Person", personId);
		DbRecord.putDate(cv, "StartDate", startDate);
		DbRecord.putDate(cv, "EndDate", endDate);
		DbRecord.putDate(cv, "StateDate", stateDate);
	}
}
