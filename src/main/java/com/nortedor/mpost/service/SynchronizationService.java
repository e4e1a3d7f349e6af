/*
 * Runs the app's background synchronisation as a foreground Android service. onCreate posts the
 * ongoing notification, takes a partial wake lock and registers the broadcast receivers.
 * startWorkers and stopWorkers start and stop the upload worker thread, the SyncWorker poller and
 * GPS tracking, coordinating through the stopping flag and the worker field. Poll broadcasts set
 * request flags or queue ids on the poller, a force-upload broadcast wakes the worker early, and
 * timer resets start safety timers whose state is queued for upload. onDestroy undoes this setup:
 * receivers, notification, push-to-talk, timers, workers and the sync engine.
 */
package com.nortedor.mpost.service;

import androidx.core.app.NotificationCompat;

import app.alarm.LoneWorkerAlarm;
import app.alarm.ValviRoTimer;
import app.audio.PushToTalkManager;
import app.bus.MPostHelper;
import app.model2.Point3;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.sync.ShiftManager;
import app.sync3.SyncBinder;
import app.sync3.SyncProcessor;
import app.sync3.SyncWorker;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TagIndexer;
import app.util.ThreadWaker;
import app.util.TrackingService;
import location.gps.GpsManager;

import app.interceptor.UploadContext;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.graphics.drawable.IconCompat;

import com.nortedor.mpost.queued.action.SetTimerProtectionStateQAE;
import com.nortedor.mpost.ui2.frm_restore_foreground;

public class SynchronizationService extends Service {
  public static final int DEFAULT_ID = 0;
  /**
   * Set by stopWorkers and cleared by startWorkers. The worker loop checks it before each pass and
   * again before sleeping.
   */
  public boolean stopping;

  /**
   * Upload thread. Its loop also exits once this field no longer refers to it, so nulling or
   * replacing the field retires the old thread.
   */
  public Thread worker;
  public SyncWorker poller;
  public PowerManager.WakeLock wakeLock;
  /**
   * Created and registered lazily by applyTimerSettings; releaseTimers unregisters it and sets it
   * back to null.
   */
  public TimerResetReceiver timerReceiver;
  public final ForceUploadReceiver forceUploadReceiver;
  public final PatrolPollReceiver pollReceiver;
  public final RightsChangeReceiver rightsReceiver;
  public final ConfigChangeReceiver configReceiver;
  public final SyncBinder binder;
  public boolean foreground;
  /**
   * Set by enablePtt. ConfigChangeReceiver touches push-to-talk only while this is true.
   */
  public boolean pttEnabled;

  public SynchronizationService() {
    // The binder keeps a back-reference so that bound clients can reach this service.
    SyncBinder binder = new SyncBinder();
    binder.service = this;
    this.binder = binder;

    this.forceUploadReceiver = new ForceUploadReceiver();
    this.pollReceiver = new PatrolPollReceiver();
    this.rightsReceiver = new RightsChangeReceiver();
    this.configReceiver = new ConfigChangeReceiver();
  }

  /**
   * With main true, the fixed icon and title are used. Otherwise the icon id and app name are read
   * from preferences and persistent config, and tapping the notification opens
   * frm_restore_foreground.
   */
  public static Notification buildNotification(Context context, boolean main) {
    int iconId = 2131165311;
    String title = "m-Post";

    if (!main) {
      iconId = ServiceLocator.preferences.readIntValue(2131165311, context, "ICONRESOURCEID");
      title = ServiceLocator.persistentConfig.readString(context, "AppName");
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "MAIN_FOREGROUND_SERVICE");
    builder.setSmallIcon(iconId);

    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
    IconCompat iconCompat = null;

    if (bitmap != null) {
      // Older versions get the large icon scaled down to the maximum notification icon size
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
        Resources res = context.getResources();
        int width = res.getDimensionPixelSize(2131099741);
        int height = res.getDimensionPixelSize(2131099740);

        // Scales by the smaller of the two ratios so the aspect ratio is kept. For example, a
        // 200x100 bitmap with a 64x64 limit gives ratios 0.32 and 0.64, so it becomes 64x32.
        // Math.max(1, ...) keeps a zero dimension from dividing by zero.
        if (bitmap.getWidth() > width || bitmap.getHeight() > height) {

          double widthScale = (double) width / Math.max(1, bitmap.getWidth());
          double heightScale = (double) height / Math.max(1, bitmap.getHeight());

          double scale = Math.min(widthScale, heightScale);

          width = (int) Math.ceil(bitmap.getWidth() * scale);
          height = (int) Math.ceil(bitmap.getHeight() * scale);

          bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
      }

      iconCompat = IconCompat.createWithBitmap(bitmap);
    }

    // If decoding failed, bitmap is null here and the notification gets no large icon.
    builder.setLargeIcon(bitmap);

    builder.setContentTitle(title);

    if (!main) {
      // FLAG_IMMUTABLE is added from API 23 on; earlier versions get only FLAG_UPDATE_CURRENT.
      PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, frm_restore_foreground.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
      builder.setContentIntent(contentIntent);
    }

    return builder.build();
  }

