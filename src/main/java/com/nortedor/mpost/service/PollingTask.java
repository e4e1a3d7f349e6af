/*
 * Runs one background thread that keeps local data in step with the server: other threads raise
 * volatile flags or queue campaign IDs through the notify methods, and the loop in run() serves
 * them about every 100 ms. Besides these on-demand syncs, it refreshes four kinds of notifications
 * every 30 seconds each. It also walks a 16-slot round-robin of feature polls, one slot per
 * polling interval, and sends a keep-alive when a minute passes with no activity. start() and
 * stop() own the thread, and stop() blocks until the loop has ended and reset its notification
 * managers.
 */
package com.nortedor.mpost.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.BreakManager;
import com.nortedor.mpost.business.BunchManager;
import com.nortedor.mpost.business.CampaignManager;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.MissionManager;
import com.nortedor.mpost.business.NearbyLwpAlertManager;
import com.nortedor.mpost.business.ParkingVehicleManager;
import com.nortedor.mpost.business.ParkingViolationManager;
import com.nortedor.mpost.business.PersonManager;
import com.nortedor.mpost.business.Rights;
import com.nortedor.mpost.business.ScheduledEventManager;
import com.nortedor.mpost.business.SessionManager;
import com.nortedor.mpost.business.ShiftManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.VisitorManager;
import com.nortedor.mpost.business.dom.MailBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.InstructionDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.remote.Remote;
import com.nortedor.mpost.ui2.messaging.frm_messages;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressWarnings("ClassNamingConvention")
public class PollingTask implements Runnable {
  /**
   * Upper bound in milliseconds on each idle wait between loop passes; stop() cuts the wait short
   * by notifying the thread.
   */
  private static final int DELAY_THREAD_WAIT = 100;

  /**
   * The application context is held rather than the caller's, so the long-lived thread keeps no
   * activity or service alive.
   */
  private final Context m_context;

  /**
   * Each of these flags is set by a notify method on another thread and cleared by the loop just
   * before it runs the matching poll, so a change reported during that poll triggers one more run
   * on a later pass.
   */
  private volatile boolean m_shouldPerformUnreadMessagesPolling;

  private volatile boolean m_shouldPerformPostOrderPolling;

  private volatile boolean m_shouldPerformScheduledEventsPolling;

  private volatile boolean m_shouldPerformParkingVehiclesPolling;

  private volatile boolean m_shouldPerformParkingViolationsPolling;

  private volatile boolean m_shouldPerformPersonPolling;

  private volatile boolean m_shouldPerformPlannedVisitsPolling;

  private volatile boolean m_shouldPerformVisitorsPolling;

  private volatile boolean m_shouldPerformBunchEventsPolling;

  private volatile boolean m_shouldPerformVisitorTagPolling;

  private volatile boolean m_shouldPerformVisitPermissionPolling;

  /**
   * Pending campaign IDs; each set is guarded by its own monitor because the notify methods and
   * the loop touch it from different threads, and duplicates collapse into one entry.
   */
  private final Set<String> m_changedCampaignOccurrenceIDs = new HashSet<>();

  private final Set<String> m_changedCampaignElementInspectionIDs = new HashSet<>();

  private final Set<String> m_changedCampaignElementIDs = new HashSet<>();

  private volatile boolean m_shouldPerformMissionPolling;

  private volatile boolean m_shouldPerformLockPolling;

  /**
   * Non-null only while a loop is running; it is also the monitor the loop waits on and stop()
   * notifies.
   */
  private volatile Thread m_syncThread;

  private volatile boolean m_stopRequested;

  PollingTask(@NonNull Context context) {
    m_context = context.getApplicationContext();
  }

  /**
   * Does nothing when a thread already exists, so repeated calls never start a second loop. The
   * stop flag is cleared before start() so the new thread cannot see a stale request.
   */
  void start() {
    if (m_syncThread != null)
      return;

    m_syncThread = new Thread(this);
    m_stopRequested = false;
    m_syncThread.start();
  }

