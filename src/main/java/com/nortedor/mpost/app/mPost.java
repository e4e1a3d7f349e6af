/*
 * Shows a splash screen with the app version and logo while a background task bootstraps the app,
 * seeds stored configuration on a fresh start and then hands over to frm_initialize. onCreate
 * builds the view and starts StartupTask, which holds a back-reference to the activity.
 * doInBackground writes settings off the main thread. onPostExecute, back on the main thread,
 * creates notification channels using the app name just stored and launches the next screen. Back
 * press cancels the task, and AsyncTask then calls onCancelled instead of onPostExecute, which
 * drops the reference. When the activity is restored rather than freshly created, only
 * AppBootstrap.init runs and the splash simply closes.
 */
package com.nortedor.mpost.app;

import app.ids.StringIds;

import app.sync.AppBootstrap;
import app.sync.JobNotifications;

import app.util.PrefStore;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_initialize;

public class mPost extends Activity {

    public static final int DEFAULT_INT = 0;

    /**
     * Set in onCreate and cleared by onBackPressed or by the task's own onPostExecute; null means
     * no startup is pending.
     */
    public StartupTask startupTask;

    @Override
    public final void onBackPressed() {
        // cancel the startup task
        if (startupTask != null) {
            // cancel(false) does not interrupt the worker, so doInBackground runs on and skips
            // only the part behind its isCancelled check; frm_initialize is then not opened.
            startupTask.cancel(false);
            startupTask = null;
        }
        // finish here
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the root of its task runs the startup; an instance launched on top of an existing
        // task closes at once without starting the task.
        if (isTaskRoot()) {
            setContentView(R.layout.app_init_frm);
            // Show app version
            final TextView versionLabel = findViewById(R.id.app_init_frm_lbl_versionName);
            String version = "";
            try {
                // Any failure reading the package info leaves version empty and the label blank; a
                // versionName of 1.4, for example, shows as v1.4.
                version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
            } catch (Exception ignored) {
            }
            versionLabel.setText(version.length() > 0 ? "v" + version : "");
            // Show splash icon
            final ImageView logoImage = findViewById(R.id.app_init_frm_image_logo);
            logoImage.setImageResource(R.drawable.splash_logo);
            // Now start the full initialization
            final boolean firstLaunch = (savedInstanceState == null);
            startupTask = new StartupTask();
            // Both fields are set before execute because doInBackground reads them on the worker
            // thread, using the activity as its Context.
            startupTask.activity = this;
            startupTask.firstLaunch = firstLaunch;
            startupTask.execute();
        } else {
            finish();
        }
    }

    @SuppressWarnings("deprecation")
    public static final class StartupTask extends AsyncTask<Void, Object, Object> {
        /**
         * Cleared by onCancelled and at the end of onPostExecute; a null here makes onPostExecute
         * do nothing.
         */
        public mPost activity;
        public boolean firstLaunch;

        StartupTask() {
        }

        @Override
        public final Object doInBackground(Void... params) {
            final Context context = activity;
            // Runs on every start, fresh or restored, and before the cancellation check, so it
            // completes even if back was pressed meanwhile.
            AppBootstrap.init(context);
            if (!this.isCancelled() && firstLaunch) {
                final String appName = context.getString(R.string.app_name);
                final String webSiteAppName = context.getString(R.string.app_website_name);
                final String serverHost = context.getString(R.string.app_server_default);
                final String serverBase = context.getString(R.string.app_server_base);
                final String mobileGuardServerHost = context.getString(R.string.app_mobile_guard_server_default);
                // These resource strings must hold decimal integers; a NumberFormatException here
                // escapes doInBackground.
                final int mobileGuardServerPort = Integer.parseInt(context.getString(R.string.app_mobile_guard_server_port_default));
                final int mobileGuardPlatform = Integer.parseInt(context.getString(R.string.app_mobile_guard_platform_default));
                final String pushToTalkServerHost = context.getString(R.string.app_push_to_talk_server_default);
                final int pushToTalkServerPort = Integer.parseInt(context.getString(R.string.app_push_to_talk_server_port_default));
                final String awsVideoBucket = context.getString(R.string.app_aws_video_bucket_default);
                final String awsInstructionsBucket = context.getString(R.string.app_aws_instructions_bucket_default);
                final String awsRegion = context.getString(R.string.app_aws_region_default);
                final PrefStore persistentConfig = ServiceLocator.persistentConfig;
                // These two flags are reset to false on every fresh start, whatever value was
                // stored before.
                persistentConfig.putBooleanValue(context, "TraceActivated", false);
                persistentConfig.putBooleanValue(context, "CanUploadDatabase", false);
                // The AppName stored here is read back in onPostExecute to name the
                // foreground-service channel.
                persistentConfig.putStringValue(context, "AppName", appName);
                persistentConfig.putStringValue(context, "WebSiteAppName", webSiteAppName);
                final PreferenceStore preferences = ServiceLocator.preferences;
                // Both resource ids are rewritten on every fresh start, so the stored values
                // follow the current build's resources.
                preferences.putIntValue(2131558401, context, "ICONRESOURCEID");
                preferences.putIntValue(R.drawable.splash_logo, context, "LOGORESOURCEID");
                // Any non-empty stored ServerHost leaves the whole group below untouched,
                // including the dashboard flag, ports, buckets and region.
                final String currentServerHost = persistentConfig.readString(context, "ServerHost");
                // server defaults are only written when no server is configured yet
                if (StringUtils.isNullOrEmpty(currentServerHost)) {
                    persistentConfig.putStringValue(context, "ServerHost", serverHost);
                    persistentConfig.putStringValue(context, "ServerBase", serverBase);
                    persistentConfig.putBooleanValue(context, "ShowDashboardButtons", true);
                    persistentConfig.putStringValue(context, "MobileGuardServerHost", mobileGuardServerHost);
                    persistentConfig.putIntValue(mobileGuardServerPort, context, "MobileGuardServerPort");
                    persistentConfig.putIntValue(mobileGuardPlatform, context, "MobileGuardPlatform");
                    persistentConfig.putStringValue(context, "PushToTalkServerHost", pushToTalkServerHost);
                    persistentConfig.putIntValue(pushToTalkServerPort, context, "PushToTalkServerPort");
                    persistentConfig.putStringValue(context, "AWSVideoBucket", awsVideoBucket);
                    persistentConfig.putStringValue(context, "AwsInstructionsBucket", awsInstructionsBucket);
                    persistentConfig.putStringValue(context, "AwsRegion", awsRegion);
                }
            }
            return null;
        }


