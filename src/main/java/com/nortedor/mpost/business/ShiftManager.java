/*
 * Tracks the device's shift state and drives shift start and end. One cached ShiftInfoDAE row,
 * loaded or created on first use by getShiftInfo, is the local record that ensureStartedShift,
 * ensureEndedShift and setShiftBreakAllowance change. Start and end also queue actions through
 * ActionQueue, adjust the risk zone timer, due reports and GPS, and broadcast a shift info change.
 * Other helpers check a configured start position against recent GPS coordinates, and check
 * whether the end of shift report was filled recently.
 */
package com.nortedor.mpost.business;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.nortedor.mpost.business.dom.ApplicationUserBSE;
import com.nortedor.mpost.business.dom.PictureHolderBSE;
import com.nortedor.mpost.business.dom.ShiftGpsConstraintBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.BreakAllowanceDAE;
import com.nortedor.mpost.dataaccess.dom.BreakBucketOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.DueReportRuleDAE;
import com.nortedor.mpost.dataaccess.dom.EventFilledDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.dataaccess.dom.ShiftInfoDAE;
import com.nortedor.mpost.gps.GPSManager;
import com.nortedor.mpost.queued.action.EndShiftQAE;
import com.nortedor.mpost.queued.action.LoadSessionShiftQAE;
import com.nortedor.mpost.queued.action.SetTimerProtectionStateQAE;
import com.nortedor.mpost.queued.action.StartShiftQAE;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.IValviRoManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.Date;
import java.util.List;

public final class ShiftManager
{
    /**
     * Cached shift info row; it only counts as valid while m_shiftInfoLoaded is true, and
     * resetShiftInfo clears both.
     */
    private static ShiftInfoDAE m_shiftInfo;
    private static boolean m_shiftInfoLoaded;

    /**
     * Lazily loads the first ShiftInfoDAE row, inserting an empty one when the table has none, so
     * after loading this never returns null; synchronized so two threads can't both insert a row.
     */
    public static synchronized ShiftInfoDAE getShiftInfo(Context context)
    {
        if (!m_shiftInfoLoaded) {
            m_shiftInfo = DataContext.findFirst(context, ShiftInfoDAE.class);
            if (m_shiftInfo == null) {
                m_shiftInfo = new ShiftInfoDAE();
                m_shiftInfo.insert(context);
            }
            m_shiftInfoLoaded = true;
        }
        return m_shiftInfo;
    }

    public static synchronized void resetShiftInfo(Context context)
    {
        // Clearing the table, the cache and the flag together makes the next getShiftInfo insert a
        // fresh row instead of returning the stale object.
        DataContext.deleteTable(context, ShiftInfoDAE.class);
        m_shiftInfo = null;
        m_shiftInfoLoaded = false;
    }

    public static boolean startShiftSynchronously(List<IMobileGuardManager.GuardroomMaterialMGE> materials,
        PictureHolderBSE picture, IGPSManager.GPSCoordinates gpsCoordinates, String comment)
    {
        return innerStartShift(true, materials, picture, gpsCoordinates, comment);
    }

    public static void startShift(List<IMobileGuardManager.GuardroomMaterialMGE> materials,
        PictureHolderBSE picture, IGPSManager.GPSCoordinates gpsCoordinates, String comment)
    {
        innerStartShift(false, materials, picture, gpsCoordinates, comment);
    }

    /**
     * Looks up a StartShift rule for the user's role first, and falls back to the Everyone rule
     * when there is no user, no role or no role rule; at most one report ID is added to the
     * session.
     */
    public static void addOnStartShiftDueReports()
    {
        ApplicationUserBSE user = ApplicationServer.getUser();
        
        String roleID = (user != null) ? user.getRoleId() : null;
        DueReportRuleDAE ruleDAE = null;
        if (!Tools.Strings.isEmpty(roleID))
            ruleDAE = DataContext.findFirst(ApplicationServer.getApplicationContext(), DueReportRuleDAE.class, 
                    "Trigger=? AND Rule=? AND ObjectID=?",
                    new String[]{"StartShift", "Role", roleID}, null);
        
        if (ruleDAE == null)
            ruleDAE = DataContext.findFirst(ApplicationServer.getApplicationContext(), DueReportRuleDAE.class, 
                "Trigger=? AND Rule=?",
                new String[]{"StartShift", "Everyone"}, null);
        
        if (ruleDAE != null)
            SessionManager.addDueReportID(ruleDAE.getReportID());
    }
    
