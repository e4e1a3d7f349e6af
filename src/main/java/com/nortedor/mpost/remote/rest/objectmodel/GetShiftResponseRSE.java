/*
 * A shift's success flag, planned and real dates, and start and end comments. It also holds two
 * MaterialStateInfoRSE lists, one for material states and one for updated materials.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;
import java.util.List;

public class GetShiftResponseRSE
{
	public boolean Success;
    public Date PlannedStartDate;
    public Date PlannedEndDate;
    public Date RealStartDate;
    public Date RealEndDate;
    public String StartComment;
    public String EndComment;
    public List<MaterialStateInfoRSE> MaterialStates;
    public List<MaterialStateInfoRSE> UpdatedMaterials; 

	public GetShiftResponseRSE()
	{
		
	}
}
