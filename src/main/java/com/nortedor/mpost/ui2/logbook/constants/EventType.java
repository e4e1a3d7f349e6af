/*
 * Maps logbook event-type strings to display resources: icons, translated names, time-field labels
 * and colours. Each lookup reads a static map built once at class load. A type with no entry,
 * including a null type since HashMap accepts null keys, gets a fallback instead of an error. ALL
 * gathers the 31 type constants for callers that iterate over every type.
 */
package com.nortedor.mpost.ui2.logbook.constants;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;

import java.util.HashMap;
import java.util.Map;

public class EventType {
	public final static String NONE[] = {};

	public final static String SHIFTSTART = "ShiftStart";
	public final static String SHIFTEND = "ShiftEnd";
	public final static String VISITORIN = "VisitorIn";
	public final static String VISITOROUT = "VisitorOut";
	public final static String KEYIN = "KeyIn";
	public final static String KEYOUT = "KeyOut";
	public final static String TOURSTART = "TourStart";
	public final static String TOUREND = "TourEnd";
	public final static String POSTSTART = "PostStart";
	public final static String POSTEND = "PostEnd";
	public final static String BREAKSTART = "BreakStart";
	public final static String BREAKEND = "BreakEnd";
	public final static String XRAYSTART = "XRayStart";
	public final static String XRAYEND = "XRayEnd";
	public final static String REPORT = "Report";
	public final static String PHONE = "Phone";
	public final static String INFO = "Information";
	public final static String INCIDENT = "Incident";
	public final static String PTI = "Alerts";
	public final static String DARENTRY = "RoundIncident";
	public final static String VCPSTART = "VirtualCloseProtectionStart";
	public final static String VCPEND = "VirtualCloseProtectionEnd";
	public final static String SHIFTCONFIRM = "ShiftConfirmation";
	public final static String TASKCREATED = "TaskCreated";
	public final static String TASKENDED = "TaskEnded";
	public final static String CAMPAIGN = "Campaign";
	public final static String SHIFT_MODIFIED = "ShiftModified";
	public final static String SHIFTDELETED = "ShiftDeleted";
	public final static String MISSION_START = "StartMission";
	public final static String MISSION_END = "EndMission";
	public final static String BREAKWAIVED="BreakWaived";

	/**
	 * Lists every string constant declared above in declaration order, 31 in all; a new type must
	 * be added here too for iteration over ALL to reach it.
	 */
	public final static String[] ALL = {
		SHIFTSTART, SHIFTEND, VISITORIN, VISITOROUT, KEYIN, KEYOUT, TOURSTART, TOUREND,
		POSTSTART, POSTEND, BREAKSTART, BREAKEND, XRAYSTART, XRAYEND, REPORT, PHONE,
		INFO, INCIDENT, PTI, DARENTRY, VCPSTART, VCPEND, SHIFTCONFIRM,
		TASKCREATED, TASKENDED, CAMPAIGN, SHIFT_MODIFIED, SHIFTDELETED, MISSION_START, MISSION_END,
		BREAKWAIVED
	};

	/**
	 * The init methods read the type strings, which are compile-time constants and so are ready
	 * whatever the field order. The maps are filled only here and are not modified afterwards.
	 */
	private final static Map<String, Integer> EventTypeIconResIds = initEventTypeIconResIds();
	private final static Map<String, Integer> EventTypeNameResIds = initEventTypeNameResIds();
	private final static Map<String, Integer> EventTypeLabelResIds = initEventTypeLabelResIds();
	private final static Map<String, Integer> EventTypeColors = initEventTypeColors();

