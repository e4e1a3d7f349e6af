/*
 * A condition that never applies: it calls every event Invalid and no occurrence met, whatever the
 * author role, even for null arguments.
 */
package com.nortedor.mpost.business.reportcondition;

import com.nortedor.mpost.business.dom.EventBSE;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;

public class InvalidCondition implements IReportCondition
{
	@Override
	public ConditionValidity getValidity(final EventBSE event)
	{
		return ConditionValidity.Invalid;
	}

	@Override
	public boolean isMet(final EventOccurrenceBSE eventOccurrence, final String authorRoleID)
	{
		return false;
	}
}
