/*
 * Maps a Visit row to fields and back. bindCursor reads string columns through indexes from
 * getColumnIndex and reads the Direction int and both dates by column name, then fillValues writes
 * the same eight columns, Id included, so both methods must keep matching names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class Visit extends DbRecord {
	public String id;
	public String visitTypeId;
	public Date startDate;
	public int direction;
	public String visitorId;
	public String employeeId;
	/**
	 * A single text column per visit; it is written and read as given, without parsing here.
	 */
	public String customFieldValue;
	/**
	 * Separate from startDate, and both pass through CursorAccessors.getDate on read and
	 * DbRecord.putDate on write.
	 */
	public Date stateDate;
	
	public Visit(){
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
		return "Visit";
	}
	
	@Override
	public final void bindCursor(Cursor c){
		int idcid = c.getColumnIndex("Id");
		id = CursorAccessors.getString(c, idcid);
		int visitTypeIdcid = c.getColumnIndex("FK_VisitType");
		visitTypeId = CursorAccessors.getString(c, visitTypeIdcid);
		startDate = CursorAccessors.getDate(c, "StartDate");
		direction = CursorAccessors.getInt(c, "Direction");
		int visitorIdcid = c.getColumnIndex("FK_Visitor");
		visitorId = CursorAccessors.getString(c, visitorIdcid);
		int employeeIdcid = c.getColumnIndex("FK_Employee");
		employeeId = CursorAccessors.getString(c, employeeIdcid);
		int customFieldValuecid = c.getColumnIndex("CustomFieldValue");
		customFieldValue = CursorAccessors.getString(c, customFieldValuecid);
		stateDate = CursorAccessors.getDate(c, "StateDate");
	}
	
	@Override
	public final void fillValues(ContentValues cv){
		cv.put("Id", id);
		cv.put("FK_VisitType", visitTypeId);
		DbRecord.putDate(cv, "StartDate", startDate);
		cv.put("Direction", (float) direction);
		cv.put("FK_Visitor", visitorId);
		cv.put("FK_Employee", employeeId);
		cv.put("CustomFieldValue", customFieldValue);
		DbRecord.putDate(cv, "StateDate", stateDate);
	}
}
