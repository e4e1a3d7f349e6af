/*
 * Getter-and-setter record of a mission's outcome, name, description, planned and actual start and
 * end dates, and its task list.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.remote.rest.objectmodel.MissionTaskInfoRSE;

import java.util.Date;
import java.util.List;

public class LogbookMissionBSE
{
	/**
	 * Primitive, so it defaults to false until setSuccess is called.
	 */
	private boolean Success;
	private String Name;
	private String Description;
	/**
	 * Planned and real dates are stored separately, and nothing here checks that they agree or are
	 * in order.
	 */
	private Date PlannedStartDate;
	private Date RealStartDate;
	private Date PlannedEndDate;
	private Date RealEndDate;
	/**
	 * The setter stores the given list reference itself, so later changes to that list show
	 * through getTasks.
	 */
	private List<MissionTaskInfoRSE> Tasks;


	public boolean isSuccess()
	{
		return Success;
	}

	public void setSuccess(boolean p_success)
	{
		Success = p_success;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String p_name)
	{
		Name = p_name;
	}

	public String getDescription()
	{
		return Description;
	}

	public void setDescription(String p_description)
	{
		Description = p_description;
	}

	public Date getPlannedStartDate()
	{
		return PlannedStartDate;
	}

	public void setPlannedStartDate(Date p_plannedStartDate)
	{
		PlannedStartDate = p_plannedStartDate;
	}

	public Date getRealStartDate()
	{
		return RealStartDate;
	}

	public void setRealStartDate(Date p_realStartDate)
	{
		RealStartDate = p_realStartDate;
	}

	public Date getPlannedEndDate()
	{
		return PlannedEndDate;
	}

	public void setPlannedEndDate(Date p_plannedEndDate)
	{
		PlannedEndDate = p_plannedEndDate;
	}

	public Date getRealEndDate()
	{
		return RealEndDate;
	}

	public void setRealEndDate(Date p_realEndDate)
	{
		RealEndDate = p_realEndDate;
	}

	public List<MissionTaskInfoRSE> getTasks()
	{
		return Tasks;
	}

	public void setTasks(List<MissionTaskInfoRSE> p_tasks)
	{
		Tasks = p_tasks;
	}

}
