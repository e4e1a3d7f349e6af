/*
 * Turns commands and change notices from IPatrolManager callers into local work on the device.
 * Assignment data goes to persistent storage. Task and field-check proposals are checked against
 * the logged-in session and queued on ActionQueue. Certified messages become an ongoing
 * notification, and push-to-talk summons switch channel on a background thread. Most change
 * notices just send a named broadcast, or queue a reload for the current session. Nearly every
 * method gets the application context from ApplicationServer and does nothing when it is null.
 * getInstance must run first, because it registers the persistent keys before anything reads or
 * writes them.
 */
package com.nortedor.mpost;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.nortedor.mpost.business.ActionQueue;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.NearbyLwpAlertManager;
import com.nortedor.mpost.business.NotifyManager;
import com.nortedor.mpost.business.SessionManager;
import com.nortedor.mpost.business.SettingsManager;
import com.nortedor.mpost.business.TourManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.EventTaskStepBSE;
import com.nortedor.mpost.business.dom.GotoTaskStepBSE;
import com.nortedor.mpost.business.dom.ReportTaskStepBSE;
import com.nortedor.mpost.business.dom.TaskBSE;
import com.nortedor.mpost.business.dom.TaskStepBSE;
import com.nortedor.mpost.business.dom.UnknownTaskStepBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.FieldCheckDAE;
import com.nortedor.mpost.dataaccess.dom.NearbyLwpAlertDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.dataaccess.dom.TaskDAE;
import com.nortedor.mpost.queued.action.FieldCheckAssignmentQAE;
import com.nortedor.mpost.queued.action.LoadSessionAssignedOpenEventQAE;
import com.nortedor.mpost.queued.action.LoadSessionTripQAE;
import com.nortedor.mpost.queued.action.SynchronizeTrainingSessionsQAE;
import com.nortedor.mpost.queued.action.UserTaskAssignmentQAE;
import com.nortedor.mpost.remote.Remote;
import com.nortedor.mpost.ui2.frm_certifiedmessage;
import com.nortedor.pushtotalk.PushToTalkManager;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.IPatrolManager;
import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.List;

/**
 * Single shared implementation: the private constructor leaves getInstance as the only way to
 * obtain one.
 */
