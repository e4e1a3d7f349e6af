/*
 * Result of searchEventLog: the matching entries, a HasMoreRow flag and LastRowDateUtc.
 */
package com.nortedor.mview.remote.objectmodel;

import java.util.Date;
import java.util.List;

public class EventLogSearchResponseRSE {
	public List<EventEntryRSE> Entries;
	public boolean HasMoreRow;
	public Date LastRowDateUtc;
}
