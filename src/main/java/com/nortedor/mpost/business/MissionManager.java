/*
 * Tracks mission occurrences and their tasks in the local SQLite database, answering which
 * missions are running, inside their start window or waiting for acknowledgement. It records
 * start, end, acknowledgement, completion and skip events by saving the local row first. Starts,
 * ends, skips and completions of Manual tasks are then also queued through ActionQueue. The nested
 * Notifications class mirrors the to-start and to-ack queries as Android notifications, keeping
 * two maps keyed by occurrence id under one lock and re-running both queries on each refresh.
 * startMission, acknowledgeMission and onShiftEnded call refresh after changing rows so the posted
 * notifications follow the stored state.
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
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.MissionOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTaskOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTaskTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTemplateDAE;
import com.nortedor.mpost.queued.action.CompleteManualMissionTaskQAE;
import com.nortedor.mpost.queued.action.EndMissionQAE;
import com.nortedor.mpost.queued.action.SkipMissionTaskQAE;
import com.nortedor.mpost.queued.action.StartMissionQAE;
import com.nortedor.mpost.ui2.mission.frm_mission_tasks;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.NotificationManager;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class MissionManager
{
    /**
     * The feature counts as enabled as soon as at least one MissionTemplate row exists; with none,
     * onShiftEnded does nothing.
     */
    public static boolean isFeatureEnabled(Context context)
    {
        return DataContext.getRowCount(context, MissionTemplateDAE.class) > 0;
    }

    /**
     * Clears every mission and task occurrence only when missions are enabled and no shift is
     * running; otherwise nothing changes.
     */
    public static void onShiftEnded(Context context)
    {
        if (isFeatureEnabled(context) && !ShiftManager.hasRunningShift())
        {
            DataContext.deleteTable(context, MissionOccurrenceDAE.class);
            DataContext.deleteTable(context, MissionTaskOccurrenceDAE.class);

            // After the deletes both queries come back empty, so refresh cancels every posted
            // mission notification; it is called with broadcastChange false and the broadcast
            // below follows unconditionally, so listeners get exactly one MISSION_CHANGE from
            // here.
            Notifications.refresh(context, false);
            BroadcastManager.send(context, "Broadcast.MISSION_CHANGE");
        }
    }

    /**
     *  Retrieve the first available mission. If a mission is already started, it will be returned
     *  first. Otherwise, the first mission available to start will be returned.
     */
    public static MissionOccurrenceDAE getFirstAvailableMission()
    {
        // A started mission takes precedence over any mission in its start window; the result is
        // null when neither exists.
        MissionOccurrenceDAE mission = getActiveMission();
        if (mission == null)
        {
            List<MissionOccurrenceDAE> list = getToStartMissions();
            if (!list.isEmpty())
            {
                // The earliest planned start wins because getToStartMissions orders by
                // PlannedStartDate.
                mission = list.get(0);
            }
        }

        return mission;
    }

    /**
     *  Retrieves missions to start in the planned start/end interval. Includes missions that have
     *  not been acked and for which we are in the tolerance interval. Does not include missions
     *  that have already started or finished.
     */
    public static List<MissionOccurrenceDAE> getToStartMissions()
    {
        Context context = ApplicationServer.getApplicationContext();

        // Window per row runs from PlannedStartDate minus StartTolerance minutes to PlannedEndDate
        // plus EndTolerance minutes, both ends inclusive through BETWEEN, with a null tolerance
        // counted as 0. Example: planned 10:00 to 11:00 with tolerances 15 and 10 matches from
        // 09:45 through 11:10. Acknowledged is not tested, so acknowledged and unacknowledged
        // missions both appear.
        String sql = "SELECT mo.*\n" +
                     "FROM MissionOccurrence mo\n" +
                     "INNER JOIN MissionTemplate mt on mo.FK_MissionTemplate = mt.Id\n" +
                     "WHERE mo.Active = 1\n" +
                     "AND mo.RealStartDate IS NULL\n" +
                     "AND ? between datetime(mo.PlannedStartDate, '-' || ifnull(mt.StartTolerance, 0) || ' minutes') AND datetime(mo.PlannedEndDate, '+' || ifnull(mt.EndTolerance, 0) || ' minutes')\n" +
                     "ORDER BY mo.PlannedStartDate ASC";
        // The bound is compared as text against datetime() output, so the string from
        // dateToSqlString must sort the same way; it uses getServerNow, the same clock as every
        // date stamp written here.
        String nowSql = Tools.Dates.dateToSqlString(Tools.Dates.getServerNow(context));

        return DataContext.findCollectionBySql(context, MissionOccurrenceDAE.class, sql, new String[]{nowSql});
    }

    /**
     *  Retrieves missions that have acked=false and realStartDate=null on every mission occurrences
     */
    public static List<MissionOccurrenceDAE> getToAckMissions()
    {
        Context context = ApplicationServer.getApplicationContext();

        // No time window is applied, so a mission planned far ahead is already listed;
        // Notifications drops any that are also in the to-start set.
        return DataContext.findAll(context, MissionOccurrenceDAE.class,
                "Active = 1 AND RealStartDate IS NULL AND Acknowledged = 0", (String[]) null, "PlannedStartDate ASC");
    }


    /**
     *  Retrieves active mission (started but not finished)
     */
    public static MissionOccurrenceDAE getActiveMission()
    {
        Context context = ApplicationServer.getApplicationContext();

        // With several started but unended rows, the one with the earliest planned start is
        // returned; null when none.
        return DataContext.findFirst(context, MissionOccurrenceDAE.class,
                "Active = 1 AND RealEndDate IS NULL AND RealStartDate IS NOT NULL", (String[]) null, "PlannedStartDate ASC");
    }


    /**
     * These functions will not do any verification. They will just retrieve all available active
     * mission occurrences from the sqlite db. No disable logic or planned start/end
     * tolerance logic will run on them.
     *
     * If you need to start a mission, consider using startMission(missionOccurrenceID) that will
     * do the start logic.
     */
    public static List<MissionOccurrenceDAE> getAvailableMissionsOccurrences()
    {
        Context context = ApplicationServer.getApplicationContext();

        // Includes started and not yet started occurrences; only ended ones are excluded.
        return DataContext.findAll(context, MissionOccurrenceDAE.class, "Active=1 AND RealEndDate IS NULL", (String[]) null, "PlannedStartDate ASC");
    }


    public static MissionTemplateDAE getMissionTemplate(String missionTemplateID)
    {
        Context context = ApplicationServer.getApplicationContext();
        MissionTemplateDAE row = new MissionTemplateDAE();
        // The boolean from load is ignored, so this instance is returned even when no row matches
        // the id, and callers can't tell a miss from a hit.
        row.load(context, missionTemplateID);

        return row;
    }

    public static MissionOccurrenceDAE getMissionOccurrence(String missionOccurrenceID)
    {
        Context context = ApplicationServer.getApplicationContext();
        MissionOccurrenceDAE row = new MissionOccurrenceDAE();
        // As in getMissionTemplate, the instance is returned whether or not load found a row.
        row.load(context, missionOccurrenceID);

        return row;
    }

    /**
     * Returns true if now is between this occurrence's plannedStartDate & plannedEndDate.  Plus details
     * in mission template for tolerance.
     */
    public static boolean isMissionInTolerance(Date plannedStartDate, Date plannedEndDate, int startTolMin, int endTolMin)
    {
        Context context = ApplicationServer.getApplicationContext();

        Date now = Tools.Dates.getServerNow(context);

        long nowTicks = now.getTime();
        // Tolerances are minutes converted to milliseconds with a long factor, so large values
        // don't overflow int; e.g. start 10:00 with startTolMin 15 opens at 09:45, and both bounds
        // are inclusive like the BETWEEN in getToStartMissions.
        long startTicks = plannedStartDate.getTime() - (startTolMin * 60000L);
        long endTicks = plannedEndDate.getTime() + (endTolMin * 60000L);

        return nowTicks >= startTicks && nowTicks <= endTicks;
    }

    /**
     * Holds one entry per mission occurrence id: m_missionToStarts for missions in their start
     * window and m_missionToAcks for unacknowledged ones outside it. Every read and write of both
     * maps and the counter happens under m_lock.
     */
    public static class Notifications
    {
        /**
         * Grows by one for each notification created, across both types, and feeds
         * NotificationManager.getId; reset sets it back to 0.
         */
        private static int m_notificationCounter = 0;
        private static final Object m_lock = new Object();
        private static final Map<String, MissionNotification> m_missionToStarts = new HashMap<>();
        private static final Map<String, MissionNotification> m_missionToAcks = new HashMap<>();

        public static void refresh(Context context, boolean broadcastChange)
        {
            if (context == null) return;

            boolean changed = false;
            synchronized (m_lock)
            {
                Map<String, MissionOccurrenceDAE> missionsToStart = getToStartMissions();
                // Passing the to-start ids keeps the two target sets disjoint, so after each
                // refresh a mission holds at most one of the two notifications.
                Map<String, MissionOccurrenceDAE> missionsToAck = getToAckMissions(missionsToStart.keySet());

                // The non-short-circuit |= makes both syncs run even when the first already
                // reported a change.
                changed |= syncMissionNotifications(context, m_missionToStarts, missionsToStart, MissionNotificationType.TO_START);
                changed |= syncMissionNotifications(context, m_missionToAcks, missionsToAck, MissionNotificationType.TO_ACK);
            }

            // The broadcast is sent outside the lock, and only when a notification was added or
            // removed and the caller asked for it.
            if (changed && broadcastChange)
            {
                BroadcastManager.send(context, "Broadcast.MISSION_CHANGE");
            }
        }

        public static void reset(Context context)
        {
            if (context == null) return;

            synchronized (m_lock)
            {
                // Each posted notification is cancelled before the maps are cleared, so none stays
                // on screen without an entry that could cancel it later.
                removeAllNotifications(context, m_missionToStarts);
                removeAllNotifications(context, m_missionToAcks);
                m_notificationCounter = 0;
            }
        }

        public static MissionNotification getNext()
        {
            synchronized (m_lock)
            {
                MissionNotification notification = null;

                // HashMap iteration has no order, so the to-start entry returned is any
                // unacknowledged one, not necessarily the earliest planned.
                if (!m_missionToStarts.isEmpty())
                {
                    for (MissionNotification notif : m_missionToStarts.values())
                    {
                        if (!notif.StartAcknowledged)
                        {
                            notification = notif;
                            break;
                        }
                    }
                }

                // StartAcknowledged is only ever set on to-start entries, so any to-ack entry
                // qualifies; null is returned when neither map has an eligible entry.
                if (notification == null && !m_missionToAcks.isEmpty())
                {
                    Map<String, MissionNotification> missionToAcks = m_missionToAcks;
                    notification = missionToAcks.values().iterator().next();
                }

                return notification;
            }
        }

        /**
         * Only flags the to-start entry so getNext skips it; the system notification stays posted
         * and to-ack entries are untouched.
         */
        public static void acknowledgeMission(String missionOccurenceID)
        {
            if (Tools.Strings.isEmpty(missionOccurenceID)) return;

            synchronized (m_lock)
            {
                MissionNotification notification = m_missionToStarts.get(missionOccurenceID);
                if (notification != null)
                {
                    notification.StartAcknowledged = true;
                }
            }
        }

        public enum MissionNotificationType
        {
            TO_START,
            TO_ACK
        }

        public static class MissionNotification
        {
            private final MissionNotificationType Type;
            private final MissionOccurrenceDAE Mission;
            /**
             * 0 means nothing is posted: it is set after a cancel, and addNotification posts
             * nothing for it.
             */
            private int NotificationID;
            /**
             * Starts false and survives refreshes because existing entries are never replaced.
             */
            private boolean StartAcknowledged;

            public MissionNotificationType getType() {
                return Type;
            }

            public MissionOccurrenceDAE getMission() {
                return Mission;
            }

            private MissionNotification(MissionNotificationType type, MissionOccurrenceDAE mission)
            {
                Type = type;
                Mission = mission;
                NotificationID = 0;
            }
        }

        private static boolean syncMissionNotifications(Context context,
                                                        Map<String, MissionNotification> notifications,
                                                        Map<String, MissionOccurrenceDAE> targetOccurrences,
                                                        MissionNotificationType type)
        {
            boolean changed = false;
            // IDs are gathered first and removed in a second loop because removing from a HashMap
            // while iterating its values view throws ConcurrentModificationException.
            List<String> obsoleteIDs = new ArrayList<>();
            for (MissionNotification notif : notifications.values())
            {
                String missionOccurrenceID = notif.Mission.getId();
                if (!targetOccurrences.containsKey(missionOccurrenceID))
                {
                    obsoleteIDs.add(missionOccurrenceID);
                }
            }

            for (String obsoleteID : obsoleteIDs)
            {
                // Cancels the notification of each mission that left the query result, such as one
                // that was started or acknowledged.
                MissionNotification notification = notifications.remove(obsoleteID);
                removeNotification(context, notification);
                changed = true;
            }

            // These channel strings only feed NotificationManager.getId; the Android channel given
            // to the builder in addNotification is a different, shorter string.
            String channelID = null;
            switch (type)
            {
                case TO_START:
                    channelID = "com.nortedor.mpost.PatrolManager.MISSION_TO_START";
                    break;
                case TO_ACK:
                    channelID = "com.nortedor.mpost.PatrolManager.MISSION_TO_ACK";
                    break;
            }

            for (MissionOccurrenceDAE mission : targetOccurrences.values())
            {
                String missionOccurrenceID = mission.getId();
                // Existing entries are kept as they are, so the stored MissionOccurrenceDAE is the
                // object loaded by the refresh that first added it.
                if (!notifications.containsKey(missionOccurrenceID))
                {
                    MissionNotification notification = new MissionNotification(type, mission);
                    // Pre-increment means the first notification after a reset uses counter value
                    // 1.
                    notification.NotificationID = NotificationManager.getId(channelID, ++m_notificationCounter);
                    notifications.put(missionOccurrenceID, notification);

                    addNotification(context, notification);
                    changed = true;
                }
            }

            return changed;
        }

        /**
         * Keys the query result by occurrence id so syncMissionNotifications can test membership
         * by lookup; a repeated id keeps the last row.
         */
        private static Map<String, MissionOccurrenceDAE> getToStartMissions()
        {
            List<MissionOccurrenceDAE> list = MissionManager.getToStartMissions();
            Map<String, MissionOccurrenceDAE> map = new HashMap<>();
            for (MissionOccurrenceDAE mission : list)
            {
                map.put(mission.getId(), mission);
            }

            return map;
        }

        private static Map<String, MissionOccurrenceDAE> getToAckMissions(Set<String> toStartMissionIDs)
        {
            List<MissionOccurrenceDAE> list = MissionManager.getToAckMissions();
            Map<String, MissionOccurrenceDAE> map = new HashMap<>();
            for (MissionOccurrenceDAE mission : list)
            {
                String missionOccurrenceID = mission.getId();
                if (!toStartMissionIDs.contains(missionOccurrenceID)) //not already in toStart list
                {
                    map.put(missionOccurrenceID, mission);
                }
            }

            return map;
        }

        private static void removeAllNotifications(Context context,
                                                   Map<String, MissionNotification> notifications)
        {
            for (MissionNotification notification : notifications.values())
            {
                removeNotification(context, notification);
            }

            // Cleared after the loop, not inside it, for the same iteration reason as in
            // syncMissionNotifications.
            notifications.clear();
        }

        private static void removeNotification(Context context,
                                               MissionNotification notification)
        {
            // Null or already cancelled entries are ignored, so a second call for the same entry
            // does nothing.
            if (notification == null || notification.NotificationID == 0) return;

            android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notification.NotificationID);
            notification.NotificationID = 0;
        }

        private static void addNotification(Context context,
                                            MissionNotification notification)
        {
            if (notification == null || notification.NotificationID == 0) return;

            MissionOccurrenceDAE occurrence = notification.Mission;
            // The template name becomes the content text of the notification.
            MissionTemplateDAE template = getMissionTemplate(occurrence.getMissionTemplateID());

            int iconID;
            int titleID;
            String channelID;
            switch (notification.Type)
            {
                case TO_START:
                    iconID = R.drawable.ic_mission_to_start;
                    titleID = R.string.mpost_missions_notification_to_start;
                    channelID = "MISSION_TO_START";
                    break;
                case TO_ACK:
                    iconID = R.drawable.ic_mission_to_ack;
                    titleID = R.string.mpost_missions_notification_to_ack;
                    channelID = "MISSION_TO_ACK";
                    break;
                // The default branch is what lets iconID, titleID and channelID be definitely
                // assigned before use, as Java requires.
                default: return; //Invalid notification type. Do nothing
            }

            String title = TranslationManager.getString(titleID);
            // setAutoCancel(false) keeps the notification after a tap and setOngoing(false) lets
            // the user swipe it away; a swiped entry stays in its map, so refresh won't post it
            // again until the mission leaves and re-enters the query. Vibration waits 0 ms, buzzes
            // 400, pauses 200, buzzes 400, pauses 1000; the light blinks yellow 200 ms on and off.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLights(Color.YELLOW, 200, 200)
                    .setVibrate(new long[]{0, 400, 200, 400, 1000})
                    .setSmallIcon(iconID)
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(template.getName());

            // Tapping opens frm_mission_tasks with the occurrence id under the
            // mission_occurrence_id extra.
            Intent notificationIntent = new Intent(context, frm_mission_tasks.class);
            notificationIntent.putExtra("mission_occurrence_id", occurrence.getId());

            int flags;
            // FLAG_IMMUTABLE exists from API 23 (M), so older versions use FLAG_UPDATE_CURRENT
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }
            else
            {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // one request code per notification so each keeps its own mission id
            PendingIntent intent = PendingIntent.getActivity(context, notification.NotificationID, notificationIntent, flags);
            builder.setContentIntent(intent);

            android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under an id that is already shown replaces it; removeNotification cancels by
            // the same id.
            notificationManager.notify(notification.NotificationID, builder.build());
        }

        /**
         * Private constructor, since every member is static.
         */
        private Notifications() { }
    }

    public static int getNumTasksForMission(String missionTemplateID)
    {
        Context context = ApplicationServer.getApplicationContext();

        String sql = "SELECT Count(*)\n" +
                     "FROM MissionTaskTemplate mtt\n" +
                     "WHERE mtt.FK_MissionTemplate=? AND mtt.Active=1";

        // Adds two to the count of active task templates; e.g. 3 active MissionTaskTemplate rows
        // give 5.
        return DataContext.getIntBySql(context, sql, missionTemplateID) + 2;
    }

    public static MissionTaskOccurrenceDAE getMissionTaskOccurrence(String missionTaskOccurrenceID)
    {
        Context context = ApplicationServer.getApplicationContext();
        MissionTaskOccurrenceDAE row = new MissionTaskOccurrenceDAE();
        row.load(context, missionTaskOccurrenceID);

        return row;
    }

    public static List<MissionTaskOccurrenceDAE> getMissionTaskOccurrencesForMissionOccurrence(String missionOccurrenceID)
    {
        Context context = ApplicationServer.getApplicationContext();

        // Tasks of inactive templates drop out through the join condition, and the rest follow
        // template Rank.
        String sql = "SELECT mto.*\n" +
                     "FROM MissionTaskOccurrence mto\n" +
                     "INNER JOIN MissionTaskTemplate mtt ON mto.FK_MissionTaskTemplate = mtt.Id AND mtt.Active=1\n" +
                     "WHERE mto.FK_MissionOccurrence=? ORDER BY mtt.Rank ASC";

        return DataContext.findCollectionBySql(context, MissionTaskOccurrenceDAE.class, sql, new String[]{missionOccurrenceID});
    }

    public static MissionTaskTemplateDAE getMissionTaskTemplate(String missionTaskTemplateID)
    {
        Context context = ApplicationServer.getApplicationContext();
        MissionTaskTemplateDAE row = new MissionTaskTemplateDAE();
        row.load(context, missionTaskTemplateID);

        return row;
    }

    public static void markTaskAsDone(String missionTaskOccurrenceID)
    {
        Context context = ApplicationServer.getApplicationContext();

        MissionTaskOccurrenceDAE taskOcc = new MissionTaskOccurrenceDAE();
        if (taskOcc.load(context, missionTaskOccurrenceID))
        {
            // Only a task that is neither completed nor skipped is changed, so repeated calls
            // don't move the date or queue a second action.
            if (taskOcc.getCompleteDate() == null && taskOcc.getSkipDate() == null)
            {
                Date now = Tools.Dates.getServerNow(context);
                taskOcc.setCompleteDate(now);
                taskOcc.update(context);

                MissionTaskTemplateDAE taskTemplate = new MissionTaskTemplateDAE();
                if (taskTemplate.load(context, taskOcc.getMissionTaskTemplateID()))
                {
                    String type = Tools.Strings.emptyIfNull(taskTemplate.getType());
                    // Only templates whose type is exactly Manual are queued here; other types, or
                    // a template that fails to load, get only the local CompleteDate. emptyIfNull
                    // lets equals run when the type is null.
                    if (type.equals("Manual"))
                    {
                        ActionQueue.enqueueAction(new CompleteManualMissionTaskQAE(taskOcc.getId(), now));
                    }
                }
            }
        }
    }

    public static void markTaskAsSkipped(String missionTaskOccurrenceID, String skippingComment)
    {
        Context context = ApplicationServer.getApplicationContext();

        MissionTaskOccurrenceDAE taskOcc = new MissionTaskOccurrenceDAE();
        if (taskOcc.load(context, missionTaskOccurrenceID))
        {
            if (taskOcc.getCompleteDate() == null && taskOcc.getSkipDate() == null)
            {
                Date now = Tools.Dates.getServerNow(context);
                taskOcc.setSkipDate(now);
                taskOcc.setSkipComment(skippingComment);
                taskOcc.update(context);

                // Unlike markTaskAsDone, the skip is queued for every task type.
                ActionQueue.enqueueAction(new SkipMissionTaskQAE(taskOcc.getId(), skippingComment, now));
            }
        }
    }

    /**
     * Applies a completion time received from elsewhere without queueing anything; an empty id,
     * null date, unknown id or a task already completed or skipped leaves the row unchanged.
     */
    public static void onMissionTaskCompleted(Context context, String missionTaskOccurrenceGUID, Date completedAt)
    {
        if (Tools.Strings.isEmpty(missionTaskOccurrenceGUID)) return;
        if (completedAt == null) return;

        MissionTaskOccurrenceDAE task = new MissionTaskOccurrenceDAE();
        if (task.load(context, missionTaskOccurrenceGUID))
        {
            if (task.getSkipDate() == null && task.getCompleteDate() == null)
            {
                task.setCompleteDate(completedAt);
                task.update(context);
            }
        }
    }

    public static MissionTaskOccurrenceDAE getAwaitingTaskOccurrenceForTypeAndObjectID(Context context, String taskType, String objectID)
    {
        // Finds an open task of a started, unended, active mission whose template matches type and
        // object; there is no ORDER BY, so with several matches the query doesn't fix which row
        // findBySql returns.
        String sql = "SELECT mto.*\n" +
                     "FROM MissionOccurrence mo\n" +
                     "INNER JOIN MissionTaskOccurrence mto ON mo.Id = mto.FK_MissionOccurrence\n" +
                     "INNER JOIN MissionTaskTemplate mtt ON mto.FK_MissionTaskTemplate = mtt.Id\n" +
                     "WHERE mo.RealEndDate IS NULL\n" +
                     "AND mo.RealStartDate IS NOT NULL\n" +
                     "AND mo.Active = 1\n" +
                     "AND mto.CompleteDate IS NULL\n" +
                     "AND mto.SkipDate IS NULL\n" +
                     "AND mto.Active = 1\n" +
                     "AND mtt.Active = 1\n" +
                     "AND mtt.Type = ?\n" +
                     "AND mtt.ObjectID = ?";

        return DataContext.findBySql(context, MissionTaskOccurrenceDAE.class, sql, new String[]{taskType, objectID});
    }

    public static void startMission(String missionOccurrenceID)
    {
        Context context = ApplicationServer.getApplicationContext();
        MissionOccurrenceDAE mission = getMissionOccurrence(missionOccurrenceID);
        // Only a mission not yet started changes; starting also marks it acknowledged so it can't
        // reappear in the to-ack query.
        if (mission.getRealStartDate() == null)
        {
            Date now = Tools.Dates.getServerNow(context);

            mission.setRealStartDate(now);
            mission.setAcknowledged(true);
            mission.update(context);

            ActionQueue.enqueueAction(new StartMissionQAE(mission.getId(), now));
            // Refreshing with a broadcast cancels this mission's to-start or to-ack notification,
            // since RealStartDate is no longer null.
            Notifications.refresh(context, true);
        }
    }

    public static void endMission(String missionOccurrenceID, String motherMotive)
    {
        Context context = ApplicationServer.getApplicationContext();
        MissionOccurrenceDAE mission = getMissionOccurrence(missionOccurrenceID);
        // Requires a started, unended mission; in any other state nothing is saved or queued.
        if (mission.getRealStartDate() != null && mission.getRealEndDate() == null)
        {
            Date now = Tools.Dates.getServerNow(context);

            mission.setRealEndDate(now);
            // No notification refresh is needed: a started mission already matches neither
            // notification query.
            mission.update(context);

            ActionQueue.enqueueAction(new EndMissionQAE(mission.getId(), motherMotive, now));
        }
    }

    public static void acknowledgeMission(String missionOccurrenceID)
    {
        if (Tools.Strings.isEmpty(missionOccurrenceID)) return;

        Context context = ApplicationServer.getApplicationContext();
        if (context == null) return;

        MissionOccurrenceDAE mission = new MissionOccurrenceDAE();
        // An id with no row does nothing, not even the in-memory flag.
        if (mission.load(context, missionOccurrenceID))
        {
            // Flagged in memory even when the row is already acknowledged, so getNext stops
            // returning its to-start notification.
            Notifications.acknowledgeMission(missionOccurrenceID);
            if (!mission.isAcknowledged())
            {
                mission.setAcknowledged(true);
                mission.update(context);
                // Refresh removes the to-ack notification because the row no longer matches
                // Acknowledged = 0; a to-start notification stays because that query ignores
                // Acknowledged.
                Notifications.refresh(context, true);
            }
        }
    }
}
