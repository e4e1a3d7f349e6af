/*
 * Keeps one report (event occurrence) as the current one in a static field and runs its lifecycle:
 * creation, lookup, suspend and resume, release, abort and ending. Every method that assigns the
 * current report also calls NotifyManager.checkForAssignedOpenEvent(true) so listeners see the
 * change. Ending a report stamps dates and the user, strips values hidden for the user's role,
 * shrinks signatures and saves with a synchronize action. It then passes the completion on to the
 * linked strip check, audit, task step, mission task and assigned open event. A GPS fix is
 * attached only to reports with no server id and no location yet, and the nested Condition class
 * turns a JSON string into a report condition.
 */
package com.nortedor.mpost.business;

import android.content.Context;
import android.graphics.Bitmap;

import com.nortedor.mpost.business.dom.ApplicationUserBSE;
import com.nortedor.mpost.business.dom.CampaignElementInspectionTagBSO;
import com.nortedor.mpost.business.dom.EventBSE;
import com.nortedor.mpost.business.dom.EventFieldBSE;
import com.nortedor.mpost.business.dom.EventFieldType;
import com.nortedor.mpost.business.dom.EventFieldValueBSE;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;
import com.nortedor.mpost.business.dom.EventSubFormBSE;
import com.nortedor.mpost.business.dom.GeoLocationBSE;
import com.nortedor.mpost.business.dom.StripCheckedBSE;
import com.nortedor.mpost.business.dom.TaskBSE;
import com.nortedor.mpost.business.dom.TaskStepBSE;
import com.nortedor.mpost.business.dom.TripJobOccurrenceBSE;
import com.nortedor.mpost.business.reportcondition.AnyOfAllOfCondition;
import com.nortedor.mpost.business.reportcondition.EmptyCondition;
import com.nortedor.mpost.business.reportcondition.IReportCondition;
import com.nortedor.mpost.business.reportcondition.InvalidCondition;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.AssignedOpenEventDAE;
import com.nortedor.mpost.dataaccess.dom.AuditDAE;
import com.nortedor.mpost.dataaccess.dom.AuditorDAE;
import com.nortedor.mpost.dataaccess.dom.EventFilledDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTaskOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationAddedDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.dataaccess.dom.TaskStepDAE;
import com.nortedor.mpost.gps.GPSManager;
import com.nortedor.mpost.queued.action.AuditRefreshQAE;
import com.nortedor.mpost.queued.action.LoadSessionAssignedOpenEventQAE;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.Tools.Dates;
import com.nortedor.shared.Tools.Strings;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReportManager
{
	/**
	 * Report treated as current, shared by the synchronized methods below; null means none is
	 * selected.
	 */
	private static EventOccurrenceBSE m_currentReport;

	/**
	 * Runs the lookup only while no report is current and takes the first started report that is
	 * not on hold. If every started report is on hold, it returns null and repeats the lookup on
	 * the next call.
	 */
	public static synchronized EventOccurrenceBSE getCurrentReport()
	{
		if (m_currentReport == null)
		{
			for (EventOccurrenceBSE report : DOMServices.EventOccurrence.getStartedReports())
			{
				if (!report.isOnHold())
				{
					m_currentReport = report;
					NotifyManager.checkForAssignedOpenEvent(true);
					break;
				}
			}
		}
		return m_currentReport;
	}

	/**
	 * Only a report not already on hold is changed. When it is the current instance (compared by
	 * reference), the slot is emptied so getCurrentReport can later pick another started report.
	 */
	public static synchronized void suspendReport(EventOccurrenceBSE report)
	{
		if (report != null && !report.isOnHold())
		{
			report.setOnHold(true);
			report.Save();

			if (m_currentReport == report)
			{
				m_currentReport = null;
				NotifyManager.checkForAssignedOpenEvent(true);
			}
		}
	}

	/**
	 * The resumed report becomes current only when no report is current, so resuming never
	 * displaces one already in use.
	 */
	public static synchronized void resumeReport(EventOccurrenceBSE report)
	{
		if (report != null && report.isOnHold())
		{
			report.setOnHold(false);
			report.Save();

			if (m_currentReport == null)
			{
				m_currentReport = report;
				NotifyManager.checkForAssignedOpenEvent(true);
			}
		}
	}
	
	/**
	 * Deletes each open event but leaves m_currentReport untouched; only the notification check is
	 * rerun.
	 */
	public static void clearOpenEvents()
	{
		List<EventOccurrenceBSE> openEvents = DOMServices.EventOccurrence.getOpenEvents();

		for (EventOccurrenceBSE openEvent : openEvents)
		{
			openEvent.Delete();
		}

		NotifyManager.checkForAssignedOpenEvent(true);
	}

	/**
	 * Builds, saves and returns a new occurrence and makes it current at once, replacing any
	 * previous current report.
	 */
	public static synchronized EventOccurrenceBSE CreateEventOccurrence(EventBSE eventType, boolean isMandatory, String scheduledEventID, String stripCheckedID,
			String materialID, String auditID, String tagID, String value, TaskStepDAE sourceTaskStep, Long tripID, TripJobOccurrenceBSE tripJobOccurrenceID,
			ParkingViolationAddedDAE parkingViolation, String pMissionTaskOccurrenceID)
	{
		Context context = ApplicationServer.getApplicationContext();
		ApplicationUserBSE user = ApplicationServer.getUser();
		EventOccurrenceBSE eventOccurrence = new EventOccurrenceBSE(Tools.Dates.getServerNow(context), eventType, false);
		m_currentReport = eventOccurrence;
		eventOccurrence.setMandatory(isMandatory);
		eventOccurrence.setScheduledEventID(scheduledEventID);
		eventOccurrence.setStripCheckedID(stripCheckedID);
		eventOccurrence.setMaterialID(materialID);
		eventOccurrence.setAuditID(auditID);
		// A tag is created when either tagID or value is non-empty: tagID "" with value "" gives
		// null, while tagID "" with value "5" still gives a tag.
		CampaignElementInspectionTagBSO inspectionTag = Strings.isEmpty(tagID) && Strings.isEmpty(value) ? null :
			new CampaignElementInspectionTagBSO(tagID, value);
		eventOccurrence.setCampaignElementInspectionTag(inspectionTag);
		eventOccurrence.setStartUser(user);
		eventOccurrence.setTaskStepID(sourceTaskStep != null ? sourceTaskStep.getId() : null);
		eventOccurrence.setTripID(tripID);
		eventOccurrence.setTripJobOccurrenceID(tripJobOccurrenceID);
		eventOccurrence.setParkingViolationAddedID(parkingViolation != null ? parkingViolation.getRowID() : null);

		// Passes false because the single Save below persists the location along with everything
		// else.
		checkGpsLocationForEventOccurrence(eventOccurrence, false);
		String missionTaskOccurrenceID = pMissionTaskOccurrenceID;
		// When no mission task id is passed, an awaiting "ActivityReport" mission task for this
		// event type is looked up. An empty result is stored as null through nullIfEmpty.
		if (Strings.isEmpty(missionTaskOccurrenceID))
		{
			//Vérifie s'il y a une mission en attente pour l'event selectionné.
			MissionTaskOccurrenceDAE missionTaskOccurrence = MissionManager.getAwaitingTaskOccurrenceForTypeAndObjectID(context, "ActivityReport", eventType.getStringID());
			if (missionTaskOccurrence != null)
				missionTaskOccurrenceID = missionTaskOccurrence.getId();
		}
		eventOccurrence.setMissionTaskOccurrenceID(Strings.nullIfEmpty(missionTaskOccurrenceID));

		eventOccurrence.Save();

		NotifyManager.checkForAssignedOpenEvent(true);

		return eventOccurrence;
	}

	/**
	 * Loads the occurrence by id and makes it current unconditionally, then saves a GPS fix if one
	 * can be attached.
	 */
	public static synchronized EventOccurrenceBSE updateEventOccurrence(String eventOccurrenceID)
	{
		EventOccurrenceBSE eventOccurrence = BusinessContext.getObject(EventOccurrenceBSE.class, eventOccurrenceID);
		m_currentReport = eventOccurrence;

		checkGpsLocationForEventOccurrence(m_currentReport, true);
		NotifyManager.checkForAssignedOpenEvent(true);

		return eventOccurrence;
	}

	/**
	 * An empty id returns null. If the id matches the current report, the in-memory instance is
	 * reused; otherwise the loaded instance becomes current only when no report is current.
	 */
	public static synchronized EventOccurrenceBSE getEventOccurrence(String eventOccurrenceID)
	{
		if (Strings.isEmpty(eventOccurrenceID))
			return null;

		if (m_currentReport != null && eventOccurrenceID.equals(m_currentReport.getStringID()))
		{
			checkGpsLocationForEventOccurrence(m_currentReport, true);
			return m_currentReport;
		}

		EventOccurrenceBSE eventOccurrence = BusinessContext.getObject(EventOccurrenceBSE.class, eventOccurrenceID);
		if (m_currentReport == null)
			m_currentReport = eventOccurrence;

		checkGpsLocationForEventOccurrence(eventOccurrence, true);
		NotifyManager.checkForAssignedOpenEvent(true);

		return eventOccurrence;
	}

	/**
	 * Has no effect, and sends no notification, unless the given instance is the current one.
	 */
	public static synchronized void releaseEventOccurrence(EventOccurrenceBSE eventOccurrence)
	{
		if (m_currentReport == eventOccurrence)
		{
			m_currentReport = null;
			NotifyManager.checkForAssignedOpenEvent(true);
		}
	}

	/**
	 * Deletes the occurrence and empties the current slot even if a different report was current.
	 */
	public static synchronized void AbortEventOccurrence(EventOccurrenceBSE eventOccurrence)
	{
		eventOccurrence.Delete();
		m_currentReport = null;
		NotifyManager.checkForAssignedOpenEvent(true);
	}

	public static synchronized void endEvent(EventOccurrenceBSE eventOccurrence, boolean closeEvent, boolean synchronize)
	{
		// A server id means the report was already sent as an open event. In that case it is
		// cleared before saving, and the Update actions are used instead of Save or Close.
		boolean openEventSynced = !Strings.isEmpty(eventOccurrence.getServerId());
		// Runs before the server id is cleared, so for an already-sent open event it returns
		// without changes.
		checkGpsLocationForEventOccurrence(eventOccurrence, false);

		Context context = ApplicationServer.getApplicationContext();
		Date now = Dates.getServerNow(context);

		ApplicationUserBSE user = ApplicationServer.getUser();
		String profileID = user != null ? user.getRoleId() : null;

		if (!openEventSynced)
		{
			// For an unsent report, the start date becomes now when it is only saved, or when it
			// is closed with no start date. The session's filled-report count grows by one
			// inserted row.
			if (!closeEvent || eventOccurrence.getStartDateUTC() == null)
				eventOccurrence.setStartDateUTC(now);

			//Ajout au nombre de rapports remplis de la session.
			SessionDAE session = SessionManager.getSession();
			if (session != null)
			{
				EventFilledDAE eventFilled = new EventFilledDAE();
				eventFilled.setSessionID(session.getId());
				eventFilled.setEventID(eventOccurrence.getEvent().getStringID());
				eventFilled.setDate(new Date());
				eventFilled.insert(context);
			}
		}
		else
			eventOccurrence.setServerId(null);

		eventOccurrence.setEndDateUTC(now);
		eventOccurrence.setEndUser(user);
		eventOccurrence.setIsClosed(closeEvent);
		// Closed and validated are always opposites: closing gives true and false, and saving
		// without closing gives false and true.
		eventOccurrence.setIsValidated(!closeEvent);
		eventOccurrence.removeHiddenValues(profileID);

		resizeSignatures(eventOccurrence);

		SynchronizeAction action = null;
		// Not sent + close gives Close, not sent + keep open gives Save, sent + close gives
		// UpdateAndClose, and sent + keep open gives Update. Without synchronize, the action stays
		// null.
		if (synchronize)
			action = !openEventSynced ? (closeEvent ? SynchronizeAction.Close : SynchronizeAction.Save) : (closeEvent ? SynchronizeAction.UpdateAndClose : SynchronizeAction.Update);

		eventOccurrence.Save(action);

		String stripCheckedID = eventOccurrence.getStripCheckedID();
		if (!Strings.isEmpty(stripCheckedID))
		{
			// The named lock is released in finally, so a failure while loading or saving cannot
			// leave it held. The flag is written only when it is not yet set.
			Object lock = LockManager.acquire("StripChecked", stripCheckedID);
			try
			{
				synchronized (lock)
				{
					StripCheckedBSE stripChecked = BusinessContext.getObject(StripCheckedBSE.class, stripCheckedID);
					if (stripChecked != null && !stripChecked.isReportFilled())
					{
						stripChecked.setIsReportFilled(true);
						stripChecked.Save();
					}
				}
			}
			finally
			{
				LockManager.release("StripChecked", stripCheckedID);
			}
		}

		String auditID = eventOccurrence.getAuditID();
		if (!Strings.isEmpty(auditID))
		{
			AuditDAE audit = new AuditDAE();
			if (audit.load(context, auditID))
			{
				// The audit's link and real start date are set only when empty, so the first
				// report to end on this audit keeps them. The real end date is set only when
				// closing.
				if (Strings.isEmpty(audit.getEventOccurrenceID()))
				{
					audit.setEventOccurrenceID(eventOccurrence.getStringID());
				}

				if (audit.getRealStartDate() == null)
					audit.setRealStartDate(now);

				if (closeEvent && audit.getRealEndDate() == null)
					audit.setRealEndDate(now);

				if (Strings.isEmpty(audit.getAuditorID()) && user != null)
				{
					// When no auditor row exists for the current user, an inactive one is inserted
					// from the user's names so the audit can point to it.
					AuditorDAE auditor = new AuditorDAE();
					if (!auditor.load(context, user.getStringID()))
					{
						auditor.setId(user.getStringID());
						auditor.setFirstname(user.getFirstname());
						auditor.setLastname(user.getLastname());
						auditor.setActive(false);
						auditor.setStateDate(now);

						auditor.insert(context);
					}

					audit.setAuditorID(auditor.getId());
				}

				audit.setProgressPercent(computeAuditProgressPercent(eventOccurrence));
				Date stateDate = audit.getStateDate();
				// An existing state date is moved back one second, for example 10:00:05 becomes
				// 10:00:04; a missing one becomes now.
				audit.setStateDate(stateDate != null ? new Date(stateDate.getTime() - 1000) : now);
				audit.update(context);
			}

			// The refresh is queued whenever an audit id is present, even if the audit row did not
			// load.
			SessionDAE session = SessionManager.getSession();
			if (session != null)
				ActionQueue.enqueueAction(new AuditRefreshQAE(session.getId()));
		}

		String taskStepId = eventOccurrence.getTaskStepID();
		TaskStepDAE taskStep = null;
		if (!Strings.isEmpty(taskStepId))
			taskStep = DataContext.FindObjectById(context, TaskStepDAE.class, taskStepId);

		if (taskStep != null)
		{
			// The step is rebuilt from its data row together with its owning task before its state
			// is checked.
			TaskBSE task = BusinessContext.getObject(TaskBSE.class, taskStep.getFK_Task());
			TaskStepBSE step = TaskStepBSE.buildFromDataObject(task, taskStep);
			// Only a started step is ended and broadcast; other states are left unchanged.
			if (step != null && step.getState() == TaskStepBSE.STATE_STARTED)
			{
				step.setEndDateUTC(Dates.getServerNow(context));
				step.Save(SynchronizeAction.End);
				BroadcastManager.send(context, "Broadcast.TASK_CHANGE");
			}
		}

		String missionTaskOccurrenceID = eventOccurrence.getMissionTaskOccurrenceID();
		if (!Strings.isEmpty(missionTaskOccurrenceID))
			MissionManager.onMissionTaskCompleted(context, missionTaskOccurrenceID, now);

		// For an already-sent open event, the local assigned-open-event row is removed and the
		// change is broadcast. When the event stays open, the session's assigned open events are
		// reloaded through the queue.
		if (openEventSynced)
		{
			AssignedOpenEventDAE assignedOpenEvent = new AssignedOpenEventDAE();
			if (assignedOpenEvent.load(context, eventOccurrence.getStringID()))
			{
				assignedOpenEvent.delete(context);
				BroadcastManager.send(context, "Broadcast.ASSIGNEDOPENEVENT_CHANGE");

				if (!closeEvent)
				{
					SessionDAE session = SessionManager.getSession();
					if (session != null)
						ActionQueue.enqueueAction(new LoadSessionAssignedOpenEventQAE(session.getId()));
				}
			}
		}

		// The current slot is emptied whichever report was current.
		m_currentReport = null;
		NotifyManager.checkForAssignedOpenEvent(true);
	}

	/**
	 * Skips null reports, reports with a server id and reports that already have a location. The
	 * fix is written to the report and saved only when save is true.
	 */
	private static void checkGpsLocationForEventOccurrence(EventOccurrenceBSE eventOccurrence, boolean save)
	{
		if (eventOccurrence == null || !Strings.isEmpty(eventOccurrence.getServerId()) || eventOccurrence.getGeoLocation() != null)
			return;

		Context context = ApplicationServer.getApplicationContext();
		Date date = eventOccurrence.getStartDateUTC() != null ? eventOccurrence.getStartDateUTC() : Dates.getServerNow(context);
		// The cutoff is the start date (or server now) minus the configured delay in seconds; a
		// delay of 60 with a start of 12:00:00 gives 11:59:00. The 1000L keeps the multiplication
		// in long arithmetic.
		Date lastDateAccepted = new Date(date.getTime() - (Repository.getConfigurationManager().getInt(context, "ACCEPTABLE_INCIDENT_GPS_TIME_DELAY") * 1000L));
		IGPSManager.GPSCoordinates coords = GPSManager.getLastAccurateCoordinates(lastDateAccepted);

		if (coords != null)
		{
			eventOccurrence.setGeoLocation(new GeoLocationBSE(coords.getFixTime(), coords.getLatitude(), coords.getLongitude(), null));
			if (save)
				eventOccurrence.Save();
		}
	}

	/**
	 * Counts fields tagged "Checkpoint" in all groups and treats those with a value as completed.
	 * Integer division rounds down, so 2 of 3 gives 66; no checkpoints or a null report gives 0.
	 */
	private static int computeAuditProgressPercent(EventOccurrenceBSE eventOccurrence)
	{
		int total = 0;
		int completed = 0;
		if (eventOccurrence != null)
		{
			for (EventSubFormBSE sf : eventOccurrence.getGroups())
			{
				for (EventFieldBSE field : sf.getFields())
				{
					if (Strings.emptyIfNull(field.getTag()).equals("Checkpoint"))
					{
						++total;

						EventFieldValueBSE fieldValue = eventOccurrence.getFieldValue(sf, field);
						if (fieldValue != null && !fieldValue.hasNoValue())
							++completed;
					}
				}
			}
		}

		return total != 0 ? (completed * 100 / total) : 0;
	}

	/**
	 * Each signature-type value whose file has a non-empty id and a decodable bitmap is replaced
	 * with the size-limited bitmap and saved again.
	 */
	private static void resizeSignatures(EventOccurrenceBSE eventOccurrence)
	{
		if (eventOccurrence == null)
			return;

		for (EventSubFormBSE form : eventOccurrence.getGroups())
		{
			List<EventFieldValueBSE> values = eventOccurrence.getFieldValues(form);
			for(EventFieldValueBSE value : values)
			{
				if (!Strings.isEmpty(value.getSignatureFile().getStringID()) 
						&& value.getField().getFieldType() == EventFieldType.Signature)
				{
					Bitmap bmp = value.getSignatureFile().getBitmap();
					if (bmp != null)
					{
						value.getSignatureFile().setBitmapData(ApplicationServer.applySignatureSizeLimits(bmp));
						value.getSignatureFile().Save();
					}
				}
			}
		}
	}

	private ReportManager()
	{
	}

	/**
	 * An empty string gives EmptyCondition. A JSON object whose "Format" is "AnyOfAllOfFormat" or
	 * "AnyOfAllOfRoleFormat" gives an AnyOfAllOfCondition built from "ConditionObject".
	 */
	public static class Condition {

		public static IReportCondition build(String json)
		{
			if (!Strings.isEmpty(json))
			{
				JSONTokener tokener = new JSONTokener(json);

				IReportCondition condition = null;
				try
				{
					Object jsonValue = tokener.nextValue();
					if (jsonValue instanceof JSONObject)
					{
						JSONObject jsonObj = (JSONObject)jsonValue;
						String format = jsonObj.optString("Format");
						if (format.equals("AnyOfAllOfFormat") || format.equals("AnyOfAllOfRoleFormat"))
							condition = new AnyOfAllOfCondition(jsonObj.getJSONObject("ConditionObject"));
					}
				}
				catch (JSONException e)
				{
				}

				// A non-object value, a missing or unknown Format (optString returns ""), or a
				// parse error that is silently caught all end here as InvalidCondition.
				if (condition == null)
					condition = new InvalidCondition();

				return condition;
			}
			else
				return new EmptyCondition();
		}

		private Condition() {
		}
	}

}
