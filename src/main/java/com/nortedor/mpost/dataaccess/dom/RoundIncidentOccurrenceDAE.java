/*
 * Records one occurrence of a round incident: a comment, links to picture, video and audio files,
 * to a RoundIncident row, to a round and to a geolocation, plus a UTC date. Each link is kept as a
 * string id in an FK_ column, not as a loaded object. FillContentValues writes all eight fields
 * into ContentValues, and BuildEntity reads them back from a Cursor with the same keys.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class RoundIncidentOccurrenceDAE extends DataObject {
	
	private static final String KEY_COMMENT = "Comment";
	private static final String KEY_FK_PICTUREFILE = "FK_PictureFile";
	private static final String KEY_FK_VIDEOFILE = "FK_VideoFile";
	private static final String KEY_FK_AUDIOFILE = "FK_AudioFile";
	private static final String KEY_FK_ROUNDINCIDENT = "FK_RoundIncident";
	private static final String KEY_FK_ROUND = "FK_Round";
	private static final String KEY_FK_GEOLOCATION = "FK_GeoLocation";
	private static final String KEY_DATEUTC = "DateUTC";

	private static final String DATABASE_TABLENAME = "RoundIncidentOccurrence";	
	
	public RoundIncidentOccurrenceDAE() {
		
	}
	
	public RoundIncidentOccurrenceDAE(String id) {
		super(id);
	}
	
	/**
	 * All of these are reference types, so each stays null until a caller sets it or BuildEntity
	 * fills it.
	 */
	private String	m_Comment;
	private String	m_FK_PictureFile;
	private String	m_FK_VideoFile;
	private String	m_FK_AudioFile;
	private String	m_FK_RoundIncident;
	private String	m_FK_Round;
	private String	m_FK_GeoLocation;
	/**
	 * Only the name says UTC; the Date holds an instant, and SetFieldValue decides how it becomes
	 * a column value.
	 */
	private Date	m_DateUTC;

	public String getComment()
	{ return m_Comment; }
	public void setComment(String comment)
	{ m_Comment = comment; }
	
	public String getFK_PictureFile()
	{ return m_FK_PictureFile; }
	public void setFK_PictureFile(String pictureFileId)
	{ m_FK_PictureFile = pictureFileId; }
	
	public String getFK_VideoFile()
	{ return m_FK_VideoFile; }
	public void setFK_VideoFile(String videoFileId)
	{ m_FK_VideoFile = videoFileId; }

	public String getFK_AudioFile()
	{ return m_FK_AudioFile; }
	public void setFK_AudioFile(String audioFileId)
	{ m_FK_AudioFile = audioFileId; }
	
	public String getFK_RoundIncident()
	{ return m_FK_RoundIncident; }
	public void setFK_RoundIncident(String roundIncidentId)
	{ m_FK_RoundIncident = roundIncidentId; }

	public String getFK_Round()
	{ return m_FK_Round; }
	public void setFK_Round(String roundId)
	{ m_FK_Round = roundId; }
	
	public String getFK_GeoLocation()
	{ return m_FK_GeoLocation; }
	public void setFK_GeoLocation(String geoLocationId)
	{ m_FK_GeoLocation = geoLocationId; }

	public Date getDateUTC()
	{ return m_DateUTC; }
	public void setDateUTC(Date date)
	{ m_DateUTC = date; }
	
	@Override
	protected void FillContentValues(ContentValues values) {
		// Order here does not matter, since ContentValues is keyed by name; only the keys must
		// match those read in BuildEntity.
		this.SetFieldValue(values, KEY_COMMENT, this.m_Comment);
		this.SetFieldValue(values, KEY_FK_PICTUREFILE, this.m_FK_PictureFile);
		this.SetFieldValue(values, KEY_FK_VIDEOFILE, this.m_FK_VideoFile);
		this.SetFieldValue(values, KEY_FK_AUDIOFILE, this.m_FK_AudioFile);
		this.SetFieldValue(values, KEY_FK_ROUNDINCIDENT, this.m_FK_RoundIncident);
		this.SetFieldValue(values, KEY_FK_ROUND, this.m_FK_Round);
		this.SetFieldValue(values, KEY_FK_GEOLOCATION, this.m_FK_GeoLocation);
		this.SetFieldValue(values, KEY_DATEUTC, this.m_DateUTC);
	}

	@Override
	protected void BuildEntity(Cursor cursor) {
		// Every foreign key is read as a string, matching the string ids the setters accept.
		this.m_Comment = this.GetFieldValueAsString(cursor, KEY_COMMENT);
		this.m_FK_PictureFile = this.GetFieldValueAsString(cursor, KEY_FK_PICTUREFILE);
		this.m_FK_VideoFile = this.GetFieldValueAsString(cursor, KEY_FK_VIDEOFILE);
		this.m_FK_AudioFile = this.GetFieldValueAsString(cursor, KEY_FK_AUDIOFILE);
		this.m_FK_RoundIncident = this.GetFieldValueAsString(cursor, KEY_FK_ROUNDINCIDENT);
		this.m_FK_Round = this.GetFieldValueAsString(cursor, KEY_FK_ROUND);
		this.m_FK_GeoLocation = this.GetFieldValueAsString(cursor, KEY_FK_GEOLOCATION);
		this.m_DateUTC = this.GetFieldValueAsDate(cursor, KEY_DATEUTC);
	}	
	
	@Override
	public String getTableName() {
		return DATABASE_TABLENAME;
	}	
	
}