  public static String getMainAppId(Context ctx) {
    return ctx.getPackageName() + ".MAIN_APP_ID";
  }

  public static void stopEngine() {
    ServiceLocator.syncInfo.stop();
  }

  /**
   * Registers the reset receiver only once, then pushes the current config into the tracking
   * service. Both boolean settings depend only on whether their keys exist, not on their stored
   * values.
   */
  public final void applyTimerSettings() {
    if (this.timerReceiver == null) {
      this.timerReceiver = new TimerResetReceiver();
      StringUtils.registerReceiver(this, "IValviRoManager.TIMERS_RESET", this.timerReceiver);
    }

    boolean enabled = false;

    TrackingService trackingService = ServiceLocator.trackingService;

    if (ServiceLocator.persistentConfig.hasKey(this, "ENABLE_VALVIRO_TIMER_ON_SHIFT")) {
      enabled = true;
    }

    trackingService.setActive(enabled);

    int offset = ServiceLocator.persistentConfig.readIntOrZero(this, "LWP_AUTO_TIMER_RENEW_DELAY");
    trackingService.setInterval(offset);

    boolean canKeepScreenOn = false;

    if (ServiceLocator.persistentConfig.hasKey(this, "LWP_CAN_KEEP_SCREEN_ON")) {
      canKeepScreenOn = true;
    }

    trackingService.setPaused(canKeepScreenOn);

    String rawConfig = ServiceLocator.persistentConfig.readString(this, "ACCELEROMETER_CALIBRATION");
    // Calibration text that doesn't parse leaves the tracking service with a null config.
    Point3 point3 = Point3.parse(rawConfig);

    TrackingService.SyncSnapshot config = null;
    if (point3 != null) {
      config = point3.toPoint3();
    }

    trackingService.setConfig(config);
    trackingService.bind(this);

    if (ServiceLocator.trackingService.getTertiaryTimer() != null) {
      StringUtils.sendBroadcast(this, "Broadcast.URGENT_TIMER_CHANGE", null);
    }
  }

  /**
   * Initialises the store. With wait true it polls every 100 ms for up to 15 seconds until isEmpty
   * reports true, then returns that final answer. With wait false it returns true at once.
   */
  public final boolean awaitReady(boolean wait) {
    DataStore syncInfo = ServiceLocator.syncInfo;
    syncInfo.initStore(this);

    if (!wait) {
      return true;
    } else {
      long deadline = System.nanoTime() + 15000000000L; // 15 seconds

      while (!syncInfo.isEmpty() && System.nanoTime() < deadline) {
        try {
          Thread.sleep(100L);
        } catch (InterruptedException e) {

        }
      }

      return syncInfo.isEmpty();
    }
  }

