/*
 * Runs a guard's break from start to finish and keeps break notifications up to date. startBreak
 * suspends the running tour and report, marks the locally stored shift info as in break, logs the
 * break and queues server actions. endBreak clears that state and queues the matching actions. The
 * stored break bucket occurrences are read through three time-window queries, and each query
 * returns rows only while the shift info says the break status is known and the guard is not in a
 * break. The nested Notifications class rebuilds its maps from those queries under one lock, and
 * most state changes here end by calling Notifications.refresh.
 */
package com.nortedor.mpost.business;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;
import com.nortedor.mpost.business.dom.RoundBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.BreakBucketOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.BreakTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.dataaccess.dom.ShiftInfoDAE;
import com.nortedor.mpost.queued.action.EndBreakQAE;
import com.nortedor.mpost.queued.action.LoadSessionShiftQAE;
import com.nortedor.mpost.queued.action.StartBreakQAE;
import com.nortedor.mpost.queued.action.WaiveBreakQAE;
import com.nortedor.mpost.ui2.frm_restore_foreground;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.NotificationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Has only static members; the private constructor at the bottom prevents instances.
 */
public final class BreakManager
{
    // region Start/End Break

    public static void startBreak(String guardroomID, String breakBucketTemplateID)
    {
        // This runs before the null checks, so user activity is stopped even when the method then
        // returns without starting a break.
        UserActivityManager.stopUserActivity();

        Context context = ApplicationServer.getApplicationContext();
        SessionDAE session = SessionManager.getSession();

        // Without a session or context, no shift state changes and no action is queued.
        if (session == null || context == null)
            return;

        RoundBSE currentTour = TourManager.getCurrentTour();

        // A tour that is already on hold is left alone rather than being suspended a second time.
        if (currentTour != null && !TourManager.isOnHold(currentTour))
        {
            TourManager.suspendTour(currentTour);
        }

        EventOccurrenceBSE currentReport = ReportManager.getCurrentReport();

        if (currentReport != null)
        {
            ReportManager.suspendReport(currentReport);
        }

        // One server-time value is used for the shift info, the log entry and the queued action,
        // so all three record the same start instant.
        Date eventTime = Tools.Dates.getServerNow(context);
        // The matching occurrence must be fetched before the shift info is marked in break below,
        // because getInnerStartableBreaks returns an empty list once isInBreak is true.
        BreakBucketOccurrenceDAE localBreak = null;

        // Remove potential notification
        localBreak = BreakManager.getScheduledBreak(breakBucketTemplateID);

        // Setting BreakStatusKnown together with InBreak makes every occurrence query in this
        // class return nothing until endBreak runs.
        ShiftInfoDAE shiftInfo = ShiftManager.getShiftInfo(context);

        shiftInfo.setBreakStatusKnown(true);
        shiftInfo.setInBreak(true);
        shiftInfo.setBreakStart(eventTime);
        shiftInfo.setBreakTemplateID(breakBucketTemplateID);
        shiftInfo.update(context);

        ActionLogManager.createNewBreakLogEntry(context, breakBucketTemplateID, eventTime);

        // An empty guardroom argument falls back to the session's guardroom.
        guardroomID = Tools.Strings.isEmpty(guardroomID) ? session.getGuardroomID() : guardroomID;

        // The start time is sent as a POSIX value, and a shift reload is queued right after it
        // with a fresh sync index from the session manager.
        ActionQueue.enqueueAction(new StartBreakQAE(session.getUserID(), guardroomID, breakBucketTemplateID,
                                                       Tools.Dates.getPosix(eventTime)));
        ActionQueue.enqueueAction(new LoadSessionShiftQAE(session.getId(),
                                                             SessionManager.getNextShiftSyncIndex()));

        BroadcastManager.send(context, "Broadcast.SHIFTINFO_CHANGE");

        // This is null when the template had no occurrence inside its start window at this moment,
        // for example a break started outside any schedule; then no occurrence is marked.
        if (localBreak != null)
        {
            // All occurrence queries filter on Used = 0, so the next refresh drops this occurrence
            // from every notification map.
            localBreak.setUsed(true);
            localBreak.update(context);

            Notifications.refresh(context);
        }
    }

