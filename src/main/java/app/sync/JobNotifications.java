/*
 * Keeps two status notifications in step with local data and registers notification channels with
 * chosen sound, vibration and light settings. Each update method takes the application context
 * from AppBootstrap and checks the session and a database row count to decide whether its
 * notification should show. It then posts the notification under a fixed id derived from a tag, or
 * cancels that same id. Because the id never changes, a repeat call replaces the shown
 * notification instead of adding another. The discreet flag drops only sound and vibration, so
 * text, light and tap target stay the same.
 */
package app.sync;

import app.alarm2.ApiCompat;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.util.ServiceLocator;
import app.util.TagIndexer;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import com.nortedor.mpost.ui2.frm_pending_events;
import com.nortedor.mpost.ui2.frm_restore_foreground;

public final class JobNotifications {

    /**
     * Shows the trip-job alarm notification when a session exists and at least one TripJob row of
     * type Alarm has a Status other than 5; otherwise cancels it.
     */
    public static void updateAlarmNotification(boolean discreet) {
        Context context = AppBootstrap.appContext;
        // Without an application context there is no notification service or database to use, so
        // the call returns and leaves any shown notification as it is.
        if (context == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 with a fixed tag gives the same id on every call, which lets the cancel branch
        // remove what an earlier call posted.
        int notificationId = TagIndexer.indexTag(0, "com.nortedor.mpost.PatrolManager.ALARMTRIPJOB");

        boolean isLoggedIn = SessionManager.getSession() != null;
        // The && short-circuits, so the count query runs only when a session exists.
        boolean showNotification = isLoggedIn && DatabaseManager.queryIntWith(context, "SELECT Count(*) FROM TripJob WHERE Type=? AND Status<>?", new String[]{"Alarm", String.valueOf(5)}) > 0;
        if (showNotification) {
            // On Android 8 and later the channel's own sound, vibration and lights govern, so the
            // matching settings on this builder matter only on older platforms.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TRIPJOB_ALARM");
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setLights(Color.YELLOW, 200, 200);
            builder.setSmallIcon(2131165708);
            builder.setTicker(TranslationManager.getTranslation(StringIds.mpost_notification_job_alarm_title));
            builder.setContentTitle(TranslationManager.getTranslation(StringIds.mpost_notification_job_alarm_title));

            if (!discreet) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // Values are in milliseconds: wait 0, vibrate 400, pause 200, vibrate 400, pause
                // 1000.
                builder.setVibrate(new long[]{0L, 400L, 200L, 400L, 1000L});
            }

            // FLAG_IMMUTABLE is added only from API 23, where it exists, and request code 0 with
            // FLAG_UPDATE_CURRENT lets repeated posts reuse one pending intent.
            builder.setContentIntent(PendingIntent.getActivity(
                            context,
                            0,
                            new Intent(context, frm_restore_foreground.class),
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                    : PendingIntent.FLAG_UPDATE_CURRENT
                    ));

            notificationManager.notify(notificationId, builder.build());
        } else {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Shows the notification only when the NOTIFY_ASSIGNED_OPEN_EVENTS key is present in
     * persistent config, a session exists, no current report loads and AssignedOpenEvent has rows;
     * otherwise cancels it.
     */
    public static void updateAssignedEventsNotification(boolean bDiscreet) {
        Context context = AppBootstrap.appContext;
        if (context == null) {
            return;
        }

        boolean bNotifyAssignedEvents = ServiceLocator.persistentConfig.hasKey(context, "NOTIFY_ASSIGNED_OPEN_EVENTS");
        if (bNotifyAssignedEvents) {
            boolean isLoggedIn = SessionManager.getSession() != null;
            // The checks short-circuit in order, so the report load and the count query run only
            // when the earlier conditions pass.
            bNotifyAssignedEvents = isLoggedIn && ReportManager.loadCurrent() == null && DatabaseManager.queryIntWith(AppBootstrap.appContext, "SELECT Count(*) FROM AssignedOpenEvent", null) > 0;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed index and tag give one stable id, so a show replaces the previous notification
        // and a cancel removes it.
        int notificationId = TagIndexer.indexTag(0, "com.nortedor.mpost.PatrolManager.ASSIGNEDOPENEVENT");

        if (bNotifyAssignedEvents) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ASSIGNED_OPEN_EVENT");
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setLights(Color.CYAN, 200, 200);
            builder.setSmallIcon(2131165564);
            builder.setTicker(TranslationManager.getTranslation(StringIds.mpost_menu_assignedopenevents_title));
            builder.setContentTitle(TranslationManager.getTranslation(StringIds.mpost_menu_assignedopenevents_title));

            if (!bDiscreet) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                builder.setVibrate(new long[]{0L, 400L, 200L, 400L, 1000L});
            }

            Intent intent = new Intent(context, frm_pending_events.class);
            // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent has
            // its extras replaced by this one.
            intent.putExtra("UseAssigned", true);

            builder.setContentIntent(PendingIntent.getActivity(
                            context,
                            0,
                            intent,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                    : PendingIntent.FLAG_UPDATE_CURRENT
                    ));

            notificationManager.notify(notificationId, builder.build());
        } else {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Creates and registers a channel. Sound uses the default notification tone with notification
     * usage attributes, and vibration uses the same 0/400/200/400/1000 ms pattern as the builders.
     * A lightColor of 0 means no light. The platform keeps the sound, vibration and light settings
     * of a channel that already exists, so changes here reach only channels not yet created.
     */
    public static void configureChannel(NotificationManager notificationManager, String channelId, String channelName, int importance, boolean sound, boolean vibrate, int lightColor) {
        NotificationChannel channel = ApiCompat.createNotificationChannel(channelId, channelName, importance);
        if (sound) {
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        }

        if (vibrate) {
            ApiCompat.enableChannelVibration(channel);
            channel.setVibrationPattern(new long[]{0L, 400L, 200L, 400L, 1000L});
        }

        if (lightColor != 0) {
            ApiCompat.enableChannelLights(channel);
            channel.setLightColor(lightColor);
        }

        notificationManager.createNotificationChannel(channel);
    }
}