  /**
   * Sets the stop flag, wakes the thread out of its timed wait, then joins it, so the caller
   * returns only after the final resets in run() have finished. An interrupt during join is
   * swallowed, and the fields are cleared in any case so start() can be called again.
   */
  void stop() {
    Thread syncThread = m_syncThread;
    if (syncThread == null)
      return;

    m_stopRequested = true;
    if (syncThread.isAlive()) {
      synchronized (syncThread) {
        syncThread.notify();
      }
    }

    try {
      syncThread.join();
    } catch (InterruptedException ignored) {
    }

    m_syncThread = null;
    m_stopRequested = false;
  }

  void notifyNewMessage() {
    m_shouldPerformUnreadMessagesPolling = true;
  }

  void notifyScheduledEventChange() {
    m_shouldPerformScheduledEventsPolling = true;
  }

  void notifyParkingVehicleChange() {
    m_shouldPerformParkingVehiclesPolling = true;
  }

  void notifyParkingViolationChange() {
    m_shouldPerformParkingViolationsPolling = true;
  }

  void notifyPersonChange() {
    m_shouldPerformPersonPolling = true;
  }

  void notifyPlannedVisitChange() {
    m_shouldPerformPlannedVisitsPolling = true;
  }

  void notifyVisitorChange() {
    m_shouldPerformVisitorsPolling = true;
  }

  void notifyBunchEventChange() {
    m_shouldPerformBunchEventsPolling = true;
  }

  void notifyVisitorTagChange() {
    m_shouldPerformVisitorTagPolling = true;
  }

  void notifyPostOrderChange() {
    m_shouldPerformPostOrderPolling = true;
  }

  void notifyVisitPermissionChange() {
    m_shouldPerformVisitPermissionPolling = true;
  }

  void notifyCampaignOccurrenceChange(@Nullable String campaignOccurrenceId) {
    synchronized (m_changedCampaignOccurrenceIDs) {
      // Changed occurrences are only picked up by the periodic polling
    }
  }

  /**
   * A null ID is stored as an empty string; the loop removes such an entry but skips the sync
   * because the ID is empty.
   */
  void notifyCampaignElementInspectionChange(@Nullable String campaignElementInspectionId) {
    synchronized (m_changedCampaignElementInspectionIDs) {
      m_changedCampaignElementInspectionIDs.add(Tools.Strings.emptyIfNull(campaignElementInspectionId));
    }
  }

  void notifyCampaignElementChange(@Nullable String campaignElementId) {
    synchronized (m_changedCampaignElementIDs) {
      m_changedCampaignElementIDs.add(Tools.Strings.emptyIfNull(campaignElementId));
    }
  }

  void notifyMissionChange() {
    m_shouldPerformMissionPolling = true;
  }

  void notifyLockChange() {
    m_shouldPerformLockPolling = true;
  }

  @Override
  public void run() {
    // The four notification times start in the past, so all four refreshes run on the first pass.
    // Each schedule then advances from its own base: with now equal to start, start-25000 steps by
    // 30000 to start+5000, and the others land at +10000, +15000 and +20000, keeping them 5
    // seconds apart.
    long startMillis = System.currentTimeMillis();
    // The first round-robin poll waits one full interval, at least 60 seconds.
    long nextPollTime = startMillis + 1000L * (long) getDelayBetweenPollingCall();
    long nextScheduledEventNotificationTime = startMillis - 25_000L;
    long nextMissionNotificationTime = startMillis - 20_000L;
    long nextBreakNotificationTime = startMillis - 15_000L;
    long nextNearbyLwpNotificationTime = startMillis - 10_000L;
    long nextKeepAliveTime = startMillis + 60_000L;
    int nextPollingIndex = 0;

    // Each block below is followed by a stop check, so stop() waits for at most the call in
    // progress and not for the rest of the pass.
    while (!m_stopRequested) {
      try {
        long currentTimeMillis = System.currentTimeMillis();
        // Clearing the flag before the call matters: if it were cleared after, a notification
        // arriving mid-poll would be lost. Any poll that runs pushes the keep-alive one minute
        // past now.
        if (m_shouldPerformUnreadMessagesPolling) {
          m_shouldPerformUnreadMessagesPolling = false;
          UnreadMessage.performPolling(m_context);
          nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60000L);
        }
        if (m_stopRequested)
          break;

        if (m_shouldPerformScheduledEventsPolling) {
          m_shouldPerformScheduledEventsPolling = false;
          ScheduledEventManager.performPolling(m_context);
          nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60000L);
        }
        if (m_stopRequested)
          break;

        if (m_shouldPerformParkingVehiclesPolling) {
          m_shouldPerformParkingVehiclesPolling = false;
          ParkingVehicleManager.performPolling(m_context);
          nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60000L);
        }
        if (m_stopRequested)
          break;

