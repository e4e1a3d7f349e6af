package app.sync;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import app.alarm.ValviRoTimer;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model2.CachedBitmap;
import app.model2.ContactModel;
import app.model2.DoubleParser;
import app.model4.BreakAllowance;
import app.model4.BreakBucketOccurrence;
import app.model4.DueReportRule;
import app.model4.EventFilled;
import app.model4.MissionOccurrence;
import app.model4.MissionTaskOccurrence;
import app.model4.Session;
import app.model4.ShiftInfo;
import app.util.PrefStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;
import app.util.TrackingService;
import location.gps.GpsManager;

import com.nortedor.mpost.queued.action.EndShiftQAE;
import com.nortedor.mpost.queued.action.LoadSessionShiftQAE;
import com.nortedor.mpost.queued.action.SetTimerProtectionStateQAE;
import com.nortedor.mpost.queued.action.StartShiftQAE;

import java.util.ArrayList;
import java.util.Date;

/**
 * Shift lifecycle: start, end, scheduling of break occurrences, GPS
 * constraint check for start-shift, the recent event report check and the
 * start-shift report trigger.
 */
public final class ShiftManager {
	/**
	 * Lazily filled by getCurrentShift and then reused for the life of the process. Clearing
	 * cacheLoaded forces the next getCurrentShift to reload from the database.
	 */
	public static ShiftInfo currentShift;
	public static boolean cacheLoaded;

	// -----------------------------------------------------------------
	// Shift lifecycle
	// -----------------------------------------------------------------

	public static boolean startShift(final boolean dryrun, final ArrayList trainings, final CachedBitmap shiftData, final TrackPoint location, final String siteID)
	{
		// With dryrun, the StartShiftQAE runs at once and its result is returned, and the local
		// ShiftInfo is left alone. Otherwise the local shift is updated, the request is queued and
		// true is returned. With no session or context, nothing is done and false is returned.
		final Context context = AppBootstrap.appContext;
		final Session session = SessionManager.getSession();

		if (session == null) return false;
		if (context == null) return false;

		final Date t0 = StringUtils.getCurrentTime(context);
		// The same whole-second time is used as real start, scheduled start and request start
		// date, so the break rows keyed on the scheduled start all agree, e.g. 08:14:37.250
		// becomes 08:14:37.
		final Date t1 = StringUtils.fromMinutes(StringUtils.toMinutes(t0));	//drop milliseconds

		String sessionID = session.id;

		if (!dryrun)
		{
			ShiftInfo shift = getCurrentShift(context);
			shift.shiftStatusKnown = true;
			shift.inShift = true;
			shift.shiftRealStart = t1;
			shift.shiftScheduledStart = t1;

			int numMin = ServiceLocator.persistentConfig.readIntOrZero(context, "SHIFT_DEFAULT_DURATION");
			// An absent SHIFT_DEFAULT_DURATION reads as 0, making scheduled end equal start. The
			// long literal keeps the product in long arithmetic, e.g. 480 gives start + 28,800,000
			// ms.
			long t2 = shift.shiftScheduledStart.getTime() + (numMin * 60000L);

			shift.shiftScheduledEnd = new Date(t2);

			// Auto-select break allowance + occurrences based on the freshly computed
			// scheduled start/end.
			scheduleBreakOccurrences(context, shift);
			// Persist only after scheduling, because scheduleBreakOccurrences sets
			// breakAllowanceID on this object.
			shift.updateFromContext(context);
		}

		// The same number goes into both StartShiftQAE and LoadSessionShiftQAE, so the reload
		// refers to this shift.
		int shiftNumber = SessionManager.nextSequence();

		StartShiftQAE req = new StartShiftQAE(0); //start it up
		req.employeeId = session.userId;
		req.startDate = t1;
		req.materials = trainings;
		req.picture = shiftData;
		req.location = location;
		req.siteId = siteID;
		req.sessionId = sessionID;
		req.shiftNumber = shiftNumber;

		boolean success = true;

		if (!dryrun)
		{
			MPostHelper.requestUpload(req);
		}
		else
		{
			// A successful dry run still runs everything below: timers, the start-shift trigger,
			// the GPS restart and the broadcast.
			success = req.execute(context); //do it right now
		}

		if (success)
		{
			sessionID = session.id;
			LoadSessionShiftQAE req2 = new LoadSessionShiftQAE(sessionID, shiftNumber);
			MPostHelper.requestUpload(req2);

			// Only the presence of the key matters, not its value; endShift uses the same test.
			if (ServiceLocator.persistentConfig.hasKey(context, "ENABLE_VALVIRO_TIMER_ON_SHIFT"))
			{
				TrackingService trackingService = ServiceLocator.trackingService;

				if (trackingService.hasPermission(context) && trackingService.isEnabled(context))
				{
					TrackingService.SyncSink retrier = trackingService.getPrimaryTimer();

					if (retrier != null) //See if we were "waiting for a timer to be set"
					{
						// The current time in seconds, also sent as the last argument of the state
						// request.
						int armedUntil = StringUtils.toMinutes(StringUtils.getCurrentTime(context));
						trackingService.setTimeout(armedUntil);

						//Change the "Waiting" lone worker timer to an "Armed" one on the server side
						{
							ValviRoTimer timer = (ValviRoTimer) retrier;
							String timerID = timer.getTag();
							int timerState = 2;
							SetTimerProtectionStateQAE req3 = new SetTimerProtectionStateQAE(timerID, timerState, null, armedUntil);
							MPostHelper.requestUpload(req3);
						}
					}
					else //There was no timer left "waiting" -- send up the collector's timer
					{
						TrackingService.SyncSink collector = trackingService.createCollector(context);

						if (collector != null)
						{
							ValviRoTimer persondown = (ValviRoTimer) collector;
							String timerID = persondown.getTag();
							int timerState2 = persondown.getTimerValue();
							SetTimerProtectionStateQAE req3 = new SetTimerProtectionStateQAE(timerID, 1, null, timerState2);
							MPostHelper.requestUpload(req3);
						}
					}
				}
			}

			// At most one due report is queued per start, after the upload requests.
			applyStartShiftTrigger();

			GpsManager.startTracking(context, true);	//restart tracking

			StringUtils.sendBroadcast(context, "Broadcast.SHIFTINFO_CHANGE", null);
		}

		return success;
	}

