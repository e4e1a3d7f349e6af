/*
 * Plain holder for a patrol's start and end dates.
 */
package com.nortedor.mpost.business.dom;

import java.util.Date;

public class LogbookPatrolBSE
{
	public Date StartDate;
	public Date EndDate;
}
