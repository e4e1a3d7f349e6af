/*
 * Registers the app's notification channels and posts or cancels two summary notifications from
 * the current app state. On API 26 and later initializeChannels has to run before any notification
 * is built with one of these channel IDs; each channel's sound, vibration and light come from
 * createChannel. Each check method computes one boolean from configuration, session and stored
 * data, then either posts under a fixed ID or cancels that same ID, so calling it again replaces
 * or clears the one notification. getNotificationID packs a task ID into an int notification ID.
 */
package com.nortedor.mpost.business;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.dom.TaskBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.ui2.frm_pending_events;
import com.nortedor.mpost.ui2.frm_restore_foreground;
import com.nortedor.shared.Repository;

public class NotifyManager
{
    /**
     * The Android system persists channels by these IDs, so changing a value creates a new channel
     * beside the old one.
     */
    public static final String CHANNEL_ASSIGNED_OPEN_EVENT = "ASSIGNED_OPEN_EVENT";
    public static final String CHANNEL_BREAK_TO_START = "BREAK_TO_START";
    public static final String CHANNEL_CERTIFIED_MESSAGE = "CERTIFIED_MESSAGE";
    public static final String CHANNEL_FIELD_CHECK = "FIELD_CHECK";
    public static final String CHANNEL_MAIN_FOREGROUND_SERVICE = "MAIN_FOREGROUND_SERVICE";
    public static final String CHANNEL_MISSION_TO_ACK = "MISSION_TO_ACK";
    public static final String CHANNEL_MISSION_TO_START = "MISSION_TO_START";
    public static final String CHANNEL_NEARBY_LWP_ALERT = "NEARBY_LWP_ALERT";
    public static final String CHANNEL_NEW_MESSAGE = "NEW_MESSAGE";
    public static final String CHANNEL_SCHEDULED_REPORT_OVERDUE = "SCHEDULED_REPORT_OVERDUE";
    public static final String CHANNEL_SCHEDULED_TOUR_OVERDUE = "SCHEDULED_TOUR_OVERDUE";
    public static final String CHANNEL_TASK_REQUEST = "TASK_REQUEST";
    public static final String CHANNEL_TRIPJOB_ALARM = "TRIPJOB_ALARM";

    /**
     * Placed in the top byte of the ID built by getNotificationID.
     */
    private static final int TYPE_TASK = 1;

    /** @noinspection SameParameterValue*/
    public static void initializeChannels(Context context) {
        // Notification channels exist only from API 26 (O); on older versions nothing is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return;
        }

        // The foreground service channel has low importance and no sound, vibration or light; its
        // name comes from the "AppName" configuration value.
        createChannel(
                notificationManager,
                CHANNEL_MAIN_FOREGROUND_SERVICE,
                Repository.getConfigurationManager().getString(context, "AppName"),
                NotificationManager.IMPORTANCE_LOW,
                false,
                false,
                0);

        createChannel(
                notificationManager,
                CHANNEL_NEW_MESSAGE,
                context.getString(R.string.mpost_message_notification_title),
                NotificationManager.IMPORTANCE_DEFAULT,
                true,
                true,
                Color.CYAN);

        createChannel(
                notificationManager,
                CHANNEL_TASK_REQUEST,
                context.getString(R.string.mpost_task_notification_title),
                NotificationManager.IMPORTANCE_DEFAULT,
                true,
                true,
                Color.YELLOW);

        createChannel(
                notificationManager,
                CHANNEL_FIELD_CHECK,
                context.getString(R.string.mpost_fieldcheck_notification_title),
                NotificationManager.IMPORTANCE_DEFAULT,
                true,
                true,
                Color.CYAN);

        createChannel(
                notificationManager,
                CHANNEL_SCHEDULED_TOUR_OVERDUE,
                context.getString(R.string.mpost_menu_scheduledevent_tour_overdue),
                NotificationManager.IMPORTANCE_DEFAULT,
                true,
                true,
                Color.RED);

        createChannel(
                notificationManager,
                CHANNEL_SCHEDULED_REPORT_OVERDUE,
                context.getString(R.string.mpost_menu_scheduledevent_event_overdue),
                NotificationManager.IMPORTANCE_DEFAULT,
                true,
                true,
                Color.RED);

        createChannel(
                notificationManager,
                CHANNEL_TRIPJOB_ALARM,
                context.getString(R.string.mpost_notification_job_alarm_title),
                NotificationManager.IMPORTANCE_DEFAULT,
                true,
                true,
                Color.YELLOW);

        createChannel(
                notificationManager,
                CHANNEL_ASSIGNED_OPEN_EVENT,
                context.getString(R.string.mpost_menu_assignedopenevents_title),
                NotificationManager.IMPORTANCE_DEFAULT,
                true,
                true,
                Color.CYAN);

        // Certified messages and nearby alerts are the only two channels created with high
        // importance.
        createChannel(
                notificationManager,
                CHANNEL_CERTIFIED_MESSAGE,
                context.getString(R.string.mpost_certifiedmessage_notification_title),
                NotificationManager.IMPORTANCE_HIGH,
                true,
                true,
                Color.WHITE);

        createChannel(
                notificationManager,
                CHANNEL_MISSION_TO_START,
                context.getString(R.string.mpost_missions_notification_to_start),
                NotificationManager.IMPORTANCE_DEFAULT,
                true,
                true,
                Color.YELLOW);

        createChannel(
                notificationManager,
                CHANNEL_MISSION_TO_ACK,
                context.getString(R.string.mpost_missions_notification_to_ack),
                NotificationManager.IMPORTANCE_DEFAULT,
                true,
                true,
                Color.YELLOW);

