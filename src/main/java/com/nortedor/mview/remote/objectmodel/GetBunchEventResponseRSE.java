/*
 * Result of getBunchEvent: its name and dates, the Taker and Returner visitors, and Integer and
 * Boolean fields that may be null.
 */
package com.nortedor.mview.remote.objectmodel;

import java.util.Date;

public class GetBunchEventResponseRSE {
	public boolean Success;
	public Date StartDate;
	public Date EndDate;
	public String Name;
	public Integer MaxOutTimeMinutes;
	public VisitorInfoRSE Taker;
	public VisitorInfoRSE Returner;
	public Boolean AccompaniementRequired;
}
