/*
 * Result of getVisit: dates and guardroom at each end, visit type and direction, the employee and
 * visitors, and a titled memo.
 */
package com.nortedor.mview.remote.objectmodel;

import java.util.Date;
import java.util.List;

public class GetVisitResponseRSE {
	public boolean Success;
	public Date StartDate;
	public Date EndDate;
	public String StartGuardroom;
	public String EndGuardroom;
	public String VisitType;
	public String Direction;
	public VisitorInfoRSE Employee;
	public List<VisitorInfoRSE> Visitors;
	public String Memo;
	public String MemoTitle;
}
