/*
 * Maps one occurrence of an incident during a round. It holds a comment, the ids of picture, video
 * and audio files, the incident, round and geolocation ids, and a date. readFields and writeFields
 * use the same column names, so a record survives a write and a reload.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.KeyedRecord;

public class RoundIncidentOccurrence extends KeyedRecord {

	public String comment;
	public String pictureFileId;
	public String videoFileId;
	public String audioFileId;
	public String roundIncidentId;
	public String roundId;
	public String geoLocationId;
	public Date dateUtc;

	public RoundIncidentOccurrence() {
	}

	@Override public final void readFields(Cursor cursor) {
		comment = KeyedRecord.readString(cursor, "Comment");
		pictureFileId = KeyedRecord.readString(cursor, "FK_PictureFile");
		videoFileId = KeyedRecord.readString(cursor, "FK_VideoFile");
		audioFileId = KeyedRecord.readString(cursor, "FK_AudioFile");
		roundIncidentId = KeyedRecord.readString(cursor, "FK_RoundIncident");
		roundId = KeyedRecord.readString(cursor, "FK_Round");
		geoLocationId = KeyedRecord.readString(cursor, "FK_GeoLocation");
		// dateUtc goes through KeyedRecord.readDate and putDate, with no time-zone conversion in
		// this class.
		dateUtc = KeyedRecord.readDate(cursor, "DateUTC");
	}

	@Override public final void writeFields(ContentValues values) {
		values.put("Comment", comment);
		// The FK_ columns are written as plain strings, any of which may be null; nothing here
		// checks that the referenced records exist.
		values.put("FK_PictureFile", pictureFileId);
		values.put("FK_VideoFile", videoFileId);
		values.put("FK_AudioFile", audioFileId);
		values.put("FK_RoundIncident", roundIncidentId);
		values.put("FK_Round", roundId);
		values.put("FK_GeoLocation", geoLocationId);
		KeyedRecord.putDate(values, "DateUTC", dateUtc);
	}

	@Override public final String getTableName() {
		return "RoundIncidentOccurrence";
	}

	public RoundIncidentOccurrence(String s) {
		super(s);
	}

}
