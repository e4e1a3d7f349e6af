/*
 * Tracks the guard's break state and keeps break notifications in step with the break bucket
 * occurrences stored in the database. `startBreak` and `endBreak` update the current `ShiftInfo`,
 * queue upload actions plus a shift reload through `MPostHelper`, and broadcast a shift change.
 * `BreakNotifier` turns two database queries into notifications. `getWarningBuckets` finds
 * occurrences close to their latest start time, and `getAvailableBuckets` finds those whose start
 * window is open. It reconciles both against static maps guarded by one lock. Both queries return
 * nothing while the shift is in a break, so starting a break and then refreshing cancels every
 * posted warning.
 */
package app.sync;

import app.bus.MPostHelper;
import androidx.core.app.NotificationCompat;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.model2.EventState;
import app.model2.RoundStrips;
import app.model4.ActionLog;
import app.model4.BreakBucketOccurrence;
import app.model4.BreakTemplate;
import app.model4.Session;
import app.model4.ShiftInfo;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TagIndexer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.EndBreakQAE;
import com.nortedor.mpost.queued.action.LoadSessionShiftQAE;
import com.nortedor.mpost.queued.action.StartBreakQAE;
import com.nortedor.mpost.ui2.frm_restore_foreground;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public final class BreakManager {
	/**
	 * Each of the three maps is keyed by `breakBucketTemplateId` and is read or changed only
	 * inside `synchronized(lock)` in the shown methods. `refreshBreakNotifications` rebuilds what
	 * each map should hold, and `syncNotifications` adds or removes entries until the map matches.
	 */
	public static final class BreakNotifier {
		/**
		 * `TO_START` makes `syncNotifications` post a system notification for each newly added
		 * entry. `NONE` only records the entry, with `notificationId` left at 0.
		 */
		public enum NotifyType {
			TO_START,
			NONE;
		}

		public static final class NotificationEntry {
			public final BreakBucketOccurrence breakOccurrence;
			/**
			 * A value of 0 means no system notification is posted for this entry. Every cancel
			 * loop skips such entries, and after cancelling it resets the field to 0.
			 */
			public int notificationId;

			public NotificationEntry(BreakBucketOccurrence breakOccurrence) {
				this.breakOccurrence = breakOccurrence;
				notificationId = 0;
			}
		}

		/**
		 * Incremented before each `TO_START` post to feed the notification id, and reset to 0 by
		 * `clearBreakNotifications`.
		 */
		public static int nextNotificationId;

		public final static Object lock = new Object();

		public final static HashMap<String, NotificationEntry>
			startNotifications = new HashMap<String, NotificationEntry>();
		/**
		 * Holds the result of the last `getAvailableBuckets` call made by
		 * `refreshBreakNotifications`. It is cleared and refilled on every refresh.
		 */
		public final static ArrayList<BreakBucketOccurrence> cachedBuckets = new ArrayList<BreakBucketOccurrence>();
		/**
		 * Entries for every occurrence whose start window is open now, kept with
		 * `NotifyType.NONE`, so it only records them and never posts.
		 */
		public final static LinkedHashMap<String, NotificationEntry>
			activeNotifications = new LinkedHashMap<String, NotificationEntry>();
		/**
		 * Entries for open-window occurrences that are neither acknowledged nor in the warning
		 * period, also kept without posting.
		 */
		public final static HashMap<String, NotificationEntry>
			windowNotifications = new HashMap<String, NotificationEntry>();

		/**
		 * Returns a copy taken under the lock, so the caller can iterate while a refresh replaces
		 * `cachedBuckets`.
		 */
		public static ArrayList<BreakBucketOccurrence> getCachedBuckets() {
			synchronized(BreakNotifier.lock) {
				return new ArrayList<BreakBucketOccurrence>(BreakNotifier.cachedBuckets);
			}
		}

		/**
		 * Returns an empty map unless there is a session and the current shift is known to be
		 * outside a break. Otherwise it queries unused occurrences whose `MaxStartTime` falls
		 * within the configured warning delay after now.
		 */
		public static HashMap<String, BreakBucketOccurrence> getWarningBuckets() {
			HashMap<String, BreakBucketOccurrence> warningBuckets = new HashMap<String, BreakBucketOccurrence>();
			Context context = AppBootstrap.appContext;
			ShiftInfo shiftInfo;
			ArrayList<BreakBucketOccurrence> nextBucketList = null;
			if (SessionManager.getSession() != null
					&& (shiftInfo = ShiftManager.getCurrentShift(context)) != null
					&& shiftInfo.breakStatusKnown
					&& !shiftInfo.inBreak) {
				// The delay is in seconds, because it is spliced into SQLite's `datetime(..., '-N
				// seconds')` modifier.
				int warningDelay =
					ServiceLocator.persistentConfig.readIntOrZero(
						context,
						"BREAK_WARNING_DELAY");
				// With a delay of 300 and a `MaxStartTime` of 10:00:00, the window is 09:55:00 to
				// 10:00:00 inclusive. At 09:57:00 the row matches, and after 10:00:00 it no longer
				// does.
				nextBucketList =
					DatabaseManager.queryListRaw(
						context,
						BreakBucketOccurrence.class,
						"SELECT bbo.*\n"
							+ "FROM BreakBucketOccurrence bbo\n"
							+ "WHERE bbo.Used = 0\n"
							+ "AND ? between datetime(bbo.MaxStartTime, '-"
							+ warningDelay
							+ " seconds') and bbo.MaxStartTime\n"
							+ "ORDER BY bbo.MaxStartTime ASC",
						new String[] {StringUtils.toDateString(
							StringUtils.currentTime(context))});

			}
			if (nextBucketList == null) {
				nextBucketList = new ArrayList<BreakBucketOccurrence>();
			}
			// Rows arrive in ascending `MaxStartTime` order. When two rows share a template id,
			// the later put wins, so the map keeps the occurrence with the latest `MaxStartTime`.
			for (BreakBucketOccurrence occurrence : nextBucketList) {
				warningBuckets.put(occurrence.breakBucketTemplateId, occurrence);
			}
			return warningBuckets;
		}

		/**
		 * Recomputes the warning, available and open sets under the lock and syncs each one into
		 * its map. Only the warning set posts system notifications. A null context does nothing.
		 */
		public static void refreshBreakNotifications(final Context context) {
			if (context == null) {
				return;
			}
			boolean notificationStateChanged = false;
			synchronized(lock) {
				final HashMap<String, BreakBucketOccurrence> warningBuckets =
					BreakNotifier.getWarningBuckets();
				cachedBuckets.clear();
				final ArrayList<BreakBucketOccurrence> availableBuckets = getAvailableBuckets();
				cachedBuckets.addAll(availableBuckets);

				final HashMap<String, BreakBucketOccurrence> availableBucketsMap =
					new HashMap<String, BreakBucketOccurrence>();
				if (availableBuckets != null) {
					for (final BreakBucketOccurrence breakOccurrence : availableBuckets) {
						availableBucketsMap.put(breakOccurrence.breakBucketTemplateId, breakOccurrence);
					}
				}

				// An occurrence counts as open when its window is open, it has not been
				// acknowledged, and it is not already being warned about.
				final Set<String> warningKeys = warningBuckets.keySet();
				HashMap<String, BreakBucketOccurrence> openBuckets =
					new HashMap<String, BreakBucketOccurrence>();
				for (BreakBucketOccurrence breakOccurrence : cachedBuckets) {
					if (!breakOccurrence.acknowledged
							&& !warningKeys.contains(breakOccurrence.breakBucketTemplateId)) {
						openBuckets.put(breakOccurrence.breakBucketTemplateId, breakOccurrence);
					}
				}

				// `|=` on booleans always evaluates its right side, so all three syncs run even
				// after an earlier one reports a change.
				notificationStateChanged |=
					syncNotifications(context, startNotifications, warningBuckets, NotifyType.TO_START);
				notificationStateChanged |=
					syncNotifications(
						context,
						activeNotifications,
						availableBucketsMap,
						NotifyType.NONE);
				notificationStateChanged |=
					syncNotifications(context, windowNotifications, openBuckets, NotifyType.NONE);
			}
			// Sent after the lock is released, and only when at least one map gained or lost an
			// entry.
			if (notificationStateChanged) {
				StringUtils.sendBroadcast(
					context,
					"Broadcast.BREAK_NOTIFICATION_CHANGE",
					null);
			}
		}

		/**
		 * Cancels the posted start and window notifications, empties those two maps and restarts
		 * the id counter. `activeNotifications` and `cachedBuckets` are left as they are.
		 */
		public static void clearBreakNotifications(Context context) {
			if (context == null) {
				return;
			}
			synchronized(lock) {
				for (NotificationEntry notification : startNotifications.values()) {
					if (notification != null && notification.notificationId != 0) {
						final NotificationManager notificationManager =
							(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(notification.notificationId);
						notification.notificationId = 0;
					}
				}
				startNotifications.clear();
				for (NotificationEntry entry : windowNotifications.values()) {
					if (entry != null && entry.notificationId != 0) {
						final NotificationManager notificationManager =
							(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(entry.notificationId);
						entry.notificationId = 0;
					}
				}
				BreakNotifier.windowNotifications.clear();
				nextNotificationId = 0;
			}
		}

		/**
		 * Makes `existingNotifications` hold exactly the keys of `requiredBucketsMap`. It returns
		 * true if any entry was removed or added. Entries already present are kept unchanged, even
		 * if the occurrence object has since changed.
		 */
		public static boolean syncNotifications(
			final Context context,
			final HashMap<String, NotificationEntry> existingNotifications,
			final HashMap<String, BreakBucketOccurrence> requiredBucketsMap,
			final NotifyType notifyType) {
			// Obsolete keys are collected in a first pass and removed in a second, because
			// removing from the map while iterating its `values()` would throw
			// `ConcurrentModificationException`.
			final ArrayList<String> obsoleteKeys = new ArrayList<String>();
			for (final NotificationEntry entry : existingNotifications.values()) {
				final String bucketId = entry.breakOccurrence.breakBucketTemplateId;
				if (!requiredBucketsMap.containsKey(bucketId)) {
					obsoleteKeys.add(bucketId);
				}
			}
			boolean notificationsChanged = false;
			for (final String key : obsoleteKeys) {
				// A removed entry's system notification is cancelled only if one was posted,
				// meaning its id is nonzero.
				NotificationEntry notification = existingNotifications.remove(key);
				if (notification != null && notification.notificationId != 0) {
					final NotificationManager notificationManager =
						(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(notification.notificationId);
					notification.notificationId = 0;
				}
				notificationsChanged = true;
			}
			for (BreakBucketOccurrence occurrence : requiredBucketsMap.values()) {
				final String occurrenceKey = occurrence.breakBucketTemplateId;
				// The entry is stored even when no notification gets posted, so later refreshes
				// treat this bucket as already handled and do not try again.
				if (!existingNotifications.containsKey(occurrenceKey)) {
					final NotificationEntry entry = new NotificationEntry(occurrence);
					existingNotifications.put(occurrenceKey, entry);
					if (notifyType == NotifyType.TO_START) {
						// The counter is pre-incremented, so the first value passed after a reset
						// is 1.
						final int notificationId =
							TagIndexer.indexTag(
									++nextNotificationId,
									"com.nortedor.mpost.PatrolManager.BREAK_TO_START");
						// If the returned id is 0, nothing is posted and the entry keeps
						// `notificationId` 0.
						if (notificationId != 0) {
							entry.notificationId = notificationId;
							final String title =
								TranslationManager.getTranslation(
									StringIds.mpost_break_notification_to_start);
							final NotificationCompat.Builder notificationBuilder =
								new NotificationCompat.Builder(context, "BREAK_TO_START");
							notificationBuilder.setAutoCancel(false);
							notificationBuilder.setOngoing(false);
							notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
							notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
							notificationBuilder.setColor(0xFFFFFF00); // YELLOW
							notificationBuilder.setVibrate(new long[] {0, 400, 200, 400, 1000});
							notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon_white);
							notificationBuilder.setTicker(title);
							notificationBuilder.setContentTitle(title);
							notificationBuilder.setContentText(occurrence.name);
							final Intent notificationIntent =
								new Intent(
									context,
									frm_restore_foreground.class);
							// The tapped notification opens `frm_restore_foreground` with the
							// bucket template id as an extra.
							notificationIntent.putExtra("BreakBucketTemplateID", occurrence.breakBucketTemplateId);
							// `FLAG_IMMUTABLE` was added in API 23 (M), so it is only set from
							// that level up.
							int flags = PendingIntent.FLAG_UPDATE_CURRENT;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								flags|=PendingIntent.FLAG_IMMUTABLE;
							}
							// Using the notification id as the request code gives each
							// notification its own `PendingIntent`. With `FLAG_UPDATE_CURRENT`, a
							// shared request code would overwrite the extras of the other
							// notifications.
							notificationBuilder.setContentIntent(PendingIntent.getActivity(context, entry.notificationId, notificationIntent, flags));
							final NotificationManager notificationManager =
								(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.notify(
								entry.notificationId,
								notificationBuilder.build());
						}
					}
					notificationsChanged = true;
				}
			}
			return notificationsChanged;
		}
	}

	/**
	 * Returns false only while a mandatory break template with a positive duration is active and
	 * fewer whole minutes than `breakDuration` have passed since `breakStart`. In every other case
	 * it returns true.
	 */
	public static boolean canStartBreak() {
		final Context context = AppBootstrap.appContext;
		boolean result = true;

		final ShiftInfo shift = ShiftManager.getCurrentShift(context);
		BreakTemplate breakTemplate = findActiveBreak(context, shift);
		if (breakTemplate != null && breakTemplate.mandatory && breakTemplate.breakDuration > 0){
			if (shift.breakStart != null) {
				// Integer division truncates. With a start at 10:00:00, a current time of 10:29:59
				// and a `breakDuration` of 30, this gives 29, so the result is false. At 10:30:00
				// it gives 30 and the result is true.
				int breakDurationMinutes =
					(int)(
						(StringUtils.currentTime(context).getTime()
							- shift.breakStart.getTime()) / 60000);
				result = breakDurationMinutes >= breakTemplate.breakDuration;
			}
		}
		return result;
	}

	/**
	 * Marks the shift as out of break and saves it locally. It then closes the newest open action
	 * log of type 2, queues an `EndBreakQAE` and a shift reload, and refreshes notifications so
	 * that buckets can appear again. Nothing happens without a session or a context.
	 */
	public static void endBreak(String reason) {
		final Context context = AppBootstrap.appContext;
		final Session session = SessionManager.getSession();
		if (session == null || context == null) {
			return;
		}
		final ShiftInfo shift = ShiftManager.getCurrentShift(context);
		shift.breakStatusKnown = true;
		shift.inBreak = false;
		shift.breakStart = null;
		shift.breakTemplateId = StringUtils.emptyToNull(null);

		shift.updateFromContext(context);
		// Selects the most recent log of type 2 whose `EndDate` is still null. `startBreak`
		// inserts logs of that type.
		ActionLog activeLog =
			DatabaseManager.queryOne(
				context,
				ActionLog.class,
				"EndDate IS NULL AND LogType=?",
				String.valueOf(2),
				"StartDate DESC");
		if (activeLog != null) {
			// `stateDate` and `endDate` both receive the same `Date` instance.
			activeLog.stateDate = activeLog.endDate = StringUtils.currentTime(context);
			activeLog.updateFromContext(context);
		}

		final EndBreakQAE endBreakAction = new EndBreakQAE(0);
		endBreakAction.userId = session.userId;
		endBreakAction.timestamp = StringUtils.toTimestamp(StringUtils.currentTime(context));
		endBreakAction.reason = reason;
		MPostHelper.requestUpload(endBreakAction);

		// The shift reload is queued after the end-break action.
		MPostHelper.requestUpload(new LoadSessionShiftQAE(session.id, SessionManager.nextSequence()));
		StringUtils.sendBroadcast(context, "Broadcast.SHIFTINFO_CHANGE", null);
		BreakNotifier.refreshBreakNotifications(context);
	}

	/**
	 * Returns the template of the break in progress, or null when the shift is null, its break
	 * state is unknown, it is not in a break, it has no template id, or the template cannot be
	 * loaded.
	 */
	public static BreakTemplate findActiveBreak(Context context, ShiftInfo shift) {
		final String breakId =
			(shift == null || !shift.breakStatusKnown || !shift.inBreak ? null : shift.breakTemplateId);
		BreakTemplate breakTemplate = null;
		if (!StringUtils.isNullOrEmpty(breakId)) {
			breakTemplate = new BreakTemplate();
			if (!breakTemplate.loadByStringId(context, breakId)) {
				breakTemplate = null;
			}
		}
		return breakTemplate;
	}

	/**
	 * Lists unused occurrences whose `StartWindowTime`..`MaxStartTime` window contains now,
	 * earliest `MaxStartTime` first. It returns an empty list rather than null when there is no
	 * session, the shift is unknown or in a break, or the query returns null.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<BreakBucketOccurrence> getAvailableBuckets() {
		final Context context = AppBootstrap.appContext;
		ArrayList<BreakBucketOccurrence> availableBuckets = null;
		if (SessionManager.getSession() != null) {
			final ShiftInfo shift = ShiftManager.getCurrentShift(context);
			if (shift != null && shift.breakStatusKnown && !shift.inBreak) {
				availableBuckets =
					(ArrayList<BreakBucketOccurrence>)
							DatabaseManager.queryListRaw(
								context,
								BreakBucketOccurrence.class,
								"SELECT bbo.*\n"
									+ "FROM BreakBucketOccurrence bbo\n"
									+ "WHERE bbo.Used = 0\n"
									+ "AND ? between bbo.StartWindowTime and bbo.MaxStartTime\n"
									+ "ORDER BY bbo.MaxStartTime ASC",
								new String[] {StringUtils.toDateString(
									StringUtils.currentTime(context))});
			}
		}
		if (availableBuckets == null) {
			availableBuckets = new ArrayList<BreakBucketOccurrence>();
		}
		return availableBuckets;
	}

	/**
	 * Ends the active shift form, puts the current tour on hold, and archives the current event.
	 * It then records the break on the shift, queues a `StartBreakQAE` and a shift reload, and
	 * finally marks the matching bucket occurrence as used.
	 */
	public static void startBreak(String guardroomId, String breakTemplateId) {
		FormSyncHelper.endActiveShift();

		final Context context = AppBootstrap.appContext;
		final Session session = SessionManager.getSession();
		if (session == null || context == null) {
			return;
		}
		final RoundStrips tour = TourManager.loadCurrentTour();
		// A tour already on hold is not put on hold again.
		if (tour != null && !TourManager.isTourOnHold(tour)) {
			TourManager.putOnHold(tour);
		}
		EventState currentEvent = ReportManager.loadCurrent();
		if (currentEvent != null) {
			// The archived check and the clearing of `ReportManager.current` run under the class
			// lock. The event is archived once, and `current` is cleared only if it still points
			// at this event.
			synchronized(ReportManager.class) {
				if (!currentEvent.archived) {
					currentEvent.archived = true;
					currentEvent.sync(ItemAction.Close, false);
					if (ReportManager.current == currentEvent) {
						ReportManager.current = null;
						JobNotifications.updateAssignedEventsNotification(true);
					}
				}
			}
		}
		BreakBucketOccurrence breakOccurrence = null;
		final Date now = StringUtils.currentTime(context);
		// The occurrence must be looked up before the shift is marked as in break, because
		// `getAvailableBuckets` returns nothing once `inBreak` is true. Matching is on
		// `breakTemplateId`, and the first match in `MaxStartTime` order is taken.
		if (!StringUtils.isNullOrEmpty(breakTemplateId)) {
			for (BreakBucketOccurrence occurrence : getAvailableBuckets()) {
				if (breakTemplateId.equals(occurrence.breakTemplateId)) {
					breakOccurrence = occurrence;
					break;
				}
			}
		}

		final ShiftInfo shift = ShiftManager.getCurrentShift(context);
		shift.breakStatusKnown = true;
		shift.inBreak = true;
		// `now` is shared by the shift, the action log and the upload timestamp.
		shift.breakStart = now;
		shift.breakTemplateId = StringUtils.emptyToNull(breakTemplateId);
		shift.updateFromContext(context);

		final Session currentSession = SessionManager.getSession();
		// This log has type 2, which `endBreak` looks for when closing the break.
		if (currentSession != null && currentSession.isDeleted) {
			final ActionLog activeLog = new ActionLog(0);
			activeLog.logId = StringUtils.newId();
			activeLog.loggedAction = breakTemplateId;
			activeLog.startDate = now;
			activeLog.endDate = null;
			activeLog.stateDate = now;
			activeLog.serverId = null;
			activeLog.logType = 2;
			activeLog.insertFromContext(context);
		}

		final StartBreakQAE startBreakAction = new StartBreakQAE(0);
		startBreakAction.employeeId = session.userId;
		// An empty or null guardroom id falls back to the session's guardroom.
		startBreakAction.guardroomId = StringUtils.isNullOrEmpty(guardroomId) ? session.guardroomId : guardroomId;
		startBreakAction.breakTemplateId = breakTemplateId;
		startBreakAction.timestamp = StringUtils.toTimestamp(now);
		MPostHelper.requestUpload(startBreakAction);

		MPostHelper.requestUpload(new LoadSessionShiftQAE(session.id, SessionManager.nextSequence()));
		StringUtils.sendBroadcast(context, "Broadcast.SHIFTINFO_CHANGE", null);

		// The refresh happens only when an occurrence matched. Because the shift is already in a
		// break, it cancels every warning notification.
		if (breakOccurrence != null) {
			breakOccurrence.used = true;
			breakOccurrence.updateFromContext(context);
			BreakNotifier.refreshBreakNotifications(context);
		}
	}
}