  /**
   * Can be called again: the worker and poller are created only when missing and started only when
   * not already running, while stopping is always cleared.
   */
  public final void startWorkers() {
    this.stopping = false;

    if (this.worker == null) {
      this.worker = new Thread() {
        @Override
        public final void run() {
          SynchronizationService synchronizationService = SynchronizationService.this;

          UploadContext uploadContext = new UploadContext(3, synchronizationService);

          // The loop ends when stopping is set, or when stopWorkers has nulled the worker field or
          // a later call has replaced it.
          while (!synchronizationService.stopping && synchronizationService.worker == this) {
            int delay = 15000;

            try {
              boolean synced = SyncProcessor.uploadPending(uploadContext);

              if (synced) {
                SessionManager.refreshAssignment(synchronizationService);
              }

              // After a successful upload the next pass waits 2 minutes; after a failed pass or an
              // exception it waits 15 seconds.
              delay = synced ? 120000 : 15000;
            } catch (Exception e) {
              AppBootstrap.getLogger().severe(e.toString());
            }

            // Sleep until the next pass unless woken up earlier
            if (!synchronizationService.stopping && synchronizationService.worker == this) {
              Thread thread = this;
              // wait needs the thread's own monitor, which stopWorkers also takes in order to
              // notify it.
              synchronized (thread) {
                try {
                  thread.wait((long) delay);
                } catch (InterruptedException ignored) {
                }
              }
            }
          }
        }
      };
    }

    if (this.poller == null) {
      this.poller = new SyncWorker(this);
    }

    // A Thread can be started only once, so only a thread still in the NEW state is started.
    if (this.worker.getState().equals(Thread.State.NEW)) {
      this.worker.start();
    }

    SyncWorker poller = this.poller;
    // The poller thread is created only when none exists; stopRequested is reset before start so
    // the loop doesn't exit at once.
    if (poller.thread == null) {
      poller.thread = new Thread(poller);
      poller.stopRequested = false;
      poller.thread.start();
    }

    GpsManager.startTracking(this, true);
  }

  public final void enablePtt() {
    // pttEnabled is set even when the key is absent, so a later config change can still connect
    // push-to-talk.
    this.pttEnabled = true;

    if (ServiceLocator.persistentConfig.hasKey(this, "PTT_ENABLED")) {
      PushToTalkManager.getInstance().setContext(this);
    }
  }

  public final void stopPushToTalkService() {
    this.pttEnabled = false;
    PushToTalkManager.getInstance().setContext(null);
  }

  public final void stopValviRoService() {
    releaseTimers();
  }

  /**
   * Nulling the receiver lets the next applyTimerSettings call register a fresh one.
   */
  public final void releaseTimers() {
    ServiceLocator.trackingService.stopAll();

    TimerResetReceiver timerReceiver = this.timerReceiver;
    if (timerReceiver != null) {
      StringUtils.unregisterReceiver(this, timerReceiver);
      this.timerReceiver = null;
    }
  }

  public final void stopWorkers() {
    this.stopping = true;
    Thread worker = this.worker;

    if (worker != null) {
      Thread.State state = worker.getState();

      if (!state.equals(Thread.State.NEW)) {

        // Notifies only a thread that is waiting, cutting its sleep short so it sees stopping on
        // the next check.
        if (worker.isAlive() && (state.equals(Thread.State.TIMED_WAITING) || state.equals(Thread.State.WAITING))) {
          synchronized (worker) {
            worker.notify();
          }
        }

        try {
          // Waits up to 15 seconds for the loop to finish, then interrupts a thread that is still
          // running.
          worker.join(15000L);
        } catch (InterruptedException ignored) {

        }

        if (!worker.getState().equals(Thread.State.TERMINATED)) {
          worker.interrupt();
        }
      }

      // Nulling the field also stops a worker that outlived the join, because its loop checks
      // worker == this.
      this.worker = null;
    }

    SyncWorker poller = this.poller;
    if (poller != null) {
      poller.stop();
      this.poller = null;
    }

    GpsManager.stopTracking();
  }

