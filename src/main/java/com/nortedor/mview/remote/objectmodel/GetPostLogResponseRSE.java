/*
 * Result of getPostLog: a success flag with the post log's start and end dates.
 */
package com.nortedor.mview.remote.objectmodel;

import java.util.Date;

public class GetPostLogResponseRSE {
	public boolean Success;
	public Date StartDate;
	public Date EndDate;
}