	/**
	 * Issues any DueReportRule triggered by Start Shift. Rule can be
	 * Everyone or the user's Role.
	 */
	public static void applyStartShiftTrigger()
	{
		// A role rule takes precedence over an Everyone rule, and at most one rule is applied.
		// With no user or an empty role, only the Everyone rule is looked up.
		String currentRole = null;

		ContactModel user = AppBootstrap.userSession;
		if (user != null)
			currentRole = user.getAddress();

		DueReportRule dueRule = null;

		if (!StringUtils.isEmpty(currentRole))
		{
			dueRule = DatabaseManager.queryOneWith(AppBootstrap.appContext, DueReportRule.class, "Trigger=? AND Rule=? AND ObjectID=?", new String[] { "StartShift", "Role", currentRole }, null);
		}

		if (dueRule == null) //fall back to "everyone"
		{
			dueRule = DatabaseManager.queryOneWith(AppBootstrap.appContext, DueReportRule.class, "Trigger=? AND Rule=?", new String[] { "StartShift", "Everyone" }, null);
		}

		if (dueRule != null)
			SessionManager.addPendingSync(dueRule.report);
	}

	public static void endShift()
	{
		// Returns silently without a session or context. Local shift state is cleared before
		// EndShiftQAE is queued.
		final Context context = AppBootstrap.appContext;
		final Session session = SessionManager.getSession();

		if (session == null) return;
		if (context == null) return;

		//Cancel the waiting lone worker timer, using the same config as at shift start
		PrefStore persistentConfig = ServiceLocator.persistentConfig;
		if (persistentConfig.hasKey(context, "ENABLE_VALVIRO_TIMER_ON_SHIFT"))
		{
			TrackingService trackingService = ServiceLocator.trackingService;
			TrackingService.SyncSink timer = trackingService.getPrimaryTimer();
			if (timer != null)
			{
				String timerID = ((ValviRoTimer)timer).getTag();
				int cancelledAt = StringUtils.toMinutes(StringUtils.getCurrentTime(context));
				SetTimerProtectionStateQAE req = new SetTimerProtectionStateQAE(timerID, 0, null, cancelledAt);
				MPostHelper.requestUpload(req);
				// Tracking is paused only when a retrier existed to cancel.
				trackingService.pause();
			}
		}

		ShiftInfo shift = getCurrentShift(context);
		shift.shiftStatusKnown = true;
		shift.inShift = false;
		// With inShift false, scheduleBreakOccurrences sees no start or end, so it nulls
		// breakAllowanceID and deletes every occurrence row.
		shift.shiftScheduledStart = null;
		shift.shiftScheduledEnd = null;
		shift.shiftRealStart = null;

		// Reset breaks: clear auto-selected allowance + delete any scheduled buckets.
		scheduleBreakOccurrences(context, shift);
		shift.updateFromContext(context);

		final String userID = session.userId;
		final Date t0 = StringUtils.getCurrentTime(context);

		EndShiftQAE req = new EndShiftQAE(0);
		req.shiftId = userID;
		req.endTime = t0;
		MPostHelper.requestUpload(req);

		final String sessionIDX = session.id;
		// A fresh sequence number, as in startShift.
		int shiftNumber = SessionManager.nextSequence();

		LoadSessionShiftQAE req2 = new LoadSessionShiftQAE(sessionIDX, shiftNumber);
		MPostHelper.requestUpload(req2);

		StringUtils.sendBroadcast(context, "Broadcast.SHIFTINFO_CHANGE", null);

		// With missions and no shift running, drop the mission occurrences and refresh their notifications
		if (MissionAlerts.hasMissions(context) && !isShiftStarted())
		{
			// isShiftStarted reads the same cached ShiftInfo that was just marked not in shift.
			DatabaseManager.deleteAllOf(context, MissionOccurrence.class);
			DatabaseManager.deleteAllOf(context, MissionTaskOccurrence.class);
			MissionAlerts.MissionNotifications.refreshMissionNotifications(context, false);
			StringUtils.sendBroadcast(context, "Broadcast.MISSION_CHANGE", null);
		}

		GpsManager.startTracking(context, true);	//restart tracking

		if (FormSyncHelper.hasRight("MOBILE_MUST_BE_PLANNED"))
		{
			// The AsyncTask does the session clear off the calling thread.
			new AssignmentRefreshTask().execute();
		}
	}

