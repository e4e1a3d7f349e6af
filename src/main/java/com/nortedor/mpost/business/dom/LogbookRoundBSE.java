/*
 * Getter-and-setter record of one round on a course: the course's name, time limits and strip
 * counters, the round's dates and comments, whether it was justified and why, and its entries.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.remote.rest.objectmodel.RoundEntryInfoRSE;

import java.util.Date;
import java.util.List;

public class LogbookRoundBSE
{
	private String CourseName;
	/**
	 * Duration and timeout are boxed Integers and may be null when unset, unlike the int strip
	 * counters below, which default to zero.
	 */
	private Integer CourseDurationMinutes;
	private Integer CourseTimeoutMinutes;
	private int CourseMinStripNumber;
	/**
	 * Count, read and missed totals are stored independently; nothing here keeps read plus missed
	 * equal to the count or compares them with the minimum.
	 */
	private int CourseStripCount;
	private int CourseStripReaded;
	private int CourseStripMissed;
	/**
	 * Start and end dates are not checked against each other or against the course duration.
	 */
	private Date StartDate;
	private Date EndDate;
	private String StartComment;
	private String EndComment;
	/**
	 * The flag and the reason are set separately, so a reason may exist while the flag is false,
	 * or the reverse.
	 */
	private boolean IsJustified;
	private String JustifyReason;
	/**
	 * setEntries keeps the caller's list reference rather than a copy.
	 */
	private List<RoundEntryInfoRSE> Entries;


	public String getCourseName()
	{
		return CourseName;
	}

	public void setCourseName(String p_courseName)
	{
		CourseName = p_courseName;
	}

	public Integer getCourseDurationMinutes()
	{
		return CourseDurationMinutes;
	}

	public void setCourseDurationMinutes(Integer p_courseDurationMinutes)
	{
		CourseDurationMinutes = p_courseDurationMinutes;
	}

	public Integer getCourseTimeoutMinutes()
	{
		return CourseTimeoutMinutes;
	}

	public void setCourseTimeoutMinutes(Integer p_courseTimeoutMinutes)
	{
		CourseTimeoutMinutes = p_courseTimeoutMinutes;
	}

	public int getCourseMinStripNumber()
	{
		return CourseMinStripNumber;
	}

	public void setCourseMinStripNumber(int p_courseMinStripNumber)
	{
		CourseMinStripNumber = p_courseMinStripNumber;
	}

	public int getCourseStripCount()
	{
		return CourseStripCount;
	}

	public void setCourseStripCount(int p_courseStripCount)
	{
		CourseStripCount = p_courseStripCount;
	}

	public int getCourseStripReaded()
	{
		return CourseStripReaded;
	}

	public void setCourseStripReaded(int p_courseStripReaded)
	{
		CourseStripReaded = p_courseStripReaded;
	}

	public int getCourseStripMissed()
	{
		return CourseStripMissed;
	}

	public void setCourseStripMissed(int p_courseStripMissed)
	{
		CourseStripMissed = p_courseStripMissed;
	}

	public Date getStartDate()
	{
		return StartDate;
	}

	public void setStartDate(Date p_startDate)
	{
		StartDate = p_startDate;
	}

	public Date getEndDate()
	{
		return EndDate;
	}

	public void setEndDate(Date p_endDate)
	{
		EndDate = p_endDate;
	}

	public String getStartComment()
	{
		return StartComment;
	}

	public void setStartComment(String p_comment)
	{
		StartComment = p_comment;
	}

	public String getEndComment()
	{
		return EndComment;
	}

	public void setEndComment(String p_comment)
	{
		EndComment = p_comment;
	}

	public boolean isJustified()
	{
		return IsJustified;
	}

	public void setJustified(boolean p_isJustified)
	{
		IsJustified = p_isJustified;
	}

	public String getJustifyReason()
	{
		return JustifyReason;
	}

	public void setJustifyReason(String p_justifyReason)
	{
		JustifyReason = p_justifyReason;
	}

	public List<RoundEntryInfoRSE> getEntries()
	{
		return Entries;
	}

	public void setEntries(List<RoundEntryInfoRSE> p_entries)
	{
		Entries = p_entries;
	}

}