    /**
     * Waives the first unused occurrence of the given template and queues the reason for the
     * server. If no unused occurrence exists, nothing is stored or queued.
     */
    public static void waiveBreak(String breakTemplateID, String pourquoi)
    {
        Context context = ApplicationServer.getApplicationContext();
        SessionDAE session = SessionManager.getSession();

        if (session == null || context == null || Tools.Strings.isEmpty(breakTemplateID))
            return;

        BreakBucketOccurrenceDAE breakBucketTmp = DataContext.findFirst(context,
                                                                           BreakBucketOccurrenceDAE.class,
                                                                           "FK_BreakBucketTemplate=? AND Used=0",
                                                                           breakTemplateID, null);

        if (breakBucketTmp != null)
        {
            breakBucketTmp.setUsed(true);
            breakBucketTmp.update(context);

            Date eventTime = Tools.Dates.getServerNow(context);

            ActionQueue.enqueueAction(new WaiveBreakQAE(breakBucketTmp.getBreakTemplateID(), pourquoi,
                                                           eventTime));
            Notifications.refresh(context);
        }
    }

    /**
     * Returns false only while a mandatory break with a positive duration is still shorter than
     * that duration, so ending it would need a justification. In every other case, including no
     * current template or an unknown start, it returns true.
     */
    public static boolean canAcceptUnjustifiedEndOfBreak()
    {
        boolean canAccept = true;

        Context context = ApplicationServer.getApplicationContext();
        ShiftInfoDAE shiftInfo = ShiftManager.getShiftInfo(context);
        BreakTemplateDAE breakTemplate = BreakManager.getCurrentBreakTemplate(context, shiftInfo);

        if (breakTemplate != null && breakTemplate.isMandatory() && breakTemplate.getBreakDuration() > 0 &&
                shiftInfo.getBreakStart() != null)
        {
            int breakDuration = breakTemplate.getBreakDuration();
            Date now = Tools.Dates.getServerNow(context);
            // Integer division truncates to whole minutes. Example: with a duration of 30, a break
            // started 29 min 59 s ago gives 29 and returns false, while at exactly 30 min it gives
            // 30 and returns true.
            int elapsedMinutes = (int) ((now.getTime() - shiftInfo.getBreakStart().getTime()) / 60000);

            if (elapsedMinutes < breakDuration)
                canAccept = false;
        }

        return canAccept;
    }

    /**
     * Returns null unless the shift info is known to be in a break, holds a non-empty template ID,
     * and that template loads from storage.
     */
    public static BreakTemplateDAE getCurrentBreakTemplate(Context context, ShiftInfoDAE shiftInfo)
    {
        BreakTemplateDAE breakTemplate = null;
        String breakTemplateID = null;

        if (shiftInfo != null && shiftInfo.isBreakStatusKnown() && shiftInfo.isInBreak())
            breakTemplateID = shiftInfo.getBreakTemplateID();

        if (!Tools.Strings.isEmpty(breakTemplateID))
        {
            breakTemplate = new BreakTemplateDAE();

            // A failed load leaves a half-filled object, so it is replaced by null and callers
            // only ever get a loaded template.
            if (!breakTemplate.load(context, breakTemplateID))
                breakTemplate = null; // Not found
        }

        return breakTemplate;
    }

