/*
 * Defines event type codes as single-bit flags and turns a code into a title string resource or an
 * icon drawable resource. Each constant after NONE is a distinct power of two, so codes can be
 * combined into a mask such as ALL. The two lookups switch on one exact flag value, so a combined
 * mask or an unlisted flag gets the fallback title and icon. Adding a type means a new constant
 * plus a case in each method, and ALL if it should be included.
 */
package com.nortedor.mview.business;

import com.nortedor.mview.R;

public class EventType
{
    //region -- Attributes --

    //Base event types
    public static final int NONE = 0;
    /**
     * Each value doubles the one before, from 1 (2^0) up to FLEETVEHICLECHANGE at 33554432 (2^25),
     * which keeps each type on its own bit.
     */
    public static final int SHIFTSTART = 1;
    public static final int SHIFTEND = 2;
    public static final int VISITORIN = 4;
    public static final int VISITOROUT = 8;
    public static final int KEYIN = 16;
    public static final int KEYOUT = 32;
    public static final int TOURSTART = 64;
    public static final int TOUREND = 128;
    public static final int POSTSTART = 256;
    public static final int POSTEND = 512;
    public static final int BREAKSTART = 1024;
    public static final int BREAKEND = 2048;
    public static final int XRAYSTART = 4096;
    public static final int XRAYEND = 8192;
    public static final int REPORT = 16384;
    public static final int PHONE = 32768;
    public static final int INFO = 65536;
    public static final int INCIDENT = 131072;
    public static final int PTI = 262144;
    public static final int DARENTRY = 524288;
    /**
     * The flags from VCPSTART on are left out of ALL, and neither lookup method has a case for
     * them, so they resolve to the unknown title and the launcher icon.
     */
    public static final int VCPSTART = 1048576;
    public static final int VCPEND = 2097152;
    public static final int SHIFTCONFIRM = 4194304;
    public static final int TASKCREATED = 8388608;
    public static final int TASKENDED = 16777216;
    public static final int FLEETVEHICLECHANGE = 33554432;


    /**
     * The flags are distinct powers of two, so this sum equals their bitwise OR: bits 2^0 through
     * 2^19 give 2^20 - 1 = 1048575. NONE adds 0.
     */
    public static final int ALL = NONE + SHIFTSTART + SHIFTEND + VISITORIN + VISITOROUT + KEYIN + KEYOUT + TOURSTART + TOUREND
            + POSTSTART + POSTEND + BREAKSTART + BREAKEND + XRAYSTART + XRAYEND + REPORT + PHONE + INFO + INCIDENT + PTI
            + DARENTRY;

    //endregion

    //region -- Methods --

