/*
 * Maps logbook event-type strings to display data: an integer icon value, a translation id for the
 * type name, a translation id for the time label, and a start-or-end marker value. The static
 * block fills all four maps once when the class loads. The two lookup methods read only iconResIds
 * and typeCodes, and each falls back to a default when the type is absent. eventNames lists 31
 * types, but each map covers only part of them, so callers must expect misses.
 */
package app.logbook;

import app.ids.StringIds;

import app.sync.TranslationManager;

import java.util.HashMap;

public final class LogbookEvents {

    /**
     * These are raw HashMaps whose values are all Integer. The getters cast what they read to
     * Integer, so storing any other value type would make them throw ClassCastException. The maps
     * are public and mutable, so any entry added or removed elsewhere changes what the getters
     * return.
     */
    public static final HashMap iconResIds = new HashMap();
    public static final HashMap typeCodes = new HashMap();
    public static final HashMap timeLabels = new HashMap();

    public static final HashMap startEndIcons = new HashMap();
    /**
     * The eight names from VirtualCloseProtectionStart through ShiftDeleted have no entry in
     * iconResIds or typeCodes, so both getters return their fallbacks for them.
     */
    public static final String[] eventNames = {
            "ShiftStart",
            "ShiftEnd",
            "VisitorIn",
            "VisitorOut",
            "KeyIn",
            "KeyOut",
            "TourStart",
            "TourEnd",
            "PostStart",
            "PostEnd",
            "BreakStart",
            "BreakEnd",
            "XRayStart",
            "XRayEnd",
            "Report",
            "Phone",
            "Information",
            "Incident",
            "Alerts",
            "RoundIncident",
            "VirtualCloseProtectionStart",
            "VirtualCloseProtectionEnd",
            "ShiftConfirmation",
            "TaskCreated",
            "TaskEnded",
            "Campaign",
            "ShiftModified",
            "ShiftDeleted",
            "StartMission",
            "EndMission",
            "BreakWaived",

    };

