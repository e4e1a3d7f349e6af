/*
 * A batch of event log entries, a flag telling whether more rows exist, and the last row's UTC
 * date.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;
import java.util.List;

public class EventLogSearchResponseRSE
{
    public List<EventEntryRSE> Entries;
    public boolean HasMoreRow;
    public Date LastRowDateUtc;

    public EventLogSearchResponseRSE() 
    {
    
    }
}
