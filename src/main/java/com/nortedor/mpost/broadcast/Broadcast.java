/*
 * Defines the string keys that name change and discovery events, so senders and listeners share
 * one spelling. Each value is "Broadcast." followed by the constant's own name, which keeps values
 * unique as long as names are unique. A listener matches on the exact string, so renaming a value
 * breaks every existing subscriber.
 */
package com.nortedor.mpost.broadcast;

public class Broadcast {

	/**
	 * The private constructor prevents instances; the class only holds constants.
	 */
	private Broadcast() {
		
	}

	/**
	 * A new key should keep the "Broadcast.NAME" pattern. Two constants sharing one value would
	 * make listeners of either react to both events.
	 */
	public static final String RIGHTS_CHANGE = "Broadcast.RIGHTS_CHANGE";
	public static final String SHIFTINFO_CHANGE = "Broadcast.SHIFTINFO_CHANGE";
	
	public static final String LOCK_CHANGE = "Broadcast.LOCK_CHANGE";
	/**
	 * This is a separate key from LOCK_CHANGE, so a listener registered for one does not receive
	 * the other.
	 */
	public static final String LOCK_INITIALIZED = "Broadcast.LOCK_INITIALIZED";

	public static final String SCHEDULEDEVENT_CHANGE = "Broadcast.SCHEDULEDEVENT_CHANGE";
	public static final String ASSIGNEDOPENEVENT_CHANGE = "Broadcast.ASSIGNEDOPENEVENT_CHANGE";
	public static final String SCHEDULEDEVENTHIGHLIGHT_CHANGE = "Broadcast.SCHEDULEDEVENTHIGHLIGHT_CHANGE";

	public static final String POSTORDER_CHANGE = "Broadcast.POSTORDER_CHANGE";
	public static final String BUNCHEVENT_CHANGE = "Broadcast.BUNCHEVENT_CHANGE";
	/**
	 * The *LOAD_CHANGE keys are distinct strings from their plain *_CHANGE counterparts, so each
	 * needs its own subscription.
	 */
	public static final String BUNCHEVENTLOAD_CHANGE = "Broadcast.BUNCHEVENTLOAD_CHANGE";

	public static final String MESSAGE_CHANGE = "Broadcast.MESSAGE_CHANGE";
	public static final String TASK_CHANGE = "Broadcast.TASK_CHANGE";
	public static final String MISSION_CHANGE = "Broadcast.MISSION_CHANGE";

	public static final String TRIP_CHANGE = "Broadcast.TRIP_CHANGE";
	public static final String VISITOR_CHANGE = "Broadcast.VISITOR_CHANGE";
	public static final String VISITORLOAD_CHANGE = "Broadcast.VISITORLOAD_CHANGE";
	public static final String PLANNEDVISIT_CHANGE = "Broadcast.PLANNEDVISIT_CHANGE";
	public static final String AUDIT_CHANGE = "Broadcast.AUDIT_CHANGE";
	public static final String FIELDCHECK_UPDATE = "Broadcast.FIELDCHECK_UPDATE";
	public static final String PARKINGVEHICLE_CHANGE = "Broadcast.PARKINGVEHICLE_CHANGE";
	public static final String PARKINGVIOLATION_CHANGE = "Broadcast.PARKINGVIOLATION_CHANGE";

	public static final String PTTCHANNEL_CHANGE = "Broadcast.PTTCHANNEL_CHANGE";

	/**
	 * These two keys end in _DISCOVERED rather than _CHANGE, and the exact text must be used when
	 * matching.
	 */
	public static final String BADGE_DISCOVERED = "Broadcast.BADGE_DISCOVERED";
	public static final String TAG_DISCOVERED = "Broadcast.TAG_DISCOVERED";

	public static final String STATISTICS_UPDATED = "Broadcast.STATISTICS_UPDATED";
	
	public static final String BREAK_NOTIFICATION_CHANGE = "Broadcast.BREAK_NOTIFICATION_CHANGE";

	public static final String UPLOAD_UPDATE = "Broadcast.UPLOAD_UPDATE";
	public static final String FORCE_UPLOAD = "Broadcast.FORCE_UPLOAD";
	
	public static final String TRAININGSESSION_CHANGE = "Broadcast.TRAININGSESSION_CHANGE";
	public static final String USERTRAININGDATA_CHANGE = "Broadcast.USERTRAININGDATA_CHANGE";
	public static final String NEARBYLWPALERT_CHANGE = "Broadcast.NEARBYLWPALERT_CHANGE";
	
	public static final String CERTIFIEDMESSAGE_CHANGE = "Broadcast.CERTIFIEDMESSAGE_CHANGE";
	
	public static final String URGENT_TIMER_CHANGE = "Broadcast.URGENT_TIMER_CHANGE";
	
	public static final String CAMPAIGN_CHANGE = "Broadcast.CAMPAIGN_CHANGE";

	/**
	 * This key ends in _CHANGED, not the _CHANGE used elsewhere. Code matching by pattern or by
	 * hand must use this exact spelling.
	 */
	public static final String ASSIGNMENT_CHANGED = "Broadcast.ASSIGNMENT_CHANGED";
}
