/*
 * A named list of event fields; GetEventOccurenceResponseRSE carries a list of these subforms.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.List;

public class EventSubFormInfoRSE
{
    public String Name;
    public List<EventFieldInfoRSE> Fields;

    public EventSubFormInfoRSE() 
    {
    
    }
}
