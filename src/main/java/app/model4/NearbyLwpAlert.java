/*
 * Maps a NearbyLwpAlert row to fields and back and has no string id column of its own: getStringId
 * returns the inherited rowId as text, so a rowId of 42 gives "42". bindCursor reads the user,
 * type, time and two coordinates, and fillValues writes the same five columns.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class NearbyLwpAlert extends DbRecord {
	public String alertUserId;
	public int alertType;
	public Date alertTime;
	public double alertGpsLatitude;
	public double alertGpsLongitude;
	
	public NearbyLwpAlert(){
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
		return "NearbyLwpAlert";
	}
	
	@Override
	public final void bindCursor(Cursor c){
		int alertUserIdcid = c.getColumnIndex("AlertUserID");
		alertUserId = CursorAccessors.getString(c, alertUserIdcid);
		alertType = CursorAccessors.getInt(c, "AlertType");
		alertTime = CursorAccessors.getDate(c, "AlertTime");
		int alertGpsLatitudecid = c.getColumnIndex("AlertGpsLatitude");
		// A null coordinate column reads as 0, and fillValues always writes a number, so after a
		// read and save a null latitude is stored as 0.0 and cannot be told apart from a real
		// zero.
		alertGpsLatitude = c.isNull(alertGpsLatitudecid) ? 0 : c.getDouble(alertGpsLatitudecid);
		int alertGpsLongitudecid = c.getColumnIndex("AlertGpsLongitude");
		alertGpsLongitude = c.isNull(alertGpsLongitudecid) ? 0 : c.getDouble(alertGpsLongitudecid);
	}
	
	@Override
	public final void fillValues(ContentValues cv){
		cv.put("AlertUserID", alertUserId);
		cv.put("AlertType", (float) alertType);
		DbRecord.putDate(cv, "AlertTime", alertTime);
		cv.put("AlertGpsLatitude", alertGpsLatitude);
		cv.put("AlertGpsLongitude", alertGpsLongitude);
	}
}
