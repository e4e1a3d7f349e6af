/*
 * Represents a strip checked during a round, storing its reference, technology, date, type,
 * caption, comment, rank and scan details on the inner StripCheckedDAE. The round, picture and
 * video are loaded lazily through BusinessContext from string keys on the record. The strip itself
 * is loaded as a StripDAE through the application context. Save and Delete cascade to the picture
 * and video before acting on the checked strip itself.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.dom.StripCheckedDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.Tools;

import java.util.Date;

/*
 * Represents a checked strip (ie. a tag scanned during a round).
 * Can hold a picture and a video file.
 */
public class StripCheckedBSE extends BusinessObject<StripCheckedDAE>
{
	/**
	 * Possible values for the int type stored through setType and the constructor.
	 */
	public static final int TYPE_UNSPECIFIED		= 0;
	public static final int TYPE_TOUR_EXPECTED		= 1;
	public static final int TYPE_TOUR_UNEXPECTED	= 2;
	public static final int TYPE_TOUR_INCIDENT		= 3;
	public static final int TYPE_TOUR_UNKNOWN		= 4;
	public static final int TYPE_TOUR_TIMED			= 5;
	public static final int TYPE_TIMED_CONFIRMED	= 6;

	private RoundBSE m_round;
	/**
	 * Cached links stay null while the stored key is empty or, for the strip, while loading fails,
	 * so the getter tries again on each call.
	 */
	private StripDAE m_strip;
	private FileBSE m_picture;
	private AWSFileBSE m_videoFile;

	public String getReference()
	{
		return m_InnerObject.getReference();
	}

	/**
	 * Private, like setCaption, so the reference and caption are set only by the first
	 * constructor.
	 */
	private void setReference(String reference)
	{
		m_InnerObject.setReference(reference);
	}

	public String getTechnology()
	{
		return m_InnerObject.getTechnology();
	}

	public void setTechnology(String technology)
	{
		m_InnerObject.setTechnology(technology);
	}

	public Date getDate()
	{
		return m_InnerObject.getDate();
	}

	public void setDate(Date date)
	{
		m_InnerObject.setDate(date);
	}

	public RoundBSE getRound()
	{
		if(m_round == null)
		{
			String roundID = m_InnerObject.getRoundID();
			if(!Tools.Strings.isEmpty(roundID))
			{
				m_round = BusinessContext.getObject(RoundBSE.class, roundID);
			}
		}
		return m_round;
	}

	public void setRound(RoundBSE round)
	{
		this.m_round = round;
		this.m_InnerObject.setRoundID(this.m_round != null ? this.m_round.getStringID() : null);
	}

	public int getType()
	{
		return m_InnerObject.getType();
	}

	public void setType(int type)
	{
		m_InnerObject.setType(type);
	}

	public String getCaption()
	{
		return m_InnerObject.getCaption();
	}

	private void setCaption(String caption)
	{
		m_InnerObject.setCaption(caption);
	}

	public String getComment()
	{
		return m_InnerObject.getComment();
	}

	public void setComment(String comment)
	{
		m_InnerObject.setComment(comment);
	}

	/**
	 * When no key is stored, this returns a new unsaved picture FileBSE bound to this checked
	 * strip. A file loaded by key is bound back to it as well.
	 */
	public FileBSE getPictureFile()
	{
		if(m_picture == null)
		{
			String pictureFileID = m_InnerObject.getPictureFileID();

			/// Load picture file if specified
			if(!Tools.Strings.isEmpty(pictureFileID))
			{
				m_picture = BusinessContext.getObject(FileBSE.class, pictureFileID);
				m_picture.setStripChecked(this);
			}
			/// Else build a picture file
			else
			{
				m_picture = new FileBSE(FileType.Picture, this);
			}
		}
		return m_picture;
	}

	public AWSFileBSE getVideoFile() {
		if (m_videoFile == null) {
			String fk_VideoFile = m_InnerObject.getVideoFileID();
			if(!Tools.Strings.isEmpty(fk_VideoFile))
			{
				m_videoFile = BusinessContext.getObject(AWSFileBSE.class, fk_VideoFile);
			}
		}
		return m_videoFile;
	}

