/*
 * Carries a success flag and one event occurrence's details. These are its reference, start and
 * end users and dates, name, nature, category, priority text, maximum duration and standby flag.
 * It also holds its list of EventSubFormInfoRSE subforms.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;
import java.util.List;

public class GetEventOccurenceResponseRSE
{
    public boolean Success;
    public String Reference;
    public String StartUsername;
    public String EndUsername;
    public Date StartDate;
    public Date EndDate;
    public String Name;
    public String Nature;
    public String Category;
    public String Priority;
    public int MaxDuration;
    public boolean CanStandby;
    public List<EventSubFormInfoRSE> SubForms;

    public GetEventOccurenceResponseRSE() 
    {
    
    }
}
