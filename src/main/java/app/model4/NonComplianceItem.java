/*
 * Maps a NonComplianceItem row, a name plus the FK_NonComplianceTopic key, to fields and back;
 * readFields and writeFields use the same two column names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

public class NonComplianceItem extends KeyedRecord {
	public String name;
	public String nonComplianceTopicId;
	
	public NonComplianceItem(String id){
		super(id);
	}
	
	public NonComplianceItem(){
	}
	
	@Override
	public final String getTableName(){
		return "NonComplianceItem";
	}
	
	@Override
	public final void readFields(Cursor c){
		name = readString(c, "Name");
		nonComplianceTopicId = readString(c, "FK_NonComplianceTopic");
	}
	
	@Override
	public final void writeFields(ContentValues cv){
		cv.put("Name", name);
		cv.put("FK_NonComplianceTopic", nonComplianceTopicId);
	}
}
