/*
 * Public-field record of a named event's dates and, for gate use, its taker, returner, escort flag
 * and maximum minutes out.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.remote.rest.objectmodel.VisitorInfoRSE;

import java.util.Date;

public class LogbookBunchEventBSE
{
	public String Name;
	public java.util.Date StartDate;
	public java.util.Date EndDate;

	//Gate
	public VisitorInfoRSE Taker;
	public VisitorInfoRSE Returner;
	public Boolean AccompaniementRequired;
	public Integer MaxOutTimeMinutes;
}
