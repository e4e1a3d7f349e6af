/*
 * Result of getPatrol: a success flag with the patrol's start and end dates.
 */
package com.nortedor.mview.remote.objectmodel;

import java.util.Date;

public class GetPatrolResponseRSE {
	public boolean Success;
	public Date StartDate;
	public Date EndDate;
}
