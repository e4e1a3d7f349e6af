/*
 * A success flag with a patrol's start and end dates.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;

public class GetPatrolResponseRSE
{
    public boolean Success;
    public Date StartDate;
    public Date EndDate;

    public GetPatrolResponseRSE() 
    {
    
    }
}
