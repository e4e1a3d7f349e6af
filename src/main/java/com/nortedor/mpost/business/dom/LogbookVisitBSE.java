/*
 * Public-field record of a visit: its type, employee, dates, start and end guardrooms, memo text
 * and title, direction, and visitor list.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.remote.rest.objectmodel.VisitorInfoRSE;

import java.util.Date;
import java.util.List;

public class LogbookVisitBSE
{
	public String VisitType;
	public VisitorInfoRSE Employee;
	public java.util.Date StartDate;
	public java.util.Date EndDate;
	public String StartGuardroom;
	public String EndGuardroom;
	public String Memo;
	public String MemoTitle;
	public String Direction;
	public List<VisitorInfoRSE> Visitors;
}
