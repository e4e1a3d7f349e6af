/*
 * Six string constants for material states, ranging from Absent and OutOfOrder through Bad and
 * Average to Good and VeryGood.
 */
package com.nortedor.mpost.ui2.logbook.constants;

public class MaterialState {
	public final static String STATE_ABSENT = "Absent";
	public final static String STATE_OUT_OF_ORDER = "OutOfOrder";
	public final static String STATE_BAD = "Bad";
	public final static String STATE_AVERAGE = "Average";
	public final static String STATE_GOOD = "Good";
	public final static String STATE_VERY_GOOD = "VeryGood";
}