public class PatrolManager implements IPatrolManager
	{
	/**
	 * Broadcast names sent by the notify methods below, one name per kind of change; the campaign
	 * ones also carry the changed record's ID in a Bundle.
	 */
	public static final String BROADCAST_POLL_NEW_MESSAGE = "PatrolManager.POLL_NEW_MESSAGE";
	public static final String BROADCAST_POLL_MISSIONCHANGE = "PatrolManager.POLL_MISSIONCHANGE";
	public static final String BROADCAST_POLL_SCHEDULED_EVENT = "PatrolManager.POLL_SCHEDULED_EVENT";
	public static final String BROADCAST_POLL_PARKING_VEHICLE = "PatrolManager.POLL_PARKING_VEHICLE";
	public static final String BROADCAST_POLL_PARKING_VIOLATION = "PatrolManager.POLL_PARKING_VIOLATION";
	public static final String BROADCAST_POLL_PERSON = "PatrolManager.POLL_PERSON";
	public static final String BROADCAST_POLL_PLANNED_VISIT = "PatrolManager.POLL_PLANNED_VISIT";
	public static final String BROADCAST_POLL_VISITOR = "PatrolManager.POLL_VISITOR";
	public static final String BROADCAST_POLL_VISITORTAG = "PatrolManager.POLL_VISITORTAG";
	public static final String BROADCAST_POLL_POSTORDER = "PatrolManager.POLL_POSTORDER";
	public static final String BROADCAST_POLL_VISITPERMISSION = "PatrolManager.POLL_VISITPERMISSION";
	public static final String BROADCAST_POLL_BUNCHEVENT = "PatrolManager.POLL_BUNCHEVENT";
	public static final String BROADCAST_POLL_CAMPAIGNOCCURRENCE = "PatrolManager.POLL_CAMPAIGNOCCURRENCE";
	public static final String BROADCAST_POLL_CAMPAIGNELEMENTINSPECTION = "PatrolManager.POLL_CAMPAIGNELEMENTINSPECTION";
	public static final String BROADCAST_POLL_CAMPAIGNELEMENT = "PatrolManager.POLL_CAMPAIGNELEMENT";
	public static final String BROADCAST_POLL_LOCKCHANGE = "PatrolManager.POLL_LOCKCHANGE";

	/**
	 * Notification type keys; the certified-message key is passed to the shared
	 * NotificationManager.getId to get the ID the notification is posted under.
	 */
	public static final String NOTIFICATIONTYPE_NEW_MESSAGE = "com.nortedor.mpost.PatrolManager.NEW_MESSAGE";
	public static final String NOTIFICATIONTYPE_ASSIGNEDOPENEVENT = "com.nortedor.mpost.PatrolManager.ASSIGNEDOPENEVENT";
	public static final String NOTIFICATIONTYPE_ALARMTRIPJOB = "com.nortedor.mpost.PatrolManager.ALARMTRIPJOB";
	public static final String NOTIFICATIONTYPE_NEARBYLWPALERT = "com.nortedor.mpost.PatrolManager.NEARBYLWPALERT";
	public static final String NOTIFICATIONTYPE_NEW_FIELDCHECK = "com.nortedor.mpost.PatrolManager.NEW_FIELDCHECK";
	public static final String NOTIFICATIONTYPE_CERTIFIEDMESSAGE = "com.nortedor.mpost.PatrolManager.CERTIFIEDMESSAGE";
	public static final String NOTIFICATIONTYPE_BREAK_TO_START = "com.nortedor.mpost.PatrolManager.BREAK_TO_START";
	public static final String NOTIFICATIONTYPE_MISSION_TO_START = "com.nortedor.mpost.PatrolManager.MISSION_TO_START";
	public static final String NOTIFICATIONTYPE_MISSION_TO_ACK = "com.nortedor.mpost.PatrolManager.MISSION_TO_ACK";
	public static final String NOTIFICATIONTYPE_SCHEDULEDEVENT = "com.nortedor.mpost.PatrolManager.SCHEDULEDEVENT";

	/**
	 * Keys for persistent storage; every key in this class is registered with its value type
	 * (string, boolean, long or int) in registerSharedPreferences.
	 */
	public static final String PER_DEVICE_NAME = "DEVICE_NAME";
	public static final String PER_DEVICE_CANUNASSIGN = "DEVICE_CANUNASSIGN";
	public static final String PER_SITE_ID = "SITE_ID";
	public static final String PER_GUARDROOM_ID = "GUARDROOM_ID";
	public static final String PER_GUARDROOM_NAME = "GUARDROOM_NAME";
	public static final String PER_USER_ID = "USER_ID";

	/**
	 * Holds the time of the last setAssignment call as milliseconds since the epoch, taken from
	 * the server-adjusted clock.
	 */
	public static final String PER_LAST_ASSIGNMENT_DATE = "LAST_ASSIGNMENT_DATE";

	public static final String PER_AUTHENTICATED_LOGIN = "AUTHENTICATED_LOGIN";
	public static final String PER_AUTHENTICATED_PASSWORDHASH = "AUTHENTICATED_PASSWORDHASH";
	public static final String PER_AUTHENTICATION_TOKEN = "AUTHENTICATION_TOKEN";
	public static final String PER_ICONRESOURCEID = "ICONRESOURCEID";
	public static final String PER_LOGORESOURCEID = "LOGORESOURCEID";
	public static final String PER_LAST_USED_LOCALE = "LAST_USED_LOCALE";
	public static final String PER_DEVICE_INITIALIZED = "DEVICE_INITIALIZED";
	public static final String PER_PTT_BUTTON_SHOWN = "PTT_BUTTON_SHOWN";
	public static final String PER_DEVICEID = "DEVICE_ID";
	public static final String PER_LAST_SYNC_GUARDROOMID = "LAST_SYNC_GUARDROOMID";

	/**
	 * These sync-date keys are registered as int values, not long.
	 */
	public static final String PER_LAST_PARKING_VEHICLE_SYNC_DATE = "LAST_PARKING_VEHICLE_SYNC_DATE";
	public static final String PER_LAST_PARKING_VIOLATION_SYNC_DATE = "LAST_PARKING_VIOLATION_SYNC_DATE";
	public static final String PER_LAST_PERSON_SYNC_DATE = "LAST_PERSON_SYNC_DATE";
	public static final String PER_LAST_COMPANYUSER_SYNC_DATE = "LAST_COMPANYUSER_SYNC_DATE";
	public static final String PER_LAST_VISITORTAG_SYNC_DATE = "LAST_VISITORTAG_SYNC_DATE";
	public static final String PER_LAST_VISITPERMISSION_SYNC_DATE = "LAST_VISITPERMISSION_SYNC_DATE";
	public static final String PER_CAMPAIGN_HIERARCHYTYPE_ID = "CAMPAIGN_HIERARCHYTYPE_ID";
	public static final String PER_LAST_CAMPAIGNELEMENT_SYNC_DATE = "LAST_CAMPAIGNELEMENT_SYNC_DATE";
	public static final String PER_PACKAGE_INSTALLER = "PACKAGE_INSTALLER";
	public static final String PER_MARKET_INSTALLER = "MARKET_INSTALLER";

	public static final String PER_IGNORE_BATTERY_OPTIMIZATIONS_REQUESTED = "IGNORE_BATTERY_OPTIMIZATIONS_REQUESTED";
	public static final String PER_SADLID_BIGKEY = "SADLID_BIGKEY";
	public static final String PER_SADLID_SMALLKEY = "SADLID_SMALLKEY";
	public static final String PER_ON_HOLD_TOUR_ID = "ON_HOLD_TOUR_ID";
	public static final String PER_INSTANCE_KEY = "INSTANCE_KEY";
	public static final String PER_NATIXIS_BADGE_KEY_5 = "NATIXIS_BADGE_KEY_5";
	public static final String PER_LOUVRE_BADGE_KEY_A = "LOUVRE_BADGE_KEY_A";
	public static final String PER_LAST_SYNC_DATE = "LAST_SYNC_DATE";

	//region IPatrolManager

	@Override
	public void setAssignment(Context context, SetAssignmentData data)
		{
		// Stores the assignment fields, stamps the assignment time and then calls
		// SessionManager.checkShouldCloseSession. The check runs last, after every value has been
		// written; a null data argument changes nothing.
		IPersistentStorage persistentManager = Repository.getPersistentManager();
		if(data != null)
			{
			// The device ID is only looked at when a guardroom ID is present. A null, empty or
			// blank DeviceID leaves the stored ID as it is. Example: DeviceID " A1 " is trimmed to
			// "A1" and written only if the stored value is not already "A1".
			if(!Tools.Strings.isEmpty(data.GuardroomID))
				{
				// Only store a non-empty device ID that differs from the stored one.
				String deviceID = Tools.Strings.emptyIfNull(data.DeviceID).trim();
				if(!Tools.Strings.isEmpty(deviceID) && !deviceID.equals(persistentManager.getString(context, PER_DEVICEID)))
					{
					persistentManager.setString(context, PER_DEVICEID, deviceID);
					}
				}
			// Unlike the device ID, these fields are written whatever their value, even when
			// GuardroomID is empty.
			persistentManager.setString(context, PER_DEVICE_NAME, data.DeviceName);
			persistentManager.setBoolean(context, PER_DEVICE_CANUNASSIGN, data.CanUnassign);
			persistentManager.setString(context, PER_GUARDROOM_NAME, data.GuardroomName);
			persistentManager.setString(context, PER_SITE_ID, data.SiteID);
			persistentManager.setString(context, PER_GUARDROOM_ID, data.GuardroomID);
			persistentManager.setString(context, PER_USER_ID, data.UserID);
			persistentManager.setLong(context, PER_LAST_ASSIGNMENT_DATE, Tools.Dates.getServerNow(context).getTime());
			SessionManager.checkShouldCloseSession(context);
			}
		}

	/**
	 * Error codes: 2 when data or the application context is null, 1 when
	 * Remote.CertifiedMessage.addCertifiedMessage returns false, 0 on success. The user is alerted
	 * only after the add call succeeded.
	 */
	@Override
	public IPatrolManager.CommandResult dispatchCertifiedMessage(IPatrolManager.DispatchCertifiedMessageData data)
		{
		IPatrolManager.CommandResult result = new CommandResult();
		Context context = ApplicationServer.getApplicationContext();

		result.Success = false;
		result.ErrorCode = 2;

		if(data != null && context != null)
			{
			IMobileGuardManager.CertifiedMessageMGE message = new IMobileGuardManager.CertifiedMessageMGE();
			message.CertifiedMessageRecipientID = data.CertifiedMessageRecipientID;
			message.Message = data.Message;
			message.ExpirationTime = data.ExpirationTime;
			if(Remote.CertifiedMessage.addCertifiedMessage(context, message))
				{
				result.Success = true;
				result.ErrorCode = 0;
				notifyNewCertifiedMessage(context, message);
				}
			else
				{
				result.ErrorCode = 1;
				}
			}
		return result;
		}

	/**
	 * Sends the CERTIFIEDMESSAGE_CHANGE broadcast and then posts a notification that opens the
	 * message screen; a null message does nothing.
	 */
	private static void notifyNewCertifiedMessage(Context context, IMobileGuardManager.CertifiedMessageMGE message)
		{
		//We just received a new message, we notify the activities that are open.
		if(message != null)
			{
			BroadcastManager.send(context, "Broadcast.CERTIFIEDMESSAGE_CHANGE");

			//Notify the user of the new message.
			{
			// Ongoing, and not auto-cancelled, so neither a swipe nor a tap removes it. On Android
			// 8 and later it goes to the channel with ID CERTIFIED_MESSAGE, which must exist for
			// it to show. The vibration pattern is: 0 ms wait, 400 ms on, 200 ms off, 400 ms on,
			// 1000 ms off. The light is white, 200 ms on and 200 ms off.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CERTIFIED_MESSAGE")
					.setAutoCancel(false)
					.setOngoing(true)
					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setLights(0xFFFFFFFF, 200, 200)
					.setVibrate(new long[]{0, 400, 200, 400, 1000})
					.setSmallIcon(R.drawable.actionbar_message)
					.setTicker(TranslationManager.getString(R.string.mpost_certifiedmessage_notification_ticker))
					.setContentTitle(TranslationManager.getString(R.string.mpost_certifiedmessage_notification_title))
					.setContentText(message.Message);

			{
			// The recipient ID is passed as a string extra named CertifiedMessageID to
			// frm_certifiedmessage.
			Intent intent = new Intent(context, frm_certifiedmessage.class);
			intent.putExtra("CertifiedMessageID", String.valueOf(message.CertifiedMessageRecipientID));
			// FLAG_IMMUTABLE exists only from API 23; on API 31 and later a PendingIntent must
			// state its mutability or creation fails.
			int defaultsImmutable = 0;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
				defaultsImmutable = PendingIntent.FLAG_IMMUTABLE;
				}
			else
				{
				defaultsImmutable = 0;
				}
			// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this
			// activity, because extras are not compared, and replaces its extras. A tap on the
			// notification therefore carries the ID of the most recent message.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|defaultsImmutable);
			builder.setContentIntent(pendingIntent);
			}

			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting under an ID that is already shown replaces that notification instead of
			// adding a second one.
			notificationManager.notify(com.nortedor.shared.NotificationManager.getId(NOTIFICATIONTYPE_CERTIFIEDMESSAGE), builder.build());
			}
			}
		}

	/**
	 * Error codes: 1 for null data or a missing field, 7 when there is no context, 4 when the user
	 * differs from the session user, 5 when the field check already exists locally, and 0 when a
	 * FieldCheckAssignmentQAE was queued. The actual assignment happens later, when the queue runs
	 * that action.
	 */
	@Override
	public IPatrolManager.CommandResult tryFieldCheckAssignment(IPatrolManager.TryFieldCheckAssignmentData data)
		{
		IPatrolManager.CommandResult result = new CommandResult();
		SessionDAE session;
		String currentUserID;
		FieldCheckDAE existingFieldCheck;
		Context context = ApplicationServer.getApplicationContext();

		result.Success = false;
		result.ErrorCode = 1;

		if(data != null)
			{
			if(context == null)
				{
				result.ErrorCode = 7;
				}
			else if(!Tools.Strings.isEmpty(data.UserID) &&
					!Tools.Strings.isEmpty(data.FieldCheckGUID) &&
					data.ScheduledTimeUTC != null &&
					!Tools.Strings.isEmpty(data.FieldCheckListGUID))
				{
				session = SessionManager.getSession();
				// With no session, currentUserID is null and equals returns false, so the call
				// ends with code 4.
				currentUserID = session != null ? session.getUserID() : null;
				//Valid only if we are on the correct user session.
				if(data.UserID.equals(currentUserID))
					{
					//We cannot accept a field check that we already accepted.
					existingFieldCheck = (FieldCheckDAE)DataContext.FindObjectById(context, FieldCheckDAE.class, data.FieldCheckGUID);
					if(existingFieldCheck == null)
						{
						ActionQueue.enqueueAction(new FieldCheckAssignmentQAE(data.UserID, data.FieldCheckGUID, data.ScheduledTimeUTC, data.FieldCheckListGUID));
						result.Success = true;
						result.ErrorCode = 0;
						}
					else
						{
						//Field check already accepted, nothing is done.
						result.ErrorCode = 5; //FieldCheckDuplicate
						}
					}
				else
					{
					result.ErrorCode = 4; //UserMismatch
					}
				}
			else
				{
				result.ErrorCode = 1;
				}
			}
		return result;
		}

	/**
	 * Deletes the local task with this ID. Success is true only if that task existed; ErrorCode is
	 * never set here.
	 */
	@Override
	public IPatrolManager.CommandResult cancelUserTaskProposal(IPatrolManager.CancelUserTaskProposalData data)
		{
		IPatrolManager.CommandResult result = new CommandResult();
		Context context;
		result.Success = false;
		if(data != null)
			{
			TaskBSE task = BusinessContext.getObject(TaskBSE.class, TaskDAE.class, String.valueOf(data.TaskID));
			result.Success = task != null;
			if(task != null)
				{
				task.Delete();
				}
			else
				{
				// When no task is stored, a task holding only the ID is built so
				// NotifyManager.getNotificationID still has a task to derive the ID from. Its
				// notification is cancelled either way.
				task = new TaskBSE();
				task.setTaskID(data.TaskID);
				}
			context = ApplicationServer.getApplicationContext();
			if(context != null)
				{
				android.app.NotificationManager notificationManager = (android.app.NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(NotifyManager.getNotificationID(task));
				// Screens are told about the task change even when nothing was deleted.
				BroadcastManager.send(context, "Broadcast.TASK_CHANGE");
				}
			}
		return result;
		}

	/**
	 * Replaces any local copy of the task with one rebuilt from data, saves it and its steps, and
	 * then queues a UserTaskAssignmentQAE if data.UserID matches the session user. Error codes: 0
	 * on success, 5 on user mismatch, 1 for null data, an empty UserID or a step that fails to
	 * parse. On every failure after saving, the new task is deleted again.
	 */
	@Override
	public CommandResult tryUserTaskAssigment(TryUserTaskAssignmentData data)
		{
		CommandResult result = new CommandResult();
		TaskBSE task;

		result.Success = false;
		result.ErrorCode = 1;

		if(data != null)
			{
			task = BusinessContext.getObject(TaskBSE.class, TaskDAE.class, String.valueOf(data.TaskID));
			if(task != null)
				{
				task.Delete();
				}

			//Build the task objects from the data.
				{
				task = new TaskBSE();
				task.setTaskID(data.TaskID);
				task.setType(data.Type);
				task.setCategory(data.Category);
				task.setName(data.Name);
				task.setDescription(data.Description);

				try
					{
					// Steps are added in the order received. An IOException while parsing one
					// returns with code 1; the old task is already deleted at that point and the
					// new one is never saved.
					for(TryUserTaskAssignmentTaskStep taskStep : data.TaskSteps)
						{
						task.addTaskStep(buildTaskStep(task, taskStep));
						}
					}
				catch (IOException e)
					{
					return result;
					}

				// The task is saved before its steps.
				task.Save(true);
				for(TaskStepBSE taskStep : task.getTaskSteps())
					{
					taskStep.Save(true);
					}
				}

			// ErrorCode 0 is the baseline from here on; Success stays false until the user check
			// passes.
			result.Success = false;
			result.ErrorCode = 0;

			if(!Tools.Strings.isEmpty(data.UserID))
				{
				//This is the user ID in the data.
				String userID = data.UserID;
				//Get the ID of the user we are logged on as.
				SessionDAE session = SessionManager.getSession();
				String sessionUserID = session != null ? session.getUserID() : null;
				//Valid only if we are on the correct user session.
				if(userID.equals(sessionUserID))
					{
					ActionQueue.enqueueAction(new UserTaskAssignmentQAE(userID, task.getTaskID()));
					result.Success = true;
					}
				else
					{
					result.ErrorCode = 5; //UserMismatch.
					}
				}
			else
				{
				result.ErrorCode = 1;
				}

			//Failed, remove the task.
			if(!result.Success)
				{
				task.Delete();
				}
			}
		return result;
		}

	/**
	 * Builds one step from its type code: 2 is goto, 3 is event, 1 is report, and any other code
	 * gives an unknown step. Only goto and event steps read TypeBuffer. The step ID is set for
	 * every type. Reader IOExceptions propagate to tryUserTaskAssigment, which abandons the whole
	 * task.
	 */
	private static TaskStepBSE buildTaskStep(TaskBSE task, TryUserTaskAssignmentTaskStep Obj) throws IOException
		{
		TaskStepBSE taskStep;
		Tools.Buffer.Reader buffer;

		switch(Obj.Type)
			{
			case 2: //Goto
				taskStep = new GotoTaskStepBSE(task);
				// Goto fields are read in a fixed order: node name, street number, street name,
				// zip code, country, state, city. After them may come an optional nested buffer
				// with latitude and longitude as doubles.
				buffer = new Tools.Buffer.Reader(Obj.TypeBuffer);
				((GotoTaskStepBSE)taskStep).setNodeName(buffer.peekString8());
				((GotoTaskStepBSE)taskStep).setStreetNumber(buffer.peekString8());
				((GotoTaskStepBSE)taskStep).setStreetName(buffer.peekString8());
				((GotoTaskStepBSE)taskStep).setZipCode(buffer.peekString8());
				((GotoTaskStepBSE)taskStep).setCountry(buffer.peekString8());
				((GotoTaskStepBSE)taskStep).setAddressState(buffer.peekString8());
				((GotoTaskStepBSE)taskStep).setCity(buffer.peekString8());
				// The position is optional. If the buffer ends after the city, or the nested
				// buffer is empty, HasGpsLocation is never set to true. Example: a buffer holding
				// only the seven strings gives a goto step with an address and no GPS point.
				if (buffer.hasMoreData())
					{
					buffer = new Tools.Buffer.Reader(buffer.peekBuffer());
					if (buffer.hasMoreData())
						{
						((GotoTaskStepBSE)taskStep).setLatitude(buffer.peekDouble());
						((GotoTaskStepBSE)taskStep).setLongitude(buffer.peekDouble());

						((GotoTaskStepBSE)taskStep).setHasGpsLocation(true);
						}
					}
				break;
			case 3: //Event
				taskStep = new EventTaskStepBSE(task);
				// An event step carries a single string, its event ID.
				buffer = new Tools.Buffer.Reader(Obj.TypeBuffer);
				((EventTaskStepBSE)taskStep).setEventID(buffer.peekString8());
				break;
			case 1: //Report
				taskStep = new ReportTaskStepBSE(task);
				break;
			default:
				taskStep = new UnknownTaskStepBSE(task);
				break;
			}
		taskStep.setTaskStepID(Obj.TaskStepID);
		return taskStep;
		}

	@Override
	public IPatrolManager.CommandResult tryStartRoundWithUser(IPatrolManager.TryStartRoundWithUserData data)
		{
		return null;
		}

	/**
	 * Success mirrors TourManager.onServerTourEnded for the given tour ID; ErrorCode stays at the
	 * CommandResult default.
	 */
	@Override
	public CommandResult notifyRoundEnded(String tourID)
		{
		IPatrolManager.CommandResult result = new IPatrolManager.CommandResult();

		result.Success = TourManager.onServerTourEnded(tourID);

		return result;
		}

	@Override
	public CommandResult notifyVirtualCloseProtectionChanged(NotifyVirtualCloseProtectionChangedData data)
		{
		return null;
		}

	@Override
	public void notifyBoundVehicleDataChange()
		{
		//We do nothing.
		}

	@Override
	public void notifyNewMessage()
		{
		// Each notify method from here on follows the same pattern: get the application context,
		// and send one broadcast only if it is available. Without a context the notice is dropped.
		Context context = ApplicationServer.getApplicationContext();
		if(context != null)
			{
			BroadcastManager.send(context, BROADCAST_POLL_NEW_MESSAGE);
			}
		}

	@Override
	public void notifyAssignedOpenEventsChanged()
		{
		// Queues a reload of the assigned open events for the current session's ID; with no
		// session nothing is queued.
		SessionDAE session = SessionManager.getSession();
		if(session != null)
			{
			ActionQueue.enqueueAction(new LoadSessionAssignedOpenEventQAE(session.getId()));
			}
		}

	@Override
	public void notifyTripChanged()
		{
		// Same as above, but queues a reload of the session trip.
		SessionDAE session = SessionManager.getSession();
		if(session != null)
			{
			ActionQueue.enqueueAction(new LoadSessionTripQAE(session.getId()));
			}
		}

	@Override
	public void notifyScheduledEventChange()
		{
		Context context = ApplicationServer.getApplicationContext();
		if(context != null)
			{
			BroadcastManager.send(context, BROADCAST_POLL_SCHEDULED_EVENT);
			}
		}



	@Override
	public void notifyParkingVehicleChange()
		{
		Context context = ApplicationServer.getApplicationContext();
		if(context != null)
			{
			BroadcastManager.send(context, BROADCAST_POLL_PARKING_VEHICLE);
			}
		}

	@Override
	public void notifyParkingViolationChange()
		{
		Context context = ApplicationServer.getApplicationContext();
		if(context != null)
			{
			BroadcastManager.send(context, BROADCAST_POLL_PARKING_VIOLATION);
			}
		}

	@Override
	public void notifyPersonChange()
		{
		Context context = ApplicationServer.getApplicationContext();
		if(context != null)
			{
			BroadcastManager.send(context, BROADCAST_POLL_PERSON);
			}
		}

	@Override
	public void notifyPlannedVisitChange()
		{
		Context context = ApplicationServer.getApplicationContext();
		if(context != null)
			{
			BroadcastManager.send(context, BROADCAST_POLL_PLANNED_VISIT);
			}
		}

	@Override
	public void notifyVisitorChange()
		{
		Context context = ApplicationServer.getApplicationContext();
		if(context != null)
			{
			BroadcastManager.send(context, BROADCAST_POLL_VISITOR);
			}
		}

	@Override
	public void notifyVisitorTagChange()
		{
		Context context = ApplicationServer.getApplicationContext();
		if(context != null)
			{
			BroadcastManager.send(context, BROADCAST_POLL_VISITORTAG);
			}
		}

	@Override
	public void notifyPostOrderChange()
		{
		Context context = ApplicationServer.getApplicationContext();
		if(context != null)
			{
			BroadcastManager.send(context, BROADCAST_POLL_POSTORDER);
			}
		}

	@Override
	public void notifyVisitPermissionChange()
		{
		Context context = ApplicationServer.getApplicationContext();
		if(context != null)
			{
			BroadcastManager.send(context, BROADCAST_POLL_VISITPERMISSION);
			}
		}

	@Override
	public void notifyBunchEventChange()
		{
		Context context = ApplicationServer.getApplicationContext();
		if(context != null)
			{
			BroadcastManager.send(context, BROADCAST_POLL_BUNCHEVENT);
			}
		}

	@Override
	public void notifyTrainingSessionChanged()
		{
		// Queues a training-session synchronization for the current session; with no session
		// nothing happens.
		SessionDAE session = SessionManager.getSession();
		if(session != null)
			{
			ActionQueue.enqueueAction(new SynchronizeTrainingSessionsQAE(session.getId()));
			}
		}

	@Override
	public void notifyMissionChange()
		{
		Context context = ApplicationServer.getApplicationContext();
		if(context != null)
			{
			BroadcastManager.send(context, BROADCAST_POLL_MISSIONCHANGE);
			}
		}

	@Override
	public void dispatchNearbyLwpAlert(DispatchNearbyLwpAlertData data)
		{
		// A session, data and a context are all required. The alert is inserted as a
		// NearbyLwpAlertDAE row first, and the notification refresh runs after the insert.
		SessionDAE session = SessionManager.getSession();
		Context context = ApplicationServer.getApplicationContext();
		if(session != null &&
		   data != null &&
		   context != null)
			{
			NearbyLwpAlertDAE nearbyLwpAlertDAE = new NearbyLwpAlertDAE();

			nearbyLwpAlertDAE.setAlertUserID(data.AlertUserID);
			nearbyLwpAlertDAE.setAlertType(data.AlertType);
			nearbyLwpAlertDAE.setAlertTime(data.AlertTime);
			nearbyLwpAlertDAE.setAlertGpsLatitude(data.AlertGpsLatitude);
			nearbyLwpAlertDAE.setAlertGpsLongitude(data.AlertGpsLongitude);

			nearbyLwpAlertDAE.insert(context);

			NearbyLwpAlertManager.Notifications.refresh(context);
			}
		}

	@Override
	public void setUrgentProofOfLifeTimer(SetUrgentProofOfLifeTimerData data)
		{
		// Requires data and an open session.
		if(data != null)
			{
			if(SessionManager.getSession() != null)
				{
				Context context = ApplicationServer.getApplicationContext();
				// Alerts already in the past by server time are ignored, while one exactly at now
				// is kept, because the test is !before. Example: with now at 10:00:00, an
				// AlertTime of 09:59:59 is dropped and 10:00:00 is accepted.
				if(!data.AlertTime.before(Tools.Dates.getServerNow(context)))
					{
					// The timer is stored through the ValviRo manager, and then the
					// URGENT_TIMER_CHANGE broadcast lets screens update.
					Repository.getValviRoManager().setUrgentProofOfLifeTimer(context, data.StartTime, data.DurationSeconds, data.AlertTime);
					BroadcastManager.send(context, "Broadcast.URGENT_TIMER_CHANGE");
					}
				}
			}
		}

	@Override
	public CommandResult pttChannelSummon(PttChannelSummonData data)
		{
		// Success is true when data is present and push-to-talk is not NotAvailable; ErrorCode is
		// never set. The result is returned before any switch finishes, so it does not report
		// whether the switch worked.
		CommandResult result = new CommandResult();

		if(data != null && PushToTalkManager.getServiceState() != PushToTalkManager.ServiceState.NotAvailable)
			{
			result.Success = true;
			// A null current channel compares as an empty string, so any non-empty summoned
			// channel starts a switch. Being summoned to the channel already in use succeeds
			// without doing anything.
			if(!Tools.Strings.emptyIfNull(PushToTalkManager.getServiceChannelID()).equals(data.ChannelGuid))
				{
				new Thread(new AsyncChannelSwitch(data)).start();
				}
			}
		return result;
		}
	//endregion

	//region Campaign

		@Override
		public void notifyCampaignOccurrenceChange(String campaignOccurrenceID)
			{
			// The changed occurrence ID rides in the broadcast Bundle under the key
			// SynchronizationService.CAMPAIGNOCCURRENCE_ID, which receivers read back.
			Context context = ApplicationServer.getApplicationContext();
			if(context != null)
				{
				Bundle data = new Bundle();
				data.putString("SynchronizationService.CAMPAIGNOCCURRENCE_ID", campaignOccurrenceID);
				BroadcastManager.send(context, BROADCAST_POLL_CAMPAIGNOCCURRENCE, data);
				}
			}

		@Override
		public void notifyCampaignElementInspectionChange(String campaignElementInspectionID)
			{
			// Same pattern; the inspection ID goes under
			// SynchronizationService.CAMPAIGNELEMENTINSPECTION_ID.
			Context context = ApplicationServer.getApplicationContext();
			if(context != null)
				{
				Bundle data = new Bundle();
				data.putString("SynchronizationService.CAMPAIGNELEMENTINSPECTION_ID", campaignElementInspectionID);
				BroadcastManager.send(context, BROADCAST_POLL_CAMPAIGNELEMENTINSPECTION, data);
				}
			}

		@Override
		public void notifyCampaignElementChange(String campaignElementID)
			{
			// Same pattern; the element ID goes under SynchronizationService.CAMPAIGNELEMENT_ID.
			Context context = ApplicationServer.getApplicationContext();
			if(context != null)
				{
				Bundle data = new Bundle();
				data.putString("SynchronizationService.CAMPAIGNELEMENT_ID", campaignElementID);
				BroadcastManager.send(context, BROADCAST_POLL_CAMPAIGNELEMENT, data);
				}
			}

	//endregion

	//region Lock Change
	@Override
	public void notifyLockChange()
		{
		// Sends the lock-change broadcast; with no context it is skipped.
		Context context = ApplicationServer.getApplicationContext();
		if(context != null)
			BroadcastManager.send(context, BROADCAST_POLL_LOCKCHANGE);
		}
	//endregion

	//region Singleton

	private static class AsyncChannelSwitch implements Runnable
		{
		/**
		 * Summon data captured on the calling thread and read by run on the worker thread.
		 */
		private PttChannelSummonData m_channel;

		AsyncChannelSwitch(PttChannelSummonData data)
			{
			m_channel = data;
			}

		/**
		 * Stores the channel on the session first, when one exists, and then switches the service
		 * even without a session. The summoned channel is added to the followed list, with no
		 * duplicate, before setServiceChannel is called. Example: known channels [A, B] and a
		 * summon to C give followed channels [A, B, C], and then C becomes current.
		 */
		@Override
		public void run()
			{
			SessionDAE session = SessionManager.getSession();
			if(session != null)
				{
				session.setPttChannelID(m_channel.ChannelGuid);
				session.update(ApplicationServer.getApplicationContext());
				}
			List<String> channels = DOMServices.PttChannel.getAllChannelIDs();
			if(!channels.contains(m_channel.ChannelGuid))
				{
				channels.add(m_channel.ChannelGuid);
				}
			PushToTalkManager.setServiceFollowedChannelIDs(channels);
			PushToTalkManager.setServiceChannel(m_channel.ChannelGuid, m_channel.ChannelName);
			}
		}

	private PatrolManager()
		{
		}

	/**
	 * Created on the first getInstance call and shared by every caller afterwards.
	 */
	private static PatrolManager m_instance;

	/**
	 * Parameter registration runs on every call, not only the one that creates the instance.
	 */
	public static PatrolManager getInstance(Context context)
		{
		if(m_instance == null)
			{
			m_instance = new PatrolManager();
			}
		registerSharedPreferences(context);
		return m_instance;
		}

	/**
	 * Declares each key's value type to the persistent store, then lets SettingsManager register
	 * its own keys with the same context.
	 */
	private static void registerSharedPreferences(Context context)
		{
		IPersistentStorage persistentManager = Repository.getPersistentManager();
		persistentManager.registerBoolParameter(PER_DEVICE_INITIALIZED);
		persistentManager.registerLongParameter(PER_LAST_ASSIGNMENT_DATE);
		persistentManager.registerStringParameter(PER_DEVICE_NAME);
		persistentManager.registerBoolParameter(PER_DEVICE_CANUNASSIGN);
		persistentManager.registerStringParameter(PER_SITE_ID);
		persistentManager.registerStringParameter(PER_GUARDROOM_ID);
		persistentManager.registerStringParameter(PER_GUARDROOM_NAME);
		persistentManager.registerStringParameter(PER_USER_ID);
		persistentManager.registerLongParameter(PER_LAST_SYNC_DATE);
		persistentManager.registerStringParameter(PER_LAST_SYNC_GUARDROOMID);

		persistentManager.registerStringParameter(PER_AUTHENTICATED_LOGIN);
		persistentManager.registerStringParameter(PER_AUTHENTICATED_PASSWORDHASH);
		persistentManager.registerStringParameter(PER_AUTHENTICATION_TOKEN);
		persistentManager.registerIntParameter(PER_ICONRESOURCEID);
		persistentManager.registerIntParameter(PER_LOGORESOURCEID);
		persistentManager.registerStringParameter(PER_LAST_USED_LOCALE);
		persistentManager.registerBoolParameter(PER_PTT_BUTTON_SHOWN);
		persistentManager.registerStringParameter(PER_DEVICEID);
		// The sync-date keys here are declared as int values, matching their registration type.
		persistentManager.registerIntParameter(PER_LAST_PARKING_VEHICLE_SYNC_DATE);
		persistentManager.registerIntParameter(PER_LAST_PARKING_VIOLATION_SYNC_DATE);
		persistentManager.registerIntParameter(PER_LAST_PERSON_SYNC_DATE);
		persistentManager.registerIntParameter(PER_LAST_COMPANYUSER_SYNC_DATE);
		persistentManager.registerIntParameter(PER_LAST_VISITORTAG_SYNC_DATE);
		persistentManager.registerIntParameter(PER_LAST_VISITPERMISSION_SYNC_DATE);
		persistentManager.registerIntParameter(PER_LAST_CAMPAIGNELEMENT_SYNC_DATE);
		persistentManager.registerStringParameter(PER_PACKAGE_INSTALLER);
		persistentManager.registerStringParameter(PER_MARKET_INSTALLER);
		persistentManager.registerBoolParameter(PER_IGNORE_BATTERY_OPTIMIZATIONS_REQUESTED);

		// These remaining keys are all stored as strings.
		persistentManager.registerStringParameter(PER_INSTANCE_KEY);
		persistentManager.registerStringParameter(PER_SADLID_BIGKEY);
		persistentManager.registerStringParameter(PER_SADLID_SMALLKEY);
		persistentManager.registerStringParameter(PER_ON_HOLD_TOUR_ID);
		persistentManager.registerStringParameter(PER_NATIXIS_BADGE_KEY_5);
		persistentManager.registerStringParameter(PER_LOUVRE_BADGE_KEY_A);
		persistentManager.registerStringParameter(PER_CAMPAIGN_HIERARCHYTYPE_ID);

		SettingsManager.registerSharedPreferences(context);
		}

	//endregion
	}
