/*
 * One entry of a round. Type holds one of the four codes declared here, for example 1 for
 * MissedRoundCourseStrip, and PlannedOrder and Order are Integer values that can be null.
 */
package com.nortedor.mview.remote.objectmodel;

import java.util.Date;

public class RoundEntryInfoRSE {

	public final static int MissedRoundCourseStrip = 1;
	public final static int ReadedRoundCourseStrip = 0;
	public final static int ReadedAnotherCourseStrip = 2;
	public final static int IncidentStrip = 3;
	
	public Integer PlannedOrder;
	public String Name;
	public String Comment;
	public Integer Order;
	public Date Date;
	public int Type;
	public String PictureUrl;
	public String AwsVideo;
}
