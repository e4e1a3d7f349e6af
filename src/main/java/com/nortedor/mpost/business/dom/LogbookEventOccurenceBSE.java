/*
 * Public-field record of one event occurrence: its name, start and end dates, classification
 * strings, the users who started and ended it, standby and duration settings, and its sub-forms.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.remote.rest.objectmodel.EventSubFormInfoRSE;

import java.util.Date;
import java.util.List;

public class LogbookEventOccurenceBSE
{
	public String Name;
	public java.util.Date StartDate;
   public java.util.Date EndDate;
	public String Nature;
	public String Priority;
	public String Category;
	public String Reference;
	public String StartUsername;
	public String EndUsername;
	public boolean CanStandby;
	public int MaxDuration;
	public List<EventSubFormInfoRSE> SubForms;
}