    static {
        iconResIds.put("ShiftStart", 2131165661);
        iconResIds.put("ShiftEnd", 2131165660);
        iconResIds.put("VisitorIn", 2131165723);
        iconResIds.put("VisitorOut", 2131165725);
        iconResIds.put("KeyIn", 2131165733);
        iconResIds.put("KeyOut", 2131165734);
        iconResIds.put("TourStart", 2131165726);
        iconResIds.put("TourEnd", 2131165727);
        iconResIds.put("PostStart", 2131165629);
        iconResIds.put("PostEnd", 2131165628);
        iconResIds.put("BreakStart", 2131165468);
        iconResIds.put("BreakEnd", 2131165470);
        iconResIds.put("XRayStart", 2131165731);
        iconResIds.put("XRayEnd", 2131165730);
        iconResIds.put("Report", 2131165434);
        iconResIds.put("Phone", 2131165504);
        iconResIds.put("Information", 2131165544);
        iconResIds.put("Incident", 2131165543);
        iconResIds.put("Alerts", 2131165614);
        iconResIds.put("RoundIncident", 2131165501);
        iconResIds.put("StartMission", 2131165604);
        iconResIds.put("EndMission", 2131165602);
        iconResIds.put("BreakWaived", 2131165471);

        typeCodes.put("ShiftStart", StringIds.mpost_logbook_type_start_of_shift);
        typeCodes.put("ShiftEnd", StringIds.mpost_logbook_type_end_of_shift);
        typeCodes.put("VisitorIn", StringIds.mpost_logbook_type_visitor_in);
        typeCodes.put("VisitorOut", StringIds.mpost_logbook_type_visitor_out);
        typeCodes.put("KeyIn", StringIds.mpost_logbook_type_key_in);
        typeCodes.put("KeyOut", StringIds.mpost_logbook_type_key_out);
        typeCodes.put("TourStart", StringIds.mpost_logbook_type_start_tour);
        typeCodes.put("TourEnd", StringIds.mpost_logbook_type_end_tour);
        typeCodes.put("PostStart", StringIds.mpost_logbook_type_post_start);
        typeCodes.put("PostEnd", StringIds.mpost_logbook_type_post_end);
        typeCodes.put("BreakStart", StringIds.mpost_logbook_type_break_start);
        typeCodes.put("BreakEnd", StringIds.mpost_logbook_type_break_end);
        typeCodes.put("XRayStart", StringIds.mpost_logbook_xray_start);
        typeCodes.put("XRayEnd", StringIds.mpost_logbook_xray_end);
        typeCodes.put("Report", StringIds.mpost_logbook_type_report);
        typeCodes.put("Phone", StringIds.mpost_logbook_type_phone);
        typeCodes.put("Information", StringIds.mpost_logbook_type_information);
        typeCodes.put("Incident", StringIds.mpost_logbook_type_incident_report);
        typeCodes.put("Alerts", StringIds.mpost_logbook_type_pti);
        typeCodes.put("RoundIncident", StringIds.mpost_logbook_type_dar_entry);
        typeCodes.put("StartMission", StringIds.mpost_logbook_type_mission_start);
        typeCodes.put("EndMission", StringIds.mpost_logbook_type_mission_end);
        typeCodes.put("BreakWaived", StringIds.mpost_logbook_type_waived);


        // timeLabels has 16 entries. TourStart, TourEnd, Phone, Information, Alerts, StartMission
        // and EndMission have none. The key, post, break, X-ray and BreakWaived entries reuse the
        // same StringIds values that typeCodes stores for them.
        timeLabels.put("ShiftStart", StringIds.mpost_logbook_time_label_shift_start);
        timeLabels.put("ShiftEnd", StringIds.mpost_logbook_time_label_shift_end);
        timeLabels.put("VisitorIn", StringIds.mpost_logbook_time_label_visitor_in);
        timeLabels.put("VisitorOut", StringIds.mpost_logbook_time_label_visitor_out);
        timeLabels.put("KeyIn", StringIds.mpost_logbook_type_key_in);
        timeLabels.put("KeyOut", StringIds.mpost_logbook_type_key_out);
        timeLabels.put("PostStart", StringIds.mpost_logbook_type_post_start);
        timeLabels.put("PostEnd", StringIds.mpost_logbook_type_post_end);
        timeLabels.put("BreakStart", StringIds.mpost_logbook_type_break_start);
        timeLabels.put("BreakEnd", StringIds.mpost_logbook_type_break_end);
        timeLabels.put("XRayStart", StringIds.mpost_logbook_xray_start);
        timeLabels.put("XRayEnd", StringIds.mpost_logbook_xray_end);
        timeLabels.put("Incident", StringIds.mpost_logbook_time_label_incident_time);
        timeLabels.put("Report", StringIds.mpost_logbook_time_label_activity);
        timeLabels.put("RoundIncident", StringIds.mpost_logbook_time_label_dar);
        timeLabels.put("BreakWaived", StringIds.mpost_logbook_type_waived);

        // Each of the eight start-type events maps to one shared value and each of the eight
        // end-type events to another. Single events such as Report or Incident have no entry here.
        startEndIcons.put("ShiftStart", 2131034280);
        startEndIcons.put("VisitorIn", 2131034280);
        startEndIcons.put("KeyIn", 2131034280);
        startEndIcons.put("TourStart", 2131034280);
        startEndIcons.put("PostStart", 2131034280);
        startEndIcons.put("BreakStart", 2131034280);
        startEndIcons.put("XRayStart", 2131034280);
        startEndIcons.put("StartMission", 2131034280);
        startEndIcons.put("ShiftEnd", 2131034279);
        startEndIcons.put("VisitorOut", 2131034279);
        startEndIcons.put("KeyOut", 2131034279);
        startEndIcons.put("TourEnd", 2131034279);
        startEndIcons.put("PostEnd", 2131034279);
        startEndIcons.put("BreakEnd", 2131034279);
        startEndIcons.put("XRayEnd", 2131034279);
        startEndIcons.put("EndMission", 2131034279);

    }

    /**
     * A missing type, or a null argument (HashMap accepts a null key on get), falls back to
     * 2131165544, the same value stored for Information. For example, "Campaign" is absent and so
     * returns that value.
     */
    public static int getIconRes(final String eventType) {
        final Integer res = (Integer) iconResIds.get(eventType);
        return res != null ? res.intValue() : 2131165544;
    }

    /**
     * A missing type gives a null code, which is treated as 0. The result is then "Unknown", and
     * both TranslationManager and code.intValue() are skipped. A present nonzero code is passed to
     * TranslationManager.getTranslation. A stored code of exactly 0 would also give "Unknown".
     */
    public static String getTypeName(final String eventType) {
        final Integer code = (Integer) typeCodes.get(eventType);
        return (code != null ? code.intValue() : 0) != 0
                ? TranslationManager.getTranslation(code.intValue())
                : "Unknown";
    }
}
