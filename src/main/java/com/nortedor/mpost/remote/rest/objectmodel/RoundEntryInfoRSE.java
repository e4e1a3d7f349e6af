/*
 * One round entry: planned and actual order, a type code, name, date, comment, and picture and
 * video references.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;

public class RoundEntryInfoRSE
{
	// Possible values of Type
	public final static int ReadedRoundCourseStrip = 0;
	public final static int MissedRoundCourseStrip = 1;
    public final static int ReadedAnotherCourseStrip = 2;
    public final static int IncidentStrip = 3;
     
	public Integer PlannedOrder;
	/**
	 * Left unset, this int stays 0, which reads as ReadedRoundCourseStrip.
	 */
	public int Type;
	public Integer Order;
	public String Name;
	public Date Date;
	public String Comment;
	public String PictureUrl;
	public String AwsVideo;
	
	public RoundEntryInfoRSE()
	{
		
	}
}
