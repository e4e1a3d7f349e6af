package com.nortedor.mpost.business.reportcondition;

import com.nortedor.mpost.business.dom.EventBSE;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;

/**
 * An interface allowing to define if an event is visible for a user as a reportable event.
 */
public interface IReportCondition
{
	/**
	 * Checks the condition's configuration against the event definition, independent of any
	 * occurrence.
	 */
	ConditionValidity getValidity(final EventBSE event);

	boolean isMet(final EventOccurrenceBSE eventOccurrence, final String authorRoleID);
}
