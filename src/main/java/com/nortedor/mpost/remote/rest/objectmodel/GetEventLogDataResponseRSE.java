/*
 * Carries a success flag, an event type text and an object identifier.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

public class GetEventLogDataResponseRSE
{
    public boolean Success;
	public String TrueEventType;
	public String ObjectId;

    public GetEventLogDataResponseRSE() 
    {
    
    }
}
