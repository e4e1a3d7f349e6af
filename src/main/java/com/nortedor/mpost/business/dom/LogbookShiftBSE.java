/*
 * Getter-and-setter record of a shift's planned and real start and end dates, its start and end
 * comments, and two lists of material states.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.remote.rest.objectmodel.MaterialStateInfoRSE;

import java.util.Date;
import java.util.List;

public class LogbookShiftBSE
{
	/**
	 * Planned and real dates are independent fields, with no ordering or consistency check here.
	 */
	private Date PlannedStartDate;
	private Date PlannedEndDate;
	private Date RealStartDate;
	private Date RealEndDate;
	/**
	 * The comments stay null when they are never set.
	 */
	private String StartComment;
	private String EndComment;
	/**
	 * Two separate lists of the same element type; each setter stores the given reference, so the
	 * caller's list and this record share changes.
	 */
	private List<MaterialStateInfoRSE> UpdatedMaterials;
	private List<MaterialStateInfoRSE> MaterialStates;


	public Date getPlannedStartDate()
	{
		return PlannedStartDate;
	}

	public void setPlannedStartDate(Date p_plannedStartDate)
	{
		PlannedStartDate = p_plannedStartDate;
	}

	public Date getPlannedEndDate()
	{
		return PlannedEndDate;
	}

	public void setPlannedEndDate(Date p_plannedEndDate)
	{
		PlannedEndDate = p_plannedEndDate;
	}

	public Date getRealStartDate()
	{
		return RealStartDate;
	}

	public void setRealStartDate(Date p_realStartDate)
	{
		RealStartDate = p_realStartDate;
	}

	public Date getRealEndDate()
	{
		return RealEndDate;
	}

	public void setRealEndDate(Date p_realEndDate)
	{
		RealEndDate = p_realEndDate;
	}

	public String getStartComment()
	{
		return StartComment;
	}

	public void setStartComment(String p_startComment)
	{
		StartComment = p_startComment;
	}

	public String getEndComment()
	{
		return EndComment;
	}

	public void setEndComment(String p_endComment)
	{
		EndComment = p_endComment;
	}

	public List<MaterialStateInfoRSE> getUpdatedMaterials()
	{
		return UpdatedMaterials;
	}

	public void setUpdatedMaterials(List<MaterialStateInfoRSE> p_updatedMaterials)
	{
		UpdatedMaterials = p_updatedMaterials;
	}

	public List<MaterialStateInfoRSE> getMaterialStates()
	{
		return MaterialStates;
	}

	public void setMaterialStates(List<MaterialStateInfoRSE> p_materialStates)
	{
		MaterialStates = p_materialStates;
	}


}
