/*
 * Keeps the local ScheduledEvent table in step with the sync service and shows Android
 * notifications for overdue rounds and events. syncScheduledEvents prunes old rows, adds reminders
 * the server lists but the device lacks, and deletes rows in the window that the server no longer
 * lists. On any change it broadcasts and calls refreshNotifications. That method rebuilds the
 * shared activeNotifications list, carrying notification ids over from the previous list,
 * cancelling those whose event dropped out and posting new ones for overdue entries. The list is
 * locked on itself and read through snapshot copies, and notificationCounter feeds new ids until
 * clearNotifications resets it.
 */
package app.sync;

import android.graphics.Color;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.model4.ScheduledEvent;
import app.model4.Session;
import androidx.core.app.NotificationCompat;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TagIndexer;
import app.view.ViewInflater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_course_start;
import com.nortedor.mpost.ui2.frm_event_start;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class ScheduledEventNotifier {

  /**
   * Shared across calls. Every read and write goes through a synchronized block on this list
   * itself. It holds ScheduledState entries in the query's date order.
   */
  public static final ArrayList activeNotifications = new ArrayList();
  /**
   * Pre-incremented before each id request, so the first request uses 1. Only clearNotifications
   * resets it to 0.
   */
  public static int notificationCounter = 0;

  /**
   * Returns a copy so callers can iterate without holding the lock. The ScheduledState objects
   * inside are the same instances, so changing their fields changes the shared entries too.
   */
  public static ArrayList getActiveNotifications() {
    ArrayList arraylist = new ArrayList();
    synchronized (activeNotifications) {
      arraylist.addAll(activeNotifications);
      return arraylist;
    }
  }

  public static void refreshNotifications(Context context) {
    Session session = SessionManager.getSession();
    // Nothing happens without a context and a session. Unlike syncScheduledEvents, the session
    // need not be active.
    if (context != null && session != null) {
      Date currentTime = StringUtils.currentTime(context);
      // At 10:00 this gives 09:30 for deletion, 09:55 for overdue and 10:15 as the upper bound of
      // what is listed. So an event at 10:10 is listed but not yet overdue.
      Date tourOverdueTime = StringUtils.addMinutes(currentTime, -30);
      Date eventOverdueTime = StringUtils.addMinutes(currentTime, -5);
      Date highlightTime = StringUtils.addMinutes(currentTime, 15);

      boolean tourEnabled = ServiceLocator.persistentConfig.hasKey(context, "TOUR_ENABLED");
      boolean eventEnabled = ServiceLocator.persistentConfig.hasKey(context, "REPORT_ENABLED");

      List<ScheduledEvent> events;
      // With neither feature enabled the list stays empty, which cancels every existing
      // notification below.
      if (!tourEnabled && !eventEnabled) {
        events = new ArrayList<>();
      } else {
        String typeCriteria = "";

        // With both flags set the IN list becomes 'Round', 'Event'; with only one set, it holds
        // just that quoted type.
        if (tourEnabled) {
          typeCriteria = "'Round'";
        }
        if (eventEnabled) {
          if (!StringUtils.isBlank(typeCriteria)) {
            typeCriteria = typeCriteria + ", ";
          }
          typeCriteria = ViewInflater.appendValue(typeCriteria, "'Event'");
        }

        events =
            DatabaseManager.queryList(
                context,
                ScheduledEvent.class,
                ViewInflater.joinParts(
                    "SELECT * FROM ScheduledEvent WHERE IsStarted = 0 AND ",
                    ViewInflater.joinParts(" Type IN (", typeCriteria, ") "),
                    " AND ScheduledDateUTC < ? ORDER BY ScheduledDateUTC ASC"),
                highlightTime);
      }

      ArrayList<ScheduledState> eventState = new ArrayList<>();
      boolean eventDeleted = false;
      boolean hasCurrentTour = TourManager.loadCurrentTour() != null;
      for (ScheduledEvent event : events) {
        // Events more than 30 minutes past are removed from the database instead of shown, and the
        // flag triggers a change broadcast.
        if (event.scheduledDateUtc.before(tourOverdueTime)) {
          DatabaseManager.deleteRecord(context, event);
          eventDeleted = true;
          continue;
        }

        String type = getEventTypeOrEmpty(event);
        // Rounds are hidden while loadCurrentTour returns a tour, so no round notification appears
        // during one.
        if (type.equals("Round") && hasCurrentTour) {
          continue;
        }
        ScheduledState state = new ScheduledState();
        state.event = event;
        state.overdue = event.scheduledDateUtc.before(eventOverdueTime);
        eventState.add(state);
      }

      boolean highlightChanged = false;
      ArrayList notifications = getActiveNotifications();
      // Both names refer to the same snapshot of the previous list.
      ArrayList obsoleteNotifications = notifications;
      for (Iterator iterator = obsoleteNotifications.iterator(); iterator.hasNext(); ) {
        ScheduledState existingState = (ScheduledState) iterator.next();

        ScheduledState stateWithoutEvent = null;
        // A previous entry with no event, or whose key matches no new entry, counts as gone.
        if (existingState.event != null) {
          for (Iterator iterator2 = eventState.iterator(); iterator2.hasNext(); ) {
            ScheduledState state1 = (ScheduledState) iterator2.next();
            if (state1.event.key.equals(existingState.event.key)) {
              stateWithoutEvent = state1;
              break;
            }
          }
        }

        // A gone entry has its notification cancelled and forces a highlight broadcast. A matched
        // entry hands its id to the new entry, so the same notification is not posted again.
        if (stateWithoutEvent == null) {
          if (existingState.notificationId != 0) {
            ((NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE))
                .cancel(existingState.notificationId);
            existingState.notificationId = 0;
          }

          highlightChanged = true;
          continue;
        }
        stateWithoutEvent.notificationId = existingState.notificationId;
      }

      // Example: previous [A not overdue] and new [A overdue] have the same size and key but
      // differ in overdue, so the highlight counts as changed.
      if (!highlightChanged) {
        // the highlight is unchanged only if both lists match in order, overdue state and key
        boolean unchanged = false;
        if (notifications.size() == eventState.size()) {
          unchanged = true;
          int size = notifications.size();
          for (int i = 0; i < size; i++) {
            ScheduledState state = (ScheduledState) notifications.get(i);
            ScheduledState state4 = eventState.get(i);
            if (state.overdue != state4.overdue) {
              unchanged = false;
              break;
            }
            String key = state.event.key;
            // A null previous key compares as empty, so it matches only an empty new key.
            if (key == null) {
              key = "";
            }
            if (!key.equals(state4.event.key)) {
              unchanged = false;
              break;
            }
          }
        }
        highlightChanged = !unchanged;
      }

      // The new entries, now carrying inherited ids, replace the old ones under the lock.
      synchronized (activeNotifications) {
        activeNotifications.clear();
        activeNotifications.addAll(eventState);
      }

      for (Iterator<ScheduledState> iterator1 = eventState.iterator(); iterator1.hasNext(); ) {
        ScheduledState active = iterator1.next();
        // Only overdue entries without an id get a notification. showNotification stores the id on
        // the entry, so the next refresh inherits it instead of posting again.
        if (active.overdue && active.notificationId == 0 && showNotification(context, active)) {
          // Do nothing
        }
      }

      if (eventDeleted) {
        StringUtils.sendBroadcast(context, "Broadcast.SCHEDULEDEVENT_CHANGE", null);
      }

      if (highlightChanged) {
        StringUtils.sendBroadcast(context, "Broadcast.SCHEDULEDEVENTHIGHLIGHT_CHANGE", null);
      }

    } else {
      return;
    }
  }

  // Assigns a notification id and posts the overdue notification; false if nothing was posted.
  private static boolean showNotification(
      Context context,
      ScheduledState state) {
    // The id comes from indexTag on the incremented counter and a fixed tag. A zero result posts
    // nothing and leaves the entry without an id, so a later refresh tries again.
    state.notificationId =
        TagIndexer.indexTag(
            ++notificationCounter, "com.nortedor.mpost.PatrolManager.SCHEDULEDEVENT");
    if (state.notificationId == 0) {
      return false;
    }

    String title;
    String eventName;
    NotificationCompat.Builder notificationBuilder;
    int iconResId;
    Class activityClass;
    String extraKey;
    String channelId;
    int notificationResId;

    ScheduledEvent event = state.event;
    String eventType = getEventTypeOrEmpty(event);
    // Round and Event each pick their own title, target screen, intent extra name, channel and
    // icon. Any other type posts nothing.
    if (eventType.equals("Round")) {
      notificationResId = StringIds.mpost_menu_scheduledevent_tour_overdue;
      activityClass = frm_course_start.class;
      extraKey = "CourseId";
      channelId = "SCHEDULED_TOUR_OVERDUE";
      iconResId = R.drawable.notification_tour_overdue;
    } else if (eventType.equals("Event")) {
      notificationResId = StringIds.mpost_menu_scheduledevent_event_overdue;
      activityClass = frm_event_start.class;
      extraKey = "EventId";
      channelId = "SCHEDULED_REPORT_OVERDUE";
      iconResId = R.drawable.notification_report_overdue;
    } else {
      return false;
    }

    title = TranslationManager.getTranslation(notificationResId);
    // On Android 8 and later, the notification shows only if a channel with this id exists.
    notificationBuilder = new NotificationCompat.Builder(context, channelId);
    // The notification is neither auto-cancelled nor ongoing. Tapping leaves it in place, the user
    // can swipe it away, and refresh or clearNotifications cancels it by id.
    notificationBuilder.setAutoCancel(false);
    notificationBuilder.setOngoing(false);
    notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
    notificationBuilder.setSound(
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    notificationBuilder.setColor(Color.RED);
    // The pattern is in milliseconds: no delay, vibrate 400, pause 200, vibrate 400, pause 1000.
    notificationBuilder.setVibrate(new long[] {0L, 400L, 200L, 400L, 1000L});
    notificationBuilder.setSmallIcon(iconResId);
    notificationBuilder.setTicker(title);
    notificationBuilder.setContentTitle(title);
    eventName = event.name;
    notificationBuilder.setContentText(eventName);
    Intent intent = new Intent(context, activityClass);
    // The target screen receives the scheduled event key, plus the linked object id under CourseId
    // or EventId.
    intent.putExtra("ScheduledEventId", event.key);
    intent.putExtra(extraKey, event.objectId);
    // FLAG_IMMUTABLE exists from API 23 and is required from API 31. Older versions get only
    // FLAG_UPDATE_CURRENT.
    int flags =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            : PendingIntent.FLAG_UPDATE_CURRENT;
    // one request code per notification so each keeps its own extras
    notificationBuilder.setContentIntent(PendingIntent.getActivity(context, state.notificationId, intent, flags));
    NotificationManager notificationManager =
        (NotificationManager)
            context.getSystemService(context.NOTIFICATION_SERVICE);
    // Notifying again with an id already in use replaces that notification.
    notificationManager.notify(state.notificationId, notificationBuilder.build());

    return true;
  }

  /**
   * Runs only with an active session. At 10:00, old rows are those before 09:30, and the server
   * window runs from 09:30 to 11:15, which is the highlight bound plus 60 minutes.
   */
  public static void syncScheduledEvents(Context context) {
    Session session = SessionManager.getSession();
    if (context != null && session != null && session.isActive) {
      Date currentTime = StringUtils.currentTime(context);
      Date eventTime = StringUtils.addMinutes(currentTime, -30);
      Date highlightTime = StringUtils.addMinutes(currentTime, 15);
      Date recentEventQueryDate = StringUtils.addMinutes(eventTime, 0);
      Date futureEventQueryDate = StringUtils.addMinutes(highlightTime, 60);
      boolean eventChanged = false;

      ScheduledEvent scheduledEvent;
      // The delete sits in the loop's update clause, so each row is deleted after it is read, and
      // each one marks a change.
      for (Iterator iterator =
              DatabaseManager.queryList(
                      context,
                      ScheduledEvent.class,
                      "SELECT * FROM ScheduledEvent WHERE ScheduledDateUTC < ?",
                      eventTime)
                  .iterator();
          iterator.hasNext();
          DatabaseManager.deleteRecord(context, scheduledEvent)) {
        scheduledEvent = (ScheduledEvent) iterator.next();
        eventChanged = true;
      }

      List<String> eventIds =
          ServiceLocator.syncInfo.listDeletedNames(recentEventQueryDate, futureEventQueryDate);
      // A null id list skips all reconciliation and leaves local rows as they are. A non-null list
      // is authoritative for the window.
      if (eventIds != null) {
        List unknownEventIDs = new ArrayList();
        // Only ids with no local row are sent back to ask for full reminder data.
        for (Iterator<String> iterator1 = eventIds.iterator(); iterator1.hasNext(); ) {
          String eventId = iterator1.next();

          ScheduledEvent existingEvent =
              DatabaseManager.findById(context, ScheduledEvent.class, eventId);
          if (existingEvent == null) {
            unknownEventIDs.add(eventId);
          }
        }

        if (!unknownEventIDs.isEmpty()) {
          List newReminders =
              ServiceLocator.syncInfo.listNewReminders(
                  recentEventQueryDate, futureEventQueryDate, unknownEventIDs);
          if (newReminders != null) {
            for (Iterator<DataStore.Reminder> iterator2 = newReminders.iterator();
                iterator2.hasNext(); ) {
              DataStore.Reminder reminder = iterator2.next();
              // Reminders with a blank key, or whose key already has a row, are ignored. New rows
              // start as not started.
              if (!StringUtils.isBlank(reminder.key)) {
                ScheduledEvent eventExists =
                        DatabaseManager.findById(
                            context, ScheduledEvent.class, reminder.key);
                if (eventExists == null) {
                  ScheduledEvent newEvent = new ScheduledEvent(reminder.key);
                  newEvent.name = reminder.name;
                  newEvent.scheduledDateUtc = reminder.scheduledDate;
                  newEvent.type = reminder.type;
                  newEvent.objectId = reminder.objectId;
                  newEvent.started = 0;

                  DatabaseManager.save(context, newEvent, true);
                  eventChanged = true;
                }
              }
            }
          }
        }

        List allEventsBetweenTimeFrame =
            DatabaseManager.queryList(
                context,
                ScheduledEvent.class,
                "SELECT * FROM ScheduledEvent WHERE ScheduledDateUTC BETWEEN ? AND ?",
                recentEventQueryDate,
                futureEventQueryDate);
        for (Iterator<ScheduledEvent> iterator3 = allEventsBetweenTimeFrame.iterator();
            iterator3.hasNext(); ) {
          ScheduledEvent event = iterator3.next();

          // Local rows in the window that the server did not list are deleted, so an empty list
          // clears the whole window.
          if (!eventIds.contains(event.key)) {
            DatabaseManager.deleteRecord(context, event);
            eventChanged = true;
          }
        }
      }

      // Listeners and notifications are updated only when a row was added or deleted.
      if (eventChanged) {
        StringUtils.sendBroadcast(context, "Broadcast.SCHEDULEDEVENT_CHANGE", null);
        refreshNotifications(context);
        return;
      }
      return;
    }
  }

  /**
   * Cancels notifications through a snapshot, then empties the shared list and resets the counter.
   * Those last two steps also run when the context is null.
   */
  public static void clearNotifications(Context context) {
    if (context != null) {
      Iterator iterator = getActiveNotifications().iterator();
      do {
        if (!iterator.hasNext()) {
          break;
        }

        ScheduledState scheduledState = (ScheduledState) iterator.next();
        if (scheduledState != null && scheduledState.notificationId != 0) {
          ((NotificationManager)
                  context.getSystemService(context.NOTIFICATION_SERVICE))
              .cancel(scheduledState.notificationId);
          scheduledState.notificationId = 0;
        }
      } while (true);
    }
    synchronized (activeNotifications) {
      activeNotifications.clear();
    }

    notificationCounter = 0;
  }

  /**
   * Acts only when the row exists and its stored flag differs. For example, stored 0 with started
   * true saves 1 and queues the record; turning it off saves 0 without queuing anything.
   */
  public static void setEventStarted(Context context, String eventId, boolean started) {
    ScheduledEvent scheduledEvent =
        DatabaseManager.findById(context, ScheduledEvent.class, eventId);
    if (scheduledEvent != null && (scheduledEvent.started != 0) != started) {
      scheduledEvent.started = started ? 1 : 0;
      DatabaseManager.save(context, scheduledEvent, false);
      // A started planned event is queued as done ("DoPlanned"): the queue row carries the
      // scheduled event's id, the user and the time, as the upload sends them.
      if (started) {
        app.model4.SynchronizedObjectRecord done = new app.model4.SynchronizedObjectRecord(eventId);
        String userId = SessionManager.getUserId();
        // A missing user id is stored as an empty string.
        done.userId = userId == null ? "" : userId;
        done.objectId = scheduledEvent.objectId;
        // Rounds are queued as Course objects, and every other type as Event.
        done.objectType = getEventTypeOrEmpty(scheduledEvent).equals("Round") ? "Course" : "Event";
        done.action = app.sync.ItemAction.DoPlanned.toString();
        done.createDate = StringUtils.currentTime(context);
        DatabaseManager.save(context, done, true);
        StringUtils.sendBroadcast(context, "Broadcast.FORCE_UPLOAD", null);
      }
      // The refresh runs in both directions, so the notification list reflects the new flag.
      refreshNotifications(context);
    }
  }

  /**
   * Lets callers compare the type with equals without a null check.
   */
  private static String getEventTypeOrEmpty(ScheduledEvent event) {
    String type = event.type;
    if (type == null) {
      type = "";
    }
    return type;
  }

  /**
   * Pairs an event with its overdue flag and the id of its posted notification; an id of 0 means
   * none is posted.
   */
  public static final class ScheduledState {

    public ScheduledEvent event;
    public boolean overdue;
    public int notificationId;
  }
}
