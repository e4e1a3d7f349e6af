/*
 * Priority levels as int constants, ordered NONE below LOW, MEDIUM and HIGH.
 */
package com.nortedor.mpost.ui2.logbook.constants;

public class EventPriority {
	public final static int NONE = -1;
	public final static int LOW = 0;
	public final static int MEDIUM = 1;
	public final static int HIGH = 2;
}
