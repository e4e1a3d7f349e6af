/*
 * Plain holder for a post log's name, dates and start comment.
 */
package com.nortedor.mpost.business.dom;

import java.util.Date;

public class LogbookPostLogBSE
{
	public String Name;
	public java.util.Date StartDate;
	public java.util.Date EndDate;
	public String StartComment;
}