	/** Background task: clear session and broadcast assignment-changed. */
	public static final class AssignmentRefreshTask extends AsyncTask<Void, Void, Void> {
		@Override protected Void doInBackground(Void... params) {
			// Clears the session, then tells listeners that assignments changed.
			SessionManager.clearSession(true);
			StringUtils.sendBroadcast(AppBootstrap.appContext, "Broadcast.ASSIGNMENT_CHANGED", null);
			return null;
		}
	}

	public static boolean isShiftStarted()
	{
		// Reports false while the shift status is unknown, whatever the inShift flag says.
		boolean hasShift = false;

		ShiftInfo shift = getCurrentShift(AppBootstrap.appContext);
		if (shift != null && shift.shiftStatusKnown)
		{
			hasShift = shift.inShift;
		}

		return hasShift;
	}

	public static synchronized ShiftInfo getCurrentShift(final Context context)
	{
		// Synchronized so only one caller loads the row or inserts the blank one. After the first
		// call this never returns null, and only the first ShiftInfo row found is used.
		if (!cacheLoaded)
		{
			currentShift = DatabaseManager.queryOneWith(context, ShiftInfo.class, null, null, null);
			if (currentShift == null)
			{
				currentShift = new ShiftInfo();
				currentShift.insertFromContext(context);
			}

			cacheLoaded = true;
		}

		return currentShift;
	}

	/**
	 * Checks whether a report for the given event was filed in the current session
	 * within the last END_SHIFT_REPORT_DELAY seconds (at least 60).
	 * @return true if found, or if no event ID is given
	 */
	public static boolean hasRecentEventReport(final Context context, final String eventID)
	{
		// An empty event ID counts as found.
		boolean found = true;

		if (!StringUtils.isEmpty(eventID))
		{
			int configDelay = ServiceLocator.persistentConfig.readIntOrZero(context, "END_SHIFT_REPORT_DELAY");
			// The delay is floored at 60 s, e.g. 0 or 30 gives a 60 s window and 300 gives 5
			// minutes. The cutoff uses the device clock via new Date().
			int delaySeconds = configDelay < 60 ? 60 : configDelay;
			Date cutoff = new Date(new Date().getTime() - delaySeconds * 1000L);

			String[] args = new String[] { SessionManager.getSessionId(), eventID, StringUtils.formatDate(cutoff) };

			if (DatabaseManager.queryOneWith(context, EventFilled.class, "SessionID=? AND FK_Event=? AND Date > ?", args, null) == null)
			{
				found = false;
			}
		}

		return found;
	}

