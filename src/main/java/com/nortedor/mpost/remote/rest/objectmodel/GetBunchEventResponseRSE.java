/*
 * Carries a success flag, the taker and returner as VisitorInfoRSE, a name, and start and end
 * dates. Its Boolean and Integer fields may be null.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;

public class GetBunchEventResponseRSE
{
	public boolean Success;
	public VisitorInfoRSE Taker;
	public VisitorInfoRSE Returner;
    public String Name;
    public Date StartDate;
    public Date EndDate;
    public Boolean AccompaniementRequired;
    public Integer MaxOutTimeMinutes;

	public GetBunchEventResponseRSE()
	{
		
	}
}