    /**
     * Reverses the shift state that startBreak set, closes the open local log entry, queues the
     * end action with the comment and a shift reload, then notifies listeners.
     */
    public static void endBreak(String comment)
    {
        Context context = ApplicationServer.getApplicationContext();
        SessionDAE session = SessionManager.getSession();

        if (session == null || context == null)
            return;

        ShiftInfoDAE shiftInfo = ShiftManager.getShiftInfo(context);

        shiftInfo.setBreakStatusKnown(true);
        shiftInfo.setInBreak(false);
        // Clearing the start and template makes getCurrentBreakTemplate return null afterwards.
        shiftInfo.setBreakStart(null);
        shiftInfo.setBreakTemplateID(null);
        shiftInfo.update(context);

        ActionLogManager.closeLocalOpenBreakLogEntry(context);

        Date eventTime = Tools.Dates.getServerNow(context);

        ActionQueue.enqueueAction(new EndBreakQAE(session.getUserID(), Tools.Dates.getPosix(eventTime), comment));
        ActionQueue.enqueueAction(new LoadSessionShiftQAE(session.getId(),
                                                             SessionManager.getNextShiftSyncIndex()));

        BroadcastManager.send(context, "Broadcast.SHIFTINFO_CHANGE");

        // Now that InBreak is false, the occurrence queries return rows again, so this refresh can
        // bring back startable and to-start notifications.
        Notifications.refresh(context);
    }

    // endregion

    // region FindBreakBucketTemplate

    // Returns true if any break template is defined
    public static boolean areBreakTemplatesEnabled()
    {
        Context context = ApplicationServer.getApplicationContext();

        return DataContext.getRowCount(context, BreakTemplateDAE.class) > 0;
    }

    /**
     * Marks the first unacknowledged occurrence of the template as acknowledged.
     * getStartableToAckBreaks skips acknowledged rows, so the next refresh removes it from the
     * to-acknowledge map.
     */
    public static void acknowledgeStartable(String breakBucketTemplateID)
    {
        Context context = ApplicationServer.getApplicationContext();

        if (context == null || Tools.Strings.isEmpty(breakBucketTemplateID))
            return;

        BreakBucketOccurrenceDAE breakBucketTmp = DataContext.findFirst(context,
                                                                           BreakBucketOccurrenceDAE.class,
                                                                           "FK_BreakBucketTemplate= ? AND Acknowledged=0",
                                                                           breakBucketTemplateID, null);

        if (breakBucketTmp != null)
        {
            breakBucketTmp.setAcknowledged(true);
            breakBucketTmp.update(context);

            Notifications.refresh(context);
        }
    }

    // Returns the unused break bucket occurrences whose max start time is after the given date
    public static List<BreakBucketOccurrenceDAE> getRemainingScheduledBreaks(Date date)
    {
        // Never returns null. The list is empty when there is no session, the break status is
        // unknown, or the guard is in a break. Results are sorted by earliest MaxStartTime, and
        // the comparison is strictly after the given date.
        List<BreakBucketOccurrenceDAE> list = null;

        Context context = ApplicationServer.getApplicationContext();

        if (SessionManager.getSession() != null)
        {
            ShiftInfoDAE shiftInfo = ShiftManager.getShiftInfo(context);

            if (shiftInfo != null && shiftInfo.isBreakStatusKnown() && !shiftInfo.isInBreak())
            {
                String fromDate = Tools.Dates.dateToSqlString(date);
                String sql =
                        "SELECT bbo.*\n" +
                        "FROM BreakBucketOccurrence bbo\n" +
                        "WHERE bbo.Used = 0\n" +
                        "AND bbo.MaxStartTime > ?\n" +
                        "ORDER BY bbo.MaxStartTime ASC";
                String[] parameters = new String[] { fromDate };

                list = DataContext.findCollectionBySql(context, BreakBucketOccurrenceDAE.class, sql, parameters);
            }
        }

        // The data layer may return null, so it is replaced by an empty list that callers can
        // iterate.
        if (list == null)
            return new ArrayList<BreakBucketOccurrenceDAE>();

        return list;
    }

    // endregion

    // region Notifications

    public static class Notifications
    {
        /**
         * Only TO_START entries get a system notification. NONE entries are only tracked in the
         * maps.
         */
        public static enum BreakNotificationType
        {
            TO_START,
            NONE
        }

        /**
         * Links one occurrence to the system notification posted for it. A NotificationID of 0
         * means no notification is currently shown.
         */
        public static class BreakNotification
        {
            private final BreakNotificationType Type;
            private final BreakBucketOccurrenceDAE BreakBucketOccurrence;

