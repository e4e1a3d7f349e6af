/*
 * Result of getShift: planned and real start and end dates, comments, and the UpdatedMaterials and
 * MaterialStates lists.
 */
package com.nortedor.mview.remote.objectmodel;

import java.util.Date;
import java.util.List;

public class GetShiftResponseRSE {
	public boolean Success;
	public Date PlannedStartDate;
	public Date PlannedEndDate;
	public Date RealStartDate;
	public Date RealEndDate;
	public String StartComment;
	public String EndComment;
	public List<MaterialStateInfoRSE> UpdatedMaterials;
	public List<MaterialStateInfoRSE> MaterialStates;
}