    public static int getEventTypeTitleResourceID(long eventTypeCode)
    {
        // Receives the string resource id for the matched type. It is always set, because the
        // default branch covers every other value.
        int resourceId;

        // The long is narrowed to its low 32 bits before matching, so 4294967297 (2^32 + 1) is
        // treated as 1, SHIFTSTART.
        switch ((int) eventTypeCode)
        {
            case EventType.SHIFTSTART:
                resourceId = R.string.mview_log_entry_shift_start;
                break;
            case EventType.SHIFTEND:
                resourceId = R.string.mview_log_entry_shift_end;
                break;
            case EventType.VISITORIN:
                resourceId = R.string.mview_log_entry_visitor_in;
                break;
            case EventType.VISITOROUT:
                resourceId = R.string.mview_log_entry_visitor_out;
                break;
            case EventType.KEYIN:
                resourceId = R.string.mview_log_entry_key_in;
                break;
            case EventType.KEYOUT:
                resourceId = R.string.mview_log_entry_key_out;
                break;
            case EventType.TOURSTART:
                resourceId = R.string.mview_log_entry_tour_start;
                break;
            case EventType.TOUREND:
                resourceId = R.string.mview_log_entry_tour_end;
                break;
            case EventType.POSTSTART:
                resourceId = R.string.mview_log_entry_post_start;
                break;
            case EventType.POSTEND:
                resourceId = R.string.mview_log_entry_post_end;
                break;
            case EventType.BREAKSTART:
                resourceId = R.string.mview_log_entry_break_start;
                break;
            case EventType.BREAKEND:
                resourceId = R.string.mview_log_entry_break_end;
                break;
            case EventType.XRAYSTART:
                resourceId = R.string.mview_log_entry_xray_start;
                break;
            case EventType.XRAYEND:
                resourceId = R.string.mview_log_entry_xray_end;
                break;
            case EventType.REPORT:
                resourceId = R.string.mview_log_entry_report;
                break;
            case EventType.PHONE:
                resourceId = R.string.mview_log_entry_phone;
                break;
            case EventType.INFO:
                resourceId = R.string.mview_log_entry_info;
                break;
            case EventType.INCIDENT:
                resourceId = R.string.mview_log_entry_incident;
                break;
            case EventType.PTI:
                resourceId = R.string.mview_log_entry_pti;
                break;
            case EventType.DARENTRY:
                resourceId = R.string.mview_log_entry_darentry;
                break;
            // Reached for NONE (0), for any combined mask such as 3 (SHIFTSTART | SHIFTEND), and
            // for the flags from VCPSTART on.
            default:
                resourceId = R.string.mview_log_entry_unknown;
                break;
        }

        return resourceId;
    }

    /**
     * Returns the icon drawable for the type, with the same single-flag matching as the title
     * lookup. Some icons do not share the type's name: PHONE maps to ei_call and PTI to ei_alert.
     */
    public static int getEventTypeIconResourceID(long eventTypeCode)
    {
        int resourceId;

        // As in the title lookup, only the low 32 bits of the code are used.
        switch ((int) eventTypeCode)
        {
            case EventType.SHIFTSTART:
                resourceId = R.drawable.ei_shift_start;
                break;
            case EventType.SHIFTEND:
                resourceId = R.drawable.ei_shift_end;
                break;
            case EventType.VISITORIN:
                resourceId = R.drawable.ei_visitor_in;
                break;
            case EventType.VISITOROUT:
                resourceId = R.drawable.ei_visitor_out;
                break;
            case EventType.KEYIN:
                resourceId = R.drawable.ei_key_back;
                break;
            case EventType.KEYOUT:
                resourceId = R.drawable.ei_key_out;
                break;
            case EventType.TOURSTART:
                resourceId = R.drawable.ei_tour_start;
                break;
            case EventType.TOUREND:
                resourceId = R.drawable.ei_tour_end;
                break;
            case EventType.POSTSTART:
                resourceId = R.drawable.ei_post_in;
                break;
            case EventType.POSTEND:
                resourceId = R.drawable.ei_post_out;
                break;
            case EventType.BREAKSTART:
                resourceId = R.drawable.ei_break_in;
                break;
            case EventType.BREAKEND:
                resourceId = R.drawable.ei_break_out;
                break;
            case EventType.XRAYSTART:
                resourceId = R.drawable.ei_xray_start;
                break;
            case EventType.XRAYEND:
                resourceId = R.drawable.ei_xray_end;
                break;
            case EventType.REPORT:
                resourceId = R.drawable.ei_report;
                break;
            case EventType.PHONE:
                resourceId = R.drawable.ei_call;
                break;
            case EventType.INFO:
                resourceId = R.drawable.ei_info;
                break;
            case EventType.INCIDENT:
                resourceId = R.drawable.ei_incident;
                break;
            case EventType.PTI:
                resourceId = R.drawable.ei_alert;
                break;
            case EventType.DARENTRY:
                resourceId = R.drawable.ei_darentry;
                break;
            // Unmatched codes, including NONE and combined masks, fall back to the app launcher
            // icon.
            default:
                resourceId = R.drawable.ic_launcher;
                break;
        }

        return resourceId;
    }

    //endregion

    //region -- Constructors --

    private EventType()
    {
    }

    //endregion
}