            /**
             * Not final, because syncBreakNotifications assigns a real ID and removeNotification
             * sets it back to 0.
             */
            private int NotificationID;

            public BreakNotificationType getType() { return Type; }

            public BreakBucketOccurrenceDAE getBreakBucketOccurrence() { return BreakBucketOccurrence; }

            private BreakNotification(BreakNotificationType type, BreakBucketOccurrenceDAE breakBucketOccurrence)
            {
                Type = type;
                BreakBucketOccurrence = breakBucketOccurrence;

                // The notication id is set to 0 when the BreakNotification is created, but when the
                // Notification is actually scheduled in the notification center a non-default value will be set.
                NotificationID = 0;
            }
        }

        /**
         * Rebuilds three sets keyed by break bucket template ID. To-start holds those near their
         * deadline, startable holds those inside their start window, and to-acknowledge holds
         * startable, unacknowledged ones that are not already to-start. Each stored map is then
         * brought in line with its set.
         */
        public static void refresh(Context context)
        {
            if (context == null)
                return;

            boolean updated = false;

            synchronized (m_lock)
            {
                // To-start is computed first because its keys are excluded from the to-acknowledge
                // set.
                Map<String, BreakBucketOccurrenceDAE> toStartBreaks = getToStartBreaks();

                // Startable breaks must be refreshed
                m_startableBreaks.clear();
                // The list is emptied and refilled in place because getStartableBreaks hands out
                // copies of it.
                m_startableBreaks.addAll(BreakManager.getInnerStartableBreaks());

                Map<String, BreakBucketOccurrenceDAE> startableBreaks =
                        buildStartableBreaksMap(m_startableBreaks);

                Map<String, BreakBucketOccurrenceDAE> toAckBreaks =
                        getStartableToAckBreaks(m_startableBreaks, toStartBreaks.keySet());

                // The compound |= always evaluates the call, so all three syncs run even after an
                // earlier one reports a change.
                updated |= syncBreakNotifications(context, m_breakToStarts, toStartBreaks,
                                                  BreakNotificationType.TO_START);

                updated |= syncBreakNotifications(context, m_startableBreaksMap, startableBreaks,
                    BreakNotificationType.NONE);

                updated |= syncBreakNotifications(context, m_breakToAcks, toAckBreaks,
                                                  BreakNotificationType.NONE);
            }

            // The broadcast is sent after the lock is released, and only when some map gained or
            // lost an entry.
            if (updated)
                BroadcastManager.send(context, "Broadcast.BREAK_NOTIFICATION_CHANGE");
        }

        /**
         * Cancels the shown notifications for the to-start and to-acknowledge maps, empties those
         * two maps and restarts ID numbering. The startable list and m_startableBreaksMap are left
         * as they are.
         */
        public static void reset(Context context)
        {
            if (context == null)
                return;

            synchronized (m_lock)
            {
                removeAllNotifications(context, m_breakToStarts);
                removeAllNotifications(context, m_breakToAcks);

                m_notificationCounter = 0;
            }
        }

        /**
         * m_breakToStarts is a HashMap, so this returns whichever entry its iteration yields
         * first, not necessarily the earliest deadline. It returns null when the map is empty.
         */
        public static BreakNotification getNextToStart()
        {
            synchronized (m_lock)
            {
                Map<String, BreakNotification> breakNotifications = m_breakToStarts;

                if (breakNotifications.isEmpty())
                    return null;

                return breakNotifications.values().iterator().next();
            }
        }

        /**
         * As with getNextToStart, the entry returned depends on HashMap iteration order, and null
         * means nothing awaits acknowledgement.
         */
        public static BreakNotification getNextToAcknowledge()
        {
            synchronized (m_lock)
            {
                Map<String, BreakNotification> breakNotifications = m_breakToAcks;

                if (breakNotifications.isEmpty())
                    return null;

                return breakNotifications.values().iterator().next();
            }
        }

