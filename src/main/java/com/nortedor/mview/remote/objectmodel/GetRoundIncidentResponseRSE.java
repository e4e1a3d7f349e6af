/*
 * Result of getRoundIncident: comment, local date, GPS location, and an optional picture URL and
 * AwsVideo reference.
 */
package com.nortedor.mview.remote.objectmodel;

import java.util.Date;

public class GetRoundIncidentResponseRSE {

	public boolean Success;
	public String Comment;
	public String AwsVideo;

	public Date DateLocale;
	public GPSLocationRSE GpsLocation;
	public String PictureUrl;
	
}
