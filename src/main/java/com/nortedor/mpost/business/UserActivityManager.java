/*
 * Starts and stops user work activities and looks up activity contracts. Starting closes an open
 * or unknown break and writes a local activity log entry. It then queues a start action and a
 * shift reload for the session. Stopping closes the latest open local activity entry and queues
 * the matching stop action and a shift reload. Both then broadcast a shift-info change, and the
 * lookup methods read ActivityContract, Activity and ActivityClient rows from the local database.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.ActionLogDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityClientDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityContractDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.dataaccess.dom.ShiftInfoDAE;
import com.nortedor.mpost.queued.action.LoadSessionShiftQAE;
import com.nortedor.mpost.queued.action.StartUserActivityQAE;
import com.nortedor.mpost.queued.action.StopUserActivityQAE;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public final class UserActivityManager
{
    // Methods
    public static void startUserActivity(String userActivityContractId)
    {
        Context context = ApplicationServer.getApplicationContext();
        ShiftInfoDAE shiftInfoDAE = ShiftManager.getShiftInfo(context);

        // End any break that might be open prior to starting an activity
        if (!shiftInfoDAE.isBreakStatusKnown() || shiftInfoDAE.isInBreak()) BreakManager.endBreak(null);

        // The break is ended before the session check below, so it happens even when no session or
        // context is available.
        SessionDAE session = SessionManager.getSession();

        if (context != null && session != null)
        {
            // The new log entry's ID links the queued start action to the local record. The shift
            // reload is queued after it with the next sync index from SessionManager.
            String actionLogDaeId = ActionLogManager.createNewActivityLogEntry(context, userActivityContractId);

            ActionQueue.enqueueAction(new StartUserActivityQAE(actionLogDaeId));
            ActionQueue.enqueueAction(new LoadSessionShiftQAE(session.getId(), SessionManager.getNextShiftSyncIndex()));

            BroadcastManager.send(context, "Broadcast.SHIFTINFO_CHANGE");
        }
    }

    public static void stopUserActivity()
    {
        final Context context = ApplicationServer.getApplicationContext();
        // Only the most recent open local activity entry is handled; when none is open, nothing is
        // closed, queued or broadcast.
        final ActionLogDAE actionLogDAE = ActionLogManager.getLastLocalOpenLogEntry(context, ActionLogDAE.LOG_TYPE_ACTIVITY);
        final SessionDAE session = SessionManager.getSession();

        if (actionLogDAE != null && context != null && session != null)
        {
            // The entry is closed locally before its stop action is queued, so a later call will
            // not find it open again.
            ActionLogManager.closeLocalLogEntry(context, actionLogDAE);

            ActionQueue.enqueueAction(new StopUserActivityQAE(actionLogDAE.getId()));
            ActionQueue.enqueueAction(new LoadSessionShiftQAE(session.getId(), SessionManager.getNextShiftSyncIndex()));

            BroadcastManager.send(context, "Broadcast.SHIFTINFO_CHANGE");
        }
    }

    public static List<ActivityContractDAE> getActiveContracts()
    {
        Context context = ApplicationServer.getApplicationContext();

        // Returns null when no application context exists, whereas getFilteredContracts returns an
        // empty list for its own empty case.
        return context != null ? DataContext.findAll(context, ActivityContractDAE.class, "Active=1", (String[]) null, null) : null;
    }

    public static ActivityContractDAE getContractFromId(String id)
    {
        Context context = ApplicationServer.getApplicationContext();

        // Returns the first row whose Id equals the given ID; getActivityFromId and
        // getClientFromId use the same lookup on their tables.
        return DataContext.findFirst(context, ActivityContractDAE.class, "Id=?", id, null);
    }

    public static ActivityDAE getActivityFromId(String id)
    {
        Context context = ApplicationServer.getApplicationContext();

        return DataContext.findFirst(context, ActivityDAE.class, "Id=?", id, null);
    }

    public static ActivityClientDAE getClientFromId(String id)
    {
        Context context = ApplicationServer.getApplicationContext();

        return DataContext.findFirst(context, ActivityClientDAE.class, "Id=?", id, null);
    }

    public static List<ActivityContractDAE> getFilteredContracts(String filter)
    {
        // A null or empty filter returns this empty list without querying the database.
        List<ActivityContractDAE> result = new ArrayList<>();

        if (filter != null && !filter.isEmpty())
        {
            Context context = ApplicationServer.getApplicationContext();
            // The filter is trimmed, runs of spaces are collapsed to one, and
            // Tools.Strings.addTildeOptions is applied. The result is wrapped in "*" so GLOB
            // matches it anywhere in the lower-cased name, so "  road   works " becomes the "road
            // works" pattern.
            String acceptFilter = "*" + Tools.Strings.addTildeOptions(filter.trim().replaceAll(" +", " ")) + "*";
            // The same pattern is bound twice, once for the activity name and once for the client
            // name.
            String[] acceptFilters = new String[] { acceptFilter, acceptFilter };
            // AND binds tighter than OR, so a contract matches when its activity name matches and
            // the activity is active, or when its client name matches and the client is active.
            String query = "SELECT ac.*" + "\n" +
                    "FROM ActivityContract ac" + "\n" +
                    "INNER JOIN Activity a ON ac.FK_Activity=a.Id" + "\n" +
                    "INNER JOIN ActivityClient c ON ac.FK_Client=c.Id" + "\n" +
                    "WHERE lower(a.Name) GLOB ? AND a.Active=1" + "\n" +
                    "OR lower(c.Name) GLOB ? AND c.Active=1" + "\n";

            result = DataContext.findCollectionBySql(context, ActivityContractDAE.class, query, acceptFilters);
        }

        return (result);
    }
}