        public static List<BreakBucketOccurrenceDAE> getStartableBreaks()
        {
            synchronized (m_lock)
            {
                // The copy is taken under the lock, so callers can iterate it while refresh clears
                // and refills the shared list.
                return new ArrayList<BreakBucketOccurrenceDAE>(m_startableBreaks);
            }
        }


        // region Privates

        private static boolean syncBreakNotifications(Context context,
                                                      Map<String, BreakNotification> notifications,
                                                      Map<String, BreakBucketOccurrenceDAE> breaks,
                                                      BreakNotificationType type)
        {
            // Makes the keys of notifications match the keys of breaks. Missing IDs are removed,
            // new IDs are added and existing entries are kept unchanged. Example: notifications
            // {A,B} and breaks {B,C} give {B,C}, with A cancelled, C added, and true returned.
            boolean updated = false;
            // IDs are collected first and removed in a second loop, because removing from the map
            // while iterating its entry set would throw ConcurrentModificationException.
            List<String> ids = new ArrayList<String>();

            for (Map.Entry<String, BreakNotification> item : notifications.entrySet())
            {
                String id = item.getValue().BreakBucketOccurrence.getBreakBucketTemplateID();

                if (!breaks.containsKey(id))
                    ids.add(id);
            }

            for (String id : ids)
            {
                // Map.remove returns the removed entry, so its system notification, if any, is
                // cancelled.
                removeNotification(context, notifications.remove(id));
                updated = true;
            }

            for (Map.Entry<String, BreakBucketOccurrenceDAE> item : breaks.entrySet())
            {
                BreakBucketOccurrenceDAE dae = item.getValue();
                String id = dae.getBreakBucketTemplateID();

                if (!notifications.containsKey(id))
                {
                    BreakNotification breakNotification = new BreakNotification(type, dae);

                    notifications.put(id, breakNotification);

                    // Only to-start entries get a unique ID and a posted notification. The counter
                    // is pre-incremented, so after reset the first ID is built from 1.
                    if (type == BreakNotificationType.TO_START)
                    {
                        breakNotification.NotificationID =
                                NotificationManager.getId("com.nortedor.mpost.PatrolManager.BREAK_TO_START",
                                                             ++m_notificationCounter);
                        addNotification(context, breakNotification);
                    }

                    updated = true;
                }
            }

            return updated;
        }

        private static Map<String, BreakBucketOccurrenceDAE> getToStartBreaks()
        {
            Map<String, BreakBucketOccurrenceDAE> dictionary = new HashMap<String, BreakBucketOccurrenceDAE>();
            List<BreakBucketOccurrenceDAE> tmpList = BreakManager.getToStartRightNowBreaks();

            for (BreakBucketOccurrenceDAE dae : tmpList)
            {
                // Duplicate template IDs collapse to one entry. With the query's ascending
                // MaxStartTime order, the last row, the one with the latest deadline, wins.
                dictionary.put(dae.getBreakBucketTemplateID(), dae);
            }

            return dictionary;
        }

        /**
         * A null list yields an empty map. As in getToStartBreaks, a later row replaces an earlier
         * one with the same template ID.
         */
        private static Map<String, BreakBucketOccurrenceDAE> buildStartableBreaksMap(List<BreakBucketOccurrenceDAE> daes)
        {
            Map<String, BreakBucketOccurrenceDAE> map = new HashMap<String, BreakBucketOccurrenceDAE>();

            if (daes != null)
            {
                for (BreakBucketOccurrenceDAE dae : daes)
                {
                    map.put(dae.getBreakBucketTemplateID(), dae);
                }
            }

            return map;
        }

        /**
         * Example: startable, unacknowledged occurrences A and B with B also in to-start give {A},
         * so a break near its deadline shows only as to-start.
         */
        private static Map<String, BreakBucketOccurrenceDAE> getStartableToAckBreaks(
                Collection<BreakBucketOccurrenceDAE> daes, Set<String> toStartIDs)
        {
            Map<String, BreakBucketOccurrenceDAE> dictionary = new HashMap<String, BreakBucketOccurrenceDAE>();

            for (BreakBucketOccurrenceDAE dae : daes)
            {
                if (dae.isAcknowledged())
                    continue;

                String id = dae.getBreakBucketTemplateID();

                if (!toStartIDs.contains(id))
                    dictionary.put(id, dae);
            }

            return dictionary;
        }