  @Override
  public final void onCreate() {
    super.onCreate();
    if (!this.foreground) {
      this.foreground = true;
      // startForeground runs first with the fixed icon and title. After AppBootstrap is
      // initialised, the configured notification is posted under the same id, which replaces the
      // first one.
      startForeground(TagIndexer.indexTag(0, getMainAppId(this)), buildNotification(this, true));
    }

    if (AppBootstrap.appContext == null) {
      AppBootstrap.init(this);
    }

    if (this.foreground) {
      final int tag = TagIndexer.indexTag(0, getMainAppId(this));
      final Notification notification = buildNotification(this, false);

      NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      manager.notify(tag, notification);
    }

    if (this.wakeLock == null) {
      // The partial wake lock is taken once and held until onDestroy releases it.
      this.wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.nortedor.mpost:SynchronizationService.PartialWakeLock");
      this.wakeLock.acquire();
    }

    StringUtils.registerReceiver(this, "Broadcast.FORCE_UPLOAD", this.forceUploadReceiver);

    // One receiver instance serves every poll action and tells them apart by action in onReceive.
    StringUtils.registerReceiver(this, "PatrolManager.POLL_NEW_MESSAGE", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_SCHEDULED_EVENT", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_PARKING_VEHICLE", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_PARKING_VIOLATION", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_PERSON", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_PLANNED_VISIT", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_VISITOR", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_VISITORTAG", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_POSTORDER", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_VISITPERMISSION", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_BUNCHEVENT", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_CAMPAIGNOCCURRENCE", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_CAMPAIGNELEMENTINSPECTION", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_CAMPAIGNELEMENT", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_MISSIONCHANGE", pollReceiver);
    StringUtils.registerReceiver(this, "PatrolManager.POLL_LOCKCHANGE", pollReceiver);

    StringUtils.registerReceiver(this, "Broadcast.RIGHTS_CHANGE", this.rightsReceiver);
    StringUtils.registerReceiver(this, "com.nortedor.shared.ConfigurationManager.CONFIG_CHANGED", this.configReceiver);
  }

  @Override
  public final void onDestroy() {
    final PowerManager.WakeLock wakeLock = this.wakeLock;

    if (wakeLock != null) {
      if (wakeLock.isHeld()) {
        wakeLock.release();
      }

      this.wakeLock = null;
    }

    // Only the four receivers registered in onCreate are removed here; the timer receiver is
    // removed through releaseTimers.
    StringUtils.unregisterReceiver(this, this.configReceiver);
    StringUtils.unregisterReceiver(this, this.rightsReceiver);
    StringUtils.unregisterReceiver(this, this.pollReceiver);
    StringUtils.unregisterReceiver(this, this.forceUploadReceiver);

    stopForeground(true);
    this.foreground = false;

    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(TagIndexer.indexTag(0, getMainAppId(this)));

    this.pttEnabled = false;
    PushToTalkManager.getInstance().setContext(null);

    // Order of teardown: timers first, then the worker threads, poller and GPS, then the sync
    // engine.
    releaseTimers();
    stopWorkers();
    stopEngine();

    super.onDestroy();
  }

  @Override
  public final IBinder onBind(Intent intent) {
    return this.binder;
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks Android to recreate the service after the system kills it.
    return START_STICKY;
  }

