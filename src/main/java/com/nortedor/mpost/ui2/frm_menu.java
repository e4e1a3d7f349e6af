/*
 * Runs the main menu screen, which has a dashboard list of cards and a left drawer of actions.
 * Both are rebuilt from configuration keys, user rights, session flags and database counts
 * whenever refreshMainMenu or a registered broadcast asks for it. Scanned tags are routed by strip
 * type to the matching screen or queued upload action. Leaving the session goes through
 * scheduleRestart, which sets startup flags that startLogoutTask consumes once the sync service is
 * bound. LogoutTask then tears services and session data down off the main thread, and
 * restartApplication opens either sign-on or the terminate screen. The running LogoutTask is
 * handed to a recreated activity through the retained non-configuration instance.
 */
package com.nortedor.mpost.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.audio.PushToTalkManager;
import app.bluetooth.ptt.BluetoothHub;
import app.bluetooth.ptt.BluetoothLinkManager;
import app.ui.callbacks.DialogDismissListener;
import com.nortedor.mpost.queued.action.EndPostQAE;
import com.nortedor.mpost.queued.action.StartPostQAE;
import com.nortedor.mpost.service.SynchronizationService;
import com.nortedor.mpost.ui2.badgecheck.frm_badge_check;
import com.nortedor.mpost.ui2.campaign.frm_campaign;
import com.nortedor.mpost.ui2.messaging.frm_messages;
import app.db.DatabaseManager;
import app.db.CursorAccessors;
import app.dialog.ActionClickListener;
import app.dialog.DialogClickListener;
import app.dispatch.DispatchRunnable;
import app.model4.AssignedAutoOpenedEvent;
import app.model4.AssignedOpenEvent;
import app.model4.BreakBucketOccurrence;
import app.model4.Course;
import app.model4.Event;
import app.model4.GpsBeacon;
import app.model4.Mail;
import app.model4.MissionOccurrence;
import app.model4.MissionTemplate;
import app.model4.NearbyLwpAlert;
import app.model4.RoundIncident;
import app.model4.ScheduledEvent;
import app.model4.Session;
import app.model4.ShiftInfo;
import app.model4.StripRecord;
import app.model4.ActionLog;
import app.model4.TrainingReminder;
import app.model4.TrainingReminderToAck;
import app.model4.Trip;
import app.model4.AssignableUser;
import executor.MainThreadExecutor;
import location.gps.GpsManager;
import app.bus.MPostHelper;
import app.listeners.DialogConfirmListener;
import app.listeners.ScreenFlags;
import app.listeners.MenuActionClickListener;
import app.listeners.MenuClickListener;
import app.listeners.MenuClickListener2;
import app.listeners.MenuTagClickListener;
import app.listeners.StatusBarActivity;
import app.listeners.SyncServiceActivity;
import app.missions.MissionItem;
import app.model2.AttachmentRef;
import app.model2.ChecklistEntry;
import app.model2.ContactModel;
import app.model2.EventState;
import app.model2.Container;
import app.model2.RoundStrips;
import app.model4.EventOccurrence;
import app.model2.ItemKind;
import app.model2.NameParts;
import app.model2.Report;
import app.model2.SectionEntry;
import app.model2.TitledItem;
import app.util.NfcPayloadParser;
import androidx.core.app.ActivityCompat;
import app.ids.UiUtils;
import app.ids.StringIds;
import app.sync.AppBootstrap;
import app.sync.BreakManager;
import app.sync.CampaignData;
import app.sync.EventQueries;
import app.sync.FormSyncHelper;
import app.sync.MissionAlerts;
import app.sync.NearbyLwpAlerts;
import app.sync.ReportManager;
import app.sync.ScheduledEventNotifier;
import app.sync.SessionManager;
import app.sync.ShiftManager;
import app.sync.SoundPlayer;
import app.sync.SubscriptionFeatures;
import app.sync.SyncedEntity;
import app.sync.TourManager;
import app.sync.TranslationManager;
import androidx.core.content.ContextCompat;
import app.view.ViewInflater;
import app.sync3.FormEventSaver;
import app.view.ViewInflater;
import app.ui.rows.InProgressItem;
import app.util.DataStore;
import app.util.DeviceUtils;
import app.util.PrefStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;
import app.util.TrackingService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class frm_menu extends SyncServiceActivity
{
	public static final int REQUEST_NONE = 0;

	/**
	 * Auto-login details for the next restart: first holds the login, middle the password hash and
	 * last the tag id, matching how restartApplication maps them to intent extras. scheduleRestart
	 * sets it and startLogoutTask takes it, resetting the field to null.
	 */
	public NameParts pendingLogin;

	/**
	 * Non-null only while registered. refreshMainMenu creates and registers it; scheduleRestart,
	 * onStop and onDestroy unregister it and reset it to null, so the next refreshMainMenu
	 * registers a fresh one.
	 */
	public ChangeReceiver changeReceiver;

	public ListView dashboardList;

	public DrawerLayout drawerLayout;

	public ListView drawerList;

	public DashboardAdapter dashboardAdapter;

	public DrawerMenuAdapter drawerAdapter;

	/**
	 * True between onServiceBound and onServiceUnbound. startLogoutTask does nothing while it is
	 * false, so a restart requested before the service binds waits for the bind.
	 */
	public boolean resumed;

	/**
	 * When true, onServiceBound skips starting the sync workers and refreshMainMenu returns at
	 * once. It is set while an audit or campaign screen stands in as main menu or a restart is
	 * pending, and it is saved in the instance state. The request-code 7 result paths clear it.
	 */
	public boolean avoidAutoStart;

	/**
	 * Set by scheduleRestart. startLogoutTask consumes it together with clearSession,
	 * startupSignOn and pendingLogin, resetting all four before the task starts, so a second call
	 * finds nothing pending and runs nothing.
	 */
	public boolean startupPending;

	public boolean startupSignOn;

	public boolean clearSession;

	/**
	 * The running LogoutTask, or null. It is handed over across configuration changes through
	 * onRetainCustomNonConfigurationInstance and picked up again in onCreate.
	 */
	public LogoutTask logoutTask = null;

	/**
	 * Shown, indeterminate and non-cancelable, while LogoutTask runs; restartApplication dismisses
	 * it and resets the field.
	 */
	public ProgressDialog progressDialog = null;

	/**
	 * Returns true when NEED_SHIFT_FOR_ACTION is not configured. Otherwise it returns true only if
	 * a current shift exists, its status is known and it is in shift, so no shift or an unknown
	 * status counts as out of shift. Tag actions, drawer items and dashboard cards are all gated
	 * on this result.
	 */
	public static boolean isShiftActive(Context context)
	{
		boolean active;
		if (ServiceLocator.persistentConfig.hasKey(context, "NEED_SHIFT_FOR_ACTION"))
		{
			ShiftInfo shift = ShiftManager.getCurrentShift(context);
			active = shift != null && shift.shiftStatusKnown ? shift.inShift : false;
		}
		else
		{
			active = true;
		}
		return active;
	}

	/**
	 * The toast shown by each tag or quit action that is refused because
	 * TourManager.loadCurrentTour returns a tour.
	 */
	public final void showCannotDoPendingTour()
	{
		Toast.makeText(this, TranslationManager.getTranslation(StringIds.mpost_menu_cannot_dothat_pending_tour), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the badge check screen with the scanned number only when isShiftActive holds and
	 * BADGECHECK_ENABLED is set; otherwise the scan is ignored.
	 */
	@Override
	public final void onBadgeDiscovered(String badgeNumber)
	{
		PrefStore config = ServiceLocator.persistentConfig;
		if (isShiftActive(this) && config.hasKey(this, "BADGECHECK_ENABLED"))
		{
			Intent intent = new Intent(this, frm_badge_check.class);
			intent.putExtra("ScannedBadgeNumber", badgeNumber);
			startActivity(intent);
		}
	}

	/**
	 * Resolves the scanned id to a strip record and dispatches on its strip type. Each recognised
	 * type returns after its branch even when its checks fail, so an unmet condition never falls
	 * through to the later cases. Strips of any other type, and ids with no strip, go to the
	 * officer details screen when the AIRPORT_CERTIFICATION_OVERVIEW right is held, then to a
	 * sign-on prompt for another user's tag, and only then to a toast.
	 */
	@Override
	public final void onTagDiscovered(String tagId, String source)
	{
		PrefStore config = ServiceLocator.persistentConfig;
		boolean inShift = isShiftActive(this);
		// A null result means the id is not a known strip. With AcceptReversedTagID the reversed
		// id is tried as a second lookup.
		StripRecord tag = MPostHelper.findReference(tagId);
		if (tag == null && config.hasKey(this, "AcceptReversedTagID"))
		{
			tag = MPostHelper.findReference(NfcPayloadParser.reverseTagId(tagId));
		}
		// Stays null. It is passed as the GpsLocation extra when the start-shift GPS check returns
		// no location.
		byte[] noLocation = null;
		String kind;
		if (tag != null)
		{
			kind = tag.stripType;
		}
		else
		{
			kind = null;
		}
		// kind becomes an empty string when no strip was found. Every type branch below is
		// therefore reached only with a non-null tag, so those branches read tag fields without a
		// null check.
		if (kind == null)
		{
			kind = "";
		}

		if (kind.equals("CourseStrip"))
		{
			if (inShift && config.hasKey(this, "TOUR_ENABLED"))
			{
				String courseId = (tag != null ? tag : new StripRecord()).objectId;
				ChecklistEntry course;
				if (!StringUtils.isBlank(courseId))
				{
					course = (ChecklistEntry) MPostHelper.instantiateWithString(ChecklistEntry.class, courseId);
				}
				else
				{
					course = null;
				}
				// The course must be instantiated, the action allowed and TourManager.startRound
				// must return non-null before the tour screen opens. The screen gets the scanned
				// reference and technology, with NFC used when the strip records no technology.
				if (course != null && AppBootstrap.isActionAllowed(this) && TourManager.startRound(course, null) != null)
				{
					Intent intent = new Intent(this, frm_course_main.class);
					intent.putExtra("AutomaticTagScanId", tag.reference);
					String technology = tag.technology;
					intent.putExtra("AutomaticTagScanTech", StringUtils.isBlank(technology) ? "NFC" : technology);
					startActivity(intent);
				}
			}
			return;
		}

		if (kind.equals("IncidentStrip"))
		{
			if (inShift && config.hasKey(this, "DAR_ENABLED") && AppBootstrap.isActionAllowed(this))
			{
				SoundPlayer.playConfirmation(this);
				String incidentId = (tag == null ? new StripRecord() : tag).objectId;
				AttachmentRef incident;
				if (!StringUtils.isBlank(incidentId))
				{
					incident = (AttachmentRef) MPostHelper.instantiateWithString(AttachmentRef.class, incidentId);
				}
				else
				{
					incident = null;
				}
				// A new Report for the incident is created with the current date and synced first,
				// so the DAR entry screen receives its record key.
				if (incident != null)
				{
					Date date = StringUtils.currentDate(this);
					Report occurrence = new Report(incident, null, date);
					occurrence.sync();
					Intent intent = new Intent(this, frm_darentry_main.class);
					intent.putExtra("RoundIncidentOccurrenceId", occurrence.getRecordKey());
					startActivity(intent);
				}
			}
			return;
		}

		if (kind.equals("EventStrip"))
		{
			if (inShift && config.hasKey(this, "REPORT_ENABLED") && AppBootstrap.isActionAllowed(this))
			{
				// Only the first event matching the strip's object id is opened. No match means no
				// confirmation sound and no screen.
				SyncedEntity event = EventQueries.findFirstEvent(tag.objectId);
				if (event != null)
				{
					SoundPlayer.playConfirmation(this);
					Intent intent = new Intent(this, frm_event_main.class);
					intent.putExtra("EventId", event.getRecordKey());
					startActivity(intent);
				}
			}
			return;
		}

		if (kind.equals("Material"))
		{
			if (inShift)
			{
				PrefStore featureConfig = ServiceLocator.persistentConfig;
				// Materials need a non-limited subscription plus MATERIAL_ENABLED. The strip's
				// objectId and extraOne are passed as material id and name.
				if (!SubscriptionFeatures.isLimitedSubscription(this) && featureConfig.hasKey(this, "MATERIAL_ENABLED"))
				{
					SoundPlayer.playConfirmation(this);
					Intent intent = new Intent(this, frm_material_menu.class);
					intent.putExtra("MaterialID", tag.objectId);
					intent.putExtra("MaterialName", tag.extraOne);
					startActivity(intent);
				}
			}
			return;
		}

		if (kind.equals("StartShiftTag"))
		{
			if (config.hasKey(this, "SHIFT_ENABLED"))
			{
				// Shift changes by tag are refused while a tour is loaded as current.
				if (TourManager.loadCurrentTour() != null)
				{
					showCannotDoPendingTour();
				}
				else if (config.hasKey(this, "MobileStartEndShiftWithTagOnly") || !config.hasKey(this, "START_SHIFT_WITH_PICTURE"))
				{
					// The GPS constraint parsed from configuration decides whether the device is
					// within range. Out of range, the shift screen opens instead of the shift
					// starting.
					ShiftManager.GpsCheckResult check = ShiftManager.checkStartShiftGps(ShiftManager.parseStartShiftGpsConstraint(this));
					if (check.withinRange)
					{
						boolean changeSite = config.hasKey(this, "CHANGE_SITE_AUTOMATICALLY");
						TrackPoint location = check.location;
						// With CHANGE_SITE_AUTOMATICALLY, the site-change start screen receives
						// the encoded location and starts the shift there. Without it, the shift
						// starts here with that location and a notification screen reports it.
						if (changeSite)
						{
							Intent intent = new Intent(this, frm_shift_changesite_start.class);
							intent.putExtra("GpsLocation", location != null ? location.encode() : noLocation);
							startActivity(intent);
						}
						else
						{
							ShiftManager.startShift(false, null, null, location, null);
							Intent intent = new Intent(this, frm_notification.class);
							intent.putExtra("IconResourceID", 2131165407);
							int shiftStartText = StringIds.mview_log_entry_shift_start;
							intent.putExtra("Text", TranslationManager.getTranslation(shiftStartText));
							intent.putExtra("Title", TranslationManager.getTranslation(shiftStartText));
							startActivity(intent);
						}
						SoundPlayer.playConfirmation(this);
					}
					else
					{
						startActivity(new Intent(this, frm_shift.class));
					}
				}
			}
			return;
		}

		if (kind.equals("EndShiftTag"))
		{
			if (config.hasKey(this, "SHIFT_ENABLED"))
			{
				if (TourManager.loadCurrentTour() != null)
				{
					showCannotDoPendingTour();
				}
				else
				{
					// Ending a shift by tag checks only SHIFT_ENABLED and the absence of a current
					// tour; there is no in-shift or GPS check.
					ShiftManager.endShift();
					SoundPlayer.playConfirmation(this);
					Intent intent = new Intent(this, frm_notification.class);
					intent.putExtra("IconResourceID", 2131165406);
					int shiftEndText = StringIds.mview_log_entry_shift_end;
					intent.putExtra("Text", TranslationManager.getTranslation(shiftEndText));
					intent.putExtra("Title", TranslationManager.getTranslation(shiftEndText));
					startActivity(intent);
				}
			}
			return;
		}

		if (kind.equals("StartPostStrip"))
		{
			if (TourManager.loadCurrentTour() != null)
			{
				showCannotDoPendingTour();
			}
			else if (inShift)
			{
				// The post id comes from the strip's extraThree and the timestamp is
				// StringUtils.minutesOf the current date. The action is queued through
				// MPostHelper.requestUpload, not sent from here.
				String userId = SessionManager.getUserId();
				String postId = tag.extraThree;
				int timestamp = StringUtils.minutesOf(StringUtils.currentDate(this));
				StartPostQAE action = new StartPostQAE(0);
				action.employeeId = userId;
				action.postId = postId;
				action.timestamp = timestamp;
				MPostHelper.requestUpload(action);
				SoundPlayer.playConfirmation(this);
				Intent intent = new Intent(this, frm_notification.class);
				intent.putExtra("IconResourceID", 2131165401);
				int postStartText = StringIds.mview_log_entry_post_start;
				intent.putExtra("Text", TranslationManager.getTranslation(postStartText));
				intent.putExtra("Title", TranslationManager.getTranslation(postStartText));
				startActivity(intent);
			}
			return;
		}

		if (kind.equals("EndPostStrip"))
		{
			// Unlike the start-post case, ending a post does not check for a current tour.
			if (inShift)
			{
				String userId = SessionManager.getUserId();
				int timestamp = StringUtils.minutesOf(StringUtils.currentDate(this));
				EndPostQAE action = new EndPostQAE(0);
				action.userId = userId;
				action.timestamp = timestamp;
				MPostHelper.requestUpload(action);
				SoundPlayer.playConfirmation(this);
				Intent intent = new Intent(this, frm_notification.class);
				intent.putExtra("IconResourceID", 2131165402);
				int postEndText = StringIds.mview_log_entry_post_end;
				intent.putExtra("Text", TranslationManager.getTranslation(postEndText));
				intent.putExtra("Title", TranslationManager.getTranslation(postEndText));
				startActivity(intent);
			}
			return;
		}

		if (kind.equals("StartPauseStrip"))
		{
			if (inShift && SubscriptionFeatures.isBreakEnabled(this))
			{
				// Break start takes the strip's extraThree and objectId, and the notification text
				// is the strip's extraOne.
				BreakManager.startBreak(tag.extraThree, tag.objectId);
				SoundPlayer.playConfirmation(this);
				Intent intent = new Intent(this, frm_notification.class);
				intent.putExtra("IconResourceID", 2131165391);
				intent.putExtra("Text", tag.extraOne);
				intent.putExtra("Title", TranslationManager.getTranslation(StringIds.mview_log_entry_break_start));
				startActivity(intent);
			}
			return;
		}

		if (kind.equals("EndPauseStrip"))
		{
			if (inShift && SubscriptionFeatures.isBreakEnabled(this))
			{
				SoundPlayer.playConfirmation(this);
				Intent intent;
				// When BreakManager.canStartBreak reports true, the break is ended right away with
				// a notification. Otherwise the break screen opens with ShouldCloseBreak set.
				if (BreakManager.canStartBreak())
				{
					BreakManager.endBreak(null);
					intent = new Intent(this, frm_notification.class);
					intent.putExtra("IconResourceID", 2131165392);
					int breakEndText = StringIds.mview_log_entry_break_end;
					intent.putExtra("Text", TranslationManager.getTranslation(breakEndText));
					intent.putExtra("Title", TranslationManager.getTranslation(breakEndText));
				}
				else
				{
					intent = new Intent(this, frm_break.class);
					intent.putExtra("ShouldCloseBreak", true);
				}
				startActivity(intent);
			}
			return;
		}

		if (kind.equals("SetControllerGuardroom"))
		{
			if (FormSyncHelper.hasRight("CAN_CHANGE_GUARDROOM"))
			{
				String guardroomId = tag.objectId;
				// A blank id, or the guardroom already in use, does nothing. Request code 1 brings
				// the result back to onActivityResult, which continues with the guardroom
				// assignment.
				if (!StringUtils.isBlank(guardroomId) && !guardroomId.equals(AppBootstrap.getGuardroomId()))
				{
					if (TourManager.loadCurrentTour() != null)
					{
						showCannotDoPendingTour();
					}
					else
					{
						SoundPlayer.playConfirmation(this);
						Intent intent = new Intent(this, frm_change_guardroom.class);
						intent.putExtra("CheckAutoSelectGuardroomId", guardroomId);
						startActivityForResult(intent, 1);
					}
				}
			}
			return;
		}

		if (kind.equals("VisitorPerson"))
		{
			if (inShift && SubscriptionFeatures.isVisitorEnabled(this) && AppBootstrap.isActionAllowed(this) && !StringUtils.isBlank(tag.objectId))
			{
				Session session = SessionManager.getSession();
				// Visitor scans also need the session's isMuted flag, the same flag that gates
				// visitor items in the drawer and on the dashboard.
				if (session != null && session.isMuted)
				{
					Intent intent = new Intent(this, frm_visitor_main.class);
					intent.putExtra("TagScanReference", tag.reference);
					startActivity(intent);
				}
			}
			return;
		}

		if (kind.equals("Bunch"))
		{
			if (inShift && SubscriptionFeatures.isBunchEnabled(this) && AppBootstrap.isActionAllowed(this) && !StringUtils.isBlank(tag.objectId))
			{
				Session session = SessionManager.getSession();
				// Bunch scans need the session's isPrivate flag, the same flag that gates bunch
				// items elsewhere on this screen.
				if (session != null && session.isPrivate)
				{
					Intent intent = new Intent(this, frm_bunch_main.class);
					intent.putExtra("TagScanReference", tag.reference);
					startActivity(intent);
				}
			}
			return;
		}

		// Reached only by strips of an unhandled type or by ids with no strip. Holding this right
		// claims every such scan, so users with it never reach the user tag check below.
		if (FormSyncHelper.hasRight("AIRPORT_CERTIFICATION_OVERVIEW"))
		{
			if (inShift)
			{
				SoundPlayer.playConfirmation(this);
				Intent intent = new Intent(this, frm_officerdetails_select.class);
				intent.putExtra("TagID", tagId);
				intent.putExtra("Purpose", 1);
				startActivity(intent);
			}
			return;
		}

		// A tag of another user offers to sign on as that user.
		AssignableUser userTag = MPostHelper.loadUserTagSession(tagId);
		// A scan of the user who is already signed on is silently ignored.
		if (userTag != null)
		{
			if (!userTag.userId.equals(SessionManager.getUserId()))
			{
				if (TourManager.loadCurrentTour() != null)
				{
					showCannotDoPendingTour();
				}
				else
				{
					String login = userTag.login;
					// first, middle and last carry the login, password hash and tag id to
					// restartApplication's AutoLog extras. The hash stays null here, so sign-on
					// receives only the login and the tag id.
					NameParts autoLogin = new NameParts();
					autoLogin.first = login;
					autoLogin.middle = null;
					autoLogin.last = tagId;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(true);
					builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_menu_change_user_title));
					builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_menu_change_user_message));
					// The positive button hands autoLogin to DialogClickListener; a cancel or No
					// leaves the session untouched.
					builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new DialogClickListener(this, 13, autoLogin));
					builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DialogDismissListener(18));
					builder.create().show();
				}
			}
			return;
		}

		// Known strips of an unhandled type show their own extraOne text; unknown ids show the
		// translated unknown-tag text.
		String message = tag != null ? tag.extraOne : TranslationManager.getTranslation(StringIds.mpost_menu_unknown_tag);
		Toast.makeText(AppBootstrap.appContext, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Toggles the drawer. onKeyDown calls this with a null view for the menu key, and the view is
	 * not used.
	 */
	@Override
	public final void onPopupClick(View view)
	{
		if (drawerLayout.isDrawerOpen(drawerList))
		{
			drawerLayout.closeDrawer(drawerList);
		}
		else
		{
			drawerLayout.openDrawer(drawerList);
		}
	}

	/**
	 * When an assignment change leaves no session, the app restarts to the sign-on screen.
	 */
	@Override
	public final void onAssignmentChanged()
	{
		if (SessionManager.getSession() == null)
		{
			scheduleRestart(false, true, null);
		}
	}

	/**
	 * Unless avoidAutoStart is set, the sync service is started in this order: PTT, timer
	 * settings, awaitReady, then workers. resumed is set before startLogoutTask so that a restart
	 * queued while unbound runs now.
	 */
	@Override
	public final void onServiceBound()
	{
		if (!avoidAutoStart)
		{
			SynchronizationService syncService = this.syncService;
			syncService.enablePtt();
			syncService.applyTimerSettings();
			syncService.awaitReady(false);
			syncService.startWorkers();
		}
		resumed = true;
		startLogoutTask();
	}

	@Override
	public final void onServiceUnbound()
	{
		// Clearing resumed makes startLogoutTask wait for the next bind.
		resumed = false;
	}

	/**
	 * Auto-opens at most one assigned event per call, and only with REPORT_ENABLED set and nothing
	 * pending in syncInfo. The query picks an assigned open event whose event has AutoOpen = 1 and
	 * whose id is not yet recorded in AssignedAutoOpenedEvent.
	 */
	public final void openAssignedOpenEvents()
	{
		if (ServiceLocator.persistentConfig.hasKey(this, "REPORT_ENABLED") && ServiceLocator.syncInfo.isEmpty())
		{
			// Find first assigned auto-open event that was not yet opened.
			String query = "SELECT aoe.* FROM AssignedOpenEvent aoe\n" +
					"INNER JOIN Event e ON aoe.EventID = e.Id AND e.AutoOpen = 1\n" +
					"WHERE aoe.Id NOT IN (SELECT Id FROM AssignedAutoOpenedEvent)";
			// querySingle returns null when no row matches, which ends the call without starting a
			// task.
			AssignedOpenEvent assignedEvent = DatabaseManager.querySingle(AppBootstrap.appContext, AssignedOpenEvent.class, query, null);
			if (assignedEvent != null)
			{
				// A single-thread executor runs TagValidationTask off the main thread, and the
				// callback runs on the main thread. shutdown in the finally block refuses new
				// submissions but lets the submitted task finish.
				ExecutorService executorService = Executors.newSingleThreadExecutor();
				try
				{
					new MainThreadExecutor().runCallableOnMain(executorService, new TagValidationTask(assignedEvent.id), new CursorAccessors()
					{
						// Failures of the validation task are dropped, so the event is simply not
						// opened on this call.
						@Override
						public final void onException(Exception e)
						{
						}

						@Override
						public final void bindItem(Object result)
						{
							String eventId = (String) result;
							if (!StringUtils.isBlank(eventId))
							{
								AssignedAutoOpenedEvent autoOpened = new AssignedAutoOpenedEvent();
								StatusBarActivity activity = frm_menu.this;
								// The AssignedAutoOpenedEvent row keyed by the event id keeps the
								// same event from being opened twice; if that row already exists,
								// nothing happens.
								if (!autoOpened.loadByStringId(activity, eventId))
								{
									// Remember the event as auto-opened, then open it.
									autoOpened.eventId = eventId;
									autoOpened.insertFromContext(activity);
									Intent intent = new Intent(activity, frm_event_main.class);
									intent.putExtra("EventOccurrenceId", eventId);
									activity.startActivity(intent);
								}
							}
						}
					});
				}
				finally
				{
					executorService.shutdown();
				}
			}
		}
	}

	/**
	 * Runs only when the service is bound and a restart is pending. Each pending flag is read and
	 * reset before the task starts, so one request is consumed exactly once.
	 */
	public final void startLogoutTask()
	{
		if (resumed)
		{
			SynchronizationService syncService = this.syncService;
			if (startupPending)
			{
				startupPending = false;
				boolean clear = clearSession;
				clearSession = false;
				boolean showSignOn = startupSignOn;
				startupSignOn = false;
				NameParts autoLogin = pendingLogin;
				pendingLogin = null;
				// Indeterminate and non-cancelable, so the user cannot dismiss it while LogoutTask
				// runs.
				progressDialog = ProgressDialog.show(this, null, TranslationManager.getTranslation(StringIds.mpost_please_wait), true, false);

				LogoutTask task = new LogoutTask();
				task.finished = false;
				task.syncService = syncService;
				task.clearSession = clear;
				task.showSignOn = showSignOn;
				task.autoLogin = autoLogin;
				task.activity = this;
				logoutTask = task;
				// Keeping the task in logoutTask lets onRetainCustomNonConfigurationInstance carry
				// it to a recreated activity.
				task.execute();
			}
		}
	}

	/**
	 * openDarEntrySelect, like openEventSelect and openCourseSelect, opens its picker only when
	 * AppBootstrap.isActionAllowed holds.
	 */
	public final void openDarEntrySelect()
	{
		if (AppBootstrap.isActionAllowed(this))
		{
			ViewInflater.openActivity(this, this, frm_darentry_select.class);
		}
	}

	public final void closeDrawer()
	{
		if (drawerLayout.isDrawerOpen(drawerList))
		{
			drawerLayout.closeDrawer(drawerList);
		}
	}

	/**
	 * Entry point for leaving the session, and a no-op once the activity is finishing.
	 * clearSession asks LogoutTask to clear the stored session, showSignOn picks sign-on over the
	 * terminate screen, and autoLogin pre-fills the sign-on screen.
	 */
	public final void scheduleRestart(boolean clearSession, boolean showSignOn, NameParts autoLogin)
	{
		if (!isFinishing())
		{
			// Unregistering first stops broadcasts from refreshing the menu while the restart is
			// pending.
			if (changeReceiver != null)
			{
				StringUtils.unregisterReceiver(this, changeReceiver);
				changeReceiver = null;
			}

			// avoidAutoStart keeps refreshMainMenu and onServiceBound from starting work while the
			// pending restart waits for the service.
			avoidAutoStart = true;
			startupPending = true;
			this.clearSession = clearSession;
			startupSignOn = showSignOn;
			pendingLogin = autoLogin;
			startLogoutTask();
		}
	}

	/**
	 * Routes results by request code. Paths that return leave the menu as it is. Paths that break
	 * out of the switch fall to scheduleRestart(false, false, null), which opens the terminate
	 * screen. Example: code 2 with a non-OK result breaks, so the application restarts.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		String guardroomId = null;

		switch (requestCode)
		{
			// The guardroom picked on the change screen, which a SetControllerGuardroom scan
			// opens, goes on to the assignment screen with request code 2. A missing id or a
			// non-OK result ends here without a restart.
			case 1:
				if (resultCode == Activity.RESULT_OK)
				{
					if (data != null)
					{
						guardroomId = data.getStringExtra("GuardroomId");
					}
					if (!StringUtils.isBlank(guardroomId))
					{
						Intent intent = new Intent(this, frm_assign_to_guardroom.class);
						intent.putExtra("GuardroomId", guardroomId);
						startActivityForResult(intent, 2);
						return;
					}
				}
				return;

			// An OK assignment keeps the menu; any other result restarts the application.
			case 2:
				if (resultCode != Activity.RESULT_OK)
				{
					break;
				}
				return;

			// Code 3 comes from openMessages; after messages, only the dashboard cards are
			// recounted.
			case 3:
			case 4:
				DashboardAdapter.refreshCards(dashboardAdapter);
				return;

			// Result of the synchronize screen. The service is restarted when the result is OK or
			// LAST_SYNC_DATE is not 0. A non-OK result while LAST_SYNC_DATE reads 0 breaks out and
			// restarts the application.
			case 5:
			{
				if (resultCode != Activity.RESULT_OK && ServiceLocator.preferences.readLongValue(this, "LAST_SYNC_DATE") == 0L)
				{
					break;
				}
				// Restart the synchronization service.
				SynchronizationService syncService = this.syncService;
				if (syncService != null)
				{
					syncService.enablePtt();
					syncService.applyTimerSettings();
					syncService.awaitReady(false);
					syncService.startWorkers();
				}
				return;
			}

			// On OK, the drawer is rebuilt and a password-changed toast is shown; other results
			// change nothing.
			case 6:
				if (resultCode == Activity.RESULT_OK)
				{
					DrawerMenuAdapter drawerAdapter = this.drawerAdapter;
					if (drawerAdapter != null)
					{
						drawerAdapter.rebuild();
					}
					Toast.makeText(this, TranslationManager.getTranslation(StringIds.mpost_change_password_done), Toast.LENGTH_LONG).show();
				}
				return;

			// Code 7 comes from the audit or campaign screen that refreshMainMenu opens as main
			// menu. DelegateMenuAction 1 clears the session and opens the terminate screen. 2
			// opens the synchronize screen with code 5 and clears avoidAutoStart. Any other value
			// returns with avoidAutoStart still set.
			case 7:
				if (resultCode == Activity.RESULT_OK)
				{
					int delegateMenuAction;
					if (data != null)
					{
						delegateMenuAction = data.getIntExtra("DelegateMenuAction", 0);
					}
					else
					{
						delegateMenuAction = 0;
					}
					if (delegateMenuAction != 1)
					{
						if (delegateMenuAction != 2)
						{
							return;
						}
						startActivityForResult(new Intent(this, frm_synchronize.class), 5);
						avoidAutoStart = false;
						return;
					}
					scheduleRestart(true, false, null);
					return;
				}
				// A non-OK result clears avoidAutoStart and reruns refreshMainMenu, which under
				// the same configuration opens that screen again.
				avoidAutoStart = false;
				refreshMainMenu();
				return;

			case 8:
			case 9:
				DashboardAdapter.refreshCards(dashboardAdapter);
				return;

			default:
				return;
		}
		scheduleRestart(false, false, null);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate; closeButton and featureFlags are read from the
		// base class after that call.
		setContentView(2131427538);
		super.onCreate(savedInstanceState);

		ImageView closeButton = this.closeButton;
		if (closeButton != null)
		{
			closeButton.setImageResource(2131165305);
		}

		// The dashboard shows the break bucket and nearby alerts as cards, not as pop-ups.
		ScreenFlags featureFlags = this.featureFlags;
		featureFlags.breakPopup = false;
		featureFlags.nearbyAlert = false;

		dashboardList = (ListView) findViewById(2131231517);
		drawerLayout = (DrawerLayout) findViewById(2131231137);
		drawerList = (ListView) findViewById(2131231497);
		dashboardAdapter = new DashboardAdapter(this);
		drawerAdapter = new DrawerMenuAdapter(this);
		// A LogoutTask handed over by onRetainCustomNonConfigurationInstance is reattached here.
		// If it already finished while detached, its onPostExecute found no activity, so the
		// restart it would have done happens here instead.
		LogoutTask task = (LogoutTask) getLastCustomNonConfigurationInstance();
		logoutTask = task;
		if (task != null)
		{
			task.activity = this;
			if (task.finished)
			{
				restartApplication(task.showSignOn, task.autoLogin);
			}
		}

		dashboardList.setAdapter(dashboardAdapter);
		drawerList.setAdapter(drawerAdapter);

		// A recreated activity restores avoidAutoStart from the saved state; only a fresh start
		// loads the alert sound.
		if (savedInstanceState != null)
		{
			avoidAutoStart = savedInstanceState.getBoolean("AvoidAutomaticStartEvents");
		}
		else
		{
			SoundPlayer.loadAlertSound(this, SoundPlayer.getSoundPool());
		}
	}

	@Override
	public final void onDestroy()
	{
		// Unregistering here and in onStop mirrors the registration in refreshMainMenu, which
		// onStart calls.
		if (changeReceiver != null)
		{
			StringUtils.unregisterReceiver(this, changeReceiver);
			changeReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Request code 0 is handled here. The Bluetooth manager reloads bonded devices and both
		// profiles, and the cards are rebuilt so the permission cards reflect the new grants.
		// Other codes go to the base class.
		if (requestCode == 0)
		{
			BluetoothLinkManager manager = BluetoothHub.activeManager;
			if (manager != null)
			{
				manager.loadBondedDevices();
				manager.updateProfile(manager.headset, manager.headsetDevices);
				manager.updateProfile(manager.a2dp, manager.a2dpDevices);
			}
			DashboardAdapter.refreshCards(dashboardAdapter);

			// Tracking starts when fine location was among the requested permissions; grantResults
			// is not consulted, and the loop returns at the first match.
			for (int i = permissions.length - 1; i >= 0; i--)
			{
				if ("android.permission.ACCESS_FINE_LOCATION".equals(permissions[i]))
				{
					SynchronizationService syncService = this.syncService;
					if (syncService != null)
					{
						GpsManager.startTracking(syncService, true);
					}
					return;
				}
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// The status bar shows the guardroom session's title, or null text when there is no
		// guardroom session.
		TitledItem guardroom = AppBootstrap.guardroomSession;
		setStatusText(guardroom != null ? guardroom.getTitle() : null);
	}

	@Override
	public final void onStop()
	{
		if (changeReceiver != null)
		{
			StringUtils.unregisterReceiver(this, changeReceiver);
			changeReceiver = null;
		}
		super.onStop();
	}

	/**
	 * Tears the screen down in this order: unbind the service if bound, cancel patrol
	 * notifications, dismiss the progress dialog, open the next screen, and always finish.
	 */
	public final void restartApplication(boolean showSignOn, NameParts autoLogin)
	{
		// Clear all components.
		if (bound)
		{
			unbindService(serviceConnection);
			bound = false;
		}
		AppBootstrap.cancelPatrolNotifications();
		if (progressDialog != null)
		{
			// Dialog.dismiss throws IllegalArgumentException when its window is no longer
			// attached; that case is ignored and the field is still cleared.
			try
			{
				progressDialog.dismiss();
			}
			catch (IllegalArgumentException ignore)
			{
			}
			progressDialog = null;
		}

		// Restart
		Intent intent;
		// Sign-on gets the AutoLog extras only when autoLogin is given. showSignOn false opens the
		// terminate screen instead.
		if (showSignOn)
		{
			intent = new Intent(this, frm_signon.class);
			if (autoLogin != null)
			{
				intent.putExtra("AutoLog", true);
				intent.putExtra("AutoLogLogin", autoLogin.first);
				intent.putExtra("AutoLogPasswordHash", autoLogin.middle);
				intent.putExtra("AutoLogTagID", autoLogin.last);
			}
		}
		else
		{
			intent = new Intent(this, frm_terminate_application.class);
		}

		// A missing target activity is ignored, and finish still runs.
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException ignore)
		{
		}
		finish();
	}

	/**
	 * Collects the runtime permissions the enabled features need into a set, so duplicates
	 * collapse, such as ACCESS_FINE_LOCATION added by both tracking checks. The returned order
	 * follows the HashSet, not the order of adds. Below API 23 the list is empty.
	 */
	public final ArrayList<String> getRequiredPermissions()
	{
		HashSet<String> permissions = new HashSet<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				permissions.add("android.permission.POST_NOTIFICATIONS");
			}

			// Tracking rights.
			boolean pinRequired = false;
			if (GpsManager.isTrackingAllowed(this, false))
			{
				permissions.add("android.permission.ACCESS_FINE_LOCATION");
				// Background location is added only on API 29 exactly.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
				{
					permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
				}
				// Bluetooth connect and scan are requested on API 31 and later only when at least
				// one GpsBeacon record is stored.
				if (DatabaseManager.countRecords(AppBootstrap.appContext, GpsBeacon.class, null, null) > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				{
					permissions.add("android.permission.BLUETOOTH_CONNECT");
					permissions.add("android.permission.BLUETOOTH_SCAN");
				}
			}

			// Check if PTT plugin was enabled with specific features.
			boolean pttEnabled = ServiceLocator.persistentConfig.hasKey(this, "PTT_ENABLED");
			// pinRequired ends true only when PTT_ENABLED is set and the session has a non-blank
			// pinCode. With PTT off it stays false.
			if (pttEnabled)
			{
				Session session = SessionManager.getSession();
				if (session != null)
				{
					pinRequired = !StringUtils.isBlank(session.pinCode);
				}
			}
			else
			{
				pinRequired = pttEnabled;
			}
			// PTT with a PIN needs the microphone, and on API 31 and later also Bluetooth and
			// phone state.
			if (pinRequired)
			{
				permissions.add("android.permission.RECORD_AUDIO");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				{
					permissions.add("android.permission.BLUETOOTH_CONNECT");
					permissions.add("android.permission.BLUETOOTH_SCAN");
					permissions.add("android.permission.READ_PHONE_STATE");
				}
			}

			// Check if main tracking service has any rights to request.
			TrackingService trackingService = ServiceLocator.trackingService;
			// With the tracking service connected, location is needed. Call and SMS permissions
			// are added only when their target, from getStatus or getName, is non-blank and the
			// manifest declares the permission.
			if (trackingService.isConnected(this))
			{
				permissions.add("android.permission.ACCESS_FINE_LOCATION");
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
				{
					permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
				}

				// Consider permissions to call notification target.
				if (!StringUtils.isBlank(trackingService.getStatus(this)) && DeviceUtils.Permissions.isPermissionDeclared(this, "android.permission.CALL_PHONE"))
				{
					permissions.add("android.permission.CALL_PHONE");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
					{
						permissions.add("android.permission.READ_PHONE_STATE");
					}
				}

				// Consider permissions to sms notification target.
				if (!StringUtils.isBlank(trackingService.getName(this)) && DeviceUtils.Permissions.isPermissionDeclared(this, "android.permission.SEND_SMS"))
				{
					permissions.add("android.permission.SEND_SMS");
				}
			}
		}
		return new ArrayList<String>(permissions);
	}

	/**
	 * True only on API 30 and later, when fine location is required and granted but background
	 * location is not. Example: fine granted and background denied gives true; both granted, or
	 * fine denied, gives false.
	 */
	public final boolean needsBackgroundLocation()
	{
		boolean needed = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getRequiredPermissions().contains("android.permission.ACCESS_FINE_LOCATION"))
		{
			// GPS must be allowed before background GPS is considered.
			boolean background = DeviceUtils.Permissions.hasPermissions(this, new String[] {"android.permission.ACCESS_BACKGROUND_LOCATION"});
			// A granted background permission makes gps true without a second check, but the next
			// test then fails because background is true.
			boolean gps = background || DeviceUtils.Permissions.hasPermissions(this, new String[] {"android.permission.ACCESS_FINE_LOCATION"});
			if (!background && gps)
			{
				needed = true;
			}
		}
		return needed;
	}

	/**
	 * Closes the drawer first; without the MESSAGE_MODULE right nothing opens. Request code 3
	 * makes onActivityResult recount the cards afterwards.
	 */
	public final void openMessages(boolean canAutoSelect)
	{
		closeDrawer();
		if (FormSyncHelper.hasRight("MESSAGE_MODULE"))
		{
			Intent intent = new Intent(this, frm_messages.class);
			intent.putExtra("CanAutoSelect", canAutoSelect);
			startActivityForResult(intent, 3);
		}
	}

	/**
	 * Decides what the menu shows on each start, in this order: nothing while avoidAutoStart is
	 * set, sign-on when the session is gone, back into a running event or active tour, an audit or
	 * campaign screen when configured, the next mandatory event, and otherwise the dashboard with
	 * its receiver, cards, drawer, trainings and auto-opened events.
	 */
	public final void refreshMainMenu()
	{
		if (avoidAutoStart)
		{
			return;
		}

		// Return to 'signon' if session is no longer available.
		if (SessionManager.getSession() == null)
		{
			scheduleRestart(false, true, null);
			return;
		}

		// Check if it has returned from an active patrol (event or tour).
		if (SessionManager.getSession() != null)
		{
			// A current event occurrence takes precedence over a tour, and a tour on hold does not
			// reopen the tour screen.
			SyncedEntity eventOcc = ReportManager.loadCurrent();
			if (eventOcc != null)
			{
				Intent intent = new Intent(this, frm_event_main.class);
				intent.putExtra("EventOccurrenceId", eventOcc.getRecordKey());
				startActivity(intent);
				return;
			}
			RoundStrips tour = TourManager.loadCurrentTour();
			if (tour != null && !TourManager.isTourOnHold(tour))
			{
				startActivity(new Intent(this, frm_course_main.class));
				return;
			}
		}

		// Determine the new main menu as configured.
		PrefStore config = ServiceLocator.persistentConfig;
		Intent intent;
		// Both replacement screens set avoidAutoStart, so this method does nothing until their
		// request-code 7 result clears it.
		if (config.hasKey(this, "USE_AUDIT_AS_MAIN_MENU"))
		{
			avoidAutoStart = true;
			intent = new Intent(this, frm_audit_select.class);
		}
		else
		{
			if (!config.hasKey(this, "USE_CASHI_AS_MAIN_MENU"))
			{
				// Take the next mandatory event of the session.
				String eventId;
				// The session's tags list acts as a queue of mandatory event ids. The first id is
				// removed under the SessionManager class lock, and the session is saved only when
				// that id is non-blank. Example: items [A, B] opens A with IsMandatory and leaves
				// [B]; the next call opens B; with [] the dashboard is built.
				synchronized (SessionManager.class)
				{
					Session session = SessionManager.getSession();
					Container mandatoryEvents;
					if (session != null && (mandatoryEvents = session.tags) != null)
					{
						ArrayList items = mandatoryEvents.items;
						if (!items.isEmpty())
						{
							eventId = (String) items.get(0);
							items.remove(0);
						}
						else
						{
							eventId = null;
						}
						if (!StringUtils.isBlank(eventId))
						{
							session.updateFromContext(AppBootstrap.appContext);
						}
					}
					else
					{
						eventId = null;
					}
				}
				if (!StringUtils.isBlank(eventId))
				{
					Intent eventIntent = new Intent(this, frm_event_main.class);
					eventIntent.putExtra("EventId", eventId);
					eventIntent.putExtra("IsMandatory", true);
					startActivity(eventIntent);
					return;
				}

				// Register events on session's change.
				if (changeReceiver == null)
				{
					// The receiver is created and registered once per start; onStop clears the
					// field so the next start registers a new one.
					changeReceiver = new ChangeReceiver();
					StringUtils.registerReceiver(this, "Broadcast.MESSAGE_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.POSTORDER_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.TASK_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.RIGHTS_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.SHIFTINFO_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.MISSION_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.VISITORLOAD_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.BUNCHEVENTLOAD_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "com.nortedor.shared.ConfigurationManager.CONFIG_CHANGED", changeReceiver);
					StringUtils.registerReceiver(this, "IValviRoManager.STATUS_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "IMobileGuardManager.CONNECTION_CHANGED", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.FIELDCHECK_UPDATE", changeReceiver);
					StringUtils.registerReceiver(this, "SOFTWARE_VERSION_LAST_CHANGED", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.SCHEDULEDEVENTHIGHLIGHT_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.SCHEDULEDEVENT_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.TRAININGSESSION_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.ASSIGNEDOPENEVENT_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.TRIP_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.PTTCHANNEL_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.USERTRAININGDATA_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.BREAK_NOTIFICATION_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.NEARBYLWPALERT_CHANGE", changeReceiver);
					StringUtils.registerReceiver(this, "Broadcast.LOCK_INITIALIZED", changeReceiver);
				}

				// Update dashboard's notifications.
				DashboardAdapter dashboardAdapter = this.dashboardAdapter;
				// The adapter's notifications list is final, so it is refilled in place rather
				// than replaced.
				ArrayList activeNotifications = ScheduledEventNotifier.getActiveNotifications();
				ArrayList<ScheduledEventNotifier.ScheduledState> scheduled = dashboardAdapter.notifications;
				scheduled.clear();
				scheduled.addAll(activeNotifications);

				// Flag mission(s).
				MissionOccurrence mission = DatabaseManager.queryOneWith(AppBootstrap.appContext, MissionOccurrence.class,
						"Active = 1 AND RealEndDate IS NULL AND RealStartDate IS NOT NULL", null, "PlannedStartDate ASC");
				// A mission already started and not yet ended wins, earliest planned first.
				// Otherwise, the first active, unstarted mission is taken whose planned window,
				// widened by the template's StartTolerance before and EndTolerance after (null
				// counts as 0), contains now. Example: planned 10:00 to 11:00 with tolerances 15
				// and 30 matches from 09:45 to 11:30.
				if (mission == null)
				{
					Context appContext = AppBootstrap.appContext;
					String date = StringUtils.formatDbDate(StringUtils.currentDate(appContext));
					String query = "SELECT mo.*\n" +
							"FROM MissionOccurrence mo\n" +
							"INNER JOIN MissionTemplate mt on mo.FK_MissionTemplate = mt.Id\n" +
							"WHERE mo.Active = 1\n" +
							"AND mo.RealStartDate IS NULL\n" +
							"AND ? between datetime(mo.PlannedStartDate, '-' || ifnull(mt.StartTolerance, 0) || ' minutes') AND datetime(mo.PlannedEndDate, '+' || ifnull(mt.EndTolerance, 0) || ' minutes')\n" +
							"ORDER BY mo.PlannedStartDate ASC";
					ArrayList missions = DatabaseManager.queryListRaw(appContext, MissionOccurrence.class, query, new String[] {date});
					if (!missions.isEmpty())
					{
						mission = (MissionOccurrence) missions.get(0);
					}
				}

				// activeMission must be set before refreshCards, which adds the mission card from
				// it.
				DashboardAdapter adapter = this.dashboardAdapter;
				adapter.activeMission = mission;
				DashboardAdapter.refreshCards(adapter);
				drawerAdapter.rebuild();

				// Verify assigned trainings to acknowledge.
				showAssignedTrainings(DatabaseManager.queryAllWith(AppBootstrap.appContext, TrainingReminderToAck.class, null, null, "Date ASC"));

				// Open assigned event occurrences.
				openAssignedOpenEvents();
				return;
			}
			avoidAutoStart = true;
			intent = new Intent(this, frm_campaign.class);
		}

		startActivityForResult(intent, 7);
	}

	/**
	 * Quitting is blocked by a current tour, then by an existing primary timer when tracking is
	 * connected or isValviRoAllowed holds. Only otherwise is the yes/no quit dialog shown, with
	 * ActionClickListener on yes.
	 */
	public final void confirmQuit()
	{
		// Cannot leave with a pending tour.
		if (TourManager.loadCurrentTour() != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_menu_quit_title));
			builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_menu_cannot_quit_pending_tour));
			builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogDismissListener(16));
			builder.create().show();
		}
		else
		{
			TrackingService trackingService = ServiceLocator.trackingService;
			if (trackingService.getPrimaryTimer() != null && (trackingService.isConnected(this) || isValviRoAllowed()))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_menu_quit_title));
				builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_menu_cannot_quit_pending_riskzone_timer));
				builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogDismissListener(17));
				builder.create().show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_menu_quit_title));
				builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_menu_quit_message));
				builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new ActionClickListener(7, this));
				builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DialogDismissListener(15));
				builder.create().show();
			}
		}
	}

	public final void openEventSelect()
	{
		if (AppBootstrap.isActionAllowed(this))
		{
			ViewInflater.openActivity(this, this, frm_event_select.class);
		}
	}

	/**
	 * Shows the first reminder and removes it from the list; the OK listener gets the remaining
	 * list, so reminders appear one dialog at a time. An empty list shows nothing.
	 */
	public final void showTrainingReminders(ArrayList reminders)
	{
		if (!reminders.isEmpty())
		{
			View view = getLayoutInflater().inflate(2131427391, null);

			TrainingReminder reminder = (TrainingReminder) reminders.remove(0);
			TextView trainingName = (TextView) view.findViewById(2131232443);
			TextView trainingLocation = (TextView) view.findViewById(2131232442);
			TextView trainingPreparation = (TextView) view.findViewById(2131232439);
			TextView trainingStatus = (TextView) view.findViewById(2131232440);

			Date trainingDate = reminder.date;
			trainingName.setText(reminder.name);
			trainingLocation.setText(reminder.location);
			trainingPreparation.setText(reminder.comment);

			Date currentDate = StringUtils.currentDate(this);
			// Days left count whole 24-hour periods, truncated toward zero, plus one. Example: 36
			// hours ahead gives 1 + 1 = 2; 10 hours ahead on the next calendar day gives 0 + 1 =
			// 1; 30 hours past gives -1 + 1 = 0.
			int daysBefore = (int) ((trainingDate.getTime() - currentDate.getTime()) / 86400000L) + 1;

			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

			// The same calendar day, compared as yyyyMMdd in the default locale, shows the
			// complete-today text instead of a count.
			if (format.format(trainingDate).equals(format.format(currentDate)))
			{
				trainingStatus.setText(TranslationManager.getTranslation(StringIds.mpost_training_reminder_complete_today));
			}
			else
			{
				trainingStatus.setText(TranslationManager.getFormattedTranslation(StringIds.mpost_training_reminder_complete_by, Integer.valueOf(daysBefore)));
			}

			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(TranslationManager.getTranslation(StringIds.mpost_training_reminder_title))
					.setView(view)
					.setCancelable(false)
					.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogConfirmListener(this, reminder, reminders, 3))
					.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	@Override
	public final Object onRetainCustomNonConfigurationInstance()
	{
		// The activity reference is cleared so the retained task does not hold the activity being
		// destroyed; onCreate sets the new one.
		LogoutTask task = logoutTask;
		if (task != null)
		{
			task.activity = null;
		}
		return task;
	}

	/**
	 * Shows assigned trainings one per dialog: the first is removed and the rest go to the OK
	 * listener. Once the list is empty, it moves on to the training reminders.
	 */
	public final void showAssignedTrainings(ArrayList assignedTrainings)
	{
		if (!assignedTrainings.isEmpty())
		{
			View contentView = getLayoutInflater().inflate(2131427390, null);

			TrainingReminderToAck item = (TrainingReminderToAck) assignedTrainings.remove(0);
			TextView trainingName = (TextView) contentView.findViewById(2131232443);
			TextView trainingDate = (TextView) contentView.findViewById(2131232441);

			trainingName.setText(item.name);
			trainingDate.setText(MPostHelper.formatDate(item.date));

			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(TranslationManager.getTranslation(StringIds.mpost_training_assigned_title))
					.setView(contentView)
					.setCancelable(false)
					.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogConfirmListener(this, item, assignedTrainings, 2))
					.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		else
		{
			// Then show the reminders not yet shown in this session.
			Context appContext = AppBootstrap.appContext;
			String sessionId = SessionManager.getSessionId();
			// A null session id is passed to the query as an empty string.
			String shownSessionId = sessionId == null ? "" : sessionId;
			showTrainingReminders(DatabaseManager.queryAll(appContext, TrainingReminder.class, "ShownSessionID IS NULL OR ShownSessionID <> ?", shownSessionId, "Date ASC"));
		}
	}

	public final void openCourseSelect()
	{
		if (AppBootstrap.isActionAllowed(this))
		{
			ViewInflater.openActivity(this, this, frm_course_select.class);
		}
	}

	@Override
	public final void onBackPressed()
	{
		// Back closes an open drawer first; only with the drawer closed does it ask to quit.
		if (drawerLayout.isDrawerOpen(drawerList))
		{
			drawerLayout.closeDrawer(drawerList);
		}
		else
		{
			confirmQuit();
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The menu key toggles the left drawer.
			onPopupClick(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// onCreate restores this, so a recreated screen keeps suppressing refreshMainMenu.
		outState.putBoolean("AvoidAutomaticStartEvents", avoidAutoStart);
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		// Each start rebuilds the menu and re-registers the receiver that onStop removed.
		refreshMainMenu();
	}

	/**
	 * Does the logout work off the main thread. startLogoutTask sets the fields before execute.
	 * activity is cleared while the screen is being recreated and set again by onCreate.
	 */
	public static final class LogoutTask extends AsyncTask<Void, Void, Void>
	{
		public frm_menu activity;

		public SynchronizationService syncService;

		public boolean clearSession;

		public boolean showSignOn;

		public NameParts autoLogin;

		/**
		 * Set at the end of doInBackground. onCreate checks it to restart when the task completed
		 * while no activity was attached.
		 */
		public boolean finished;

		@Override
		public final Void doInBackground(Void... params)
		{
			// Clear user session.
			if (clearSession)
			{
				// clearSession(true) runs before the services stop; the final call at the end runs
				// with the clearSession flag itself.
				SessionManager.clearSession(true);
			}

			// Disable extra resources.
			SynchronizationService syncService = this.syncService;
			// PTT is disabled and its context dropped before timers are released and workers
			// stopped.
			syncService.pttEnabled = false;
			PushToTalkManager.getInstance().setContext(null);
			syncService.releaseTimers();
			syncService.stopWorkers();

			// Clear any pending event occurrences.
			for (EventState occurrence : (ArrayList<EventState>) MPostHelper.getOpenEventOccurrences())
			{
				// Open event occurrences are deleted so none carry over into the next session.
				occurrence.delete();
			}

			// Clear session dependent data.
			SessionManager.clearSession(clearSession);

			finished = true;
			return null;
		}

		@Override
		public final void onPostExecute(Void result)
		{
			frm_menu activity = this.activity;
			// With no attached activity, the restart is left to onCreate of the next instance,
			// which sees finished set.
			if (activity != null)
			{
				activity.logoutTask = null;
				activity.restartApplication(showSignOn, autoLogin);
			}
		}
	}

	/**
	 * Drawer rows; each position is the order in which rebuild adds the row.
	 */
	public final class DrawerMenuAdapter extends BaseAdapter
	{
		public final ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();

		public final frm_menu activity;

		/**
		 * Rebuilds the list from scratch on each call. The first row is the style 0 account header
		 * with no click listener; the others are style 1. With ShowDashboardButtons, rows the
		 * dashboard's button card also offers are left out. Settings, synchronization and exit are
		 * always the last three rows.
		 */
		public final void rebuild()
		{
			ArrayList<MenuItem2> items = this.items;
			items.clear();
			View.OnClickListener listener;

			// Show user's account.
			items.add(new MenuItem2(0, StatusBarActivity.currentUserLabel(), 2131165575, null));

			Session session = SessionManager.getSession();
			// The change-password row needs the session's isHidden flag.
			boolean canChangePassword = session != null ? session.isHidden : false;
			frm_menu activity = this.activity;
			if (canChangePassword)
			{
				listener = new MenuClickListener(activity, 10);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_change_password), 2131165562, listener));
			}

			// GPS tracking.
			PrefStore config = ServiceLocator.persistentConfig;
			if (session != null && config.hasKey(activity, "GPS_ENABLED") && config.hasKey(activity, "CAN_DISABLE_GPS_TRACKING"))
			{
				// isRemote picks the caption and icon: when set, the enable-tracking caption is
				// shown; otherwise the disable-tracking one.
				String caption = TranslationManager.getTranslation(session.isRemote ? StringIds.mpost_menu_leftdrawer_gpstracking_enable : StringIds.mpost_menu_leftdrawer_gpstracking_disable);
				int iconRes = session.isRemote ? 2131165574 : 2131165573;
				listener = new MenuClickListener(activity, 2);
				items.add(new MenuItem2(1, caption, iconRes, listener));
			}

			// Shift start-end / Break start-end.
			boolean dashboardButtons = config.hasKey(activity, "ShowDashboardButtons");
			boolean inShift = frm_menu.isShiftActive(activity);
			ShiftInfo shift = ShiftManager.getCurrentShift(activity);
			if (!dashboardButtons && config.hasKey(activity, "SHIFT_ENABLED"))
			{
				boolean known = shift != null && shift.shiftStatusKnown;
				boolean shiftStarted = known ? shift.inShift : false;
				// An unknown shift status shows the combined start/end caption, and the same holds
				// for the break row below.
				int caption = known ? shiftStarted ? StringIds.mpost_menu_leftdrawer_shift_end : StringIds.mpost_menu_leftdrawer_shift_start : StringIds.mpost_menu_leftdrawer_shift_start_end;
				listener = new MenuClickListener(activity, 14);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(caption), 2131165569, listener));
			}
			if (!dashboardButtons && inShift && SubscriptionFeatures.isBreakEnabled(activity))
			{
				boolean known = shift != null && shift.breakStatusKnown;
				boolean breakStarted = known ? shift.inBreak : false;
				int caption = known ? breakStarted ? StringIds.mpost_menu_leftdrawer_break_end : StringIds.mpost_menu_leftdrawer_break_start : StringIds.mpost_menu_leftdrawer_break_start_end;
				listener = new MenuClickListener(activity, 23);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(caption), 2131165552, listener));
			}

			// Audit, when the guardroom has audit centres and domains (SessionManager sets isPinned).
			if (inShift && session != null && session.isPinned)
			{
				listener = new MenuClickListener(activity, 24);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_audit), 2131165550, listener));
			}

			// Material usage.
			if (inShift)
			{
				PrefStore featureConfig = ServiceLocator.persistentConfig;
				if (!SubscriptionFeatures.isLimitedSubscription(activity) && featureConfig.hasKey(activity, "MATERIAL_ENABLED"))
				{
					listener = new MenuClickListener(activity, 25);
					items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_materials), 2131165561, listener));
				}
			}

			// Noncompliance report.
			if (inShift && FormSyncHelper.hasRight("NONCOMPLIANCE_REPORT"))
			{
				listener = new MenuClickListener(activity, 26);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_noncompliance), 2131165562, listener));
			}

			// Timekeeping.
			if (inShift && session != null && session.isDeleted)
			{
				listener = new MenuClickListener(activity, 27);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_timekeeping), 2131165571, listener));
			}

			// Entry in schedule.
			PrefStore scheduleConfig = ServiceLocator.persistentConfig;
			if (!SubscriptionFeatures.isLimitedSubscription(activity) && scheduleConfig.hasKey(activity, "USERSCHEDULE_ENABLED") && FormSyncHelper.hasRight("SHIFT_MODULE"))
			{
				listener = new MenuClickListener(activity, 28);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_schedule), 2131165476, listener));
			}

			// Badge check.
			if (inShift && config.hasKey(activity, "BADGECHECK_ENABLED"))
			{
				listener = new MenuClickListener(activity, 29);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_badge_check), 2131165551, listener));
			}

			// Tag scan identifier.
			if (FormSyncHelper.hasRight("ALLOW_LOST_NFC_TAG_SCAN_FOR_COMPANY") || FormSyncHelper.hasRight("ALLOW_LOST_NFC_TAG_SCAN_FOR_GUARDROOM"))
			{
				listener = new MenuClickListener(activity, 20);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_tag_identifier), 2131165687, listener));
			}

			// Material borrower.
			boolean showBorrower = config.hasKey(activity, "MATERIAL_BORROWER_ENABLED") && session != null && session.isCancelled;
			// The borrower row needs MATERIAL_BORROWER_ENABLED and the session's isCancelled flag,
			// plus being in shift.
			if (inShift && showBorrower)
			{
				listener = new MenuActionClickListener(activity, 0);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_material_burrower), 2131165561, listener));
			}

			// Campaign audits.
			if (inShift && CampaignData.isCampaignModuleEnabled(activity))
			{
				listener = new MenuActionClickListener(activity, 1);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_campaign), 2131165489, listener));
			}

			// Missions.
			if (inShift && MissionAlerts.hasMissions(activity))
			{
				listener = new MenuActionClickListener(activity, 2);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_missions), 2131165603, listener));
			}

			// Screen button.
			float screeningRate = config.getFloat(activity, "SCREENING_RATE_PERCENT");
			// A SCREENING_RATE_PERCENT of exactly 0 hides the screen button row.
			if (inShift && session != null && screeningRate != 0.0F)
			{
				listener = new MenuActionClickListener(activity, 3);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_screen_button), 2131165656, listener));
			}

			// Fieldcheck.
			if (inShift && FormSyncHelper.hasRight("FIELDCHECK_REPORT"))
			{
				MenuItem2 item;
				// With ALLOW_UNSCHEDULED_FIELDCHECKS, the row uses action 4 of
				// MenuActionClickListener; otherwise it uses MenuClickListener2 on this adapter.
				if (config.hasKey(activity, "ALLOW_UNSCHEDULED_FIELDCHECKS"))
				{
					listener = new MenuActionClickListener(activity, 4);
					item = new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_unscheduled_fieldcheck), 2131165556, listener);
				}
				else
				{
					listener = new MenuClickListener2(this, 1);
					item = new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_fieldcheck), 2131165556, listener);
				}
				items.add(item);
			}

			// Trainings session.
			if (inShift && FormSyncHelper.hasRight("TRAININGSESSION_STARTSTOP"))
			{
				listener = new MenuActionClickListener(activity, 5);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_trainingsessions), 2131165700, listener));
			}

			// Officer details.
			if (inShift && FormSyncHelper.hasRight("AIRPORT_CERTIFICATION_OVERVIEW"))
			{
				listener = new MenuClickListener(activity, 0);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_officerdetails), 2131165563, listener));
			}

			// New parking entry.
			if (inShift && session != null && session.isClosed)
			{
				listener = new MenuClickListener(activity, 1);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_parking_main), 2131165622, listener));
			}

			// Bunch management.
			if (!dashboardButtons && inShift && session != null && session.isPrivate && SubscriptionFeatures.isBunchEnabled(activity))
			{
				listener = new MenuClickListener(activity, 3);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_bunchs), 2131165474, listener));
			}

			// Lock management.
			boolean visibleForLockUse = (FormSyncHelper.hasRight("CONSULTATION_LOCK") || FormSyncHelper.hasRight("SETTINGS_LOCK")) && session != null && session.isSubmitted;
			if (inShift && visibleForLockUse && config.hasKey(activity, "LOCK_ENABLED"))
			{
				listener = new MenuClickListener(activity, 4);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_locks), 2131165578, listener));
			}

			// Visitor management.
			if (!dashboardButtons && inShift && session != null && session.isMuted && SubscriptionFeatures.isVisitorEnabled(activity))
			{
				listener = new MenuClickListener(activity, 5);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_visitor_main), 2131165724, listener));
			}

			// Tour management.
			if (!dashboardButtons && inShift && config.hasKey(activity, "TOUR_ENABLED"))
			{
				listener = new MenuClickListener(activity, 6);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_tours), 2131165572, listener));
			}

			// DAR management.
			if (!dashboardButtons && inShift && config.hasKey(activity, "DAR_ENABLED"))
			{
				listener = new MenuClickListener(activity, 7);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_darentries), 2131165554, listener));
			}

			// Report management.
			if (!dashboardButtons && inShift && config.hasKey(activity, "REPORT_ENABLED"))
			{
				listener = new MenuClickListener(activity, 8);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_reports), 2131165567, listener));
			}

			// Post book management.
			if (!dashboardButtons && inShift && config.hasKey(activity, "LOGBOOK_ENABLED"))
			{
				listener = new MenuClickListener(activity, 9);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_logbook), 2131165558, listener));
			}

			// Post order management.
			if (!dashboardButtons && inShift && config.hasKey(activity, "POSTORDER_ENABLED"))
			{
				listener = new MenuClickListener(activity, 11);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_postorders), 2131165566, listener));
			}

			// Assigned open event management.
			if (inShift && config.hasKey(activity, "REPORT_ENABLED") && FormSyncHelper.hasRight("OPEN_EVENT"))
			{
				listener = new MenuClickListener(activity, 12);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_pending), 2131165564, listener));
			}

			// Planned events dashboard.
			if ((inShift && config.hasKey(activity, "REPORT_ENABLED")) || config.hasKey(activity, "TOUR_ENABLED"))
			{
				// The planned row shows when in shift with REPORT_ENABLED, or whenever
				// TOUR_ENABLED is set, in or out of shift.
				listener = new MenuClickListener(activity, 13);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_planned), 2131165565, listener));
			}

			// Message management.
			if (!dashboardButtons && inShift && SubscriptionFeatures.isMessageEnabled(activity) && FormSyncHelper.hasRight("MESSAGE_MODULE") && session != null && session.isPaused)
			{
				listener = new MenuClickListener2(this, 0);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_messages), 2131165306, listener));
			}

			// Lone worker test.
			TrackingService trackingService = ServiceLocator.trackingService;
			if (inShift && trackingService.isConnected(activity))
			{
				boolean syncEmpty = ServiceLocator.syncInfo.isEmpty();
				// The lone worker test row appears only while tracking is not running, syncInfo is
				// empty and no primary timer exists.
				if (!trackingService.isRunning() && syncEmpty && trackingService.getPrimaryTimer() == null)
				{
					listener = new MenuClickListener(activity, 15);
					items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_lwp_test), 2131165560, listener));
				}
			}

			// Tag creation.
			if (FormSyncHelper.hasRight("SETTINGS_TAGS"))
			{
				listener = new MenuClickListener(activity, 16);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_addtag), 2131165686, listener));
			}

			// Tour creation.
			if (FormSyncHelper.hasRight("SETTINGS_COURSES"))
			{
				listener = new MenuClickListener(activity, 17);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_addtour), 2131165549, listener));
			}

			// Site change.
			if (FormSyncHelper.hasRight("CAN_CHANGE_GUARDROOM") && !FormSyncHelper.hasRight("CAN_CHANGE_GUARDROOM_TAG_ONLY"))
			{
				listener = new MenuClickListener(activity, 18);
				items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_changesite), 2131165553, listener));
			}

			// Settings.
			listener = new MenuClickListener(activity, 19);
			items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_settings), 2131165568, listener));

			// Synchronizing.
			listener = new MenuClickListener(activity, 21);
			items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_synchronization), 2131165570, listener));

			// Logout.
			listener = new MenuClickListener(activity, 22);
			items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_exit), 2131165555, listener));

			// One notifyDataSetChanged after all rows are added, so the list never draws a
			// half-built menu.
			notifyDataSetChanged();
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			// Click listener, icon and text are set on every call because convertView may be a
			// recycled row of another item.
			MenuItem2 item = items.get(position);
			if (convertView == null)
			{
				convertView = ViewInflater.inflate(parent, 2131427719, parent, false);
			}

			ImageView iconImage = (ImageView) convertView.findViewById(2131231499);
			TextView iconText = (TextView) convertView.findViewById(2131231500);
			convertView.setOnClickListener(item.onClick);
			iconImage.setImageResource(item.iconRes);
			iconText.setText(item.label);
			int style = item.style;
			// style 0, the account header, and style 1 rows use different text colors and
			// backgrounds.
			iconText.setTextColor(style == 0 ? -9061338 : -2367770);
			if (style == 0)
			{
				convertView.setBackgroundColor(-14210765);
			}
			else
			{
				convertView.setBackgroundResource(2131165735);
			}
			return convertView;
		}

		public DrawerMenuAdapter(frm_menu activity)
		{
			this.activity = activity;
		}

		@Override
		public final int getCount()
		{
			return items.size();
		}

		@Override
		public final Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public final long getItemId(int position)
		{
			return position;
		}

		@Override
		public final int getItemViewType(int position)
		{
			return 0;
		}

		@Override
		public final int getViewTypeCount()
		{
			return 1;
		}

		/**
		 * One drawer row: style 0 for the header or 1 for an entry, label text, icon resource and
		 * an optional click listener.
		 */
		public final class MenuItem2
		{
			public final int style;

			public final String label;

			public final int iconRes;

			public final View.OnClickListener onClick;

			public MenuItem2(int style, String label, int iconRes, View.OnClickListener onClick)
			{
				this.style = style;
				this.label = label;
				this.iconRes = iconRes;
				this.onClick = onClick;
			}
		}
	}

	/**
	 * Holds the dashboard cards and the data they render. refreshCards fills the state fields and
	 * the cards list; getView only reads them, so each card shows the values of the last refresh.
	 */
	public static final class DashboardAdapter extends BaseAdapter
	{
		/**
		 * Set by refreshMainMenu and by the mission-change broadcast before refreshCards runs.
		 */
		public MissionOccurrence activeMission;

		/**
		 * isShiftActive at the last refresh. Most cards, and the enabled state of several buttons,
		 * depend on it.
		 */
		public boolean allowActions;

		public boolean onBreak;

		public RoundStrips pendingTour;

		public Trip tripState;

		/**
		 * Pixel sizes for the planned-events card, converted once from dp.
		 */
		public final int smallPadding = UiUtils.dpToPx(4.0F);

		public final int mediumPadding = UiUtils.dpToPx(8.0F);

		public final int itemSize = UiUtils.dpToPx(40.0F);

		public final int cardWidth = UiUtils.dpToPx(128.0F);

		public final ArrayList<CardItem> cards = new ArrayList<CardItem>();

		public ArrayList<AttachmentRef> roundIncidents = new ArrayList<AttachmentRef>();

		public ArrayList<SectionEntry> reports = new ArrayList<SectionEntry>();

		public ArrayList<ChecklistEntry> tours = new ArrayList<ChecklistEntry>();

		public final ArrayList<ScheduledEventNotifier.ScheduledState> notifications = new ArrayList<ScheduledEventNotifier.ScheduledState>();

		public ArrayList<PlannedItem> plannedItems = new ArrayList<PlannedItem>();

		public int postOrderCount = 0;

		public int messageCount = 0;

		public int taskCount = 0;

		public int fieldCheckCount = 0;

		public int trainingCount = 0;

		public int openEventCount = 0;

		/**
		 * Shared listeners: dashboardClick for section entries bound by bindCard, scheduledClick
		 * for scheduled events, and pendingTourClick for the pending tour card.
		 */
		public final MenuTagClickListener dashboardClick = new MenuTagClickListener(this, 4);

		public final MenuTagClickListener scheduledClick = new MenuTagClickListener(this, 5);

		public final MenuTagClickListener pendingTourClick = new MenuTagClickListener(this, 6);

		public final frm_menu activity;

		/**
		 * Rebuilds every card from current data, in display order: GPS notice, permission cards,
		 * nearby alerts, timekeeping, break buckets, messages, tasks, field checks, trainings,
		 * post orders, notifications, assigned open events, pending tour, open occurrences, trip,
		 * mission, button card, planned events, DAR, reports and tours. GPS, permission, nearby
		 * alert, pending tour, open occurrence and button cards ignore allowActions; all others
		 * need it.
		 */
		public static void refreshCards(DashboardAdapter adapter)
		{
			adapter.cards.clear();
			PrefStore config = ServiceLocator.persistentConfig;
			Session session = SessionManager.getSession();

			// Notice for disabled GPS tracking.
			if (session != null && session.isRemote && config.hasKey(adapter.activity, "GPS_ENABLED"))
			{
				// Card 15 appears while the session's isRemote flag is set and GPS_ENABLED is
				// configured.
				adapter.cards.add(new CardItem(15));
			}

			// Every permission card, the battery and background location ones included, needs
			// DISPLAY_PERMISSIONS_WARNING.
			if (config.hasKey(adapter.activity, "DISPLAY_PERMISSIONS_WARNING"))
			{
				frm_menu activity = adapter.activity;

				// Battery optimization.
				if (!DeviceUtils.isIgnoringBatteryOptimizations(activity))
				{
					PermissionCard card = new PermissionCard(StringIds.mpost_menu_perm_battery_title, StringIds.mpost_menu_perm_battery_message,
							StringIds.mpost_menu_perm_grant_permission, 2131165464, new MenuActionClickListener(activity, 9));
					adapter.cards.add(new CardItem(card));
				}

				// Collect the required permissions that are not granted.
				HashSet<String> missingPermissions = new HashSet<String>();
				for (String permission : activity.getRequiredPermissions())
				{
					// Only permissions not granted are collected.
					if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
					{
						continue;
					}
					missingPermissions.add(permission);
				}

				if (missingPermissions.contains("android.permission.POST_NOTIFICATIONS"))
				{
					PermissionCard card = new PermissionCard(StringIds.mpost_menu_perm_notifications_title, StringIds.mpost_menu_perm_notifications_message,
							StringIds.mpost_menu_perm_grant_permission, 2131165617, new MenuActionClickListener(activity, 10));
					adapter.cards.add(new CardItem(card));
				}

				// Overlay permission.
				int sdkInt = Build.VERSION.SDK_INT;
				boolean needsOverlay;
				TrackingService trackingService;
				// The overlay card needs API 29 or later and a connected, available tracking
				// service; then it shows when the app cannot draw overlays.
				if (sdkInt >= Build.VERSION_CODES.Q && (trackingService = ServiceLocator.trackingService).isConnected(activity) && trackingService.isAvailable(activity))
				{
					needsOverlay = !DeviceUtils.canDrawOverlays(activity);
				}
				else
				{
					needsOverlay = false;
				}
				if (needsOverlay)
				{
					PermissionCard card = new PermissionCard(StringIds.mpost_menu_perm_overlay_title, StringIds.mpost_menu_perm_overlay_message,
							StringIds.mpost_menu_perm_grant_permission, 2131165658, new MenuActionClickListener(activity, 11));
					adapter.cards.add(new CardItem(card));
				}

				if (missingPermissions.contains("android.permission.ACCESS_FINE_LOCATION"))
				{
					// API 29 and lower use a separate GPS message text.
					int gpsMessage = sdkInt <= Build.VERSION_CODES.Q ? StringIds.mpost_menu_perm_gps_message_10 : StringIds.mpost_menu_perm_gps_message;
					PermissionCard card = new PermissionCard(StringIds.mpost_menu_perm_gps_title, gpsMessage,
							StringIds.mpost_menu_perm_grant_permission, 2131165882, new MenuActionClickListener(activity, 12));
					adapter.cards.add(new CardItem(card));
				}

				if (adapter.activity.needsBackgroundLocation())
				{
					adapter.cards.add(new CardItem(18));
				}

				if (missingPermissions.contains("android.permission.RECORD_AUDIO"))
				{
					PermissionCard card = new PermissionCard(StringIds.mpost_menu_perm_microphone_title, StringIds.mpost_menu_perm_microphone_message,
							StringIds.mpost_menu_perm_grant_permission, 2131165600, new MenuActionClickListener(activity, 13));
					adapter.cards.add(new CardItem(card));
				}

				// READ_PHONE_STATE is also requested by the PTT and call paths; its own card is
				// skipped when BLUETOOTH_CONNECT or CALL_PHONE is missing as well.
				if (missingPermissions.contains("android.permission.READ_PHONE_STATE")
						&& !missingPermissions.contains("android.permission.BLUETOOTH_CONNECT")
						&& !missingPermissions.contains("android.permission.CALL_PHONE"))
				{
					PermissionCard card = new PermissionCard(StringIds.mpost_menu_perm_phonestate_title, StringIds.mpost_menu_perm_phonestate_message,
							StringIds.mpost_menu_perm_grant_permission, 2131165623, new MenuActionClickListener(activity, 14));
					adapter.cards.add(new CardItem(card));
				}

				if (missingPermissions.contains("android.permission.BLUETOOTH_CONNECT")
						|| missingPermissions.contains("android.permission.BLUETOOTH_SCAN"))
				{
					PermissionCard card = new PermissionCard(StringIds.mpost_menu_perm_bluetooth_title, StringIds.mpost_menu_perm_bluetooth_message,
							StringIds.mpost_menu_perm_grant_permission, 2131165466, new MenuActionClickListener(activity, 16));
					adapter.cards.add(new CardItem(card));
				}

				if (missingPermissions.contains("android.permission.CALL_PHONE"))
				{
					PermissionCard card = new PermissionCard(StringIds.mpost_menu_perm_call_title, StringIds.mpost_menu_perm_call_message,
							StringIds.mpost_menu_perm_grant_permission, 2131165482, new MenuActionClickListener(activity, 17));
					adapter.cards.add(new CardItem(card));
				}

				if (missingPermissions.contains("android.permission.SEND_SMS"))
				{
					PermissionCard card = new PermissionCard(StringIds.mpost_menu_perm_sms_title, StringIds.mpost_menu_perm_sms_message,
							StringIds.mpost_menu_perm_grant_permission, 2131165669, new MenuActionClickListener(activity, 18));
					adapter.cards.add(new CardItem(card));
				}
			}

			// Nearby lone worker alerts.
			ArrayList<NearbyLwpAlert> alerts = new ArrayList<NearbyLwpAlert>();
			// Alerts are copied under the cache's lock, and the cards are added after it is
			// released.
			synchronized (NearbyLwpAlerts.NearbyLwpCache.stateLock)
			{
				for (NearbyLwpAlerts.NearbyLwpCache.NearbyLwpEntry entry : NearbyLwpAlerts.NearbyLwpCache.activeAlerts.values())
				{
					alerts.add(entry.alert);
				}
			}
			for (NearbyLwpAlert alert : alerts)
			{
				adapter.cards.add(new CardItem(alert));
			}

			// Timekeeping in progress.
			adapter.allowActions = frm_menu.isShiftActive(adapter.activity);
			if (adapter.allowActions && session != null && session.isDeleted)
			{
				ActionLog entry = DatabaseManager.queryOneWith(AppBootstrap.appContext, ActionLog.class, "EndDate IS NULL", null, "StartDate DESC");
				if (entry != null)
				{
					adapter.cards.add(new CardItem(entry));
				}
			}

			// Break buckets.
			boolean breakEnabled = SubscriptionFeatures.isBreakEnabled(adapter.activity);
			if (adapter.allowActions && breakEnabled)
			{
				for (BreakBucketOccurrence bucket : (ArrayList<BreakBucketOccurrence>) BreakManager.BreakNotifier.getCachedBuckets())
				{
					adapter.cards.add(new CardItem(bucket));
				}
			}

			// Unread messages.
			if (adapter.allowActions && SubscriptionFeatures.isMessageEnabled(adapter.activity) && FormSyncHelper.hasRight("MESSAGE_MODULE")
					&& (adapter.messageCount = DatabaseManager.countRecords(AppBootstrap.appContext, Mail.class, "Received=1 AND Deleted=0 AND Read=0", null)) > 0)
			{
				// messageCount is assigned inside the condition, so it is recounted only when the
				// earlier checks pass; otherwise it keeps the last value.
				adapter.cards.add(new CardItem(4));
			}

			// Update state variables.
			adapter.onBreak = false;
			// onBreak stays false unless breaks are enabled and the shift's break status is known.
			// It disables several dashboard buttons and the trip card.
			if (breakEnabled)
			{
				ShiftInfo shift = ShiftManager.getCurrentShift(adapter.activity);
				if (shift != null && shift.breakStatusKnown)
				{
					adapter.onBreak = shift.inBreak;
				}
			}

			// Counts are stored on the adapter even when out of shift, because the card texts read
			// them. A card appears only with allowActions and a count above zero.
			int taskCount = adapter.taskCount = DatabaseManager.queryInt(AppBootstrap.appContext, "SELECT Count(*) FROM Task WHERE State = 0", null);
			if (adapter.allowActions && taskCount > 0)
			{
				adapter.cards.add(new CardItem(6));
			}

			String userId = SessionManager.getUserId();
			int fieldCheckCount;
			// Without a signed-on user id, the field check count is 0 and no query runs.
			if (!StringUtils.isBlank(userId))
			{
				fieldCheckCount = DatabaseManager.queryIntWith(AppBootstrap.appContext, "SELECT Count(*) FROM FieldCheck WHERE FK_Supervisor=? AND RealDateUTC IS NULL",
						new String[] {userId});
			}
			else
			{
				fieldCheckCount = 0;
			}
			adapter.fieldCheckCount = fieldCheckCount;
			if (adapter.allowActions && fieldCheckCount > 0)
			{
				adapter.cards.add(new CardItem(7));
			}

			int trainingCount = adapter.trainingCount = DatabaseManager.queryInt(AppBootstrap.appContext,
					"SELECT Count(*) FROM TrainingSession WHERE Status IN ('Scheduled', 'Acknowledged', 'InProgress')", null);
			if (adapter.allowActions && trainingCount > 0)
			{
				adapter.cards.add(new CardItem(10));
			}

			int postOrderCount;
			if (config.hasKey(adapter.activity, "POSTORDER_ENABLED"))
			{
				ContactModel profile = AppBootstrap.userSession;
				String address;
				// A user profile without an address passes an empty string, while no profile at
				// all passes null to buildInstructionAuthQuery.
				if (profile != null)
				{
					address = profile.getAddress();
					if (address == null)
					{
						address = "";
					}
				}
				else
				{
					address = null;
				}
				// Counts new instructions the user is authorised for, narrowed by the topic
				// language clause.
				String clause = ViewInflater.newBuilder(" WHERE IsNew = 1 AND Id IN (" + MPostHelper.buildInstructionAuthQuery(address) + ") ").append(MPostHelper.getTopicLanguageClause()).toString();
				postOrderCount = DatabaseManager.queryInt(AppBootstrap.appContext, "SELECT Count(*) FROM Instruction" + clause, null);
			}
			else
			{
				postOrderCount = 0;
			}
			adapter.postOrderCount = postOrderCount;
			if (adapter.allowActions && postOrderCount > 0)
			{
				adapter.cards.add(new CardItem(5));
			}

			// Scheduled event notifications.
			if (adapter.allowActions)
			{
				for (ScheduledEventNotifier.ScheduledState state : adapter.notifications)
				{
					adapter.cards.add(new CardItem(state));
				}
			}

			int openEventCount;
			if (config.hasKey(adapter.activity, "REPORT_ENABLED"))
			{
				openEventCount = DatabaseManager.queryInt(AppBootstrap.appContext, "SELECT Count(*) FROM AssignedOpenEvent", null);
			}
			else
			{
				openEventCount = 0;
			}
			adapter.openEventCount = openEventCount;
			if (adapter.allowActions && openEventCount > 0)
			{
				adapter.cards.add(new CardItem(11));
			}

			// Pending tour.
			if ((adapter.pendingTour = TourManager.loadCurrentTour()) != null)
			{
				// pendingTour is kept for card 12's title, and that card shows whether or not the
				// user is in shift.
				adapter.cards.add(new CardItem(12));
			}

			// Open event occurrences.
			for (EventState occurrence : (ArrayList<EventState>) MPostHelper.getOpenEventOccurrences())
			{
				// Only open occurrences marked archived get a card.
				if (occurrence.archived)
				{
					adapter.cards.add(new CardItem(occurrence));
				}
			}

			// Current trip.
			Trip trip = adapter.tripState = MPostHelper.findCurrentTrip();
			if (adapter.allowActions && trip != null)
			{
				adapter.cards.add(new CardItem(13));
			}

			// Current mission.
			if (adapter.allowActions)
			{
				MissionOccurrence mission = adapter.activeMission;
				if (mission != null)
				{
					adapter.cards.add(new CardItem(mission));
				}
			}

			// Top section with the dashboard buttons.
			boolean topCardIsVisible;
			// The button card needs ShowDashboardButtons and at least one of the features it has a
			// button for.
			if (ServiceLocator.persistentConfig.hasKey(adapter.activity, "ShowDashboardButtons"))
			{
				PrefStore featureConfig = ServiceLocator.persistentConfig;
				frm_menu activity = adapter.activity;
				topCardIsVisible = featureConfig.hasKey(activity, "SHIFT_ENABLED") || featureConfig.hasKey(activity, "TOUR_ENABLED") || featureConfig.hasKey(activity, "REPORT_ENABLED")
						|| featureConfig.hasKey(activity, "LOGBOOK_ENABLED") || featureConfig.hasKey(activity, "DAR_ENABLED") || featureConfig.hasKey(activity, "POSTORDER_ENABLED")
						|| SubscriptionFeatures.isBreakEnabled(activity) || SubscriptionFeatures.isMessageEnabled(activity) || SubscriptionFeatures.isVisitorEnabled(activity)
						|| SubscriptionFeatures.isBunchEnabled(activity);
			}
			else
			{
				topCardIsVisible = false;
			}
			if (topCardIsVisible)
			{
				adapter.cards.add(new CardItem(0));
			}

			// Planned events, highlighting the notified and overdue ones.
			ArrayList<PlannedItem> plannedItems = new ArrayList<PlannedItem>();
			// Planned items are marked selected when notified and overdue when their notification
			// is overdue, matched by the event's key.
			HashSet<String> notifiedIds = new HashSet<String>();
			HashSet<String> overdueIds = new HashSet<String>();
			for (ScheduledEventNotifier.ScheduledState state : adapter.notifications)
			{
				// Notifications are matched to planned events by event key.
				String uid = state.event.key;
				notifiedIds.add(uid);
				if (state.overdue)
				{
					overdueIds.add(uid);
				}
			}
			List scheduledEvents = MPostHelper.getUpcomingEvents();
			// At most 11 upcoming events are kept, and card 14 draws only the first 10.
			if (scheduledEvents.size() > 11)
			{
				scheduledEvents = new ArrayList(scheduledEvents.subList(0, 11));
			}
			for (ScheduledEvent event : (List<ScheduledEvent>) scheduledEvents)
			{
				String uid = event.key;
				PlannedItem item = new PlannedItem();
				item.plannedEvent = event;
				item.isSelected = notifiedIds.contains(uid);
				item.isOverdue = overdueIds.contains(uid);
				plannedItems.add(item);
			}
			adapter.plannedItems = plannedItems;
			if (adapter.allowActions && !plannedItems.isEmpty())
			{
				adapter.cards.add(new CardItem(14));
			}

			// DAR notebook section.
			ArrayList<AttachmentRef> incidents = new ArrayList<AttachmentRef>();
			if (config.hasKey(adapter.activity, "DAR_ENABLED"))
			{
				// Rows are ordered by LastUsageCount, then by name, so the three entries bound in
				// getView are the most used. Entities that fail to wrap are skipped.
				Iterator iterator = DatabaseManager.queryList(AppBootstrap.appContext, RoundIncident.class,
						"SELECT * FROM RoundIncident ORDER BY LastUsageCount DESC, Name ASC").iterator();
				while (iterator.hasNext())
				{
					AttachmentRef incident = (AttachmentRef) MPostHelper.instantiateWithEntity(AttachmentRef.class, (RoundIncident) iterator.next());
					if (incident != null)
					{
						incidents.add(incident);
					}
				}
			}
			adapter.roundIncidents = incidents;
			if (adapter.allowActions && !incidents.isEmpty())
			{
				adapter.cards.add(new CardItem(1));
			}

			// Reports section.
			ArrayList<SectionEntry> reports = new ArrayList<SectionEntry>();
			if (config.hasKey(adapter.activity, "REPORT_ENABLED"))
			{
				// The order of buildEventQuery's result decides which three reports the section
				// shows.
				String eventQuery = EventQueries.buildEventQuery(null, false, true);
				Iterator iterator = DatabaseManager.queryList(AppBootstrap.appContext, Event.class, eventQuery).iterator();
				while (iterator.hasNext())
				{
					SectionEntry report = (SectionEntry) MPostHelper.instantiateWithEntity(SectionEntry.class, (Event) iterator.next());
					if (report != null)
					{
						reports.add(report);
					}
				}
			}
			adapter.reports = reports;
			if (adapter.allowActions && !reports.isEmpty())
			{
				adapter.cards.add(new CardItem(2));
			}

			// Tours section.
			ArrayList<ChecklistEntry> tours = new ArrayList<ChecklistEntry>();
			if (config.hasKey(adapter.activity, "TOUR_ENABLED"))
			{
				// Only active courses are listed, most used first.
				Iterator iterator = DatabaseManager.queryList(AppBootstrap.appContext, Course.class,
						"SELECT * FROM Course WHERE Active=1 ORDER BY LastUsageCount DESC, Name ASC").iterator();
				while (iterator.hasNext())
				{
					ChecklistEntry tour = (ChecklistEntry) MPostHelper.instantiateWithEntity(ChecklistEntry.class, (Course) iterator.next());
					if (tour != null)
					{
						tours.add(tour);
					}
				}
			}
			adapter.tours = tours;
			if (adapter.allowActions && !tours.isEmpty())
			{
				adapter.cards.add(new CardItem(3));
			}

			// Notifies the list once, after all fields are set.
			adapter.notifyDataSetChanged();
		}

		/**
		 * Fills one of the three section slots. A null entity keeps the slot but makes it
		 * invisible and not clickable. Caption and icon come from the entity's type; any other
		 * type gets the default icon and no caption. The entity goes in the view tag for
		 * dashboardClick.
		 */
		public final void bindCard(View cardView, SyncedEntity entity)
		{
			TextView cardTitle = (TextView) cardView.findViewById(2131231589);
			ImageView cardIcon = (ImageView) cardView.findViewById(2131231588);

			cardView.setVisibility(entity != null ? View.VISIBLE : View.INVISIBLE);

			String caption;
			int iconRes;
			if (entity instanceof AttachmentRef)
			{
				caption = ((AttachmentRef) entity).entity.name;
				iconRes = 2131165393;
			}
			else
			{
				caption = null;
				iconRes = 2131165404;
			}
			if (entity instanceof SectionEntry)
			{
				SectionEntry report = (SectionEntry) entity;
				caption = report.getCode();
				// Events whose note equals the Incident kind get their own icon.
				iconRes = ItemKind.Incident.toString().equals(report.getNote()) ? 2131165396 : 2131165404;
			}
			if (entity instanceof ChecklistEntry)
			{
				caption = ((ChecklistEntry) entity).getTitle();
				iconRes = 2131165408;
			}
			cardTitle.setText(caption);
			cardIcon.setImageResource(iconRes);
			cardView.setClickable(entity != null);
			cardView.setOnClickListener(entity != null ? dashboardClick : null);
			cardView.setTag(entity);
		}

		/**
		 * The card type is also the view type, so ListView only hands back a recycled view
		 * inflated for the same type. getViewTypeCount of 23 covers types 0 to 22.
		 */
		@Override
		public final int getItemViewType(int position)
		{
			return ((CardItem) getItem(position)).type;
		}

		/**
		 * Inflates a layout by card type only when no recycled view is given, then binds on every
		 * call. An unmapped type leaves view null, so null is returned.
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			CardItem cardItem = cards.get(position);
			View view = convertView;
			if (view == null)
			{
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				int layoutId;
				switch (cardItem.type)
				{
					case 0:
						layoutId = 2131427744;
						break;
					case 1:
					case 2:
					case 3:
						layoutId = 2131427757;
						break;
					case 4:
						layoutId = 2131427747;
						break;
					case 5:
						layoutId = 2131427752;
						break;
					case 6:
						layoutId = 2131427756;
						break;
					case 7:
						layoutId = 2131427745;
						break;
					case 8:
						layoutId = 2131427760;
						break;
					case 9:
						layoutId = 2131427753;
						break;
					case 10:
						layoutId = 2131427758;
						break;
					case 11:
						layoutId = 2131427741;
						break;
					case 12:
						layoutId = 2131427750;
						break;
					case 13:
						layoutId = 2131427759;
						break;
					case 14:
						layoutId = 2131427754;
						break;
					case 15:
						layoutId = 2131427746;
						break;
					case 16:
						layoutId = 2131427829;
						break;
					case 17:
						layoutId = 2131427751;
						break;
					case 18:
						layoutId = 2131427742;
						break;
					case 19:
						layoutId = 2131427748;
						break;
					case 20:
						layoutId = 2131427743;
						break;
					case 21:
						layoutId = 2131427755;
						break;
					case 22:
						layoutId = 2131427749;
						break;
					default:
						layoutId = 0;
						break;
				}
				if (layoutId != 0)
				{
					view = inflater.inflate(layoutId, parent, false);
				}
			}

			if (view != null)
			{
				frm_menu activity = this.activity;

				// Card types: 0 feature buttons; 1 to 3 DAR, reports and tours sections; 4 to 7
				// messages, post orders, tasks and field checks; 9 scheduled notification; 10
				// trainings; 11 assigned open events; 12 pending tour; 13 trip; 14 planned events;
				// 16 timekeeping; 17 permission; 18 background location; 19 mission; 20 break
				// bucket; 21 open occurrence; 22 nearby alert.
				switch (cardItem.type)
				{
					case 0:
					{
						View row1 = view.findViewById(2131232071);
						View row2 = view.findViewById(2131232072);
						View row3 = view.findViewById(2131232073);
						View row4 = view.findViewById(2131232074);
						View row5 = view.findViewById(2131232075);
						View[] rows = {row1, row2, row3, row4, row5};
						// All rows and buttons are reset first, because a recycled view may still
						// show those of an earlier bind.
						for (int i = 0; i < 5; i++)
						{
							rows[i].setVisibility(View.GONE);
						}
						TextView[] buttons = {(TextView) row1.findViewById(2131231498),
								(TextView) row1.findViewById(2131232051),
								(TextView) row2.findViewById(2131231498),
								(TextView) row2.findViewById(2131232051),
								(TextView) row3.findViewById(2131231498),
								(TextView) row3.findViewById(2131232051),
								(TextView) row4.findViewById(2131231498),
								(TextView) row4.findViewById(2131232051),
								(TextView) row5.findViewById(2131231498),
								(TextView) row5.findViewById(2131232051)};

						// Hide all buttons by default.
						for (int i = 0; i < 10; i++)
						{
							View button = buttons[i];
							button.setVisibility(View.INVISIBLE);
							button.setOnClickListener(null);
						}

						PrefStore config = ServiceLocator.persistentConfig;
						Session session = SessionManager.getSession();
						ShiftInfo shift = ShiftManager.getCurrentShift(activity);
						int index;
						// index is the next free button slot, and row index / 2 holds slots 2n and
						// 2n + 1. Example: with shifts and tours enabled, tours take slot 1 in row
						// 0 and reports take slot 2 in row 1.
						if (config.hasKey(activity, "SHIFT_ENABLED"))
						{
							TextView shiftButton = buttons[0];
							shiftButton.setVisibility(View.VISIBLE);
							rows[0].setVisibility(View.VISIBLE);
							boolean known = shift != null && shift.shiftStatusKnown;
							boolean shiftStarted = known ? shift.inShift : false;
							int caption = known ? shiftStarted ? StringIds.mpost_menu_buttons_end_shift : StringIds.mpost_menu_buttons_start_shift
									: StringIds.mpost_menu_buttons_shift_start_end;
							shiftButton.setBackgroundResource(2131165348);
							shiftButton.setText(TranslationManager.getTranslation(caption));
							shiftButton.setOnClickListener(new MenuClickListener(activity, 14));
							index = 1;
						}
						else
						{
							index = 0;
						}
						if (config.hasKey(activity, "TOUR_ENABLED"))
						{
							TextView toursButton = buttons[index];
							toursButton.setVisibility(View.VISIBLE);
							rows[index / 2].setVisibility(View.VISIBLE);
							index++;
							toursButton.setBackgroundResource(2131165340);
							toursButton.setText(TranslationManager.getTranslation(StringIds.mpost_menu_buttons_tours));
							toursButton.setOnClickListener(new MenuClickListener(activity, 6));
							// Tours, reports and DAR are disabled during a break, while logbook,
							// post orders and the break button need only allowActions.
							toursButton.setEnabled(!onBreak && allowActions);
						}
						if (config.hasKey(activity, "REPORT_ENABLED"))
						{
							TextView reportsButton = buttons[index];
							reportsButton.setVisibility(View.VISIBLE);
							rows[index / 2].setVisibility(View.VISIBLE);
							index++;
							reportsButton.setBackgroundResource(2131165353);
							reportsButton.setText(TranslationManager.getTranslation(StringIds.mpost_menu_buttons_reports));
							reportsButton.setOnClickListener(new MenuClickListener(activity, 8));
							reportsButton.setEnabled(!onBreak && allowActions);
						}
						if (config.hasKey(activity, "LOGBOOK_ENABLED"))
						{
							TextView logbookButton = buttons[index];
							logbookButton.setVisibility(View.VISIBLE);
							rows[index / 2].setVisibility(View.VISIBLE);
							index++;
							logbookButton.setBackgroundResource(2131165342);
							logbookButton.setText(TranslationManager.getTranslation(StringIds.mpost_menu_buttons_logbook));
							logbookButton.setOnClickListener(new MenuClickListener(activity, 9));
							logbookButton.setEnabled(allowActions);
						}
						if (config.hasKey(activity, "DAR_ENABLED"))
						{
							TextView darEntriesButton = buttons[index];
							darEntriesButton.setVisibility(View.VISIBLE);
							rows[index / 2].setVisibility(View.VISIBLE);
							index++;
							darEntriesButton.setBackgroundResource(2131165357);
							darEntriesButton.setText(TranslationManager.getTranslation(StringIds.mpost_menu_buttons_darentries));
							darEntriesButton.setOnClickListener(new MenuClickListener(activity, 7));
							darEntriesButton.setEnabled(!onBreak && allowActions);
						}
						if (config.hasKey(activity, "POSTORDER_ENABLED"))
						{
							TextView postordersButton = buttons[index];
							postordersButton.setVisibility(View.VISIBLE);
							rows[index / 2].setVisibility(View.VISIBLE);
							index++;
							postordersButton.setBackgroundResource(2131165356);
							postordersButton.setText(TranslationManager.getTranslation(StringIds.mpost_menu_buttons_postorders));
							postordersButton.setOnClickListener(new MenuClickListener(activity, 11));
							postordersButton.setEnabled(allowActions);
						}
						if (SubscriptionFeatures.isBreakEnabled(activity))
						{
							TextView breakButton = buttons[index];
							breakButton.setVisibility(View.VISIBLE);
							rows[index / 2].setVisibility(View.VISIBLE);
							index++;
							boolean known = shift != null && shift.breakStatusKnown;
							boolean breakStarted = known ? shift.inBreak : false;
							int caption = known ? breakStarted ? StringIds.mpost_menu_buttons_break_end : StringIds.mpost_menu_buttons_break_start
									: StringIds.mpost_menu_buttons_break_start_end;
							breakButton.setBackgroundResource(2131165344);
							breakButton.setText(TranslationManager.getTranslation(caption));
							breakButton.setOnClickListener(new MenuClickListener(activity, 23));
							breakButton.setEnabled(allowActions);
						}
						if (SubscriptionFeatures.isBunchEnabled(activity))
						{
							TextView bunchButton = buttons[index];
							bunchButton.setVisibility(View.VISIBLE);
							rows[index / 2].setVisibility(View.VISIBLE);
							index++;
							bunchButton.setBackgroundResource(2131165354);
							bunchButton.setText(TranslationManager.getTranslation(StringIds.mpost_menu_buttons_bunchs));
							bunchButton.setOnClickListener(new MenuClickListener(activity, 3));
							// Bunch needs isPrivate and isReady, visitors need isMuted and
							// isVerified, and messages need isPaused plus the MESSAGE_MODULE
							// right.
							bunchButton.setEnabled(!onBreak && session != null && session.isPrivate && session.isReady && allowActions);
						}
						if (SubscriptionFeatures.isMessageEnabled(activity))
						{
							TextView messagesButton = buttons[index];
							messagesButton.setVisibility(View.VISIBLE);
							rows[index / 2].setVisibility(View.VISIBLE);
							index++;
							messagesButton.setBackgroundResource(2131165343);
							messagesButton.setText(TranslationManager.getTranslation(StringIds.mpost_menu_buttons_messages));
							messagesButton.setOnClickListener(new MenuTagClickListener(this, 3));
							messagesButton.setEnabled(FormSyncHelper.hasRight("MESSAGE_MODULE") && session != null && session.isPaused && allowActions);
						}
						if (SubscriptionFeatures.isVisitorEnabled(activity))
						{
							// Visitor is the last button, so index is not advanced. With all ten
							// features on, slots 0 to 9 fill rows 0 to 4.
							TextView visitorButton = buttons[index];
							visitorButton.setVisibility(View.VISIBLE);
							rows[index / 2].setVisibility(View.VISIBLE);
							visitorButton.setBackgroundResource(2131165361);
							visitorButton.setText(TranslationManager.getTranslation(StringIds.mpost_menu_buttons_visitors));
							visitorButton.setOnClickListener(new MenuClickListener(activity, 5));
							visitorButton.setEnabled(!onBreak && session != null && session.isMuted && session.isVerified && allowActions);
						}
						break;
					}

					case 1:
					{
						View topCardFull = view.findViewById(2131231663);
						TextView topCardText = (TextView) view.findViewById(2131231662);
						View topButton1 = view.findViewById(2131231585);
						View topButton2 = view.findViewById(2131231586);
						View topButton3 = view.findViewById(2131231587);
						topCardText.setText(TranslationManager.getTranslation(StringIds.mpost_menu_topcard_title_darentries));
						topCardFull.setOnClickListener(new MenuClickListener(activity, 7));
						// The three slots take the first three entries; missing ones are bound as
						// null and hidden.
						int size = roundIncidents.size();
						AttachmentRef entry1 = size >= 1 ? roundIncidents.get(0) : null;
						AttachmentRef entry2 = size >= 2 ? roundIncidents.get(1) : null;
						AttachmentRef entry3 = size >= 3 ? roundIncidents.get(2) : null;
						bindCard(topButton1, entry1);
						bindCard(topButton2, entry2);
						bindCard(topButton3, entry3);
						break;
					}

					case 2:
					{
						View topCardFull = view.findViewById(2131231663);
						TextView topCardText = (TextView) view.findViewById(2131231662);
						View topButton1 = view.findViewById(2131231585);
						View topButton2 = view.findViewById(2131231586);
						View topButton3 = view.findViewById(2131231587);
						topCardText.setText(TranslationManager.getTranslation(StringIds.mpost_menu_topcard_title_reports));
						topCardFull.setOnClickListener(new MenuClickListener(activity, 8));
						int size = reports.size();
						SectionEntry report1 = size >= 1 ? reports.get(0) : null;
						SectionEntry report2 = size >= 2 ? reports.get(1) : null;
						SectionEntry report3 = size >= 3 ? reports.get(2) : null;
						bindCard(topButton1, report1);
						bindCard(topButton2, report2);
						bindCard(topButton3, report3);
						break;
					}

					case 3:
					{
						View topCardFull = view.findViewById(2131231663);
						TextView topCardText = (TextView) view.findViewById(2131231662);
						View topButton1 = view.findViewById(2131231585);
						View topButton2 = view.findViewById(2131231586);
						View topButton3 = view.findViewById(2131231587);
						topCardText.setText(TranslationManager.getTranslation(StringIds.mpost_menu_topcard_title_tours));
						topCardFull.setOnClickListener(new MenuClickListener(activity, 6));
						int size = tours.size();
						ChecklistEntry tour1 = size >= 1 ? tours.get(0) : null;
						ChecklistEntry tour2 = size >= 2 ? tours.get(1) : null;
						ChecklistEntry tour3 = size >= 3 ? tours.get(2) : null;
						bindCard(topButton1, tour1);
						bindCard(topButton2, tour2);
						bindCard(topButton3, tour3);
						break;
					}

					case 4:
					{
						View background = view.findViewById(2131231648);
						TextView message = (TextView) view.findViewById(2131231649);
						background.setOnClickListener(new MenuTagClickListener(this, 2));
						// The count shown is the one stored by the last refreshCards, not a fresh
						// query.
						message.setText(String.format(TranslationManager.getTranslation(StringIds.mpost_menu_new_messages_text), Integer.valueOf(messageCount)));
						break;
					}

					case 5:
					{
						View background = view.findViewById(2131231651);
						TextView postOrder = (TextView) view.findViewById(2131231652);
						background.setOnClickListener(new MenuActionClickListener(activity, 6));
						postOrder.setText(String.format(TranslationManager.getTranslation(StringIds.mpost_menu_new_postorders_text), Integer.valueOf(postOrderCount)));
						break;
					}

					case 6:
					{
						View background = view.findViewById(2131231660);
						TextView task = (TextView) view.findViewById(2131231661);
						background.setOnClickListener(new MenuActionClickListener(activity, 19));
						task.setText(String.format(TranslationManager.getTranslation(StringIds.mpost_menu_new_tasks_text), Integer.valueOf(taskCount)));
						break;
					}

					case 7:
					{
						View background = view.findViewById(2131231644);
						TextView fieldCheck = (TextView) view.findViewById(2131231645);
						background.setOnClickListener(new MenuTagClickListener(this, 7));
						fieldCheck.setText(String.format(TranslationManager.getTranslation(StringIds.mpost_menu_fieldchecks_text), Integer.valueOf(fieldCheckCount)));
						break;
					}

					case 8:
					{
						View background = view.findViewById(2131231672);
						background.setOnClickListener(new MenuActionClickListener(activity, 7));
						break;
					}

					case 9:
					{
						View background = view.findViewById(2131231654);
						TextView title = (TextView) view.findViewById(2131231658);
						ImageView icon = (ImageView) view.findViewById(2131231655);
						TextView name = (TextView) view.findViewById(2131231656);
						TextView time = (TextView) view.findViewById(2131231657);

						ScheduledEventNotifier.ScheduledState state = cardItem.notification;
						ScheduledEvent event = state.event;
						boolean isDue = state.overdue;
						String type = event.type;
						if (type == null)
						{
							type = "";
						}

						// Highlight the card if currently overdue.
						int padding;
						// An overdue notification gets a 2 dp padding and red time text.
						if (isDue)
						{
							padding = Math.round(DeviceUtils.dpToPx(2.0F, activity));
						}
						else
						{
							padding = 0;
						}
						background.setPadding(padding, padding, padding, padding);
						// A type of Round selects the tour caption and icon; any other or null
						// type selects the event ones.
						title.setText(TranslationManager.getTranslation(type.equals("Round")
								? isDue ? StringIds.mpost_menu_scheduledevent_tour_overdue : StringIds.mpost_menu_scheduledevent_tour
								: isDue ? StringIds.mpost_menu_scheduledevent_event_overdue : StringIds.mpost_menu_scheduledevent_event));
						icon.setImageResource(type.equals("Round") ? 2131165696 : 2131165655);
						name.setText(event.name);
						time.setText(MPostHelper.formatTime(event.scheduledDateUtc));
						time.setTextColor(isDue ? Color.RED : -14876468);
						background.setTag(event);
						background.setOnClickListener(scheduledClick);
						break;
					}

					case 10:
					{
						View background = view.findViewById(2131231666);
						TextView training = (TextView) view.findViewById(2131231667);
						background.setOnClickListener(new MenuActionClickListener(activity, 5));
						training.setText(String.format(TranslationManager.getTranslation(StringIds.mpost_menu_pending_trainingsessions_text), Integer.valueOf(trainingCount)));
						break;
					}

					case 11:
					{
						View background = view.findViewById(2131231639);
						TextView openEvent = (TextView) view.findViewById(2131231640);
						background.setOnClickListener(new MenuActionClickListener(activity, 21));
						openEvent.setText(String.format(TranslationManager.getTranslation(StringIds.mpost_menu_assignedopenevents_text), Integer.valueOf(openEventCount)));
						break;
					}

					case 12:
					{
						View background = view.findViewById(2131231664);
						TextView pendingTourText = (TextView) view.findViewById(2131232434);
						background.setOnClickListener(pendingTourClick);
						RoundStrips tour = this.pendingTour;
						ChecklistEntry tourForm;
						if (tour != null)
						{
							tourForm = tour.getRound();
						}
						else
						{
							tourForm = null;
						}
						pendingTourText.setText(tourForm != null ? tourForm.getTitle() : null);
						break;
					}

					case 13:
					{
						View tripBackground = view.findViewById(2131232012);
						View tripContent = view.findViewById(2131231669);
						TextView tripTitle = (TextView) view.findViewById(2131232478);
						TextView tripText = (TextView) view.findViewById(2131231670);

						tripContent.setOnClickListener(new MenuActionClickListener(activity, 15));
						tripContent.setEnabled(!onBreak);
						String title = TranslationManager.getTranslation(StringIds.mpost_menu_trip_title);
						CharSequence text = null;
						boolean hasAlarm;
						// hasAlarm is true when any TripJob row has type Alarm and a Status other
						// than 5; a match adds a 2 dp padding to the card.
						if (tripState != null)
						{
							// Determine if there are any active alarm jobs for the current trip.
							hasAlarm = DatabaseManager.queryIntWith(activity, "SELECT Count(*) FROM TripJob WHERE Type=? AND Status<>?",
									new String[] {"Alarm", String.valueOf(5)}) > 0;
							Trip trip = tripState;
							// Before the trip starts, the card shows the scheduled start and end
							// times. After it starts, it shows the done and scheduled occurrence
							// sums over TripJob.
							if (trip.realStartDate == null)
							{
								String startTime = MPostHelper.formatTime(trip.scheduledStartDate);
								String endTime = MPostHelper.formatTime(tripState.scheduledEndDate);
								text = String.format(TranslationManager.getTranslation(StringIds.mpost_menu_trip_schedule), startTime, endTime);
							}
							else
							{
								Context appContext = AppBootstrap.appContext;
								int totalJobCount;
								int doneJobCount;
								if (appContext != null)
								{
									totalJobCount = DatabaseManager.queryInt(appContext, "SELECT Sum(ScheduledOccurrenceCount) FROM TripJob", null);
									doneJobCount = DatabaseManager.queryInt(appContext, "SELECT Sum(DoneOccurrenceCount) FROM TripJob", null);
								}
								else
								{
									doneJobCount = 0;
									totalJobCount = 0;
								}
								text = String.format(TranslationManager.getTranslation(StringIds.mpost_menu_trip_complete),
										Integer.valueOf(doneJobCount), Integer.valueOf(totalJobCount));
							}

							if (!StringUtils.isBlank(tripState.name))
							{
								// Example: a trip named North gives the translated title followed
								// by " (North)". A blank name leaves the title unchanged.
								title = ViewInflater.join(ViewInflater.appendText(title, " ("), tripState.name, ")");
							}
						}
						else
						{
							hasAlarm = false;
						}
						tripTitle.setText(title);
						int padding;
						if (hasAlarm)
						{
							padding = Math.round(DeviceUtils.dpToPx(2.0F, activity));
						}
						else
						{
							padding = 0;
						}
						tripBackground.setPadding(padding, padding, padding, padding);
						tripText.setText(text);
						break;
					}

					case 14:
					{
						View header = view.findViewById(2131232532);
						TextView title = (TextView) view.findViewById(2131232408);
						ViewGroup container = (ViewGroup) view.findViewById(2131231232);
						title.setText(TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_planned));
						header.setOnClickListener(new MenuClickListener(activity, 13));
						// The container is cleared because a recycled card keeps the children of
						// its last bind.
						container.removeAllViews();
						Context context = view.getContext();
						int count = Math.min(10, plannedItems.size());
						for (int i = 0; i < count; i++)
						{
							PlannedItem item = plannedItems.get(i);
							LinearLayout layout = new LinearLayout(context);
							ScheduledEvent event = item.plannedEvent;
							layout.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
							int padding = mediumPadding;
							layout.setPadding(0, padding, 0, 0);
							layout.setBackgroundResource(2131165770);
							layout.setGravity(Gravity.CENTER_HORIZONTAL);
							layout.setOrientation(LinearLayout.VERTICAL);
							layout.setTag(event);
							layout.setClickable(true);
							layout.setOnClickListener(scheduledClick);
							String type = event.type;
							if (type == null)
							{
								type = "";
							}
							int iconRes = type.equals("Round") ? 2131165696 : 2131165655;
							ImageView icon = new ImageView(context);
							icon.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
							icon.setImageResource(iconRes);
							layout.addView(icon);

							TextView name = new TextView(context);
							name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							name.setPadding(smallPadding, 0, smallPadding, 0);
							name.setGravity(Gravity.CENTER);
							name.setTextSize(12.0F);
							boolean isSelected = item.isSelected;
							boolean isOverdue = item.isOverdue;
							// Overdue wins over notified: red first, then blue, then the default
							// color.
							name.setTextColor(isOverdue ? Color.RED : isSelected ? Color.BLUE : -11972512);
							name.setLines(2);
							name.setText(event.name);
							layout.addView(name);

							TextView time = new TextView(context);
							time.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							time.setPadding(padding, 0, padding, padding);
							time.setTextSize(14.0F);
							time.setTextColor(isOverdue ? Color.RED : isSelected ? Color.BLUE : -11972512);
							time.setTypeface(time.getTypeface(), 1);
							time.setText(MPostHelper.formatTime(event.scheduledDateUtc));
							layout.addView(time);
							container.addView(layout);
						}
						break;
					}

					case 16:
					{
						// The holder is cached in the view tag, and the click listener is attached
						// once, together with the holder.
						InProgressItem.InProgressViewHolder holder = (InProgressItem.InProgressViewHolder) view.getTag();
						if (holder == null)
						{
							holder = new InProgressItem.InProgressViewHolder(view);
							view.setTag(holder);
							view.setOnClickListener(new MenuClickListener(activity, 27));
						}
						InProgressItem card = new InProgressItem();
						ActionLog entry = cardItem.timekeeping;
						try
						{
							// A failure while filling the card is logged, and the card is still
							// bound with whatever was set.
							card.setInProgress(entry);
						}
						catch (Exception e)
						{
							Log.e(DashboardAdapter.class.getName(), "fillInProgressCardEntryView: ", e);
							e.printStackTrace();
						}
						holder.bind(card);
						break;
					}

					case 17:
					{
						View permissionView = view.findViewById(2131230942);
						TextView titleText = (TextView) view.findViewById(2131232408);
						TextView messageText = (TextView) view.findViewById(2131231688);
						TextView buttonText = (TextView) view.findViewById(2131230796);
						ImageView buttonIcon = (ImageView) view.findViewById(2131231412);
						PermissionCard payload = cardItem.permissionCard;
						titleText.setText(TranslationManager.getTranslation(payload.titleRes));
						messageText.setText(TranslationManager.getTranslation(payload.messageRes));
						buttonText.setText(TranslationManager.getTranslation(payload.buttonRes));
						buttonIcon.setImageResource(payload.iconRes);
						permissionView.setOnClickListener(payload.onGrant);
						break;
					}

					case 18:
					{
						View permissionView = view.findViewById(2131231642);
						TextView messageText = (TextView) view.findViewById(2131231688);
						View button = view.findViewById(2131230796);
						CharSequence label = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
						{
							// getBackgroundPermissionOptionLabel exists from API 30. The label is
							// HTML-escaped and set in bold inside the translated text, and left
							// empty when unavailable.
							label = activity.getPackageManager().getBackgroundPermissionOptionLabel();
						}
						String optionLabel = label != null ? "<b><font color='#00008c'>" + Html.escapeHtml(label) + "</font></b>" : "";
						messageText.setText(Html.fromHtml(TranslationManager.getHtmlString(StringIds.mpost_menu_perm_bg_gps_message, optionLabel)));
						// The button shows only when the system reports that the rationale should
						// be shown.
						button.setVisibility(ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_BACKGROUND_LOCATION") ? View.VISIBLE : View.GONE);
						permissionView.setOnClickListener(new MenuActionClickListener(activity, 22));
						break;
					}

					case 19:
					{
						MissionItem.MissionViewHolder holder = (MissionItem.MissionViewHolder) view.getTag();
						if (holder == null)
						{
							holder = new MissionItem.MissionViewHolder(view);
							view.setTag(holder);
						}
						// Load the mission template before binding.
						MissionOccurrence mission = cardItem.mission;
						// The mission template is loaded on each bind by the occurrence's template
						// id.
						MissionTemplate missionTemplate = MissionAlerts.loadMission(mission.missionTemplateId);
						holder.bind(new MissionItem(missionTemplate, mission, new DispatchRunnable(this, 5, mission)));
						break;
					}

					case 20:
					{
						View background = view.findViewById(2131231641);
						TextView title = (TextView) view.findViewById(2131231759);
						BreakBucketOccurrence bucket = cardItem.breakBucket;
						title.setText(bucket.name);
						background.setTag(bucket);
						background.setOnClickListener(new MenuActionClickListener(activity, 8));
						break;
					}

					case 21:
					{
						View pendingItem = view.findViewById(2131231653);
						TextView title = (TextView) view.findViewById(2131232037);
						EventState occurrence = cardItem.eventItem;
						// The title is the record key of the occurrence's event type.
						title.setText(occurrence.getEventType().getRecordKey());
						pendingItem.setTag(occurrence);
						pendingItem.setOnClickListener(new MenuActionClickListener(activity, 20));
						break;
					}

					case 22:
					{
						View entryBackground = view.findViewById(2131231121);
						View iconContainer = view.findViewById(2131231874);
						TextView title = (TextView) view.findViewById(2131231759);
						NearbyLwpAlert alert = cardItem.alert;
						// Background and icon carry the alert in their tags, with separate
						// listeners.
						title.setText(NearbyLwpAlerts.NearbyLwpCache.describeAlert(alert));
						entryBackground.setTag(alert);
						entryBackground.setOnClickListener(new MenuTagClickListener(this, 0));
						iconContainer.setTag(alert);
						iconContainer.setOnClickListener(new MenuTagClickListener(this, 1));
						break;
					}

					default:
						break;
				}
			}

			return view;
		}

		public DashboardAdapter(frm_menu activity)
		{
			this.activity = activity;
		}

		@Override
		public final int getCount()
		{
			return cards.size();
		}

		@Override
		public final Object getItem(int position)
		{
			return cards.get(position);
		}

		@Override
		public final long getItemId(int position)
		{
			return position;
		}

		@Override
		public final int getViewTypeCount()
		{
			// Must exceed the largest card type, 22, for recycling by view type.
			return 23;
		}

		/**
		 * One dashboard row. type picks the layout and binding, and each payload constructor sets
		 * its fixed type and only its own payload field.
		 */
		public static final class CardItem
		{
			public final int type;

			public ScheduledEventNotifier.ScheduledState notification;

			public EventState eventItem;

			public MissionOccurrence mission;

			public NearbyLwpAlert alert;

			public ActionLog timekeeping;

			public BreakBucketOccurrence breakBucket;

			public PermissionCard permissionCard;

			/**
			 * Used for cards whose data lives on the adapter, such as counts, sections and the
			 * button card.
			 */
			public CardItem(int type)
			{
				this.type = type;
			}

			public CardItem(ScheduledEventNotifier.ScheduledState notification)
			{
				type = 9;
				this.notification = notification;
			}

			public CardItem(EventState eventItem)
			{
				type = 21;
				this.eventItem = eventItem;
			}

			public CardItem(ActionLog timekeeping)
			{
				type = 16;
				this.timekeeping = timekeeping;
			}

			public CardItem(BreakBucketOccurrence breakBucket)
			{
				type = 20;
				this.breakBucket = breakBucket;
			}

			public CardItem(MissionOccurrence mission)
			{
				type = 19;
				this.mission = mission;
			}

			public CardItem(NearbyLwpAlert alert)
			{
				type = 22;
				this.alert = alert;
			}

			public CardItem(PermissionCard permissionCard)
			{
				type = 17;
				this.permissionCard = permissionCard;
			}
		}

		/**
		 * A planned event with flags from refreshCards: isSelected when a notification exists for
		 * its key, isOverdue when that notification is overdue.
		 */
		public static final class PlannedItem
		{
			public ScheduledEvent plannedEvent;

			public boolean isSelected;

			public boolean isOverdue;
		}

		/**
		 * Texts, icon and grant action of a permission card. The three text fields are StringIds,
		 * translated at bind time.
		 */
		public static final class PermissionCard
		{
			public final int titleRes;

			public final int messageRes;

			public final int buttonRes;

			public final int iconRes;

			public final View.OnClickListener onGrant;

			public PermissionCard(int titleRes, int messageRes, int buttonRes, int iconRes, View.OnClickListener onGrant)
			{
				this.titleRes = titleRes;
				this.messageRes = messageRes;
				this.buttonRes = buttonRes;
				this.iconRes = iconRes;
				this.onGrant = onGrant;
			}
		}
	}

	/**
	 * Maps each received broadcast to work: a card refresh, a drawer rebuild, the training dialogs
	 * or auto-opening events, run in that order. Listed actions refresh cards unless their case
	 * says otherwise; unlisted actions do nothing.
	 */
	public final class ChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			boolean refreshCards = true;
			boolean refreshMenu = false;
			boolean refreshTrainings = false;
			boolean openAssignedEvents = false;

			// A null intent or action becomes an empty string, which falls to the default case.
			String action;
			if (intent != null)
			{
				action = intent.getAction();
			}
			else
			{
				action = "";
			}
			if (action == null)
			{
				action = "";
			}
			frm_menu menu = frm_menu.this;

			switch (action)
			{
				case "Broadcast.STATISTICS_UPDATED":
				case "Broadcast.BREAK_NOTIFICATION_CHANGE":
				case "Broadcast.TRIP_CHANGE":
				case "Broadcast.TRAININGSESSION_CHANGE":
				case "Broadcast.POSTORDER_CHANGE":
				case "Broadcast.FIELDCHECK_UPDATE":
				case "Broadcast.BUNCHEVENTLOAD_CHANGE":
				case "Broadcast.VISITORLOAD_CHANGE":
				case "Broadcast.SCHEDULEDEVENT_CHANGE":
				case "SOFTWARE_VERSION_LAST_CHANGED":
				case "Broadcast.TASK_CHANGE":
				case "Broadcast.PTTCHANNEL_CHANGE":
				case "Broadcast.NEARBYLWPALERT_CHANGE":
				case "Broadcast.MESSAGE_CHANGE":
					break;

				// A connection change rebuilds the drawer and tries an auto-open, without
				// recounting cards.
				case "IMobileGuardManager.CONNECTION_CHANGED":
					refreshCards = false;
					refreshMenu = true;
					openAssignedEvents = true;
					break;

				case "Broadcast.ASSIGNEDOPENEVENT_CHANGE":
					openAssignedEvents = true;
					break;

				case "Broadcast.USERTRAININGDATA_CHANGE":
					refreshCards = false;
					refreshTrainings = true;
					break;

				case "IValviRoManager.STATUS_CHANGE":
				case "Broadcast.LOCK_INITIALIZED":
					refreshCards = false;
					refreshMenu = true;
					break;

				case "Broadcast.RIGHTS_CHANGE":
				case "Broadcast.SHIFTINFO_CHANGE":
				case "com.nortedor.shared.ConfigurationManager.CONFIG_CHANGED":
					refreshMenu = true;
					break;

				case "Broadcast.MISSION_CHANGE":
				{
					// Make sure the active mission is updated.
					MissionOccurrence mission = DatabaseManager.queryOneWith(AppBootstrap.appContext, MissionOccurrence.class,
							"Active = 1 AND RealEndDate IS NULL AND RealStartDate IS NOT NULL", null, "PlannedStartDate ASC");
					// Same selection as refreshMainMenu: a started, unended mission first, else
					// one inside its tolerance window. The card refresh that follows shows it.
					if (mission == null)
					{
						Context appContext = AppBootstrap.appContext;
						String date = StringUtils.formatDbDate(StringUtils.currentDate(appContext));
						String query = "SELECT mo.*\n" +
								"FROM MissionOccurrence mo\n" +
								"INNER JOIN MissionTemplate mt on mo.FK_MissionTemplate = mt.Id\n" +
								"WHERE mo.Active = 1\n" +
								"AND mo.RealStartDate IS NULL\n" +
								"AND ? between datetime(mo.PlannedStartDate, '-' || ifnull(mt.StartTolerance, 0) || ' minutes') AND datetime(mo.PlannedEndDate, '+' || ifnull(mt.EndTolerance, 0) || ' minutes')\n" +
								"ORDER BY mo.PlannedStartDate ASC";
						ArrayList missions = DatabaseManager.queryListRaw(appContext, MissionOccurrence.class, query, new String[] {date});
						if (!missions.isEmpty())
						{
							mission = (MissionOccurrence) missions.get(0);
						}
					}
					menu.dashboardAdapter.activeMission = mission;
					break;
				}

				case "Broadcast.SCHEDULEDEVENTHIGHLIGHT_CHANGE":
				{
					// With no adapter, the notifications are not copied and no refresh follows.
					DashboardAdapter adapter = menu.dashboardAdapter;
					if (adapter != null)
					{
						ArrayList activeNotifications = ScheduledEventNotifier.getActiveNotifications();
						ArrayList<ScheduledEventNotifier.ScheduledState> scheduled = adapter.notifications;
						scheduled.clear();
						scheduled.addAll(activeNotifications);
					}
					else
					{
						refreshCards = false;
					}
					break;
				}

				default:
					refreshCards = false;
					break;
			}

			if (refreshCards)
			{
				DashboardAdapter adapter = menu.dashboardAdapter;
				if (adapter != null)
				{
					DashboardAdapter.refreshCards(adapter);
				}
			}

			if (refreshMenu)
			{
				DrawerMenuAdapter adapter = menu.drawerAdapter;
				if (adapter != null)
				{
					adapter.rebuild();
				}
			}

			if (refreshTrainings)
			{
				// Verify assigned trainings to acknowledge.
				menu.showAssignedTrainings(DatabaseManager.queryAllWith(AppBootstrap.appContext, TrainingReminderToAck.class, null, null, "Date ASC"));
			}

			if (openAssignedEvents)
			{
				menu.openAssignedOpenEvents();
			}
		}
	}

	/**
	 * Runs on the executor thread. Returns the id only when no EventOccurrence exists for
	 * it, syncInfo has an order for it that is not closed, and saving that order succeeds. Every
	 * other case returns null, which the callback ignores.
	 */
	public static final class TagValidationTask implements Callable<String>
	{
		/**
		 * The assigned open event's id from openAssignedOpenEvents; call uses it both as the
		 * EventOccurrence key and as the syncInfo order key.
		 */
		public final String tagId;

		@Override
		public final String call()
		{
			Context context = AppBootstrap.appContext;
			String eventId = tagId;
			// Only an event that is not stored yet and still open on the server is saved.
			if (!StringUtils.isBlank(eventId) && DatabaseManager.findById(context, EventOccurrence.class, eventId) == null)
			{
				// getOrder returns null when syncInfo holds no order for the id, which leads to
				// the null result.
				DataStore.OrderResult rank = ServiceLocator.syncInfo.getOrder(eventId);
				DataStore.Order order;
				if (rank != null)
				{
					order = rank.order;
				}
				else
				{
					order = null;
				}
				if (order != null && order.endDateUtc == null && FormEventSaver.saveEvent(context, order))
				{
					return eventId;
				}
			}
			return null;
		}

		public TagValidationTask(String tagId)
		{
			this.tagId = tagId;
		}
	}
}