        private static void removeAllNotifications(Context context,
                                                   Map<String, BreakNotification> breakNotifications)
        {
            for (Map.Entry<String, BreakNotification> item : breakNotifications.entrySet())
            {
                removeNotification(context, item.getValue());
            }

            // Cleared only after every entry has been cancelled, so no shown notification loses
            // its map entry first.
            breakNotifications.clear();
        }

        private static void removeNotification(Context context, BreakNotification notification)
        {
            // ID 0 means the notification was never posted or has already been cancelled, so
            // calling this again is a no-op.
            if (notification == null || notification.NotificationID == 0)
                return; // Already deleted, ain't it ?

            android.app.NotificationManager notificationManager = (android.app.NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.cancel(notification.NotificationID);

            // Resetting to 0 keeps a second cancel from targeting an ID that may since have been
            // reused.
            notification.NotificationID = 0;
        }

        private static void addNotification(Context context, BreakNotification notification)
        {
            // Entries without an assigned ID, that is every NONE entry, are never posted.
            if (notification == null || notification.NotificationID == 0)
                return;

            int iconResourceId = R.drawable.ic_leftdrawer_break;
            int titleResourceId = R.string.mpost_break_notification_to_start;
            // Using the notification ID as request code keeps each PendingIntent distinct. With
            // FLAG_UPDATE_CURRENT, intents that differ only in extras would otherwise share one
            // PendingIntent and overwrite each other's template ID.
            int requestCode = notification.NotificationID;

            BreakBucketOccurrenceDAE breakBucketOccurrence = notification.BreakBucketOccurrence;

            String title = TranslationManager.getString(titleResourceId);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "BREAK_TO_START")
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLights(Color.YELLOW, 200, 200)
                    .setVibrate(new long[]{0, 400, 200, 400, 1000})
                    .setSmallIcon(iconResourceId)
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(breakBucketOccurrence.getName());

            // Tapping the notification opens frm_restore_foreground with the occurrence's template
            // ID as an extra.
            Intent onClickIntent = new Intent(context, frm_restore_foreground.class);

            onClickIntent.putExtra("BreakBucketTemplateID", breakBucketOccurrence.getBreakBucketTemplateID());

            int pendingIntentFlags = 0;

            // FLAG_IMMUTABLE exists only from API 23, and Android 12 and later require a
            // mutability flag on every PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            else
                pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, onClickIntent,
                                                                       pendingIntentFlags);

            builder.setContentIntent(pendingIntent);

            android.app.NotificationManager notificationManager = (android.app.NotificationManager)
                                                                     context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting again with the same ID replaces the earlier notification instead of adding
            // another.
            notificationManager.notify(notification.NotificationID, builder.build());
        }

        /**
         * Incremented only under m_lock, so each to-start notification since the last reset gets a
         * distinct number.
         */
        private static int m_notificationCounter;
        /**
         * Guards every map, the startable list and the counter below. All public methods of
         * Notifications take it.
         */
        private static final Object m_lock = new Object();

        /**
         * Each of these maps is keyed by break bucket template ID, matching the keys built by the
         * refresh helpers.
         */
        private static final Map<String, BreakNotification> m_breakToStarts = new HashMap<String, BreakNotification>();
        private static final List<BreakBucketOccurrenceDAE> m_startableBreaks = new ArrayList<BreakBucketOccurrenceDAE>();
        /**
         * A LinkedHashMap keeps insertion order. Its entries are always of type NONE, so they
         * never show a system notification.
         */
        private static final Map<String, BreakNotification> m_startableBreaksMap = new LinkedHashMap<String, BreakNotification>();

        private static final Map<String, BreakNotification> m_breakToAcks = new HashMap<String, BreakNotification>();

        // endregion