	// -----------------------------------------------------------------
	// Break scheduling
	// -----------------------------------------------------------------

	/**
	 * Picks the active BreakAllowance whose duration window covers the shift's
	 * scheduled length, then generates one BreakBucketOccurrence per active
	 * BreakBucketTemplate that has none yet. Stored times are in scheduled time:
	 *   StartWindowTime = shiftScheduledStart + bbt.MinOffsetMinutes
	 *   EndWindowTime   = shiftScheduledStart + bbt.MaxOffsetMinutes
	 *   MaxStartTime    = EndWindowTime - bt.BreakDuration minutes
	 *
	 * Rows belonging to another allowance or another scheduled start are deleted
	 * first. When not in shift, or when no allowance matches, all rows are deleted.
	 */
	public static void scheduleBreakOccurrences(final Context context, final ShiftInfo shiftInfo)
	{
		// Reads the inShift field directly; when it is false, start and end stay null and every
		// row is deleted.
		String allowanceID = null;

		final Date start = shiftInfo.inShift ? shiftInfo.shiftScheduledStart : null;
		final Date end = shiftInfo.inShift ? shiftInfo.shiftScheduledEnd : null;

		if (start != null && end != null)
		{
			// Whole minutes, truncated, e.g. 08:00 to 16:00 gives 480. MinDurationMinutes is
			// inclusive and MaxDurationMinutes exclusive, so 480 matches [480,720) but not
			// [240,480). Overlapping allowances resolve to the lowest minimum.
			int durationMin = (int) ((end.getTime() - start.getTime()) / 60000L);

			BreakAllowance allowance = DatabaseManager.queryOneWith(AppBootstrap.appContext,
				BreakAllowance.class,
				"Active=1 AND MinDurationMinutes<=? AND MaxDurationMinutes>?",
				new String[] { String.valueOf(durationMin), String.valueOf(durationMin) },
				"MinDurationMinutes ASC");

			if (allowance != null)
				allowanceID = allowance.id;
		}

		shiftInfo.breakAllowanceId = StringUtils.nullIfEmpty(allowanceID);

		if (!StringUtils.isEmpty(allowanceID))
		{
			// This one string is the delete key, the stored ShiftScheduledStart and the datetime()
			// base, so rows match only while formatDate output stays the same.
			String startStr = StringUtils.formatDate(shiftInfo.shiftScheduledStart);

			// Clear stale rows first (different allowance OR different scheduled start).
			DatabaseManager.deleteWhere(context, BreakBucketOccurrence.class,
				"FK_BreakAllowance<>? OR ShiftScheduledStart<>?",
				new String[] { allowanceID, startStr });

			// Insert occurrence rows. datetime() offsets the scheduled start string
			// to produce the StartWindowTime / EndWindowTime / MaxStartTime columns.
			String sql =
				"INSERT INTO BreakBucketOccurrence (" +
				"       FK_BreakAllowance,\n" +
				"       ShiftScheduledStart, \n" +
				"       FK_BreakBucketTemplate, \n" +
				"       FK_BreakTemplate, \n" +
				"       Name, \n" +
				"       DurationMinutes, \n" +
				"       StartWindowTime, \n" +
				"       EndWindowTime, \n" +
				"       MaxStartTime, \n" +
				"       Acknowledged, \n" +
				"       Used)\n" +
				"SELECT\n" +
				"  ba.Id,\n" +
				"  '" + startStr + "',\n" +
				"  bbt.Id,\n" +
				"  bt.Id,\n" +
				"  bt.Name,\n" +
				"  bt.BreakDuration,\n" +
				"  datetime('" + startStr + "', '+' || bbt.MinOffsetMinutes || ' minutes'),\n" +
				"  datetime('" + startStr + "', '+' || bbt.MaxOffsetMinutes || ' minutes'),\n" +
				"  datetime('" + startStr + "', '+' || (bbt.MaxOffsetMinutes - bt.BreakDuration) || ' minutes'),\n" +
				"  0,\n" +
				"  0\n" +
				"FROM BreakAllowance ba\n" +
				"INNER JOIN BreakBucketTemplate bbt ON ba.Id = bbt.FK_BreakAllowance AND bbt.Active = 1\n" +
				"INNER JOIN BreakTemplate bt ON bbt.FK_BreakTemplate = bt.Id\n" +
				"WHERE ba.Id = ?\n" +
				"AND NOT EXISTS (SELECT * FROM BreakBucketOccurrence bbo WHERE bbo.FK_BreakBucketTemplate = bbt.Id)\n" +
				"ORDER BY bbt.MinOffsetMinutes\n";

			// Because NOT EXISTS checks the template id alone and stale rows were just deleted,
			// rerunning with the same allowance and start inserts nothing and keeps Acknowledged
			// and Used. Example: start 08:00, Min 120, Max 240, BreakDuration 30 give the window
			// 10:00–12:00 and MaxStartTime 11:30.
			androidx.sqlite.db.SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
			// Only the allowance id is bound; startStr is already embedded in the SQL text.
			db.execSQL(sql, new Object[] { allowanceID });
		}
		else
		{
			// No matching allowance — make sure no stale rows linger from a previous shift.
			DatabaseManager.deleteAllOf(context, BreakBucketOccurrence.class);
		}
	}

