/*
 * A visit's success flag, dates, start and end guardrooms, type, direction, memo title and text.
 * It also holds the employee and the visitors as VisitorInfoRSE entries.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;
import java.util.List;

public class GetVisitResponseRSE
{
	public boolean Success;
    public Date StartDate;
    public Date EndDate;
    public String StartGuardroom;
    public String EndGuardroom;
    public String VisitType;
    public String Direction;
    public String MemoTitle;
    public VisitorInfoRSE Employee;
    public List<VisitorInfoRSE> Visitors;   
    public String Memo;

	public GetVisitResponseRSE()
	{
		
	}
}