        private Notifications() { }
    }

    // endregion

    // region Privates

    private static List<BreakBucketOccurrenceDAE> getInnerStartableBreaks()
    {
        // Returns unused occurrences whose start window contains the current server time, with
        // both ends included by SQL BETWEEN, sorted by earliest MaxStartTime. The list is empty
        // rather than null when there is no session or the guard is in a break or the status is
        // unknown.
        List<BreakBucketOccurrenceDAE> list = null;

        Context context = ApplicationServer.getApplicationContext();

        if (SessionManager.getSession() != null)
        {
            ShiftInfoDAE shiftInfo = ShiftManager.getShiftInfo(context);

            if (shiftInfo != null && shiftInfo.isBreakStatusKnown() && !shiftInfo.isInBreak())
            {
                String now = Tools.Dates.dateToSqlString(Tools.Dates.getServerNow(context));
                String sql =
                        "SELECT bbo.*\n" +
                        "FROM BreakBucketOccurrence bbo\n" +
                        "WHERE bbo.Used = 0\n" +
                        "AND ? between bbo.StartWindowTime and bbo.MaxStartTime\n" +
                        "ORDER BY bbo.MaxStartTime ASC";
                String[] parameters = new String[] { now };

                list = DataContext.findCollectionBySql(context, BreakBucketOccurrenceDAE.class, sql, parameters);
            }
        }

        if (list == null)
            return new ArrayList<BreakBucketOccurrenceDAE>();

        return list;
    }

    private static BreakBucketOccurrenceDAE getScheduledBreak(String breakBucketTemplateID)
    {
        // Return a un-used break bucket occurrence for the given break template id
        BreakBucketOccurrenceDAE tmp = null;

        // An empty ID returns null without querying.
        if (!Tools.Strings.isEmpty(breakBucketTemplateID))
        {
            List<BreakBucketOccurrenceDAE> breakBucketOccurrences =
                    getInnerStartableBreaks(); // Not related to notification list

            for (BreakBucketOccurrenceDAE item : breakBucketOccurrences)
            {
                // The list is sorted by MaxStartTime, so the first match is the occurrence with
                // the nearest deadline.
                if (breakBucketTemplateID.equals(item.getBreakTemplateID()))
                {
                    tmp = item;
                    break;
                }
            }
        }

        return tmp;
    }

    private static List<BreakBucketOccurrenceDAE> getToStartRightNowBreaks()
    {
        // Returns unused occurrences within BREAK_WARNING_DELAY seconds of their MaxStartTime.
        // Example: with a delay of 600 and a MaxStartTime of 10:30:00, the row is returned from
        // 10:20:00 through 10:30:00 inclusive.
        List<BreakBucketOccurrenceDAE> list = null;

        Context context = ApplicationServer.getApplicationContext();

        if (SessionManager.getSession() != null)
        {
            ShiftInfoDAE shiftInfo = ShiftManager.getShiftInfo(context);

            if (shiftInfo != null && shiftInfo.isBreakStatusKnown() && !shiftInfo.isInBreak())
            {
                // The integer is written straight into the SQL text, because SQLite's datetime()
                // modifier is a string literal rather than a bound parameter.
                int breakWarningDelay =
                        Repository.getConfigurationManager().getInt(context, "BREAK_WARNING_DELAY");
                String now = Tools.Dates.dateToSqlString(Tools.Dates.getServerNow(context));
                String sql =
                        "SELECT bbo.*\n" +
                                "FROM BreakBucketOccurrence bbo\n" +
                                "WHERE bbo.Used = 0\n" +
                                "AND ? between datetime(bbo.MaxStartTime, '-" + breakWarningDelay + " seconds') and bbo.MaxStartTime\n" +
                                "ORDER BY bbo.MaxStartTime ASC";
                String[] parameters = new String[] { now };

                list = DataContext.findCollectionBySql(context, BreakBucketOccurrenceDAE.class, sql, parameters);
            }
        }

        if (list == null)
            return new ArrayList<BreakBucketOccurrenceDAE>();

        return list;
    }

    // endregion

    // region Constructors

    private BreakManager() { } // Class cannot be instantiated

    // endregion
}
