/*
 * A success flag with a post log's name, start comment, and start and end dates.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;

public class GetPostLogResponseRSE
{
    public boolean Success;
    public String Name;
    public String StartComment;
    public Date StartDate;
    public Date EndDate;

    public GetPostLogResponseRSE() 
    {
    
    }
}
