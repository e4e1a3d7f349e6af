/*
 * The three possible outcomes of checking a report condition against an event.
 */
package com.nortedor.mpost.business.reportcondition;

public enum ConditionValidity
{
	Invalid,
	PartiallyImpossible,
	Valid
}