	/**
	 * Covers 23 of the 31 types. VCPSTART, VCPEND, SHIFTCONFIRM, TASKCREATED, TASKENDED, CAMPAIGN,
	 * SHIFT_MODIFIED and SHIFTDELETED have no icon and fall back to the INFO icon.
	 */
	private static Map<String, Integer> initEventTypeIconResIds() {
		Map<String, Integer> out = new HashMap<String, Integer>();
		out.put(SHIFTSTART, R.drawable.ic_shift_start);
		out.put(SHIFTEND, R.drawable.ic_shift_end);
		out.put(VISITORIN, R.drawable.ic_visitor);
		out.put(VISITOROUT, R.drawable.ic_visitor_out);
		out.put(KEYIN, R.drawable.key_in);
		out.put(KEYOUT, R.drawable.key_out);
		out.put(TOURSTART, R.drawable.ic_walk);
		out.put(TOUREND, R.drawable.ic_walk_back);
		out.put(POSTSTART, R.drawable.ic_post_start);
		out.put(POSTEND, R.drawable.ic_post_end);
		out.put(BREAKSTART, R.drawable.ic_break_black);
		out.put(BREAKEND, R.drawable.ic_break_done_black);
		out.put(XRAYSTART, R.drawable.ic_xray_start);
		out.put(XRAYEND, R.drawable.ic_xray_end);
		out.put(REPORT, R.drawable.ic_activity_report);
		out.put(PHONE, R.drawable.ic_device);
		out.put(INFO, R.drawable.ic_information_black);
		out.put(INCIDENT, R.drawable.ic_incident_report);
		out.put(PTI, R.drawable.ic_need_assistance);
		out.put(DARENTRY, R.drawable.ic_dar_entry);
		out.put(MISSION_START, R.drawable.ic_mission_start);
		out.put(MISSION_END, R.drawable.ic_mission_end);
		out.put(BREAKWAIVED, R.drawable.ic_break_waived);
		return out;
	}

	/**
	 * Holds the same 23 types as the icon map; the other eight resolve to no name and are shown as
	 * "Unknown".
	 */
	private static Map<String, Integer> initEventTypeNameResIds() {
		Map<String, Integer> out = new HashMap<String, Integer>();
		out.put(SHIFTSTART, R.string.mpost_logbook_type_start_of_shift);
		out.put(SHIFTEND, R.string.mpost_logbook_type_end_of_shift);
		out.put(VISITORIN, R.string.mpost_logbook_type_visitor_in);
		out.put(VISITOROUT, R.string.mpost_logbook_type_visitor_out);
		out.put(KEYIN, R.string.mpost_logbook_type_key_in);
		out.put(KEYOUT, R.string.mpost_logbook_type_key_out);
		out.put(TOURSTART, R.string.mpost_logbook_type_start_tour);
		out.put(TOUREND, R.string.mpost_logbook_type_end_tour);
		out.put(POSTSTART, R.string.mpost_logbook_type_post_start);
		out.put(POSTEND, R.string.mpost_logbook_type_post_end);
		out.put(BREAKSTART, R.string.mpost_logbook_type_break_start);
		out.put(BREAKEND, R.string.mpost_logbook_type_break_end);
		out.put(XRAYSTART, R.string.mpost_logbook_xray_start);
		out.put(XRAYEND, R.string.mpost_logbook_xray_end);
		out.put(REPORT, R.string.mpost_logbook_type_report);
		out.put(PHONE, R.string.mpost_logbook_type_phone);
		out.put(INFO, R.string.mpost_logbook_type_information);
		out.put(INCIDENT, R.string.mpost_logbook_type_incident_report);
		out.put(PTI, R.string.mpost_logbook_type_pti);
		out.put(DARENTRY, R.string.mpost_logbook_type_dar_entry);
		out.put(MISSION_START, R.string.mpost_logbook_type_mission_start);
		out.put(MISSION_END, R.string.mpost_logbook_type_mission_end);
		out.put(BREAKWAIVED, R.string.mpost_logbook_type_waived);
		return out;
	}