  public final class ForceUploadReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (StringUtils.hasAction(intent, "Broadcast.FORCE_UPLOAD")) {
        // Hands the upload thread to ThreadWaker so that a sleeping pass can start before its
        // delay runs out.
        ThreadWaker.wakeWaitingThread(SynchronizationService.this.worker);
      }
    }
  }

  public final class PatrolPollReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      final SyncWorker poller = SynchronizationService.this.poller;

      if (poller != null) {
        // A null action becomes "" because switching on a null String throws NullPointerException;
        // the empty string falls to the default case.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
          action = "";
        }


        switch (action) {
          case "PatrolManager.POLL_PERSON":
            poller.personSyncRequested = true;
            break;

          case "PatrolManager.POLL_PLANNED_VISIT":
            poller.plannedVisitSyncRequested = true;
            break;

          case "PatrolManager.POLL_VISITOR":
            poller.visitSyncRequested = true;
            break;

          case "PatrolManager.POLL_NEW_MESSAGE":
            poller.messageCheckRequested = true;
            break;

          case "PatrolManager.POLL_SCHEDULED_EVENT":
            poller.scheduledEventSyncRequested = true;
            break;

          case "PatrolManager.POLL_PARKING_VEHICLE":
            poller.parkingVehicleSyncRequested = true;
            break;

          case "PatrolManager.POLL_VISITPERMISSION":
            poller.visitPermissionSyncRequested = true;
            break;

          case "PatrolManager.POLL_VISITORTAG":
            poller.visitorTagSyncRequested = true;
            break;

          case "PatrolManager.POLL_PARKING_VIOLATION":
            poller.parkingViolationSyncRequested = true;
            break;

          case "PatrolManager.POLL_POSTORDER":
            poller.postorderSyncRequested = true;
            break;

          case "PatrolManager.POLL_BUNCHEVENT":
            poller.bunchEventSyncRequested = true;
            break;

          case "PatrolManager.POLL_CAMPAIGNOCCURRENCE":
            intent.getStringExtra("SynchronizationService.CAMPAIGNOCCURRENCE_ID");
            poller.awaitCampaignLock();
            break;

          case "PatrolManager.POLL_CAMPAIGNELEMENTINSPECTION":
            String campaignElementId = intent.getStringExtra("SynchronizationService.CAMPAIGNELEMENTINSPECTION_ID");
            poller.addPendingMessage(campaignElementId);
            break;

          case "PatrolManager.POLL_CAMPAIGNELEMENT":
            String id = intent.getStringExtra("SynchronizationService.CAMPAIGNELEMENT_ID");

            // The set is locked while adding, and a missing id is stored as an empty string.
            synchronized (poller.pendingCampaignIds) {
              poller.pendingCampaignIds.add(id == null ? "" : id);
            }
            break;

          case "PatrolManager.POLL_MISSIONCHANGE":
            poller.missionCheckRequested = true;
            break;

          case "PatrolManager.POLL_LOCKCHANGE":
            poller.lockChangeRequested = true;
            break;

          default:
            break;
        }
      }
    }
  }

  public final class RightsChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (StringUtils.hasAction(intent, "Broadcast.RIGHTS_CHANGE")) {
        // A rights change restarts GPS tracking with the same arguments that startWorkers uses.
        GpsManager.startTracking(SynchronizationService.this, true);
      }
    }
  }

  public final class ConfigChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      // While push-to-talk is on, a config change connects or disconnects it according to the
      // PTT_ENABLED key; otherwise the change is ignored.
      if (SynchronizationService.this.pttEnabled) {
        if (ServiceLocator.persistentConfig.hasKey(context, "PTT_ENABLED")) {
          PushToTalkManager.getInstance().setContext(context);
        } else {
          PushToTalkManager.getInstance().setContext(null);
        }
      }
    }
  }

  public static final class TimerResetReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      TrackingService trackingService = ServiceLocator.trackingService;
      if (trackingService.isEnabled(context)) {
        TrackingService.SyncState trackingState = trackingService.getAlarm();

        // Nothing is started while the current alarm has type 18.
        if (trackingState == null || ((LoneWorkerAlarm) trackingState).type != 18) {
          // A safety timer starts only when none is running as the secondary timer and a session
          // exists. Its id and value are queued for upload in a SetTimerProtectionStateQAE.
          if (trackingService.canStart(context) && trackingService.getSecondaryTimer() == null && SessionManager.getSession() != null) {
            TrackingService.SyncSink timerResult = trackingService.startSafetyTimer(context);
            if (timerResult != null) {
              ValviRoTimer timer = (ValviRoTimer) timerResult;
              MPostHelper.requestUpload(new SetTimerProtectionStateQAE(timer.getTimerId(), 1, null, timer.getTimerValue()));
            }
          }

          // Checked independently of the block above, so one broadcast can start both timers. A
          // shift timer is created when the config key exists, there is no primary timer, a
          // session exists and the shift has started.
          if (ServiceLocator.persistentConfig.hasKey(context, "ENABLE_VALVIRO_TIMER_ON_SHIFT") && trackingService.isEnabled(context) && trackingService.getPrimaryTimer() == null && SessionManager.getSession() != null && ShiftManager.isShiftStarted()) {

            TrackingService.SyncSink syncResult = trackingService.createCollector(context);
            if (syncResult != null) {
              ValviRoTimer timer = (ValviRoTimer) syncResult;
              MPostHelper.requestUpload(new SetTimerProtectionStateQAE(timer.getTimerId(), 1, null, timer.getTimerValue()));
            }
          }

        }
      }
    }
  }
}