        createChannel(
                notificationManager,
                CHANNEL_BREAK_TO_START,
                context.getString(R.string.mpost_break_notification_to_start),
                NotificationManager.IMPORTANCE_DEFAULT,
                true,
                true,
                Color.YELLOW);

        createChannel(
                notificationManager,
                CHANNEL_NEARBY_LWP_ALERT,
                context.getString(R.string.mpost_nearby_lwp_alert_title),
                NotificationManager.IMPORTANCE_HIGH,
                true,
                true,
                Color.WHITE);
    }

    private static AudioAttributes buildAudioAttrs(int contentType, int usage) {
        return new AudioAttributes.Builder().setContentType(contentType).setUsage(usage).build();
    }

    /**
     * A ledColor of 0 means no light. Once a channel exists, the system keeps its sound, vibration
     * and importance, so changes here reach only devices where the channel is created for the
     * first time.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createChannel(NotificationManager notificationManager, String channelId, String name, int importance, boolean hasSound, boolean hasVibration, int ledColor) {
        NotificationChannel ch = new NotificationChannel(channelId, name, importance);

        if (hasSound) {
            ch.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), buildAudioAttrs(AudioAttributes.CONTENT_TYPE_SONIFICATION, AudioAttributes.USAGE_NOTIFICATION));
        }

        if (hasVibration) {
            ch.enableVibration(true);
            ch.setVibrationPattern(new long[]{0, 400, 200, 400, 1000});
        }

        if (ledColor != 0) {
            ch.enableLights(true);
            ch.setLightColor(ledColor);
        }

        notificationManager.createNotificationChannel(ch);
    }

    /**
     * Keeps the low 24 bits of the task ID and puts TYPE_TASK in bits 24 to 31. Example: task ID
     * 0x1234 gives 0x01001234 (16781876). Task IDs that agree in their low 24 bits map to the same
     * notification ID.
     */
    public static int getNotificationID(TaskBSE task)
    {
        long id = task.getTaskID();

        return (int)(id & 0x00FFFFFF) | (TYPE_TASK << 24);
    }

    public static void checkForAssignedOpenEvent(boolean silent) {
        Context context = ApplicationServer.getApplicationContext();

        if (context == null) {
            return;
        }

        // The && chain stops at the first false, so the session, report and count lookups run only
        // while the earlier conditions hold.
        boolean showNotify = Repository.getConfigurationManager().getBoolean(context, "NOTIFY_ASSIGNED_OPEN_EVENTS") &&
                SessionManager.getSession() != null &&
                ReportManager.getCurrentReport() == null &&
                DOMServices.AssignedOpenEvent.getCount() > 0;

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed ID lets notify replace the existing notification and lets cancel remove that
        // same one.
        int id = com.nortedor.shared.NotificationManager.getId(
                "com.nortedor.mpost.PatrolManager.ASSIGNEDOPENEVENT");

        if (showNotify) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ASSIGNED_OPEN_EVENT).
                    setAutoCancel(true).
                    setOngoing(false).
                    setPriority(NotificationCompat.PRIORITY_DEFAULT).
                    setLights(Color.CYAN, 200, 200).
                    setSmallIcon(R.drawable.ic_leftdrawer_pending).
                    setTicker(TranslationManager.getString(R.string.mpost_menu_assignedopenevents_title)).
                    setContentTitle(TranslationManager.getString(R.string.mpost_menu_assignedopenevents_title));

            // silent only leaves the sound and vibration off the builder; on API 26 and later the
            // channel's own settings decide them.
            if (!silent) {
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                        setVibrate(new long[]{0, 400, 200, 400, 1000});
            }

            Intent openActivity = new Intent(context, frm_pending_events.class);
            openActivity.putExtra("UseAssigned", true);

            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;

            mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, openActivity, flags));

            notificationManager.notify(id, mBuilder.build());
        } else {
            notificationManager.cancel(id);
        }
    }

    /**
     * Shows the notification while a session exists and at least one TripJob row has Type "Alarm"
     * and a Status other than 5; otherwise it cancels it.
     */
    public static void checkForAlarmTripJob(boolean silent){
        Context context = ApplicationServer.getApplicationContext();

        if (context == null) {
            return;
        }

        boolean showNotify = false;

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int id = com.nortedor.shared.NotificationManager.getId(
                "com.nortedor.mpost.PatrolManager.ALARMTRIPJOB");

        if (SessionManager.getSession() != null){

            // Both values are bound as string parameters, so the status is passed as "5".
            int count = DataContext.getIntBySql(context,
                    "SELECT Count(*) FROM TripJob WHERE Type=? AND Status<>?",
                    new String[]{"Alarm", String.valueOf(5)});

            if (count > 0){
                showNotify = true;
            }
        }

        if (showNotify) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_TRIPJOB_ALARM).
                    setAutoCancel(true).
                    setOngoing(false).
                    setPriority(NotificationCompat.PRIORITY_DEFAULT).
                    setLights(Color.YELLOW, 200, 200).
                    setSmallIcon(R.drawable.ic_tripjob_alarm_white).
                    setTicker(TranslationManager.getString(R.string.mpost_notification_job_alarm_title)).
                    setContentTitle(TranslationManager.getString(R.string.mpost_notification_job_alarm_title));

            if (!silent) {
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                        setVibrate(new long[]{0, 400, 200, 400, 1000});
            }

            Intent openActivity = new Intent(context, frm_restore_foreground.class);

            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;

            mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, openActivity, flags));

            notificationManager.notify(id, mBuilder.build());
        } else {
            notificationManager.cancel(id);
        }
    }

    private NotifyManager() {
    }
}
