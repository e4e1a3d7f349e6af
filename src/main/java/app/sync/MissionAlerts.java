/*
 * Looks up mission tasks and templates in the local database and keeps one notification for each
 * mission occurrence that is due to start or still awaits acknowledgement.
 * refreshMissionNotifications queries both sets and hands each to syncMissionNotifications
 * together with its in-memory map. The sync cancels notifications for missions that dropped out
 * and posts new ones for missions that appeared. The maps and the id counter are static, and the
 * shown callers change them only while holding stateLock. clearMissionNotifications empties both
 * maps and resets the counter, so the next refresh posts every current mission again.
 */
package app.sync;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.model4.MissionOccurrence;
import app.model4.MissionTaskOccurrence;
import app.model4.MissionTemplate;
import app.util.StringUtils;
import app.util.TagIndexer;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import com.nortedor.mpost.ui2.mission.frm_mission_tasks;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public final class MissionAlerts {

    /**
     * Finds an open task of a running mission whose task template matches the given type and object id.
     */
    public static MissionTaskOccurrence findActiveMissionTasks(Context context, String deviceType, String deviceId) {
        // A task matches only when its mission has started, has not ended and is active, the task
        // is active and neither completed nor skipped, and its template is active with the given
        // Type and ObjectID.
        String sql = "SELECT mto.*\n" + "FROM MissionOccurrence mo\n" + "INNER JOIN MissionTaskOccurrence mto ON mo.Id = mto.FK_MissionOccurrence\n" + "INNER JOIN MissionTaskTemplate mtt ON mto.FK_MissionTaskTemplate = mtt.Id\n" + "WHERE mo.RealEndDate IS NULL\n" + "AND mo.RealStartDate IS NOT NULL\n" + "AND mo.Active = 1\n" + "AND mto.CompleteDate IS NULL\n" + "AND mto.SkipDate IS NULL\n" + "AND mto.Active = 1\n" + "AND mtt.Active = 1\n" + "AND mtt.Type = ?\n" + "AND mtt.ObjectID = ?";
        String[] args = new String[]{deviceType, deviceId};

        // The query has no ORDER BY, so when several tasks match, no particular one is preferred.
        return DatabaseManager.querySingle(context, MissionTaskOccurrence.class, sql, args);
    }

    /**
     * Loads a mission template by its string identifier.
     */
    public static MissionTemplate loadMission(String missionId) {
        MissionTemplate mission = new MissionTemplate();
        // The load result is ignored, so the caller always gets a template object, filled or not,
        // and never null.
        mission.loadByStringId(AppBootstrap.appContext, missionId);
        return mission;
    }

    /**
     * Checks whether any mission template is stored.
     */
    public static boolean hasMissions(Context context) {
        return DatabaseManager.countRecords(context, MissionTemplate.class, null, null) > 0;
    }

    /**
     * Stores the given date as the completion date of a task occurrence unless it was already skipped or completed.
     */
    public static void recordRealStart(Context context, String taskOccurrenceId, Date realStartDate) {
        if (StringUtils.isBlank(taskOccurrenceId) || realStartDate == null) {
            return;
        }

        MissionTaskOccurrence task = new MissionTaskOccurrence();
        // Nothing is written when no task loads for the id.
        if (task.loadByStringId(context, taskOccurrenceId)) {
            // A skipped or completed task is left as it is, so the first recorded date stays and
            // later calls cannot overwrite it.
            if (task.skipDate != null || task.completeDate != null) {
                return;
            }

            task.completeDate = realStartDate;
            task.updateFromContext(context);
        }
    }

    /**
     * Shared state for mission notifications. It holds two maps keyed by mission occurrence id,
     * each value pairing the mission with its posted notification id, plus a counter that keeps
     * new ids distinct.
     */
    public static final class MissionNotifications {
        public static final HashMap<String, ActiveMissionAlert> toStartMissions = new HashMap<>();
        public static final HashMap<String, ActiveMissionAlert> toAckMissions = new HashMap<>();
        /**
         * Incremented before each use, so the first index handed out is 1; only
         * clearMissionNotifications resets it.
         */
        public static int notificationIdCounter = 0;
        /**
         * Guards both maps and the counter; syncMissionNotifications does not lock on its own and
         * relies on the caller holding this lock.
         */
        public static final Object stateLock = new Object();

        public static void clearMissionNotifications(Context context) {
            if (context == null) {
                return;
            }

            synchronized (stateLock) {
                for (ActiveMissionAlert alert : toStartMissions.values()) {
                    if (alert != null && alert.notificationId != 0) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(alert.notificationId);
                        alert.notificationId = 0;
                    }
                }

                toStartMissions.clear();

                for (ActiveMissionAlert alert : toAckMissions.values()) {
                    if (alert != null && alert.notificationId != 0) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(alert.notificationId);
                        alert.notificationId = 0;
                    }
                }

                toAckMissions.clear();
                // Every notification held in the maps has just been cancelled, so ids that restart
                // from 1 cannot clash with one of them still being shown.
                notificationIdCounter = 0;
            }
        }

        public static void refreshMissionNotifications(Context context, boolean broadcastChange) {
            if (context == null) {
                return;
            }

            boolean changed = false;
            synchronized (stateLock) {
                HashMap<String,MissionOccurrence> toStartMissionsFresh = new HashMap<>();
                // A mission is due to start when it is active, has no real start, and the current
                // time lies between the planned start minus StartTolerance minutes and the planned
                // end plus EndTolerance minutes, where a null tolerance counts as 0. For example,
                // a 10:00 start with tolerance 15 and an 11:00 end with tolerance 0 matches from
                // 09:45 to 11:00.
                ArrayList<MissionOccurrence> alerts = DatabaseManager.queryListRaw(
                        AppBootstrap.appContext,
                        MissionOccurrence.class,
                        "SELECT mo.*\n" +
                                "FROM MissionOccurrence mo\n" +
                                "INNER JOIN MissionTemplate mt on mo.FK_MissionTemplate = mt.Id\n" +
                                "WHERE mo.Active = 1\n" +
                                "AND mo.RealStartDate IS NULL\n" +
                                "AND ? between datetime(mo.PlannedStartDate, '-' || ifnull(mt.StartTolerance, 0) || ' minutes') AND datetime(mo.PlannedEndDate, '+' || ifnull(mt.EndTolerance, 0) || ' minutes')\n" +
                                "ORDER BY mo.PlannedStartDate ASC",
                        new String[] { StringUtils.formatDateTime(StringUtils.currentDate(AppBootstrap.appContext)) }
                );
                for (MissionOccurrence alert : alerts) {
                    toStartMissionsFresh.put(alert.id, alert);
                }
                Set<String> toStartMissionsFreshIds = toStartMissionsFresh.keySet();

                HashMap<String,MissionOccurrence> toAckMissionsFresh = new HashMap<>();
                // The acknowledge set covers every active, unstarted, unacknowledged mission
                // regardless of time, minus the ids already in the start set, so no mission sits
                // in both maps.
                alerts = DatabaseManager.queryAllWith(
                        AppBootstrap.appContext,
                        MissionOccurrence.class,
                        "Active = 1 AND RealStartDate IS NULL AND Acknowledged = 0",
                        null,
                        "PlannedStartDate ASC"
                );
                for (MissionOccurrence alert : alerts) {
                    String id = alert.id;
                    if (!toStartMissionsFreshIds.contains(id)) {
                        toAckMissionsFresh.put(id, alert);
                    }
                }
                // |= does not short-circuit, so the acknowledge map is synced even when the start
                // map already changed.
                changed = syncMissionNotifications(context, toStartMissions, toStartMissionsFresh, NotificationKind.TO_START);
                changed |= syncMissionNotifications(context, toAckMissions, toAckMissionsFresh, NotificationKind.TO_ACK);
            }

            // The broadcast goes out only after the lock is released, and only when an alert was
            // added or removed and the caller asked for it.
            if (changed && broadcastChange) {
                StringUtils.sendBroadcast(context, "Broadcast.MISSION_CHANGE", null);
            }
        }

        /**
         * Makes activeMap hold exactly the ids in freshMissions. Alerts whose mission left are
         * removed and cancelled, missions not yet present get a new alert and notification, and
         * existing alerts are left untouched even if the mission's data changed. Returns true if
         * any entry was added or removed.
         */
        public static boolean syncMissionNotifications(
                Context context,
                HashMap<String, ActiveMissionAlert> activeMap,
                HashMap<String, MissionOccurrence> freshMissions,
                NotificationKind kind
        ) {
            boolean changed = false;

            // Ids are collected first and removed in a second loop, because removing from a
            // HashMap while iterating its values throws ConcurrentModificationException.
            ArrayList<String> missingIds = new ArrayList<>();
            for (ActiveMissionAlert activeAlert : activeMap.values()) {
                String missionId = activeAlert.mission.id;
                if (!freshMissions.containsKey(missionId)) {
                    missingIds.add(missionId);
                }
            }

            for (String missionId : missingIds) {
                ActiveMissionAlert alert = activeMap.remove(missionId);
                if (alert != null && alert.notificationId != 0) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(alert.notificationId);
                    alert.notificationId = 0;
                }
                changed = true;
            }

            String notificationTag = null;
            switch (kind) {
                case TO_START:
                    notificationTag = "com.nortedor.mpost.PatrolManager.MISSION_TO_START";
                    break;

                case TO_ACK:
                    notificationTag = "com.nortedor.mpost.PatrolManager.MISSION_TO_ACK";
                    break;
            }

            for (MissionOccurrence mission : freshMissions.values()) {
                String missionId = mission.id;
                if (!activeMap.containsKey(missionId)) {
                    ActiveMissionAlert alert = new ActiveMissionAlert(kind, mission);
                    // Counter values 1, 2, 3 and so on give each new alert its own id under the
                    // kind's tag. An id of 0 means nothing is posted, but the alert is still kept
                    // in the map.
                    alert.notificationId = TagIndexer.indexTag(++notificationIdCounter, notificationTag);
                    activeMap.put(missionId, alert);
                    changed = true;

                    if (alert.notificationId != 0) {
                        String title = null;
                        int icon = 0;
                        String channelId = null;
                        // Its name becomes the notification text; loadMission never returns null,
                        // so the access below does not depend on a row loading.
                        MissionTemplate missionTemplate = MissionAlerts.loadMission(mission.missionTemplateId);

                        switch (kind) {
                            case TO_START:
                                title = TranslationManager.getTranslation(StringIds.mpost_missions_notification_to_start);
                                icon = 2131165606;
                                channelId = "MISSION_TO_START";
                                break;

                            case TO_ACK:
                                title = TranslationManager.getTranslation(StringIds.mpost_missions_notification_to_ack);
                                icon = 2131165605;
                                channelId = "MISSION_TO_ACK";
                                break;
                        }

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                        // Not auto-cancelled, so tapping leaves it shown; it goes away when its
                        // mission leaves the set or everything is cleared.
                        builder.setAutoCancel(false);
                        builder.setOngoing(false);
                        builder.setPriority(Notification.PRIORITY_DEFAULT);
                        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        builder.setLights(Color.YELLOW, 200, 200);
                        builder.setVibrate(new long[]{0, 400, 200, 400, 1000});
                        builder.setSmallIcon(icon);
                        builder.setTicker(title);
                        builder.setContentTitle(title);
                        builder.setContentText(missionTemplate.name);

                        Intent intent = new Intent(context, frm_mission_tasks.class);
                        intent.putExtra("mission_occurrence_id", mission.id);
                        // a distinct request code per notification keeps each mission's extra
                        builder.setContentIntent(PendingIntent.getActivity(
                                        context,
                                        alert.notificationId,
                                        intent,
                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                                : PendingIntent.FLAG_UPDATE_CURRENT
                                ));

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(alert.notificationId, builder.build());
                    }
                }
            }

            return changed;
        }

        public enum NotificationKind {
            TO_START,
            TO_ACK
        }

        /**
         * Pairs a mission occurrence with the id its notification was posted under. The id is 0
         * until assigned and is set back to 0 after cancelling.
         */
        public static final class ActiveMissionAlert {
            public final NotificationKind kind;
            public final MissionOccurrence mission;
            public int notificationId;
            public boolean dismissed;

            public ActiveMissionAlert(NotificationKind kind, MissionOccurrence mission) {
                this.kind = kind;
                this.mission = mission;
                this.notificationId = 0;
            }
        }
    }
}
