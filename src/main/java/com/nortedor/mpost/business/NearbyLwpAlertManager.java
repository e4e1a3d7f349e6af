/*
 * Keeps nearby alert records in the local database in step with ongoing status-bar notifications,
 * and lets screens read, dismiss or act on them. The nested Notifications class holds a map from
 * each record's row ID to a wrapper carrying the record and its notification ID, guarded by one
 * lock. refresh reloads the records, deletes those older than a configured delay, then syncs the
 * map: it cancels notifications whose rows are gone, posts new ones for new rows, and broadcasts a
 * change if either happened. remove and accept delete a record first and then call refresh, so the
 * map and the status bar follow the database.
 */
package com.nortedor.mpost.business;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.nortedor.mpost.LegacyTools;
import com.nortedor.mpost.R;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.CompanyUserDAE;
import com.nortedor.mpost.dataaccess.dom.NearbyLwpAlertDAE;
import com.nortedor.mpost.ui2.frm_restore_foreground;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.NotificationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class NearbyLwpAlertManager {

    // <editor-fold defaultstate="collapsed" desc="FRM">
    private static String getAlarmTypeName(int type) {
        // Holds a string resource ID; only the listed type codes get their own name, and any other
        // code, for example 3, falls to the default name.
        int res;

        switch (type) {
            case 0:
                res = R.string.lwp_alarm_name_fall;
                break;

            case 2:
                res = R.string.lwp_alarm_name_idle;
                break;

            case 4:
                res = R.string.lwp_alarm_name_tilt;
                break;

            case 6:
                res = R.string.lwp_alarm_name_impact;
                break;

            case 8:
                res = R.string.lwp_alarm_name_panic;
                break;

            case 18:
                res = R.string.lwp_alarm_name_timer;
                break;

            default:
                res = R.string.lwp_alarm_name_default;
        }

        return TranslationManager.getString(res);
    }

    /**
     * HashMap keeps no order, so the result is whichever tracked alert iteration yields first, not
     * the oldest; it is null when nothing is tracked.
     */
    public static NearbyLwpAlertDAE getFirst() {
        Notifications.NearbyLwpAlertNotification message = Notifications.getFirst();

        return message != null ? message.getAlert() : null;
    }

    public static List<NearbyLwpAlertDAE> getAll() {
        return Notifications.getAllAlerts();
    }

    /**
     * Deleting before refresh matters: refresh rebuilds from the database, so the missing row is
     * what makes the sync cancel its notification. Nothing happens when the alert or the
     * application context is null.
     */
    public static void remove(NearbyLwpAlertDAE alert) {
        Context context = ApplicationServer.getApplicationContext();

        if (alert == null || context == null) {
            return;
        }

        alert.delete(context);
        Notifications.refresh(context);
    }

    /**
     * Same delete-then-refresh as remove, followed by opening turn-by-turn navigation to the
     * alert's coordinates.
     */
    public static void accept(Activity context, NearbyLwpAlertDAE alert) {
        if (alert == null || context == null) {
            return;
        }

        alert.delete(context);
        Notifications.refresh(context);

        try {
            //google.navigation:your_params
            //i.e,google.navigation:q=Bogotá&center=38.92,28.90&zoom=15
            Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f", alert.getAlertGpsLatitude(), alert.getAlertGpsLongitude()));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limits the intent to the Maps app; if no activity can take it, startActivity throws
            // and the catch below ends the call, after the record has already been deleted.
            mapIntent.setPackage("com.google.android.apps.maps");
            context.startActivity(mapIntent);
        } catch (Exception ex) {
        }
    }

    private NearbyLwpAlertManager(){

    }
    // </editor-fold>

    public static class Notifications {

        // <editor-fold defaultstate="collapsed" desc="FRM">
        private static final Object m_lock = new Object();
        /**
         * Keyed by alert row ID; read and written only while holding m_lock.
         */
        private static final Map<Long, NearbyLwpAlertNotification> m_alerts = new HashMap<>();
        /**
         * Raised once for each notification posted and fed to NotificationManager.getId; reset
         * sets it back to 0.
         */
        private static int m_notificationCounter = 0;

        public static void refresh(Context context) {
            if (context == null) {
                return;
            }

            boolean hasChanged;

            synchronized (m_lock) {
                // Loading the alerts also deletes expired records, and this happens inside the
                // lock together with the sync.
                Map<Long, NearbyLwpAlertDAE> currentAlerts = getToNotifyAlerts(context);
                hasChanged = syncNotifications(context, m_alerts, currentAlerts);
            }

            // The broadcast is sent after the lock is released, and only when the sync added or
            // removed at least one notification.
            if (hasChanged) {
                BroadcastManager.send(context, "Broadcast.NEARBYLWPALERT_CHANGE");
            }
        }

        /**
         * Cancels every posted notification and empties the map without touching the database, so
         * the next refresh posts all stored alerts again with IDs counted from 1.
         */
        public static void reset(Context context) {
            if (context == null) {
                return;
            }

            synchronized (m_lock) {
                removeAllNotifications(context, m_alerts);
                m_notificationCounter = 0;
            }
        }

        public static NearbyLwpAlertNotification getFirst() {
            NearbyLwpAlertNotification firstResult = null;

            synchronized (m_lock) {
                if (!m_alerts.isEmpty()) {
                    firstResult = m_alerts.values().iterator().next();
                }
            }

            return firstResult;
        }

        public static List<NearbyLwpAlertDAE> getAllAlerts() {
            List<NearbyLwpAlertDAE> result = new ArrayList<>();

            synchronized (m_lock) {
                for (NearbyLwpAlertNotification n : m_alerts.values()) {
                    result.add(n.getAlert());
                }
            }

            return result;
        }

        /**
         * notification must not be null, since getAlert is called before any check.
         */
        public static void remove(NearbyLwpAlertNotification notification) {
            NearbyLwpAlertDAE alert = notification.getAlert();
            Context context = ApplicationServer.getApplicationContext();

            if (alert == null || context == null) {
                return;
            }

            alert.delete(context);
            refresh(context);
        }

        /**
         * Returns true when any notification was cancelled or posted. Example: map holds rows {1,
         * 2} and the database {2, 3}; row 1 is cancelled and dropped, row 3 is posted with the
         * next counter value, and row 2 is left as it is.
         */
        private static boolean syncNotifications(Context context, Map<Long, NearbyLwpAlertNotification> alertMap, Map<Long, NearbyLwpAlertDAE> toNotifyAlerts) {
            boolean hasChanged = false;

            // IDs are gathered first and removed in a second loop, because removing from the
            // HashMap while iterating its values would throw ConcurrentModificationException.
            List<Long> idsToRemove = new ArrayList<>();

            for (NearbyLwpAlertNotification alertNotification : alertMap.values()) {
                long rowID = alertNotification.Alert.getRowID();

                if (!toNotifyAlerts.containsKey(rowID)) {
                    idsToRemove.add(rowID);
                }
            }

            for (Long rowID : idsToRemove) {
                removeNotification(context, alertMap.remove(rowID));
                hasChanged = true;
            }

            for (NearbyLwpAlertDAE alert : toNotifyAlerts.values()) {
                long rowID = alert.getRowID();

                if (!alertMap.containsKey(rowID)) {
                    NearbyLwpAlertNotification alertNotification = new NearbyLwpAlertNotification(alert);
                    alertMap.put(rowID, alertNotification);

                    // The ID must be set before addNotification, which skips any wrapper whose ID
                    // is still 0.
                    alertNotification.NotificationID = NotificationManager.getId(
                            "com.nortedor.mpost.PatrolManager.NEARBYLWPALERT",
                            ++m_notificationCounter);

                    addNotification(context, alertNotification);
                    hasChanged = true;
                }
            }

            return hasChanged;
        }

        /**
         * Threshold is server time minus the configured delay. Example: a delay of 600 s and a
         * server time of 12:00:00 give 11:50:00; an alert at 11:49 is deleted, one at 11:55 is
         * kept, and one with no time is always kept.
         */
        private static Map<Long, NearbyLwpAlertDAE> getToNotifyAlerts(Context context) {
            Map<Long, NearbyLwpAlertDAE> result = new HashMap<>();

            List<NearbyLwpAlertDAE> allAlerts = DataContext.findAll(context, NearbyLwpAlertDAE.class);

            int delayInSeconds = Repository.getConfigurationManager().getInt(context, "NEARBY_LWP_ALERT_DELAY");
            Date now = Tools.Dates.getServerNow(context);
            // The 1000L factor makes the product a long, so a large delay in seconds cannot
            // overflow int.
            Date threshold = new Date(now.getTime() - (delayInSeconds * 1000L));

            for (NearbyLwpAlertDAE alert : allAlerts) {

                if (alert.getAlertTime() != null && alert.getAlertTime().before(threshold)) {
                    alert.delete(context);
                } else {
                    result.put(alert.getRowID(), alert);
                }
            }

            return result;
        }

        private static void removeAllNotifications(Context context, Map<Long, NearbyLwpAlertNotification> alerts) {
            for (NearbyLwpAlertNotification n : alerts.values()) {
                removeNotification(context, n);
            }

            alerts.clear();
        }

        private static void removeNotification(Context context, NearbyLwpAlertNotification notification) {
            // ID 0 marks a wrapper with nothing posted; resetting it to 0 after cancel makes a
            // second call a no-op.
            if (notification == null || notification.NotificationID == 0) {
                return;
            }

            android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notification.NotificationID);

            notification.NotificationID = 0;
        }

        /**
         * The notification is ongoing and not auto-cancelled, so it stays until a sync cancels it
         * after its record is deleted. On API 26 and later the channel's settings replace the
         * sound, vibration and lights set on the builder.
         */
        private static void addNotification(Context context, NearbyLwpAlertNotification notification) {
            if (notification == null || notification.NotificationID == 0) {
                return;
            }

            int icon = R.drawable.ic_leftdrawer_incidents;
            String title = TranslationManager.getString(R.string.mpost_nearby_lwp_alert_title);
            NearbyLwpAlertDAE alert = notification.getAlert();

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotifyManager.CHANNEL_NEARBY_LWP_ALERT).
                    setAutoCancel(false).
                    setOngoing(true).
                    setPriority(NotificationCompat.PRIORITY_HIGH).
                    setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                    setLights(Color.WHITE, 200, 200).
                    setVibrate(new long[]{0, 400, 200, 400, 1000}).
                    setSmallIcon(icon).
                    setTicker(title).
                    setContentTitle(title).
                    setContentText(getContentText(alert));

            // FLAG_IMMUTABLE exists only from API 23 (M), so older versions get
            // FLAG_UPDATE_CURRENT alone.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;

            Intent resultIntent = new Intent(context, frm_restore_foreground.class);
            notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, resultIntent, flags));
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notification.NotificationID, notificationBuilder.build());
        }

        /**
         * Returns null for a null alert; otherwise it fills the description with the user's full
         * name, or "?????" when the combined name is empty, the alarm type name and the short
         * alert time.
         */
        public static String getContentText(NearbyLwpAlertDAE alert) {
            String contentText = null;

            if (alert != null) {
                Context context = ApplicationServer.getApplicationContext();

                CompanyUserDAE user = new CompanyUserDAE();
                user.load(context, alert.getAlertUserID());

                String userName = Tools.Strings.combine(user.getFirstname(), user.getLastname(), " ");

                if (Tools.Strings.isEmpty(userName)) {
                    userName = "?????";
                }

                String alarmType = getAlarmTypeName(alert.getAlertType());
                String alertTime = LegacyTools.Dates.datetimeToTimeShortString(alert.getAlertTime());

                contentText = TranslationManager.getString(R.string.mpost_nearby_lwp_alert_description, userName, alarmType, alertTime);
            }

            return contentText;
        }

        /**
         * Pairs a record with its posted notification ID, where 0 means not posted; the private
         * constructor lets only Notifications create one.
         */
        public static class NearbyLwpAlertNotification {

            private final NearbyLwpAlertDAE Alert;
            private int NotificationID;

            public NearbyLwpAlertDAE getAlert() {
                return Alert;
            }

            private NearbyLwpAlertNotification(NearbyLwpAlertDAE alert) {
                Alert = alert;
                NotificationID = 0;
            }
        }

        private Notifications(){

        }
        // </editor-fold>
    }
}
