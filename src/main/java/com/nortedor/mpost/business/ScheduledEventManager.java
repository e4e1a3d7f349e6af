/*
 * Keeps a local store of scheduled rounds and events in step with the server, and turns those that
 * are due into in-memory highlights and Android notifications. When the session has scheduled
 * events loaded, performPolling runs synchronizeScheduledEvents, which purges old entries, fetches
 * missing ones and deletes those the server no longer lists; on any change it broadcasts and then
 * runs performNotifications. performNotifications queries unstarted events due within the next 15
 * minutes, deletes those more than 30 minutes old, builds highlights and passes them to
 * synchronizeScheduledEventHighlights. That method swaps the shared static list under its lock and
 * posts or cancels notifications. The static highlight list and the notification counter are
 * shared by all calls, and reset clears both.
 */
package com.nortedor.mpost.business;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.ScheduledEventDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.ui2.frm_course_start;
import com.nortedor.mpost.ui2.frm_event_start;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.NotificationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduledEventManager
{
	//region setScheduledEventStarted()
	public static void setScheduledEventStarted(Context context, String scheduledEventId, boolean isStarted)
	{
		// Nothing is saved or refreshed when the event is unknown or already in the requested
		// state.
		ScheduledEventDAE scheduledEvent = DataContext.FindObjectById(context, ScheduledEventDAE.class, scheduledEventId);

		if (scheduledEvent != null && scheduledEvent.getIsStarted() != isStarted)
		{
			scheduledEvent.setIsStarted(isStarted);
			DataContext.SaveObject(context, scheduledEvent);
			// Refreshing matters because the highlight query only selects rows with IsStarted = 0,
			// so a started event drops out and its notification is cancelled.
			performNotifications(context);
		}
	}
	//endregion

	//region getScheduledEventHighlights
	private final static List<ScheduledEventHighlight> m_scheduledEventHighlights = new ArrayList<>();
	/**
	 * Pre-incremented before each use, so the first notification after a reset is built from 1.
	 */
	private static int m_notificationCounter = 0;

	public static List<ScheduledEventHighlight> getScheduledEventHighlights()
	{
		// Returns a copy taken under the lock, so callers can iterate it while
		// synchronizeScheduledEventHighlights replaces the shared list.
		List<ScheduledEventHighlight> scheduledEventHighlights = new ArrayList<>();

		synchronized (m_scheduledEventHighlights)
		{
			scheduledEventHighlights.addAll(m_scheduledEventHighlights);
		}

		return scheduledEventHighlights;
	}
	//endregion

	//region reset()
	public static void reset(Context context)
	{
		if (context != null)
		{
			// This must run before the list is cleared, because it reads the current highlights to
			// find which notification ids to cancel.
			removeAllNotification(context);
		}

		synchronized (m_scheduledEventHighlights)
		{
			m_scheduledEventHighlights.clear();
		}

		m_notificationCounter = 0;
	}
	//endregion

	//region performPolling()
	public static void performPolling(Context context)
	{
		SessionDAE session = SessionManager.getSession();

		// Polling does nothing until the session reports that scheduled events have been loaded.
		if (context != null && session != null && session.getIsScheduledEventsLoaded())
		{
			if (synchronizeScheduledEvents(context))
			{
				BroadcastManager.send(context, "Broadcast.SCHEDULEDEVENT_CHANGE");
				performNotifications(context);
			}
		}
	}
	//endregion

	//region performNotifications()
	public static void performNotifications(Context context)
	{
		SessionDAE session = SessionManager.getSession();

		if (context != null && session != null)
		{
			boolean isScheduledEventHighlightChanged = false;
			boolean isDeletedAnyOutDatedScheduledEvents = false;

			// Server time drives every window. For example, at 12:00 an event at 11:25 is deleted,
			// 11:50 is overdue, 12:10 is highlighted but not overdue, and 12:20 is not selected.
			Date nowUtc = Tools.Dates.getServerNow(context);

			Date purgeScheduledEventsDateUtc = Tools.Dates.addMinutes(nowUtc, -30);
			Date overdueScheduledEventsDateUtc = Tools.Dates.addMinutes(nowUtc, -5);
			Date upcomingScheduledEventsDateUtc = Tools.Dates.addMinutes(nowUtc, 15);

			ConfigurationManager configurationManager = Repository.getConfigurationManager();

			boolean isTourHighlightEnabled = configurationManager.getBoolean(context, "TOUR_ENABLED");
			boolean isReportHighlightEnabled = configurationManager.getBoolean(context, "REPORT_ENABLED");

			List<ScheduledEventDAE> scheduledEvents;

			// With neither type enabled the list is empty, but it still goes through the
			// synchronization, so existing highlights and notifications are removed.
			if (isTourHighlightEnabled || isReportHighlightEnabled)
			{
				String types = "";

				if (isTourHighlightEnabled)
				{
					types += "'Round'";
				}

				if (isReportHighlightEnabled)
				{
					if (!Tools.Strings.isEmpty(types))
					{
						types += ", ";
					}

					types += "'Event'";
				}

				// With both types enabled this gives " Type IN ('Round', 'Event') ".
				types = " Type IN (" + types + ") ";

				// The ascending date order matters, because sameScheduledEventHighLightLists
				// compares the lists position by position.
				scheduledEvents = DataContext.FindCollectionBySql(context, ScheduledEventDAE.class,

						"SELECT * FROM ScheduledEvent WHERE IsStarted = 0 AND " + types +
								" AND ScheduledDateUTC < ? ORDER BY ScheduledDateUTC ASC", upcomingScheduledEventsDateUtc

				);
			}
			else
			{
				scheduledEvents = new ArrayList<>();
			}

			if (scheduledEvents != null)
			{
				// While a tour is in progress, round events are left out of the highlights, and
				// any round notification is cancelled by the synchronization.
				boolean isTourInProgress = TourManager.getCurrentTour() != null;

				List<ScheduledEventHighlight> scheduledEventHighlights = new ArrayList<>();

				for (ScheduledEventDAE scheduledEvent : scheduledEvents)
				{
					if (scheduledEvent.getScheduledDateUTC().before(purgeScheduledEventsDateUtc))
					{
						// The purge happens here as well as during polling, and it triggers the
						// SCHEDULEDEVENT_CHANGE broadcast below.
						DataContext.DeleteObject(context, scheduledEvent);
						isDeletedAnyOutDatedScheduledEvents = true;
					}
					else
					{
						boolean addScheduledEventToResult = true;
						boolean isTourScheduledEvent = Tools.Strings.emptyIfNull(scheduledEvent.getType()).equals("Round");

						if (isTourScheduledEvent && isTourInProgress)
						{
							addScheduledEventToResult = false;
						}

						if (addScheduledEventToResult)
						{
							ScheduledEventHighlight scheduledEventHighlight = new ScheduledEventHighlight();

							scheduledEventHighlight.ScheduledEvent = scheduledEvent;
							scheduledEventHighlight.IsOverdue = scheduledEvent.getScheduledDateUTC().before(overdueScheduledEventsDateUtc);

							scheduledEventHighlights.add(scheduledEventHighlight);
						}
					}
				}

				isScheduledEventHighlightChanged = synchronizeScheduledEventHighlights(context, scheduledEventHighlights);
			}

			if (isDeletedAnyOutDatedScheduledEvents)
			{
				BroadcastManager.send(context, "Broadcast.SCHEDULEDEVENT_CHANGE");
			}

			if (isScheduledEventHighlightChanged)
			{
				BroadcastManager.send(context, "Broadcast.SCHEDULEDEVENTHIGHLIGHT_CHANGE");
			}
		}
	}
	/**
	 * Old highlights with no match in the new list get their notification cancelled. Matches
	 * inherit the old NotificationID, so an existing notification is kept instead of posted again.
	 * The result is true when something was removed or when order, ids or overdue flags differ.
	 */
	private static boolean synchronizeScheduledEventHighlights(Context context, List<ScheduledEventHighlight> inputHighlights)
	{
		boolean isScheduledEventHighlightChanged = false;

		List<ScheduledEventHighlight> scheduledEventHighlights = getScheduledEventHighlights();

		for (ScheduledEventHighlight currentHighlight : scheduledEventHighlights)
		{
			ScheduledEventHighlight inputHighlight = findScheduledEventHighlighFromScheduledEventHighlightListByScheduledEvent(inputHighlights, currentHighlight.ScheduledEvent);

			if (inputHighlight == null)
			{
				removeNotification(context, currentHighlight);
				isScheduledEventHighlightChanged = true;
			}
			else
			{
				inputHighlight.NotificationID = currentHighlight.NotificationID;
			}
		}

		if (!isScheduledEventHighlightChanged)
		{
			// This catches additions and changes of state. For example, the same ids with one
			// event newly overdue count as a change.
			isScheduledEventHighlightChanged = !sameScheduledEventHighLightLists(scheduledEventHighlights, inputHighlights);
		}

		// NotificationIDs assigned in the loop below change objects that are already in the shared
		// list, because the list holds the same instances.
		synchronized (m_scheduledEventHighlights)
		{
			m_scheduledEventHighlights.clear();
			m_scheduledEventHighlights.addAll(inputHighlights);
		}

		for (ScheduledEventHighlight highlight : inputHighlights)
		{
			// A notification is posted only once, when an event first becomes overdue; highlights
			// that are not overdue never post one.
			if (highlight.IsOverdue && highlight.NotificationID == 0)
			{
				highlight.NotificationID = NotificationManager.getId("com.nortedor.mpost.PatrolManager.SCHEDULEDEVENT", ++m_notificationCounter);

				addNotification(context, highlight);
			}
		}

		return isScheduledEventHighlightChanged;
	}
	/**
	 * Null lists are treated as empty. The lists are equal only if they have the same size and, at
	 * each index, the same overdue flag and event id.
	 */
	private static boolean sameScheduledEventHighLightLists(List<ScheduledEventHighlight> list1, List<ScheduledEventHighlight> list2)
	{
		if (list1 == null)
		{
			list1 = new ArrayList<>();
		}

		if (list2 == null)
		{
			list2 = new ArrayList<>();
		}

		boolean result;

		if (list1.size() != list2.size())
		{
			result = false;
		}
		else
		{
			result = true;

			for (int i = 0, listSize = list1.size(); i < listSize; i++)
			{
				ScheduledEventHighlight highlight1 = list1.get(i);
				ScheduledEventHighlight highlight2 = list2.get(i);

				if (highlight1.IsOverdue != highlight2.IsOverdue || !Tools.Strings.emptyIfNull(highlight1.ScheduledEvent.getId()).equals(highlight2.ScheduledEvent.getId()))
				{
					result = false;
					break;
				}
			}
		}

		return result;
	}
	private static void addNotification(Context context, ScheduledEventHighlight highlight)
	{
		// A NotificationID of 0 means none, so the caller must assign an id first.
		if (highlight != null && highlight.NotificationID != 0)
		{
			ScheduledEventDAE scheduledEvent = highlight.ScheduledEvent;

			String channelId;
			String title;
			String text = scheduledEvent.getName();
			int icon;
			Class clazz;
			String objectExtraName;

			String scheduledEventType = Tools.Strings.emptyIfNull(scheduledEvent.getType());

			if (scheduledEventType.equals("Round"))
			{
				channelId = "SCHEDULED_TOUR_OVERDUE";
				title = TranslationManager.getString(R.string.mpost_menu_scheduledevent_tour_overdue);
				icon = R.drawable.ic_leftdrawer_tours;
				clazz = frm_course_start.class;
				objectExtraName = "CourseId";
			}
			else if (scheduledEventType.equals("Event"))
			{
				channelId = "SCHEDULED_REPORT_OVERDUE";
				title = TranslationManager.getString(R.string.mpost_menu_scheduledevent_event_overdue);
				icon = R.drawable.ic_leftdrawer_reports;
				clazz = frm_event_start.class;
				objectExtraName = "EventId";
			}
			else
			{
				// Types other than Round and Event post nothing, although the highlight keeps the
				// id it was given.
				return;
			}

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

			notificationBuilder
					.setAutoCancel(false)
					.setOngoing(false)
					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setLights(Color.RED, 200, 200)
					.setVibrate(new long[]{0, 400, 200, 400, 1000})
					.setSmallIcon(icon)
					.setTicker(title)
					.setContentTitle(title)
					.setContentText(text);

			Intent intent = new Intent(context, clazz);
			intent.putExtra("ScheduledEventId", scheduledEvent.getId());
			// The extra key for the object id depends on the type: CourseId for rounds and EventId
			// for events.
			intent.putExtra(objectExtraName, scheduledEvent.getObjectId());

			int flag = PendingIntent.FLAG_UPDATE_CURRENT;

			// FLAG_IMMUTABLE only exists from API 23 (M), so it is added only there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				flag |= PendingIntent.FLAG_IMMUTABLE;
			}

			// The notification id as request code gives each notification its own PendingIntent.
			// FLAG_UPDATE_CURRENT replaces its extras with this event's.
			PendingIntent resultIntent = PendingIntent.getActivity(context, highlight.NotificationID, intent, flag);
			notificationBuilder.setContentIntent(resultIntent);
			android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(highlight.NotificationID, notificationBuilder.build());
		}
	}
	private static void removeNotification(Context context, ScheduledEventHighlight highlight)
	{
		if (highlight != null && highlight.NotificationID != 0)
		{
			android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.cancel(highlight.NotificationID);
			// Resetting the id to 0 lets a later pass post a new notification for the same event
			// if it is overdue again.
			highlight.NotificationID = 0;
		}
	}
	private static void removeAllNotification(Context context)
	{
		for (ScheduledEventHighlight highlight : getScheduledEventHighlights())
		{
			removeNotification(context, highlight);
		}
	}
	//endregion

	//region findScheduledEventHighlighFromScheduledEventHighlightListByScheduledEvent()
	private static ScheduledEventHighlight findScheduledEventHighlighFromScheduledEventHighlightListByScheduledEvent(List<ScheduledEventHighlight> scheduledEventHighlights, ScheduledEventDAE scheduledEvent)
	{
		ScheduledEventHighlight result = null;

		if (scheduledEvent != null && scheduledEventHighlights != null)
		{
			for (ScheduledEventHighlight scheduledEventHighlight : scheduledEventHighlights)
			{
				// Matching is done by event id, not by object identity, because each query returns
				// fresh DAE instances.
				if (scheduledEventHighlight.ScheduledEvent.getId().equals(scheduledEvent.getId()))
				{
					result = scheduledEventHighlight;
					break;
				}
			}
		}

		return result;
	}
	//endregion

	//region synchronizeScheduledEvents()
	private static boolean synchronizeScheduledEvents(Context context)
	{
		boolean isScheduledEventsChanged = false;

		Date nowUtc = Tools.Dates.getServerNow(context);
		// Prefetch window example: at 12:00 it runs from 11:30 (an offset of 0 minutes) to 13:15
		// (15 + 60 minutes ahead).
		Date maximumPreviousTime = Tools.Dates.addMinutes(nowUtc, -30);
		Date maximumFutureTime = Tools.Dates.addMinutes(nowUtc, 15);

		Date prefetchPreviousTime = Tools.Dates.addMinutes(maximumPreviousTime, 0);
		Date prefetchFutureTime = Tools.Dates.addMinutes(maximumFutureTime, 60);

		if (removeOverdueScheduledEvents(context, maximumPreviousTime))
		{
			isScheduledEventsChanged = true;
		}

		// If the server returns null, nothing beyond the purge is done, and no local events are
		// deleted.
		List<String> serverScheduledEventIDs = Repository.getMobileGuardManager().getScheduledEventsIDs(prefetchPreviousTime, prefetchFutureTime);

		if (serverScheduledEventIDs != null)
		{
			List<String> missingScheduledEventIDs = new ArrayList<>();

			for (String scheduledEventID : serverScheduledEventIDs)
			{
				// Only ids that are not already stored locally are asked for in the details
				// request.
				ScheduledEventDAE scheduledEvent = DataContext.FindObjectById(context, ScheduledEventDAE.class, scheduledEventID);

				if (scheduledEvent == null)
				{
					missingScheduledEventIDs.add(scheduledEventID);
				}
			}

			if (!missingScheduledEventIDs.isEmpty())
			{
				List<IMobileGuardManager.ScheduledEventMGE> scheduledEventMGEs = Repository.getMobileGuardManager().getScheduledEventsDetails(prefetchPreviousTime, prefetchFutureTime, missingScheduledEventIDs);

				if (scheduledEventMGEs != null)
				{
					for (IMobileGuardManager.ScheduledEventMGE scheduledEventMGE : scheduledEventMGEs)
					{
						if (!Tools.Strings.isEmpty(scheduledEventMGE.Id))
						{
							ScheduledEventDAE scheduledEvent = DataContext.FindObjectById(context, ScheduledEventDAE.class, scheduledEventMGE.Id);

							// A check before creating means details for ids that are already
							// stored never produce duplicates.
							if (scheduledEvent == null)
							{
								scheduledEvent = new ScheduledEventDAE(scheduledEventMGE.Id);
								scheduledEvent.setName(scheduledEventMGE.Name);
								scheduledEvent.setScheduledDateUTC(scheduledEventMGE.ScheduledDateUtc);
								scheduledEvent.setType(scheduledEventMGE.Type);
								scheduledEvent.setObjectId(scheduledEventMGE.ObjectId);
								scheduledEvent.setIsStarted(false);
								DataContext.SaveObject(context, scheduledEvent, true);
								isScheduledEventsChanged = true;
							}
						}
					}
				}
			}

			// Local events inside the window that the server no longer lists are deleted; BETWEEN
			// includes both ends.
			List<ScheduledEventDAE> localScheduledEvents = DataContext.FindCollectionBySql(context, ScheduledEventDAE.class,

					"SELECT * FROM ScheduledEvent WHERE ScheduledDateUTC BETWEEN ? AND ?", prefetchPreviousTime, prefetchFutureTime

			);

			if (localScheduledEvents != null)
			{
				for (ScheduledEventDAE localScheduledEvent : localScheduledEvents)
				{
					if (!serverScheduledEventIDs.contains(localScheduledEvent.getId()))
					{
						DataContext.DeleteObject(context, localScheduledEvent);
						isScheduledEventsChanged = true;
					}
				}
			}
		}

		return isScheduledEventsChanged;
	}
	/**
	 * Deletes every stored event scheduled before the cutoff, whatever its type or started state.
	 */
	private static boolean removeOverdueScheduledEvents(Context context, Date maximumPreviousTime)
	{
		boolean isDeletedAnyOutDatedScheduledEvents = false;

		List<ScheduledEventDAE> outdatedLocalScheduledEvents = DataContext.FindCollectionBySql(context, ScheduledEventDAE.class,

				"SELECT * FROM ScheduledEvent WHERE ScheduledDateUTC < ?", maximumPreviousTime

		);

		if (outdatedLocalScheduledEvents != null)
		{
			for (ScheduledEventDAE outdatedLocalScheduledEvent : outdatedLocalScheduledEvents)
			{
				DataContext.DeleteObject(context, outdatedLocalScheduledEvent);
				isDeletedAnyOutDatedScheduledEvents = true;
			}
		}

		return isDeletedAnyOutDatedScheduledEvents;
	}
	//endregion

	//region Innerclass: ScheduledEventHighlight
	public static class ScheduledEventHighlight
	{
		/**
		 * The DAE instance from the query that produced this highlight.
		 */
		public ScheduledEventDAE ScheduledEvent;
		/**
		 * True when the event was scheduled more than 5 minutes before the time of the query.
		 */
		public boolean IsOverdue;
		/**
		 * Zero while no notification is posted; otherwise the id used both to notify and to
		 * cancel.
		 */
		public int NotificationID;
	}
	//endregion

	//region Constructor
	private ScheduledEventManager()
	{

	}
	//endregion
}
