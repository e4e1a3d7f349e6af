/*
 * A round's success flag, dates, comments, justification, course strip counts and timings, plus
 * its RoundEntryInfoRSE entries.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;
import java.util.List;

public class GetRoundResponseRSE
{
	public boolean Success;
	public Date StartDate;
	public Date EndDate;
	public int CourseMinStripNumber;
	public int CourseStripCount;
	public int CourseStripMissed;
	public int CourseStripReaded;
	public String CourseName;
	public String StartComment;
    public String EndComment;
    public boolean IsJustified;
    public String JustifyReason;
    /**
     * These two Integer fields may be null, while the int strip counts above read 0 when unset.
     */
    public Integer CourseDurationMinutes;
    public Integer CourseTimeoutMinutes;
	public List<RoundEntryInfoRSE> Entries;

	public GetRoundResponseRSE()
	{
		
	}
}