	// -----------------------------------------------------------------
	// GPS geofence for Start Shift
	// -----------------------------------------------------------------

	/**
	 * Parses the START_SHIFT_GPS_CONSTRAINT config ("latitude,longitude,radius").
	 * @param context a context to load config / settings
	 * @return the constraint, if there is an "active" one, else null
	 */
	public static DoubleParser parseStartShiftGpsConstraint(final Context context)
	{
		// Tokens map in order to first = latitude, second = longitude, third = radius. Tokens
		// after the third are ignored, and fewer than three or any unparsable token yields null.
		DoubleParser constraint = null;

		PrefStore pc = ServiceLocator.persistentConfig;
		String config = pc.readString(context, "START_SHIFT_GPS_CONSTRAINT");

		if (!StringUtils.isEmpty(config))
		{
			if (!StringUtils.isEmpty(config))
			{
				String[] tokens = config.split(",");

				if (tokens.length > 2) //Will be 3, but...
				{
					Double latitude = DoubleParser.parseDouble(tokens[0]);
					Double longitude = DoubleParser.parseDouble(tokens[1]);
					Double radius = DoubleParser.parseDouble(tokens[2]);

					if (latitude != null && longitude != null && radius != null)
					{
						constraint = new DoubleParser();
						constraint.first = latitude;
						constraint.second = longitude;
						constraint.third = radius;
					}
				}
			}
		}

		return constraint;
	}

	/**
	 * Encapsulates result asked in {@link #checkStartShiftGps(DoubleParser)}
	 */
	public static final class GpsCheckResult
	{
		public boolean withinRange;
		public TrackPoint location;
	}

	public static GpsCheckResult checkStartShiftGps(final DoubleParser constraint)
	{
		// A null constraint passes with no location. Otherwise the check fails unless a fix is
		// newer than ACCEPTABLE_INCIDENT_GPS_TIME_DELAY seconds; an absent setting reads as 0, so
		// the cutoff is now. The fix is returned even when out of range.
		final GpsCheckResult result = new GpsCheckResult();

		result.withinRange = true;

		if (constraint != null) //But "active"
		{
			PrefStore persistentConfig = ServiceLocator.persistentConfig;
			result.withinRange = false;

			Context context = AppBootstrap.appContext;
			Date t0 = StringUtils.getCurrentTime(context);
			int scanBack = persistentConfig.readIntOrZero(context, "ACCEPTABLE_INCIDENT_GPS_TIME_DELAY");
			long t1 = t0.getTime() - (scanBack * 1000L);
			Date cutoff = new Date(t1);
			TrackPoint last = GpsManager.getFreshFix(cutoff);

			result.location = last;

			if (last != null)
			{
				//Find distance to the constraint centre
				float[] distance = new float[1];
				Location.distanceBetween(last.latitude, last.longitude, constraint.first, constraint.second, distance);
				// distanceBetween gives metres, so the radius is in metres; the boundary counts as
				// inside.
				result.withinRange = distance[0] <= constraint.third;
			}
		}

		return result;
	}
}
