/*
 * Reads and writes the locally stored action log. An entry counts as open while its EndDate is
 * null. Break entries are opened only when the session has timekeeping enabled and are closed by
 * stamping server time. Lookups always take the most recently started match.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.ActionLogDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.shared.Tools;

import java.util.Date;
import java.util.List;

public final class ActionLogManager {

    public static List<ActionLogDAE> getAllLogs() {
        // The null selection and arguments return every entry, newest start first.
        return DataContext.findAll(ApplicationServer.getApplicationContext(), ActionLogDAE.class, (String) null, (String[]) null, "StartDate DESC");
    }

    public static ActionLogDAE getOpenLogEntry() {
        Context ctx = ApplicationServer.getApplicationContext();

        // When several entries are open, the one with the latest StartDate wins.
        return DataContext.findFirst(ctx, ActionLogDAE.class, "EndDate IS NULL", (String[]) null, "StartDate DESC");
    }

    static ActionLogDAE getLastLocalOpenLogEntry(Context ctx, int logType) {
        return DataContext.findFirst(ctx, ActionLogDAE.class, "EndDate IS NULL AND LogType=?", String.valueOf(logType), "StartDate DESC");
    }

    static void closeLocalOpenBreakLogEntry(Context ctx) {
        // If no break entry is open, closeLocalLogEntry receives null and does nothing.
        closeLocalLogEntry(ctx, getLastLocalOpenLogEntry(ctx, ActionLogDAE.LOG_TYPE_BREAK));
    }

    static void closeLocalLogEntry(Context ctx, ActionLogDAE logEntry) {
        if (logEntry != null) {
            // Server time, not device time, so end dates line up with server-side start dates. The
            // same instant is written to both EndDate and StateDate.
            Date now = Tools.Dates.getServerNow(ctx);
            logEntry.setEndDate(now);
            logEntry.setStateDate(now);
            logEntry.update(ctx);
        }
    }

    static String createNewActivityLogEntry(Context ctx, String userText) {
        return createLocalLogEntry(ctx, userText, Tools.Dates.getServerNow(ctx), ActionLogDAE.LOG_TYPE_ACTIVITY);
    }

    static void createNewBreakLogEntry(Context ctx, String posId, Date startedAt) {
        SessionDAE session = SessionManager.getSession();
        // With no session, or timekeeping off, no entry is written and the break goes unlogged.
        if (session != null && session.isTimekeepingEnabled()) {
            createLocalLogEntry(ctx, posId, startedAt, ActionLogDAE.LOG_TYPE_BREAK);
        }
    }

    private static String createLocalLogEntry(Context ctx, String posId, Date startedAt, int logType) {
        String id = Tools.Strings.newGUID();

        // The start date is passed twice and the new entry's EndDate is left unset, so the
        // open-entry queries above will find it.
        ActionLogDAE logEntry = new ActionLogDAE(id, posId, startedAt, null, startedAt, null, logType);
        logEntry.insert(ctx);

        return id;
    }

}