        if (m_shouldPerformParkingViolationsPolling) {
          m_shouldPerformParkingViolationsPolling = false;
          ParkingViolationManager.performPolling(m_context);
          nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60000L);
        }
        if (m_stopRequested)
          break;

        if (m_shouldPerformPersonPolling) {
          m_shouldPerformPersonPolling = false;
          PersonManager.performPolling(m_context);
          nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60000L);
        }
        if (m_stopRequested)
          break;

        if (m_shouldPerformPlannedVisitsPolling) {
          m_shouldPerformPlannedVisitsPolling = false;
          VisitorManager.PlannedVisit.performPolling(m_context);
          nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60000L);
        }
        if (m_stopRequested)
          break;

        if (m_shouldPerformVisitorsPolling) {
          m_shouldPerformVisitorsPolling = false;
          VisitorManager.Visit.performPolling(m_context);
          nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60000L);
        }
        if (m_stopRequested)
          break;

        if (m_shouldPerformBunchEventsPolling) {
          m_shouldPerformBunchEventsPolling = false;
          BunchManager.BunchEvent.performPolling(m_context);
          nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60000L);
        }
        if (m_stopRequested)
          break;

        if (m_shouldPerformVisitorTagPolling) {
          m_shouldPerformVisitorTagPolling = false;
          VisitorManager.VisitorTag.performPolling(m_context);
          nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60000L);
        }
        if (m_stopRequested)
          break;

        if (m_shouldPerformPostOrderPolling) {
          m_shouldPerformPostOrderPolling = false;
          PostOrder.performPolling(m_context);
          nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60000L);
        }
        if (m_stopRequested)
          break;

        if (m_shouldPerformVisitPermissionPolling) {
          m_shouldPerformVisitPermissionPolling = false;
          VisitorManager.VisitPermission.performPolling(m_context);
          nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60000L);
        }
        if (m_stopRequested)
          break;

        if (m_shouldPerformLockPolling) {
          m_shouldPerformLockPolling = false;
          LockFeature.performPolling(m_context);
          nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60000L);
        }
        if (m_stopRequested)
          break;

        // Only one inspection ID is taken per pass, and the set's lock is released before the
        // remote call. Then notify methods are not blocked while the sync runs, and a burst of IDs
        // drains at about one per 100 ms.
        if (!m_stopRequested) {
          String inspectionID = null;
          synchronized (m_changedCampaignElementInspectionIDs) {
            Iterator<String> iterator = m_changedCampaignElementInspectionIDs.iterator();
            if (iterator.hasNext())
              inspectionID = iterator.next();
            if (inspectionID != null) {
              m_changedCampaignElementInspectionIDs.remove(inspectionID);
            }
          }

          if (!Tools.Strings.isEmpty(inspectionID)) {
            Remote.CampaignFeature.CampaignElementInspection.synchronizeSingle(m_context, inspectionID);
            nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60_000L);
          }
        }
        if (m_stopRequested)
          break;

        // Same one-per-pass draining as for inspections, using the element ID set and its own
        // lock.
        if (!m_stopRequested) {
          String campaignElementID = null;
          synchronized (m_changedCampaignElementIDs) {
            Iterator<String> iterator = m_changedCampaignElementIDs.iterator();
            if (iterator.hasNext())
              campaignElementID = iterator.next();
            if (campaignElementID != null) {
              m_changedCampaignElementIDs.remove(campaignElementID);
            }
          }

          if (!Tools.Strings.isEmpty(campaignElementID)) {
            Remote.CampaignFeature.CampaignElement.synchronizeSingle(m_context, campaignElementID);
            nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60_000L);
          }
        }
        if (m_stopRequested)
          break;

        if (m_shouldPerformMissionPolling) {
          m_shouldPerformMissionPolling = false;
          MissionFeature.performPolling(m_context);
          nextKeepAliveTime = shiftScheduleMillis(currentTimeMillis, 60_000L);
        }
        if (m_stopRequested)
          break;

        // The schedule advances from its previous due time, not from now, so the 30-second rhythm
        // holds; missed slots are skipped rather than run in a burst.
        if (currentTimeMillis >= nextScheduledEventNotificationTime) {
          ScheduledEventManager.performNotifications(m_context);
          nextScheduledEventNotificationTime = shiftScheduleMillis(nextScheduledEventNotificationTime, 30000L);
        }
        if (m_stopRequested)
          break;

        if (currentTimeMillis >= nextMissionNotificationTime) {
          MissionManager.Notifications.refresh(m_context, true);
          nextMissionNotificationTime = shiftScheduleMillis(nextMissionNotificationTime, 30_000L);
        }
        if (m_stopRequested)
          break;

        if (currentTimeMillis >= nextBreakNotificationTime) {
          BreakManager.Notifications.refresh(m_context);
          nextBreakNotificationTime = shiftScheduleMillis(nextBreakNotificationTime, 30_000L);
        }
        if (m_stopRequested)
          break;

        if (currentTimeMillis >= nextNearbyLwpNotificationTime) {
          NearbyLwpAlertManager.Notifications.refresh(m_context);
          nextNearbyLwpNotificationTime = shiftScheduleMillis(nextNearbyLwpNotificationTime, 30_000L);
        }
        if (m_stopRequested)
          break;

        // The round-robin poll takes priority over the keep-alive. The keep-alive only runs on a
        // pass where no poll was due.
        if (currentTimeMillis >= nextPollTime) {
          // One feature per turn; a feature that is not available doesn't delay the next one
          nextPollingIndex %= 16;
          boolean polled;
          switch (nextPollingIndex) {
          case 0:
            UnreadMessage.performPolling(m_context);
            polled = true;
            break;
          case 1:
            PostOrder.performPolling(m_context);
            polled = true;
            break;
          case 2:
            ScheduledEventManager.performPolling(m_context);
            polled = true;
            break;
          case 3:
            polled = ParkingVehicleManager.performPolling(m_context);
            break;
          case 4:
            polled = ParkingViolationManager.performPolling(m_context);
            break;
          case 5:
            polled = VisitorManager.PlannedVisit.performPolling(m_context);
            break;
          case 6:
            polled = VisitorManager.Visit.performPolling(m_context);
            break;
          case 7:
            polled = BunchManager.BunchEvent.performPolling(m_context);
            break;
          case 8:
            polled = PersonManager.performPolling(m_context);
            break;
          case 9:
            polled = VisitorManager.VisitorTag.performPolling(m_context);
            break;
          case 10:
            polled = VisitorManager.VisitPermission.performPolling(m_context);
            break;
          case 11:
            polled = CampaignSync.Occurrence.performPolling(m_context);
            break;
          case 12:
            polled = CampaignSync.Element.performPolling(m_context);
            break;
          // Slot 13 always reports not polled, so the cycle moves straight on to slot 14 on the
          // next pass.
          case 13:
            polled = false;
            break;
          case 14:
            polled = MissionFeature.performPolling(m_context);
            break;
          case 15:
            polled = LockFeature.performPolling(m_context);
            break;
          default:
            polled = true;
            break;
          }
          nextPollingIndex++;

          // Only a real poll consumes the interval. The delay is read again each time, so a
          // changed setting takes effect at the next schedule.
          if (polled) {
            nextKeepAliveTime = shiftScheduleMillis(nextPollTime, 60_000L);
            nextPollTime = shiftScheduleMillis(nextPollTime, 1000L * (long) getDelayBetweenPollingCall());
          }
        } else if (currentTimeMillis >= nextKeepAliveTime) {
          Repository.getMobileGuardManager().keepAlive();
          nextKeepAliveTime = shiftScheduleMillis(nextKeepAliveTime, 60_000L);
        }
      } catch (Exception ignored) {
      }

      if (m_stopRequested)
        break;

      // Reads the field once into a local because stop() may set it to null at any time.
      Thread syncThread = m_syncThread;
      if (syncThread == null)
        break;

      synchronized (syncThread) {
        try {
          // A timed wait rather than sleep, so the notify in stop() ends it at once instead of
          // after up to 100 ms.
          syncThread.wait(DELAY_THREAD_WAIT);
        } catch (InterruptedException ignored) {
        }
      }
    }

    // Runs only after the loop exits, on this thread, so stop() returns after these resets have
    // completed.
    ScheduledEventManager.reset(m_context);
    MissionManager.Notifications.reset(m_context);
    BreakManager.Notifications.reset(m_context);
    NearbyLwpAlertManager.Notifications.reset(m_context);
  }

  /**
   * Reads the interval in seconds from configuration and raises any value at or below 60,
   * including zero, negative or unset results, to 60.
   */
  private int getDelayBetweenPollingCall() {
    int delay = Repository.getConfigurationManager().getInt(m_context, "POLLING_DELAY");
    if (delay <= 60)
      delay = 60;
    return delay;
  }

  /**
   * Steps the schedule forward by whole shifts until it is strictly after the current time. For
   * example, with schedule 1000, now 1050 and shift 30, it goes to 1030 and then 1060. The shift
   * must be positive for the loop to end.
   */
  private static long shiftScheduleMillis(long schedule, long shiftMillis) {
    long nowMillis = System.currentTimeMillis();
    while (nowMillis >= schedule) {
      schedule += shiftMillis;
    }

    return schedule;
  }

  private static class CampaignSync {
    static class Occurrence {
      /**
       * A missing context or session returns true, so the slot counts as polled and the interval
       * is consumed. If the campaign feature is off or not initialized, it returns false, so the
       * round-robin moves on at once.
       */
      static boolean performPolling(Context context) {
        if (context == null)
          return true;

        SessionDAE session = SessionManager.getSession();
        if (session == null)
          return true;

        if (!CampaignManager.isFeatureEnabled(context) || !session.isCampaignInitialized())
          return false;

        Remote.CampaignFeature.CampaignOccurrence.synchronize(context, true);

        return true;
      }

      private Occurrence() {
      }
    }
    
    static class Element {
      /**
       * Same guards as the occurrence poll, followed by an incremental sync of campaign elements.
       */
      static boolean performPolling(Context context) {
        if (context == null)
          return true;

        SessionDAE session = SessionManager.getSession();
        if (session == null)
          return true;

        if (!CampaignManager.isFeatureEnabled(context) || !session.isCampaignInitialized())
          return false;

        Remote.CampaignFeature.CampaignElement.synchronizeInc(context);

        return true;
      }

      private Element() {
      }
    }

    static class ElementInspection {
      /**
       * Same guards as the other campaign polls, followed by a sync of inspections for ongoing
       * campaigns.
       */
      static boolean performPolling(Context context) {
        if (context == null)
          return true;

        SessionDAE session = SessionManager.getSession();
        if (session == null)
          return true;

        if (!CampaignManager.isFeatureEnabled(context) || !session.isCampaignInitialized())
          return false;

        Remote.CampaignFeature.CampaignElementInspection.synchronizeForOngoingCampaigns(context);

        return true;
      }

      private ElementInspection() {
      }
    }
  }

  private static class MissionFeature {
    /**
     * A missing session counts as polled. If the mission feature is disabled or no shift is
     * running, it returns false so the round-robin advances without using the interval. The change
     * broadcast is sent only when the sync reports true.
     */
    static boolean performPolling(Context context) {
      if (context == null)
        return true;

      if (SessionManager.getSession() == null)
        return true;

      if (!MissionManager.isFeatureEnabled(context) || !ShiftManager.hasRunningShift())
        return false;

      if (Remote.MissionFeature.synchronizeUserMissions(context))
        BroadcastManager.send(context, "Broadcast.MISSION_CHANGE");

      return true;
    }
  }

  private static class LockFeature {
    /**
     * Unlike the mission poll, this sends the lock broadcast after every sync, whatever the sync
     * returned.
     */
    static boolean performPolling(Context context) {
      if (context == null)
        return true;

      SessionDAE session = SessionManager.getSession();
      if (session == null)
        return true;

      if (!session.isLockFeatureInitialized())
        return false;

      Remote.Lock.synchronize(context);

      BroadcastManager.send(context, "Broadcast.LOCK_CHANGE");

      return true;
    }
  }

  private static class UnreadMessage {
    /**
     * Compares the new-message count before and after the sync, so a notification is raised only
     * when the sync succeeded and the count grew. For example, 3 before and 5 after notifies,
     * while 3 and 3 does not.
     */
    static void performPolling(Context context) {
      SessionDAE session = SessionManager.getSession();
      if (context == null || session == null || !session.getIsMessagesLoaded())
        return;

      int newMessageCount = DOMServices.Message.getNewMessageCount();

      if (Remote.Message.synchronize(context) && DOMServices.Message.getNewMessageCount() > newMessageCount)
        notifyNewMessage(context);
    }

    /**
     * The in-app broadcast goes out even without the messaging right; only the system notification
     * requires it. The notification shows the subject of the latest new message.
     */
    private static void notifyNewMessage(@NonNull Context context) {
      BroadcastManager.send(context, "Broadcast.MESSAGE_CHANGE");

      if (!Rights.get("MESSAGE_MODULE"))
        return;

      MailBSE message = DOMServices.Message.getLastNewMessage();
      if (message == null)
        return;

      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "NEW_MESSAGE")
        .setAutoCancel(true)
        .setOngoing(false)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setLights(Color.CYAN, 200, 200)
        .setVibrate(new long[]{0, 400, 200, 400, 1000})
        .setSmallIcon(R.drawable.actionbar_message)
        .setTicker(TranslationManager.getString(R.string.mpost_message_notification_ticker))
        .setContentTitle(TranslationManager.getString(R.string.mpost_message_notification_title))
        .setContentText(message.getSubject());

      Intent intentMessage = new Intent(context, frm_messages.class);
      intentMessage.putExtra("CanAutoSelect", true);
      // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across messages and
      // refreshes its extras each time.
      mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intentMessage, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT: PendingIntent.FLAG_UPDATE_CURRENT));

      NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (mNotifyMgr != null)
        mNotifyMgr.notify(com.nortedor.shared.NotificationManager.getId("com.nortedor.mpost.PatrolManager.NEW_MESSAGE"), mBuilder.build());
    }
  }

  private static class PostOrder {
    static void performPolling(Context context) {
      SessionDAE session = SessionManager.getSession();
      if (context == null || session == null || !session.getIsPostOrdersLoaded())
        return;

      if (getNewOrders(context))
        BroadcastManager.send(context, "Broadcast.POSTORDER_CHANGE");
    }

    /**
     * Returns true only if at least one of the IDs missing locally was loaded. Every missing ID is
     * tried, even after a success, and a null list or an empty missing list returns false without
     * any remote call.
     */
    private static boolean getNewOrders(@NonNull Context context) {
      List<String> newPostOrdersIDs = Repository.getMobileGuardManager().getNewPostOrdersIDs();

      if (newPostOrdersIDs == null)
        return false;

      List<String> missingPostOrders = new ArrayList<>();
      for (String postOrderID : newPostOrdersIDs) {
        InstructionDAE dailyInstructionDAE = DataContext.FindObjectById(context, InstructionDAE.class, postOrderID);
        if (dailyInstructionDAE == null)
          missingPostOrders.add(postOrderID);
      }

      if (missingPostOrders.isEmpty())
        return false;

      boolean updated = false;
      for (String instructionID : missingPostOrders) {
        if (Remote.Instruction.ensureLoaded(context, instructionID, true)) {
          updated = true;
        }
      }
      return updated;
    }
  }
}