	/**
	 * Only 16 types get a label. Key, post, break, X-ray and waived entries reuse the type-name
	 * strings, and every other type uses the default time label.
	 */
	private static Map<String, Integer> initEventTypeLabelResIds() {
		Map<String, Integer> out = new HashMap<String, Integer>();
		out.put(SHIFTSTART, R.string.mpost_logbook_time_label_shift_start);
		out.put(SHIFTEND, R.string.mpost_logbook_time_label_shift_end);
		out.put(VISITORIN, R.string.mpost_logbook_time_label_visitor_in);
		out.put(VISITOROUT, R.string.mpost_logbook_time_label_visitor_out);
		out.put(KEYIN, R.string.mpost_logbook_type_key_in);
		out.put(KEYOUT, R.string.mpost_logbook_type_key_out);
		out.put(POSTSTART, R.string.mpost_logbook_type_post_start);
		out.put(POSTEND, R.string.mpost_logbook_type_post_end);
		out.put(BREAKSTART, R.string.mpost_logbook_type_break_start);
		out.put(BREAKEND, R.string.mpost_logbook_type_break_end);
		out.put(XRAYSTART, R.string.mpost_logbook_xray_start);
		out.put(XRAYEND, R.string.mpost_logbook_xray_end);
		out.put(INCIDENT, R.string.mpost_logbook_time_label_incident_time);
		out.put(REPORT, R.string.mpost_logbook_time_label_activity);
		out.put(DARENTRY,R.string.mpost_logbook_time_label_dar);
		out.put(BREAKWAIVED, R.string.mpost_logbook_type_waived);
		return out;
	}

	/**
	 * The eight start types map to the low-priority colour and their eight end counterparts to the
	 * high-priority colour. Other types, such as REPORT or INCIDENT, have no colour.
	 */
	private static Map<String, Integer> initEventTypeColors() {
		Map<String, Integer> out = new HashMap<String, Integer>();
		out.put(SHIFTSTART, R.color.logbook_priority_low);
		out.put(VISITORIN, R.color.logbook_priority_low);
		out.put(KEYIN, R.color.logbook_priority_low);
		out.put(TOURSTART, R.color.logbook_priority_low);
		out.put(POSTSTART, R.color.logbook_priority_low);
		out.put(BREAKSTART, R.color.logbook_priority_low);
		out.put(XRAYSTART, R.color.logbook_priority_low);
		out.put(MISSION_START, R.color.logbook_priority_low);
		out.put(SHIFTEND, R.color.logbook_priority_high);
		out.put(VISITOROUT, R.color.logbook_priority_high);
		out.put(KEYOUT, R.color.logbook_priority_high);
		out.put(TOUREND, R.color.logbook_priority_high);
		out.put(POSTEND, R.color.logbook_priority_high);
		out.put(BREAKEND, R.color.logbook_priority_high);
		out.put(XRAYEND, R.color.logbook_priority_high);
		out.put(MISSION_END, R.color.logbook_priority_high);
		return out;
	}

	public static int getEventTypeIconResId(String type) {
		Integer id = EventTypeIconResIds.get(type);
		// Falls back to the drawable used for INFO, so unmapped types look like information
		// entries.
		return (id != null ? id : R.drawable.ic_information_black);
	}

	public static String getEventTypeName(String type) {
		int resId = getEventTypeNameResId(type);
		// A resId of 0 marks an unmapped type, and the "Unknown" fallback is a literal that does
		// not go through TranslationManager.
		return (resId != 0 ? TranslationManager.getString(resId) : "Unknown");
	}

	public static int getEventTypeNameResId(String type) {
		Integer resId = EventTypeNameResIds.get(type);
		// Unboxes to 0 for unmapped types, so the result is never null.
		return (resId != null ? resId : 0);
	}

	public static String getTimeLabel(String type) {
		Integer id = EventTypeLabelResIds.get(type);
		// Any type missing from the label map, such as TOURSTART or PHONE, gets the default time
		// label.
		return TranslationManager.getString((id != null ? id : R.string.mpost_logbook_default_time_label));
	}

	public static int getEventTypeColor(String type) {
		Integer id = EventTypeColors.get(type);
		// Returns 0 for unmapped types, so callers need to check the result before resolving it as
		// a colour resource.
		return (id != null ? id : 0);
	}

	/**
	 * Private so the class serves only as a holder of constants and static lookups.
	 */
	private EventType() {}
}
