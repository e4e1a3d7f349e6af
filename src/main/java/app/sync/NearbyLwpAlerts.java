/*
 * Turns stored nearby alerts into ongoing notifications and lets the user start navigation to one
 * of them. refreshAlerts loads every alert row, deletes rows older than the configured delay, and
 * syncs the rest with a static map of shown entries while holding stateLock. Entries whose row is
 * gone have their notification cancelled, and new rows get a notification with a counter-based id.
 * startNavigation deletes the chosen row and refreshes first, so the alert's notification is
 * withdrawn before navigation opens.
 */
package app.sync;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.ids.UiUtils;
import app.model4.CompanyUser;
import app.model4.NearbyLwpAlert;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TagIndexer;

import androidx.core.app.NotificationCompat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.nortedor.mpost.ui2.frm_restore_foreground;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class NearbyLwpAlerts {

    public static void startNavigation(Activity activity, NearbyLwpAlert alert) {
        // Deleting and refreshing come before the navigation attempt, so the notification goes
        // away whether or not navigation starts.
        if (alert != null && activity != null) {
            alert.deleteFromContext(activity);
            NearbyLwpCache.refreshAlerts(activity);

            try {
                // Locale.US keeps a dot as the decimal separator, because a comma from other
                // locales would break the coordinate pair in the URI.
                Uri uri = Uri.parse(
                        String.format(Locale.US, "google.navigation:q=%f,%f", alert.alertGpsLatitude, alert.alertGpsLongitude)
                );

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Tying the intent to one package makes startActivity throw when that app is
                // missing. The catch swallows the error, so the alert stays deleted and nothing
                // opens.
                intent.setPackage("com.google.android.apps.maps");
                activity.startActivity(intent);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Shared state for alert notifications: entries keyed by alert row id and a counter for ids,
     * both guarded by stateLock.
     */
    public static final class NearbyLwpCache {
        public static final HashMap<Long, NearbyLwpEntry> activeAlerts = new HashMap<>();
        /**
         * Pre-incremented, so ids start from index 1; only clearAlerts resets it to 0.
         */
        public static int notificationIdCounter = 0;
        public static final Object stateLock = new Object();

        /**
         * Links an alert to its posted notification id, which stays 0 until assigned and is set
         * back to 0 after cancelling.
         */
        public static final class NearbyLwpEntry {
            public final NearbyLwpAlert alert;
            public int notificationId;

            public NearbyLwpEntry(NearbyLwpAlert alert) {
                this.alert = alert;
                this.notificationId = 0;
            }
        }

        /**
         * Builds the notification text describing an alert.
         */
        public static String describeAlert(NearbyLwpAlert alert) {
            // Returns null for a null alert. Otherwise it fills the translated description with
            // the user's name, an alarm-type label and a short time.
            String msg = null;
            if (alert != null) {
                CompanyUser user = new CompanyUser();
                user.loadByStringId(AppBootstrap.appContext, alert.alertUserId);
                String s_alert1 = StringUtils.joinWithSeparator(user.firstname, user.lastname, " ");
                if (StringUtils.isBlank(s_alert1)) {
                    s_alert1 = "?????";
                }
                // Only types 0, 2, 4, 6, 8 and 18 have their own labels; any other value, such as
                // 1, falls back to the default label.
                String s_alert2 = TranslationManager.getTranslation(
                        alert.alertType == 0 ? StringIds.lwp_alarm_name_fall :
                                alert.alertType == 2 ? StringIds.lwp_alarm_name_idle :
                                        alert.alertType == 4 ? StringIds.lwp_alarm_name_tilt :
                                                alert.alertType == 6 ? StringIds.lwp_alarm_name_impact :
                                                        alert.alertType == 8 ? StringIds.lwp_alarm_name_panic :
                                                                alert.alertType == 18 ? StringIds.lwp_alarm_name_timer :
                                                                        StringIds.lwp_alarm_name_default
                );
                String s_alert3 = null;
                // With no alert time, the third format argument stays null.
                if (alert.alertTime != null) {
                    s_alert3 = UiUtils.DateFormats.shortTime.format(alert.alertTime);
                }

                msg = TranslationManager.getFormattedTranslation(StringIds.mpost_nearby_lwp_alert_description, s_alert1, s_alert2, s_alert3);
            }
            return msg;
        }

        public static void clearAlerts(Context context) {
            if (context == null) {
                return;
            }

            synchronized (stateLock) {
                for (NearbyLwpEntry entry : activeAlerts.values()) {
                    if (entry != null && entry.notificationId != 0) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(entry.notificationId);
                        entry.notificationId = 0;
                    }
                }

                activeAlerts.clear();
                notificationIdCounter = 0;
            }
        }

        /**
         * Returns the alerts that are still within the delay, keyed by row id, and as a side
         * effect deletes expired ones from the database.
         */
        public static HashMap<Long, NearbyLwpAlert> loadFreshAlerts(Context context) {
            HashMap<Long, NearbyLwpAlert> result = new HashMap<>();

            ArrayList<NearbyLwpAlert> alerts = DatabaseManager.queryAllWith(context, NearbyLwpAlert.class, null, null, null);

            int alertDelay = ServiceLocator.persistentConfig.readIntOrZero(context, "NEARBY_LWP_ALERT_DELAY");
            Date currentDate = StringUtils.currentDate(context);
            // The delay is in seconds, and 1000L keeps the multiplication in long. For example, a
            // delay of 300 at 12:10:00 gives a cutoff of 12:05:00, so a 12:04 alert is deleted and
            // a 12:06 alert is kept. A delay read as 0 puts the cutoff at now.
            Date alertDelayCutoff = new Date(currentDate.getTime() - alertDelay * 1000L);

            for (NearbyLwpAlert alert : alerts) {
                // Alerts with no time are never expired here.
                if (alert.alertTime != null && alert.alertTime.before(alertDelayCutoff)) {
                    alert.deleteFromContext(context);
                } else {
                    result.put(alert.rowId, alert);
                }
            }

            return result;
        }

        public static void refreshAlerts(Context context) {
            if (context == null) {
                return;
            }

            boolean changed = false;
            synchronized (stateLock) {
                HashMap<Long, NearbyLwpAlert> freshAlerts = loadFreshAlerts(context);
                changed = syncAlertNotifications(context, activeAlerts, freshAlerts);
            }

            // The broadcast is sent outside the lock and only when an entry was added or removed.
            if (changed) {
                StringUtils.sendBroadcast(context, "Broadcast.NEARBYLWPALERT_CHANGE", null);
            }
        }

        /**
         * Makes activeAlerts match freshAlerts: entries whose row is gone are removed and
         * cancelled, and new rows get an entry and a posted notification. Existing entries keep
         * their notification unchanged, and the method returns whether anything was added or
         * removed. The caller must hold stateLock.
         */
        public static boolean syncAlertNotifications(
                Context context,
                HashMap<Long, NearbyLwpEntry> activeAlerts,
                HashMap<Long, NearbyLwpAlert> freshAlerts
        ) {
            boolean changed = false;

            // Ids are collected before removal, because removing during iteration over values()
            // throws ConcurrentModificationException.
            ArrayList<Long> missingIds = new ArrayList<>();
            for (NearbyLwpEntry activeEntry : activeAlerts.values()) {
                long alertId = activeEntry.alert.rowId;
                if (!freshAlerts.containsKey(alertId)) {
                    missingIds.add(alertId);
                }
            }

            for (Long alertId : missingIds) {
                NearbyLwpEntry entry = activeAlerts.remove(alertId);
                if (entry != null && entry.notificationId != 0) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(entry.notificationId);
                    entry.notificationId = 0;
                }
                changed = true;
            }

            for (NearbyLwpAlert alert : freshAlerts.values()) {
                long alertId = alert.rowId;
                if (!activeAlerts.containsKey(alertId)) {
                    NearbyLwpEntry entry = new NearbyLwpEntry(alert);
                    activeAlerts.put(alertId, entry);
                    changed = true;

                    // The entry is already in the map, so an id of 0 still marks the alert as
                    // known and it is not retried on later syncs.
                    entry.notificationId = TagIndexer.indexTag(++notificationIdCounter, "com.nortedor.mpost.PatrolManager.NEARBYLWPALERT");
                    if (entry.notificationId != 0) {
                        String title = TranslationManager.getTranslation(StringIds.mpost_nearby_lwp_alert_title);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NEARBY_LWP_ALERT");
                        builder.setAutoCancel(false);
                        // Ongoing and not auto-cancelled, so it stays until its row is deleted or
                        // clearAlerts runs.
                        builder.setOngoing(true);
                        builder.setPriority(Notification.PRIORITY_HIGH);
                        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        builder.setLights(Color.WHITE, 200, 200);
                        builder.setVibrate(new long[]{0, 400, 200, 400, 1000});
                        builder.setSmallIcon(2131165557);
                        builder.setTicker(title);
                        builder.setContentTitle(title);
                        builder.setContentText(describeAlert(alert));
                        // Every alert shares request code 0 and an intent with no extras, so all
                        // of them open the same pending intent.
                        builder.setContentIntent(PendingIntent.getActivity(
                                        context,
                                        0,
                                        new Intent(context, frm_restore_foreground.class),
                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                                : PendingIntent.FLAG_UPDATE_CURRENT
                                ));

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(entry.notificationId, builder.build());
                    }
                }
            }

            return changed;
        }
    }
}
