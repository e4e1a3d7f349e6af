/*
 * Maps one row of the Course table to public fields and back: readFields copies ten named columns
 * from the current cursor row, and writeFields puts the same ten columns into ContentValues for
 * saving. The one-argument constructor hands the id to the KeyedRecord base, and the id is not
 * among the columns listed here.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

import java.util.Date;

public class Course extends KeyedRecord {
	public String name;
	public int maxDuration;
	public String courseType;
	public String memo;
	public int minStripNumber;
	public int lastUsageCount;
	public Date stateDate;
	public boolean active;
	/**
	 * Boxed Integer, so unlike the int fields it can hold null; ContentValues stores a null
	 * Integer as an SQL null.
	 */
	public Integer gpsTrackingInterval;
	public boolean trackGpsPositions;
	
	public Course(String id){
		super(id);
	}
	
	public Course(){
	}
	
	@Override
	public final String getTableName(){
		return "Course";
	}
	
	@Override
	public final void readFields(Cursor c){
		name = readString(c, "Name");
		maxDuration = readInt(c, "MaxDuration");
		courseType = readString(c, "CourseType");
		memo = readString(c, "Memo");
		minStripNumber = readInt(c, "MinStripNumber");
		lastUsageCount = readInt(c, "LastUsageCount");
		stateDate = readDate(c, "StateDate");
		active = readBoolean(c, "Active");
		gpsTrackingInterval = readInteger(c, "GpsTrackingInterval");
		trackGpsPositions = readBoolean(c, "TrackGpsPositions");
	}
	
	@Override
	public final void writeFields(ContentValues cv){
		cv.put("Name", name);
		cv.put("MaxDuration", maxDuration);
		cv.put("CourseType", courseType);
		cv.put("Memo", memo);
		cv.put("MinStripNumber", minStripNumber);
		cv.put("LastUsageCount", lastUsageCount);
		putDate(cv, "StateDate", stateDate);
		// Both flags are stored as integer 1 or 0, so a true flag is saved as 1.
		cv.put("Active", active ? 1 : 0);
		cv.put("GpsTrackingInterval", gpsTrackingInterval);
		cv.put("TrackGpsPositions", trackGpsPositions ? 1 : 0);
	}
}
