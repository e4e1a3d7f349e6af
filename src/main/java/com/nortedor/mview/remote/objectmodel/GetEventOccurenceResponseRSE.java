/*
 * Result of getEventOccurence: reference, name, start and end with their users, and priority,
 * nature and category as strings. It also holds the maximum duration, a standby flag and the
 * sub-forms.
 */
package com.nortedor.mview.remote.objectmodel;

import java.util.Date;
import java.util.List;

public class GetEventOccurenceResponseRSE {
	public boolean Success;
	public String Reference;
	public String Name;
	public Date StartDate;
	public String StartUsername;
	public Date EndDate;
	public String EndUsername;
	public String Priority;
	public String Nature;
	public String Category;
	public int MaxDuration;
	public boolean CanStandby;
	public List<EventSubFormInfoRSE> SubForms;
}
