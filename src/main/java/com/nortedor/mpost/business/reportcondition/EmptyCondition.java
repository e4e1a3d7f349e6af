/*
 * A condition with no constraint: it calls every event Valid and every occurrence met, whatever
 * the author role, even for null arguments.
 */
package com.nortedor.mpost.business.reportcondition;

import com.nortedor.mpost.business.dom.EventBSE;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;

public class EmptyCondition implements IReportCondition
{
	@Override
	public ConditionValidity getValidity(final EventBSE event)
	{
		return ConditionValidity.Valid;
	}

	@Override
	public boolean isMet(final EventOccurrenceBSE eventOccurrence, final String authorRoleID)
	{
		return true;
	}
}