    /**
     * Returns false when there is no session or context. In asynchronous mode the local record is
     * marked started at once and StartShiftQAE is queued. In synchronous mode the action runs now
     * and the local record isn't changed here; the follow-up steps only run if execute returns
     * true.
     */
    private static boolean innerStartShift(boolean synchronously, List<IMobileGuardManager.GuardroomMaterialMGE> materials,
        PictureHolderBSE picture, IGPSManager.GPSCoordinates gpsCoordinates, String comment)
    {
        boolean result = false;
        
        boolean canContinue = true;
        Context context = ApplicationServer.getApplicationContext();
        SessionDAE session = SessionManager.getSession();

        if (session != null && context != null)
        {   
            // Passing server now through its int POSIX form and back gives a date at that form's
            // precision; this one value feeds both the local record and the start action.
            Date startTime = Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(Tools.Dates.getServerNow(context)));
            if (!synchronously)
                ensureStartedShift(context, startTime);
            // The same sync index goes to the start action and to its matching
            // LoadSessionShiftQAE.
            int shiftSyncIndex = SessionManager.getNextShiftSyncIndex();
            StartShiftQAE startShift = new StartShiftQAE(session.getUserID(), startTime, materials, picture, gpsCoordinates, comment, session.getId(), shiftSyncIndex);
            if (!synchronously)
                ActionQueue.enqueueAction(startShift);
            else
                canContinue = startShift.execute(context);
            // A rejected synchronous start skips everything below, so timers, due reports and GPS
            // stay as they were.
            if (canContinue)
            {
                ActionQueue.enqueueAction(new LoadSessionShiftQAE(session.getId(), shiftSyncIndex));
                checkAutoStartLWPTimer(context);
                addOnStartShiftDueReports();
                GPSManager.checkStartRequired(context);
                BroadcastManager.send(context, "Broadcast.SHIFTINFO_CHANGE");
                result = true;
            }
        }
        return result;
    }

    /**
     * Does nothing without a session or context.
     */
    public static void endShift()
    {
        Context context = ApplicationServer.getApplicationContext();
        SessionDAE session = SessionManager.getSession();

        if (session != null && context != null)
        {
            // The risk zone timer is handled before anything else so its final state can be queued
            // while the current timer is still readable.
            checkAutoEndLWPTimer(context);

            ensureEndedShift(context);
            ActionQueue.enqueueAction(new EndShiftQAE(session.getUserID(), Tools.Dates.getServerNow(context)));
            // A fresh sync index is drawn for the reload that follows the end action.
            ActionQueue.enqueueAction(new LoadSessionShiftQAE(session.getId(), SessionManager.getNextShiftSyncIndex()));
            BroadcastManager.send(context, "Broadcast.SHIFTINFO_CHANGE");
            MissionManager.onShiftEnded(context);
            GPSManager.checkStartRequired(context);
            
            // Holding the MOBILE_MUST_BE_PLANNED right also closes the session once the shift
            // ends, on a background task.
            if (Rights.get("MOBILE_MUST_BE_PLANNED"))
                new CloseSessionTask().execute();
        }
    }

    public static boolean hasRunningShift()
    {
        ShiftInfoDAE dae = getShiftInfo(ApplicationServer.getApplicationContext());
        // An unknown shift status counts as not in shift, whatever isInShift holds.
        return ((dae != null) && dae.isShiftStatusKnown()) ? dae.isInShift() : false;
    }

    public static ShiftGpsConstraintBSE getStartGpsConstraint(Context context)
    {
        String parameter = Repository.getConfigurationManager().getString(context, "START_SHIFT_GPS_CONSTRAINT");
        // An empty START_SHIFT_GPS_CONSTRAINT gives null, meaning no position check applies.
        return !Tools.Strings.isEmpty(parameter) ? ShiftGpsConstraintBSE.buildFromParameter(parameter) : null;
    }

    /**
     * A null constraint counts as fulfilled, with no coordinates. Otherwise the result fails
     * unless recent coordinates lie within the constraint distance; any coordinates found are
     * returned either way.
     */
    public static GpsConstraintResult isGpsConstraintFulfilled(ShiftGpsConstraintBSE shiftGpsConstraint)
    {
        GpsConstraintResult result = new GpsConstraintResult(true);

        if (shiftGpsConstraint != null)
        {
            ConfigurationManager config = Repository.getConfigurationManager();
            result.Fulfilled = false;
            Context applicationContext = ApplicationServer.getApplicationContext();

            Date now = Tools.Dates.getServerNow(applicationContext);
            // The delay is in seconds; for example, 300 passes a cutoff five minutes before server
            // now to getLastAccurateCoordinates.
            Date acceptableGpsDate = new Date(now.getTime() - (config.getInt(applicationContext, "ACCEPTABLE_INCIDENT_GPS_TIME_DELAY") * 1000L));
            IGPSManager.GPSCoordinates gpsCoordinates = GPSManager.getLastAccurateCoordinates(acceptableGpsDate);

            result.GpsCoordinates = gpsCoordinates;

            if (gpsCoordinates != null)
            {
                float[] distance = new float[1];
                // distanceBetween writes meters into distance[0], which is compared with
                // getDistance; with 80 against a limit of 100 the check is fulfilled, and 120
                // fails.
                Location.distanceBetween(gpsCoordinates.getLatitude(), gpsCoordinates.getLongitude(), shiftGpsConstraint.getLatitude(), shiftGpsConstraint.getLongitude(), distance);
                result.Fulfilled = distance[0] <= shiftGpsConstraint.getDistance();
            }
        }
        return result;
    }

    /**
     * Closes the session off the main thread, then broadcasts the assignment change once closing
     * returns.
     */
    private static class CloseSessionTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void ... params) {
            SessionManager.closeSession(true);
            BroadcastManager.send(ApplicationServer.getApplicationContext(), "Broadcast.ASSIGNMENT_CHANGED");
            return null;
        }
    }

    /**
     * Outcome of a GPS check; the private constructor means only ShiftManager creates one.
     */
    public static class GpsConstraintResult
    {
        public boolean Fulfilled;
        public IGPSManager.GPSCoordinates GpsCoordinates;

        private GpsConstraintResult(boolean fulfilled)
        {
            Fulfilled = fulfilled;
        }
    }

    /**
     * Uses the same role-first, Everyone-fallback lookup as at start, but for EndShift; an empty
     * report ID becomes null so callers test a single value.
     */
    public static String getEndShiftReportID(Context context)
    {   
        ApplicationUserBSE user = ApplicationServer.getUser();
        
        String roleID = (user != null) ? user.getRoleId() : null;
        
        DueReportRuleDAE ruleDAE = null;
        if (!Tools.Strings.isEmpty(roleID))
            ruleDAE = DataContext.findFirst(context, DueReportRuleDAE.class, 
                    "Trigger=? AND Rule=? AND ObjectID=?",
                    new String[]{"EndShift", "Role", roleID}, null);
        
        if (ruleDAE == null)
            ruleDAE = DataContext.findFirst(context, DueReportRuleDAE.class, 
                 "Trigger=? AND Rule=?",
                 new String[]{"EndShift", "Everyone"}, null);
        
        return ruleDAE != null ? Tools.Strings.nullIfEmpty(ruleDAE.getReportID()) : null;
    }

    /**
     * With no report ID nothing is required, so the answer is true; otherwise it looks for an
     * EventFilledDAE in the current session for that report, dated after now minus the delay.
     */
    public static boolean isEndShiftReportFilled(Context context, String reportID)
    {
        boolean isFilled = true;
                
        if (!Tools.Strings.isEmpty(reportID))
        {
            ConfigurationManager config = Repository.getConfigurationManager();
            final int DEFAULT_END_SHIFT_REPORT_DELAY = 60;
            
            int reportDelay = config.getInt(context, "END_SHIFT_REPORT_DELAY");
            // END_SHIFT_REPORT_DELAY seconds is raised to at least 60: 30 becomes 60, while 300
            // stays, so a report filled in the last five minutes counts.
            if (reportDelay < DEFAULT_END_SHIFT_REPORT_DELAY)
                reportDelay = DEFAULT_END_SHIFT_REPORT_DELAY;
            
            isFilled = DataContext.findFirst(context, EventFilledDAE.class, 
                    "SessionID=? AND FK_Event=? AND Date > ?", 
                    new String[]{SessionManager.getSessionID(), reportID, Tools.Dates.dateToSqlString(new Date(new Date().getTime() - reportDelay * 1000L))}, null) != null;
        }
        return isFilled;
    }
    
    /**
     * Picks the break allowance for the scheduled shift length and rebuilds the
     * BreakBucketOccurrence rows to match. It sets the ID on the given object without saving it,
     * so callers must update it; a null shiftInfo does nothing.
     */
    public static void setShiftBreakAllowance(Context context, ShiftInfoDAE shiftInfo)
    {
        if(shiftInfo != null)
        {
            String breakAllowanceId = null;
            if(shiftInfo.isInShift())
            {
                Date shiftStart = shiftInfo.getShiftScheduledStart();
                Date shiftEnd = shiftInfo.getShiftScheduledEnd();
                if(shiftStart == null || shiftEnd == null)
                    breakAllowanceId = null;
                else
                {
                    // Duration in whole minutes: 08:00 to 16:00 gives 480.
                    BreakAllowanceDAE breakAllowanceDAE = DOMServices.BreakAllowance.getBreakAllowanceForShiftDuration((int)((shiftEnd.getTime() - shiftStart.getTime()) / (1000 * 60)));
                    breakAllowanceId = breakAllowanceDAE != null ? breakAllowanceDAE.getId() : null;
                }
            }
            
            shiftInfo.setBreakAllowanceID(breakAllowanceId);
            
            // When not in shift, or when no allowance matches, all occurrences are cleared.
            if (Tools.Strings.isEmpty(breakAllowanceId))
                DataContext.deleteTable(context, BreakBucketOccurrenceDAE.class);
            else
            {
                String sqlShiftStart = Tools.Dates.dateToSqlString(shiftInfo.getShiftScheduledStart());
                // Drops occurrences of another allowance or another shift start, and keeps those
                // already built for this shift so their Acknowledged and Used flags survive.
                DataContext.deleteTable(context, BreakBucketOccurrenceDAE.class, 
                    "FK_BreakAllowance<>? OR ShiftScheduledStart<>?", 
                        new String[] { breakAllowanceId , sqlShiftStart });

                // Adds one occurrence per active bucket template of the allowance, timed from the
                // scheduled start. With start 08:00, offsets 120 and 240 and a 30 minute break,
                // the window is 10:00 to 12:00 and the latest start is 11:30. NOT EXISTS skips
                // templates that already have an occurrence, so repeated calls add no duplicates.
                String query = 
                    "INSERT INTO BreakBucketOccurrence (" +
                    "       FK_BreakAllowance,\n" +
                    "       ShiftScheduledStart, \n" +
                    "       FK_BreakBucketTemplate, \n" +
                    "       FK_BreakTemplate, \n" +
                    "       Name, \n" +
                    "       DurationMinutes, \n" +
                    "       StartWindowTime, \n" +
                    "       EndWindowTime, \n" +
                    "       MaxStartTime, \n" +
                    "       Acknowledged, \n" +
                    "       Used)\n" +
                    "SELECT\n" +
                    "  ba.Id,\n" +
                    "  '" + sqlShiftStart + "',\n" +
                    "  bbt.Id,\n" +
                    "  bt.Id,\n" +
                    "  bt.Name,\n" +
                    "  bt.BreakDuration,\n" +
                    "  datetime('" + sqlShiftStart + "', '+' || bbt.MinOffsetMinutes || ' minutes'),\n" +
                    "  datetime('" + sqlShiftStart + "', '+' || bbt.MaxOffsetMinutes || ' minutes'),\n" +
                    "  datetime('" + sqlShiftStart + "', '+' || (bbt.MaxOffsetMinutes - bt.BreakDuration) || ' minutes'),\n" +
                    "  0,\n" +
                    "  0\n" +
                    "FROM BreakAllowance ba\n" +
                    "INNER JOIN BreakBucketTemplate bbt ON ba.Id = bbt.FK_BreakAllowance AND bbt.Active = 1\n" +
                    "INNER JOIN BreakTemplate bt ON bbt.FK_BreakTemplate = bt.Id\n" +
                    "WHERE ba.Id = ?\n" +
                    "AND NOT EXISTS (SELECT * FROM BreakBucketOccurrence bbo WHERE bbo.FK_BreakBucketTemplate = bbt.Id)\n" +
                    "ORDER BY bbt.MinOffsetMinutes\n";

                DataContext.execSQL(context, query, new Object[]{breakAllowanceId});
            }
        }
    }
     
    /**
     * Marks the local record as in shift at once. Real and scheduled start are set to date, and
     * the scheduled end to SHIFT_DEFAULT_DURATION minutes later, so 480 gives eight hours. The
     * break allowance is set before the single update, so its ID is saved in the same write.
     */
    private static void ensureStartedShift(Context context, Date date)
    {
        ShiftInfoDAE shiftInfo = getShiftInfo(context);

        shiftInfo.setShiftStatusKnown(true);
        shiftInfo.setInShift(true);
        shiftInfo.setShiftRealStart(date);
        shiftInfo.setShiftScheduledStart(date);
        
        ConfigurationManager config = Repository.getConfigurationManager();
        long defaultDurationMinutes = config.getInt(context, "SHIFT_DEFAULT_DURATION");
        
        shiftInfo.setShiftScheduledEnd(new Date(date.getTime() + (defaultDurationMinutes * 60000)));
        

        setShiftBreakAllowance(context, shiftInfo);

        shiftInfo.update(context);
    }

    /**
     * Clears the shift dates. Because isInShift is now false, setShiftBreakAllowance sets a null
     * ID and deletes all occurrences before the record is saved.
     */
    private static void ensureEndedShift(Context context)
    {
        ShiftInfoDAE shiftInfo = getShiftInfo(context);
        shiftInfo.setShiftStatusKnown(true);
        shiftInfo.setInShift(false);
        shiftInfo.setShiftScheduledStart(null);
        shiftInfo.setShiftScheduledEnd(null);
        shiftInfo.setShiftRealStart(null);
        
        setShiftBreakAllowance(context, shiftInfo);
        
        shiftInfo.update(context);
    }

    private static boolean isLwpTimerOnShiftEnabled(Context context)
    {
        return Repository.getConfigurationManager().getBoolean(context, "ENABLE_VALVIRO_TIMER_ON_SHIFT");
    }

    /**
     * Acts only when ENABLE_VALVIRO_TIMER_ON_SHIFT, the ValviRo manager and its risk zone timer
     * feature are all enabled. An existing timer is renewed at server now and queued with state
     * code 2; otherwise a new timer is queued with code 1 and its own start time. When there is no
     * timer, nothing is queued.
     */
    private static void checkAutoStartLWPTimer(Context context)
    {
        if (isLwpTimerOnShiftEnabled(context))
        {
            IValviRoManager valviRoManager = Repository.getValviRoManager();
            if (valviRoManager.isEnabled(context) && valviRoManager.isRiskZoneTimerFeatureEnabled(context))
            {
                IValviRoManager.ILWPTimer timer = valviRoManager.getCurrentRiskZoneTimer();
                if (timer != null)
                {
                    int nowPosix = Tools.Dates.getPosix(Tools.Dates.getServerNow(context));
                    valviRoManager.renewRiskZoneTimer(nowPosix);
                    ActionQueue.enqueueAction(new SetTimerProtectionStateQAE(timer.getType(), 2, null, nowPosix));
                }
                else
                {
                    timer = valviRoManager.getNewRiskZoneTimer(context);
                    if (timer != null)
                        ActionQueue.enqueueAction(new SetTimerProtectionStateQAE(timer.getType(), 
                            1, null, timer.getStartDatePosix()));
                }
            }
        }
    }

    /**
     * Checks only the shift config flag, not the manager's enabled state. It queues state code 0
     * at server now before stopping the timer, because the type is read from that timer.
     */
    private static void checkAutoEndLWPTimer(Context context)
    {
        if (isLwpTimerOnShiftEnabled(context))
        {
            IValviRoManager valviRoManager = Repository.getValviRoManager();

            IValviRoManager.ILWPTimer timer = valviRoManager.getCurrentRiskZoneTimer();
            if (timer != null)
            {
                ActionQueue.enqueueAction(new SetTimerProtectionStateQAE(timer.getType(), 
                    0, null, 
                    Tools.Dates.getPosix(Tools.Dates.getServerNow(context))));
                valviRoManager.stopRiskZoneTimer();
            }
        }
    }

    private ShiftManager() { }
}