	public void setVideoFile(AWSFileBSE videoFile) {
		this.m_videoFile = videoFile;
		this.m_InnerObject.setVideoFileID(this.m_videoFile != null ? this.m_videoFile.getStringID() : null);
	}

	public int getRank() {
		return m_InnerObject.getRank();
	}

	public void setRank(int rank) {
		m_InnerObject.setRank(rank);
	}

	/**
	 * Unlike the other links, this loads the raw StripDAE by ID through the application context,
	 * and returns null if the load reports failure.
	 */
	public StripDAE getStrip()
	{
		if(m_strip == null)
		{
			String stripID = m_InnerObject.getStripID();

			/// Load strip if specified
			if(!Tools.Strings.isEmpty(stripID))
			{
				StripDAE stripDAE = new StripDAE();
				if(stripDAE.load(ApplicationServer.getApplicationContext(), stripID))
				{
					m_strip = stripDAE;
				}
			}
		}
		return m_strip;
	}

	public void setStrip(StripDAE strip)
	{
		this.m_strip = strip;
		// The key comes from the DAE's getId, not from a business object's string ID.
		this.m_InnerObject.setStripID(this.m_strip != null ? this.m_strip.getId() : null);
	}

	public String getServerId() {
		return m_InnerObject.getServerID();
	}

	public void setServerId(String serverId) {
		m_InnerObject.setServerID(serverId);
	}

	public IGPSManager.GPSCoordinates getGpsLocation() {
		return m_InnerObject.getGpsLocation();
	}

	public void setGpsLocation(IGPSManager.GPSCoordinates gpsLocation) {
		m_InnerObject.setGpsLocation(gpsLocation);
	}

	public boolean isReportFilled() {
		return m_InnerObject.isReportFilled();
	}

	public void setIsReportFilled(boolean isReportFilled) {
		m_InnerObject.setIsReportFilled(isReportFilled);
	}

	public CheckpointTimerBSE getTimer() {
		return m_InnerObject.getTimer();
	}

	public void setTimer(CheckpointTimerBSE timer) {
		m_InnerObject.setTimer(timer);
	}

	public Date getFirstScanDate() {
		return m_InnerObject.getFirstScanDate();
	}

	public void setFirstScanDate(Date firstScanDate) {
		m_InnerObject.setFirstScanDate(firstScanDate);
	}

	@Override
	public void Save()
	{
		// Save this object
		if(Tools.Strings.isEmpty(getStringID()))
		{
			// An unsaved checked strip is saved first so that it has an ID when its files are
			// saved. The last super.Save then persists the picture and video keys set in between.
			super.Save();
		}

		/// Save picture
		FileBSE picFile = this.getPictureFile();
		// Skips the empty placeholder picture: the picture is saved only if it holds data or
		// already has an ID.
		if(!Tools.Strings.isEmpty(picFile.getData()) || !Tools.Strings.isEmpty(picFile.getStringID())) // Ensure actually a picture was set
		{
			picFile.Save();
			m_InnerObject.setPictureFileID(picFile.getStringID());
		}

		/// Save video
		AWSFileBSE videoFile = this.getVideoFile();
		if(videoFile != null)
		{
			videoFile.Save();
			// Rewritten after Save so the key matches the file's ID once saved.
			m_InnerObject.setVideoFileID(videoFile.getStringID());
		}

		/// Save checked strip
		super.Save();
	}

	@Override
	public void Delete()
	{
		// Deletes the picture, even an unsaved placeholder, and any video before the checked strip
		// itself.
		getPictureFile().Delete();
		AWSFileBSE videoFile = this.getVideoFile();
		if(videoFile != null)
			videoFile.Delete();
		super.Delete();
	}

	/**
	 * Creates a new unsaved checked strip. The round, strip, files and other fields stay unset
	 * until their setters are called.
	 */
	public StripCheckedBSE(String reference, String technology, Date date, int type, String caption)
	{
		setReference(reference);
		setTechnology(technology);
		setDate(date);
		setType(type);
		setCaption(caption);
	}

	public StripCheckedBSE(StripCheckedDAE innerObject)
	{
		super(innerObject);
	}

	public StripCheckedBSE(String id)
	{
		super(id);
	}
}
