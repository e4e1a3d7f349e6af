/*
 * Records one occurrence of a round incident during a round, with a date, a comment and an
 * optional picture, video and geolocation. Each related object is kept on the inner record as a
 * string foreign key. It is loaded through BusinessContext on first access and then cached in a
 * field, and setters update both the cache and the key. Save and Delete cascade to the attached
 * picture, video and location before acting on the occurrence itself.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.dom.RoundIncidentOccurrenceDAE;
import com.nortedor.shared.Tools;

import java.util.Date;

public class RoundIncidentOccurrenceBSE extends BusinessObject<RoundIncidentOccurrenceDAE>
{
	/**
	 * Cached related objects stay null until a getter loads them or a setter assigns them. While
	 * the stored key is empty the cache stays null, so each getter call reads the key again.
	 */
	private RoundIncidentBSE m_roundIncident;
	private RoundBSE m_round;
	private FileBSE m_pictureFile;
	private AWSFileBSE m_videoFile;
	private GeoLocationBSE m_geoLocation;

	public String getComment()
	{
		return m_InnerObject.getComment();
	}
	public void setComment(String comment)
	{
		m_InnerObject.setComment(comment);
	}

	/**
	 * When no key is stored, this builds an unsaved picture FileBSE bound to this occurrence,
	 * which Save later skips unless data was put into it. A file loaded by key is also bound back
	 * to this occurrence.
	 */
	public FileBSE getPictureFile()
	{
		if(m_pictureFile == null)
		{
			String fk_PictureFile = m_InnerObject.getFK_PictureFile();

			/// Load picture file if specified
			if(!Tools.Strings.isEmpty(fk_PictureFile))
			{
				m_pictureFile = BusinessContext.getObject(FileBSE.class, fk_PictureFile);
				m_pictureFile.setRoundIncidentOccurrence(this);
			}
			/// Else build a picture file
			else
			{
				m_pictureFile = new FileBSE(FileType.Picture, this);
			}
		}
		return m_pictureFile;
	}

	public AWSFileBSE getVideoFile() {
		if (m_videoFile == null) {
			String fk_VideoFile = m_InnerObject.getFK_VideoFile();
			if(!Tools.Strings.isEmpty(fk_VideoFile))
			{
				m_videoFile = BusinessContext.getObject(AWSFileBSE.class, fk_VideoFile);
			}
		}
		return m_videoFile;
	}

	public void setVideoFile(AWSFileBSE videoFile) {
		this.m_videoFile = videoFile;
		this.m_InnerObject.setFK_VideoFile(this.m_videoFile != null ? this.m_videoFile.getStringID() : null);
	}

	public RoundIncidentBSE getRoundIncident() {
		if(m_roundIncident == null)
		{
			String fk_RoundIncident = m_InnerObject.getFK_RoundIncident();

			/// Load round incident if specified
			if(!Tools.Strings.isEmpty(fk_RoundIncident))
			{
				m_roundIncident = BusinessContext.getObject(RoundIncidentBSE.class, fk_RoundIncident);
			}
		}
		return m_roundIncident;
	}

	/**
	 * Private, like setRound and setDateUTC, so the incident, round and date are set only by the
	 * first constructor.
	 */
	private void setRoundIncident(RoundIncidentBSE roundIncident) {
		this.m_roundIncident = roundIncident;
		this.m_InnerObject.setFK_RoundIncident(this.m_roundIncident != null ? this.m_roundIncident.getStringID() : null);
	}

	public RoundBSE getRound() {
		if(m_round == null)
		{
			String fk_Round = m_InnerObject.getFK_Round();
			if(!Tools.Strings.isEmpty(fk_Round))
			{
				m_round = BusinessContext.getObject(RoundBSE.class, fk_Round);
			}
		}
		return m_round;
	}

	private void setRound(RoundBSE round) {
		this.m_round = round;
		this.m_InnerObject.setFK_Round(this.m_round !=null ? this.m_round.getStringID() : null);
	}

	public Date getDateUTC() {
		return m_InnerObject.getDateUTC();
	}

	private void setDateUTC(Date date_UTC) {
		this.m_InnerObject.setDateUTC(date_UTC);
	}

	public GeoLocationBSE getGeoLocation()
	{
		if(m_geoLocation == null)
		{
			String fk_GeoLocation = m_InnerObject.getFK_GeoLocation();
			if(!Tools.Strings.isEmpty(fk_GeoLocation))
			{
				m_geoLocation = BusinessContext.getObject(GeoLocationBSE.class, fk_GeoLocation);
			}
		}
		return m_geoLocation;
	}

	public void setGeoLocation(GeoLocationBSE geoLocation)
	{
			this.m_geoLocation = geoLocation;
			this.m_InnerObject.setFK_GeoLocation(this.m_geoLocation != null ? this.m_geoLocation.getStringID() : null);
	}

	@Override
	public void Save() {

		// Save this object
		if(Tools.Strings.isEmpty(getStringID()))
		{
			// An occurrence without an ID is saved once up front so that it has an ID when its
			// files and location are saved. The final super.Save then stores the keys written in
			// between.
			super.Save();
		}

		/// Save picture
		FileBSE picFile = this.getPictureFile();
		// The picture is saved only if it has data or was stored before. For example, the empty
		// placeholder from getPictureFile has neither, so it is skipped and the key stays unset.
		if(!Tools.Strings.isEmpty(picFile.getData()) || !Tools.Strings.isEmpty(picFile.getStringID())) // Ensure actually a picture was set
		{
			picFile.Save();
			m_InnerObject.setFK_PictureFile(picFile.getStringID());
		}

		/// Save video
		AWSFileBSE videoFile = this.getVideoFile();
		if(videoFile != null)
		{
			videoFile.Save();
			// Rewriting the key after Save picks up an ID the file may not have had when
			// setVideoFile stored it.
			m_InnerObject.setFK_VideoFile(videoFile.getStringID());
		}

		GeoLocationBSE geoLocationBSE = this.getGeoLocation();
		if(geoLocationBSE != null)
		{
			geoLocationBSE.Save();
			m_InnerObject.setFK_GeoLocation(geoLocationBSE.getStringID());
		}

		/// Save round incident occurrence
		super.Save();
	}

	@Override
	public void Delete()
	{
		// Children are deleted first: the picture, then the video and location when present, then
		// the occurrence. The picture is asked to delete even when it is the unsaved placeholder.
		getPictureFile().Delete();
		AWSFileBSE videoFile = this.getVideoFile();
		if(videoFile != null)
			videoFile.Delete();
		GeoLocationBSE geoLocationBSE = this.getGeoLocation();
		if(geoLocationBSE != null)
			geoLocationBSE.Delete();
		super.Delete();
	}

	/**
	 * Builds a new, unsaved occurrence, and the setters write the incident and round IDs as keys;
	 * passing null stores a null key.
	 */
	public RoundIncidentOccurrenceBSE(RoundIncidentBSE roundIncidentBSE, RoundBSE roundBSE, Date date_UTC)
	{
		setRoundIncident(roundIncidentBSE);
		setRound(roundBSE);
		setDateUTC(date_UTC);
	}

	public RoundIncidentOccurrenceBSE(RoundIncidentOccurrenceDAE innerObject) {
		super(innerObject);
	}

	public RoundIncidentOccurrenceBSE(String id) {
		super(id);
	}
}