        @Override
        public final void onCancelled(Object result) {
            activity = null;
        }

        @Override
        public final void onPostExecute(Object result) {
            // Read into a local and null-checked because onCancelled may already have cleared it.
            final mPost context = activity;
            if (context != null) {
                if (firstLaunch) {
                    // Notification channels exist only from Android 8.0 (API 26); older versions
                    // skip this block but still open frm_initialize.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            // The foreground-service channel uses low importance; the
                            // certified-message and nearby-alert channels below are the only ones
                            // at high importance.
                            JobNotifications.configureChannel(notificationManager, "MAIN_FOREGROUND_SERVICE", ServiceLocator.persistentConfig.readString(context, "AppName"), NotificationManager.IMPORTANCE_LOW, false, false, 0);
                            JobNotifications.configureChannel(notificationManager, "NEW_MESSAGE", context.getString(StringIds.mpost_message_notification_title), NotificationManager.IMPORTANCE_DEFAULT, true, true, Color.CYAN);
                            JobNotifications.configureChannel(notificationManager, "TASK_REQUEST", context.getString(StringIds.mpost_task_notification_title), NotificationManager.IMPORTANCE_DEFAULT, true, true, Color.YELLOW);
                            JobNotifications.configureChannel(notificationManager, "FIELD_CHECK", context.getString(StringIds.mpost_fieldcheck_notification_title), NotificationManager.IMPORTANCE_DEFAULT, true, true, Color.CYAN);
                            JobNotifications.configureChannel(notificationManager, "SCHEDULED_TOUR_OVERDUE", context.getString(StringIds.mpost_menu_scheduledevent_tour_overdue), NotificationManager.IMPORTANCE_DEFAULT, true, true, Color.RED);
                            JobNotifications.configureChannel(notificationManager, "SCHEDULED_REPORT_OVERDUE", context.getString(StringIds.mpost_menu_scheduledevent_event_overdue), NotificationManager.IMPORTANCE_DEFAULT, true, true, Color.RED);
                            JobNotifications.configureChannel(notificationManager, "TRIPJOB_ALARM", context.getString(StringIds.mpost_notification_job_alarm_title), NotificationManager.IMPORTANCE_DEFAULT, true, true, Color.YELLOW);
                            JobNotifications.configureChannel(notificationManager, "ASSIGNED_OPEN_EVENT", context.getString(StringIds.mpost_menu_assignedopenevents_title), NotificationManager.IMPORTANCE_DEFAULT, true, true, Color.CYAN);
                            JobNotifications.configureChannel(notificationManager, "CERTIFIED_MESSAGE", context.getString(StringIds.mpost_certifiedmessage_notification_title), NotificationManager.IMPORTANCE_HIGH, true, true, Color.WHITE);
                            JobNotifications.configureChannel(notificationManager, "MISSION_TO_START", context.getString(StringIds.mpost_missions_notification_to_start), NotificationManager.IMPORTANCE_DEFAULT, true, true, Color.YELLOW);
                            JobNotifications.configureChannel(notificationManager, "MISSION_TO_ACK", context.getString(StringIds.mpost_missions_notification_to_ack), NotificationManager.IMPORTANCE_DEFAULT, true, true, Color.YELLOW);
                            JobNotifications.configureChannel(notificationManager, "BREAK_TO_START", context.getString(StringIds.mpost_break_notification_to_start), NotificationManager.IMPORTANCE_DEFAULT, true, true, Color.YELLOW);
                            JobNotifications.configureChannel(notificationManager, "NEARBY_LWP_ALERT", context.getString(StringIds.mpost_nearby_lwp_alert_title), NotificationManager.IMPORTANCE_HIGH, true, true, Color.WHITE);
                        }
                    }
                    // The next screen starts only on a fresh creation; a restored splash finishes
                    // with no successor.
                    context.startActivity(new Intent(context, frm_initialize.class));
                }
                // Runs for fresh and restored starts alike; the zero transition removes the
                // closing animation.
                context.finish();
                context.overridePendingTransition(0, 0);
                // Must come before activity is nulled, since it goes through that reference to
                // clear the activity's own task pointer.
                activity.startupTask = null;
                activity = null;
            }
        }
    }

}
