/*
 * One event log entry with its id, user name, description, date, type text and integer priority.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;

public class EventEntryRSE
{
    public String Id;
    public String Username;
    public String Description;
    public Date Date;
    public String Type;
    public int Priority;

    public EventEntryRSE() 
    {
    
    }
}
