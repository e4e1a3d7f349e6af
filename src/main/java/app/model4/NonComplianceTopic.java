/*
 * Maps a NonComplianceTopic row, a name and a StateDate, to fields and back, reading the date with
 * the inherited readDate and writing it with putDate, so both directions use matching helpers.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

import java.util.Date;

public class NonComplianceTopic extends KeyedRecord {
	public String name;
	public Date stateDate;
	
	public NonComplianceTopic(String id){
		super(id);
	}
	
	public NonComplianceTopic(){
	}
	
	@Override
	public final String getTableName(){
		return "NonComplianceTopic";
	}
	
	@Override
	public final void readFields(Cursor c){
		name = readString(c, "Name");
		stateDate = readDate(c, "StateDate");
	}
	
	@Override
	public final void writeFields(ContentValues cv){
		cv.put("Name", name);
		putDate(cv, "StateDate", stateDate);
	}
}
