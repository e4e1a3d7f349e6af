/*
 * Result of getRound: dates, course name and strip counts, justification, comments and entries.
 * The Integer timeout and duration fields can be null, while the int counts default to zero.
 */
package com.nortedor.mview.remote.objectmodel;

import java.util.Date;
import java.util.List;

public class GetRoundResponseRSE {
	public boolean Success;
	public Date StartDate;
	public Date EndDate;
	public String CourseName;
	public int CourseStripCount;
	public int CourseStripMissed;
	public int CourseMinStripNumber;
	public Integer CourseTimeoutMinutes;
	public int CourseStripReaded;
	public boolean IsJustified;
	public String JustifyReason;
	public Integer CourseDurationMinutes;
	public String StartComment;
	public String EndComment;
	public List<RoundEntryInfoRSE> Entries;
}
