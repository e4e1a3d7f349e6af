/*
 * Carries a success flag, planned and real start and end dates, a name, a description, and the
 * mission's tasks as MissionTaskInfoRSE entries.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;
import java.util.List;

public class GetMissionResponseRSE
{
	public boolean Success;
    public Date PlannedStartDate;
    public Date PlannedEndDate;
    public Date RealStartDate;
    public Date RealEndDate;
    public String Name;
    public String Description;
    public List<MissionTaskInfoRSE> Tasks;

	public GetMissionResponseRSE()
	{
		
	}
}
