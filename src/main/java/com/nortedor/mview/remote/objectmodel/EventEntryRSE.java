/*
 * One entry of an event-log search result, with date, text, type, priority and user.
 */
package com.nortedor.mview.remote.objectmodel;

import java.util.Date;

public class EventEntryRSE {
	public Date Date;
	public String Description;
	public long Type;
	public String Id;
	public int Priority;
	public String Username;
}
