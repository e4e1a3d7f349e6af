/*
 * Public-field record of a round incident: its local date, comment, GPS location, video reference
 * and picture URL.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.remote.rest.objectmodel.GPSLocationRSE;

import java.util.Date;

public class LogbookRoundIncidentBSE
{
	public Date DateLocale;
	public String Comment;
	public GPSLocationRSE GpsLocation;
	public String AwsVideo;
	public String PictureUrl;
}
