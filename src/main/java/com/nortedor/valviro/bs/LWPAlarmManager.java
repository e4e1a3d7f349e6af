package com.nortedor.valviro.bs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;

import com.nortedor.valviro.ValviRoManager;
import com.nortedor.valviro.R;
import com.nortedor.valviro.ui.LWPAlarmConfirmActivity;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IValviRoManager;
import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds at most one pending alarm, an optional test and three timers. It persists them on every
 * change and drives confirmation, reminders and notification tasks from proceedAlarmManagement.
 */
public class LWPAlarmManager
{
	/**
	 * The name of the alarm is pending broadcast notification.
	 */
	public final static String BROADCAST_ALARM_PENDING = "LWPAlarmManager.ALARM_PENDING";

	/**
	 * Name of the transient managers stop broadcast notification.
	 */
	public final static String BROADCAST_TRANSIENT_STOP = "LWPAlarmManager.TRANSIENT_STOP";

	/**
	 * Parent Mandown Manager
	 */
	private ValviRoManager m_lwManager;

	/**
	 * Application context for convenience
	 */
	private Context m_context;

	/**
	 * Live flag to determine desired operating mode (permanent vs. transient)
	 */
	private boolean m_permanent;

	/**
	 * Mandon disable parameter: while charging.
	 */
	private volatile boolean m_lwp_disable_while_charging;

	/**
	 * Mandon disable parameter: while pending.
	 */
	private volatile boolean m_lwp_disable_while_alarm;

	/**
	 * Mandon alarm confirmation timeout.
	 */
	private volatile int m_lwp_alarm_confirm_timeout;

	/**
	 * Mandon ERC Contacts to be notified.
	 */
	private volatile String m_lwp_erc_numbers;

	/**
	 * Mandown risk zone timer enabled boolean.
	 */
	private volatile boolean m_lwp_riskzone_timer_enabled;

	/**
	 * Mandown risk zone timer timeout.
	 */
	private volatile int m_lwp_riskzone_timer_timeout;

	/**
	 * Safety timer enabled boolean.
	 */
	private volatile boolean m_lwp_safety_timer_enabled;

	/**
	 * Safety timer timeout.
	 */
	private volatile int m_lwp_safety_timer_timeout;

	/**
	 * Custom timer enabled boolean.
	 */
	private volatile boolean m_lwp_custom_timer_enabled;

	/**
	 * SMS Host, retrieved from parameters.
	 */
	private volatile String m_lwp_sms_host;

	/**
	 * UserID for Alarm hitting, retrieved from parameters.
	 */
	private volatile String m_lwp_user_id;

	/**
	 * Reference to mandown test data.
	 */
	private LWPTest m_test;

	/**
	 * Reference to mandown risk zone timer data (dynamic timer started by
	 * accelerometers; user may stop it)
	 */
	private LWPTimer m_riskZoneTimer;

	/**
	 * Reference to mandown safety timer data (dynamic timer started by user
	 * manually; user may stop it)
	 */
	private LWPTimer m_safetyTimer;

	/**
	 * Reference to mandown urgent proof of life timer data (static timer
	 * started automatically by proof of life; user may stop it, but alerts are
	 * more intense)
	 */
	private LWPTimer m_urgentProofOfLifeTimer;

	/**
	 * Reference to currently waiting alarm data.
	 */
	private LWPAlarm m_alarm;

	/**
	 * Reference to the alarm notification task.
	 */
	private LWPAlarmNotificationTask m_notificationTask;

	/**
	 * Reference to currently active call task (initiated if alarm allows)
	 */
	private LWPAlarmCallTask m_callTask;

	/**
	 * Reference to last remaining call task when actual alarm was purged. This
	 * task is stopped only by management when all others are stopped too.
	 */
	private LWPAlarmCallTask m_pendingCallTask;

	/**
	 * Music stream volume to restore after the alarm confirmation.
	 */
	private int m_alarmConfirmVolumeBackup;

	/**
	 * Alarm confirm back receiver reference.
	 */
	private AlarmConfirmAnswerReceiver m_alarmConfirmAnswerReceiver;

	/**
	 * Activity started to confirm an alarm; null starts LWPAlarmConfirmActivity.
	 */
	private Class<?> m_alarmConfirmActivityClass;

	/**
	 * Mediaplayer reference for alarm sound.
	 */
	private MediaPlayer m_alarmConfirmSound;

	/**
	 * Next nanotime when to emit reminder sound.
	 */
	private long m_alarmReminderNextNanoTime;

	/**
	 * Mediaplayer reference for timer reminder sound.
	 */
	private MediaPlayer m_timerReminderSound;

	/**
	 * Mediaplayer reference for alarm reminder sound.
	 */
	private MediaPlayer m_alarmReminderSound;

	/**
	 * Silent alarm reminder object reference.
	 */
	private SilentAlarmReminder m_silentAlarmReminder;

	/**
	 * Silent alarm reminder implementation class.
	 */
	private class SilentAlarmReminder
	{
		/**
		 * Keep track of the next nano time limit when a reminder should be
		 * made.
		 */
		private long m_nextNanoTime = 0;

		/**
		 * This class keeps only the next vibration time; the manager does the 15 s scheduling.
		 */
		void vibrate()
		{
			// Make vibration.
			Vibrator v = (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE);
			if ( v != null )
			{
				// Pause 0s, vibrate 0.2s
				long[] pattern =
				{ 0, 200 };
				// Repeat index -1 plays the pattern once: no delay, then 200 ms of vibration.
				v.vibrate(pattern, -1);
			}
		}

		long getNextNanoTime()
		{
			return m_nextNanoTime;
		}

		void setNextNanoTime(
			long value )
		{
			m_nextNanoTime = value;
		}

		void cancel()
		{
			Vibrator v = (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE);
			if ( v != null )
			{
				// Vibrator.cancel stops the app's current vibration, not only the one started
				// here.
				v.cancel();
			}
		}
	}

	/**
	 * Intent receiver class reference to handle alarm confirm answers.
	 */
	private class AlarmConfirmAnswerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(
			Context context,
			Intent intent )
		{
			if ( BroadcastManager.isIntentAction(intent, "IValviRoManager.ALARM_CONFIRM_ANSWER") )
			{
				// A missing extra gives -1, which stopAlarmConfirm ignores.
				int answer = intent.getIntExtra("ANSWER", -1);
				stopAlarmConfirm(answer);
			}
		}
	}

	/**
	 * Start the alarm manager in permanent or transient mode.
	 */
	public synchronized void start(
		boolean permanent )
	{
		// keep alive operating mode
		m_permanent = permanent;

		// update LWP-specific variables from shared parameter manager.
		setupLWPVariables();

		// An alarm that was waiting for confirmation when stopped asks the user again; the
		// reload below does not keep the waiting flag.
		boolean waitConfirm = m_alarm != null && m_alarm.getWaitConfirm();

		// load data pending notifications and save state.
		loadPendingData();

		if ( waitConfirm && m_alarm != null )
		{
			startAlarmConfirm();
		}

		// Settings are read before the pending data, and the data before the reminders, because
		// the reminders look at the restored alarm and test. They restart only for a restored
		// alarm that is not waiting for confirmation.
		startAlarmReminder();
		startSilentAlarmReminder();
	}

	/**
	 * Syncronizecd stop method.
	 */
	public synchronized void stop()
	{
		// End a running confirmation, but keep its waiting flag so start shows it again.
		boolean waitConfirm = m_alarm != null && m_alarm.getWaitConfirm();
		stopAlarmConfirm(1);
		if ( waitConfirm )
		{
			m_alarm.setWaitConfirm(true);
		}

		stopAlarmReminder();
		stopTimerReminder();
		stopSilentAlarmReminder();

		if ( m_notificationTask != null )
		{
			m_notificationTask.stop();
			m_notificationTask = null;
		}
		if ( m_callTask != null )
		{
			m_callTask.stop();
			m_callTask = null;
		}

		stopPendingCallTask();

		// Saved after the tasks stop, so the alarm, test and timers come back on the next start;
		// the alarm itself is kept.
		savePendingData();
	}

	/**
	 * Notify about a new alert from any source provided by device.
	 * 
	 * @param alarmFeatureType
	 *                <p>
	 *                Source providing the alarm. It can be one of the
	 *                following:
	 *                <ul>
	 *                <li>Acceleration feature.</li>
	 *                <li>Tilt feature.</li>
	 *                <li>Idle feature.</li>
	 *                <li>Impact feature.</li>
	 *                <li>Panic feature.</li>
	 *                <li>Tests feature.</li>
	 *                </ul>
	 *                </p>
	 * @param additionalInfo
	 *                Additional, alarm-source specific information
	 */
	synchronized void notifyAlarm(
		int alarmFeatureType,
		boolean askToUser,
		String additionalInfo )
	{
		// A rejected alarm is dropped silently, with nothing persisted or broadcast.
		if ( !canAcceptNewAlarm(alarmFeatureType) )
		{
			return;
		}

		// If there is a test in process, only the alarm of the current test
		// feature is accepted, and only once.
		if ( m_test != null )
		{
			if ( m_test.getCurrentFeature() != alarmFeatureType )
			{
				return;
			}
			if ( m_test.getAlarmRaised() )
			{
				return;
			}
		}

		// allow or not extern repports.
		boolean extern = (m_test == null && alarmFeatureType != IValviRoManager.FEATURE_TIMER);

		// create alarm entity with all inserted data.
		m_alarm = new LWPAlarm(alarmFeatureType, // Alarm feature type,
			Tools.Dates.getServerNow(m_context), // Start date, current date as per server,
			(extern ? m_lwp_erc_numbers : ""), // ERC numbers, comma-separated,
			m_lwp_sms_host, // SMS Host from parameters,
			m_lwp_user_id, // User identifier,
			additionalInfo); // addition info if present;

		// Broadcast Alarm Raised.
		BroadcastManager.send(m_context, BROADCAST_ALARM_PENDING);

		// We have a new alarm.
		if ( m_test == null )
		{
			// Timer alarms (18) get an empty ERC list even outside tests, so only other alarm
			// types reach external contacts. Without asking the user, no confirmation sound or
			// activity runs; reminders and tasks start on the next management pass.
			if ( askToUser )
			{
				// Request user to confirm (self-stop) alarm, OR start
				// the alarm.
				startAlarmConfirm();
			} else
			{
				// Nothing to wait: notify alarm status changed.
				BroadcastManager.send(m_context, "IValviRoManager.STATUS_CHANGE");
			}
		} else
		{
			// We are in test mode. Mark it as occurred.
			m_test.setAlarmRaised(true);
			// In test mode the alarm is still kept in m_alarm, but no confirmation, sound or
			// vibration starts. It blocks other alarms until it is acknowledged or the test stops.
			BroadcastManager.send(m_context, "IValviRoManager.STATUS_CHANGE");

			// Also broadcast a test change (simply an update from UI
			// side)
			BroadcastManager.send(m_context, "IValviRoManager.TEST_CHANGE");
		}

	}

	/**
	 * Acknowledge an active alarm.
	 * 
	 * @param alarmFeatureType
	 *                <p>
	 *                Feature type of alarm to acknowledge. If matching, the
	 *                alarm will be acknowledged and stopped. Mandatory, used
	 *                to avoid errors in really fast notify/ack situations.
	 *                </p>
	 * 
	 * @return Result whose Success flag is true if the alarm was successfully
	 *         acknowledged, false otherwise.
	 */
	public synchronized IValviRoManager.LWAcknowledgmentResult acknowledge(
		int alarmFeatureType )
	{
		IValviRoManager.LWAcknowledgmentResult res = new IValviRoManager.LWAcknowledgmentResult();
		res.Success = false;
		res.ErrorCode = 0;

		// in case of tests, we report ACK received.
		if ( m_test != null )
		{
			// A test acknowledgment alone leaves Success false; only a matching pending alarm sets
			// it. Both can happen in one call, and ErrorCode is always 0.
			if ( m_test.getCurrentFeature() == alarmFeatureType )
			{
				m_test.setAcknowledgmentReceived(true);

				// Broadcast notify of the new ACK.
				Bundle extras = new Bundle();
				extras.putBoolean("IValviRoManager.TEST_ACKNOWLEDGMENT_RECEIVED", true);
				BroadcastManager.send(m_context, "IValviRoManager.TEST_CHANGE", extras);
			}
		}

		// in cases other than tests, we hope to be in alarm mode.
		if ( m_alarm != null && m_alarm.getFeatureType() == alarmFeatureType )
		{
			// Matching on the feature type keeps a late acknowledgment from clearing a newer alarm
			// of another type.
			cancelPendingAlarm();
			res.Success = true;
		}

		return res;
	}

	/**
	 * Retrieve the current pending alarm.
	 * 
	 * @return <p>
	 *         Data object containing all details about an alarm; null if no
	 *         alarm is pending.
	 *         </p>
	 */
	public synchronized LWPAlarm getAlarm()
	{
		return m_alarm;
	}

	/**
	 * Clear a pending alarm, whether started by device or by remote notify.
	 */
	public synchronized void cancelPendingAlarm()
	{
		if ( m_alarm == null )
		{
			return;
		}

		int type = m_alarm.getFeatureType();

		// If we are waiting for a confirmation dialog, interrupt it first.
		if ( m_alarm.getWaitConfirm() )
		{
			// With answer 2, stopAlarmConfirm sets m_alarm to null itself. That is why the type
			// was read into a local first. Tasks and reminders below are stopped in both branches.
			stopAlarmConfirm(2); // self is two
		} else
		{
			m_alarm = null;
		}

		stopAlarmReminder();
		stopTimerReminder();
		stopSilentAlarmReminder();

		if ( m_notificationTask != null )
		{
			m_notificationTask.stop();
			m_notificationTask = null;
		}
		if ( m_callTask != null )
		{
			m_callTask.stop();
			m_callTask = null;
		}

		stopPendingCallTask();

		// For timer alarms, notify external managers to reset timers.
		if ( type == IValviRoManager.FEATURE_TIMER )
		{
			BroadcastManager.send(m_context, "IValviRoManager.TIMERS_RESET");
		}

		savePendingData();

		// Notify alarm status changed.
		BroadcastManager.send(m_context, "IValviRoManager.STATUS_CHANGE");
	}

	/**
	 * Regulates the process of alarm management, calling safe and steady all
	 * the active objects operating on the alarm:
	 * <ul>
	 * <li>Test management</li>
	 * <li>Alarm management</li>
	 * <li>Timer management</li>
	 * <li>Lone worker Notification tasks</li>
	 * </ul>
	 */
	synchronized void proceedAlarmManagement()
	{
		// If we are in test mode, check and stop it if needed.
		if ( m_test != null )
		{
			if ( m_test.isTestDurationExpired() )
			{
				stopLWPTest();
			}
		}

		// If timers are not running, don't perform any thing about them.
		LWPTimer earliestTimer = getEarliestLwpTimer();
		// Reminders and expiry look only at the earliest-ending timer. When it expires and raises
		// the alarm, all three timers are dropped together below.
		if ( earliestTimer != null )
		{
			// Check if a new reminder is due.
			long nowMillis = Tools.Dates.getServerNow(m_context).getTime();

			// Vibration check. Only when no relevant alarm is pending.
			if (m_alarm == null || (m_alarm.getFeatureType() != IValviRoManager.FEATURE_TIMER))
			{
				// Vibration and audio reminders are skipped while a timer alarm (18) is pending,
				// but they still run during other alarm types. The timer advances its next
				// reminder time before the vibration, so one pass gives at most one vibration.
				if ( earliestTimer.getNextVibrationReminderDateUtc() <= nowMillis )
				{
					earliestTimer.setNextVibrationReminderDateUtc(m_context);
		
					// Make vibration.
					Vibrator v = (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE);
					if ( v != null )
					{
						// Pause 0s, vibrate 0.2s
						long[] pattern =
						{ 0, 200 };
						v.vibrate(pattern, -1);
					}
				}
		
				// Audio check. Only if audio timer reminders are enabled, OR URGENT PROOF OF LIFE.
				if ( m_lwManager.shouldUseAudioTimerReminder() || earliestTimer.getType().equals("UrgentProofOfLife") )
				{
					// Urgent proof of life timers always play audio, whatever the audio reminder
					// setting says.
					if ( earliestTimer.getNextAudioReminderDateUtc() <= nowMillis )
					{
						earliestTimer.setNextAudioReminderDateUtc(m_context);
	
						playTimerReminder();
					}
				}
			}

			// Timer expiration check.
			if ( m_alarm == null && earliestTimer.getEndDateUtc() <= nowMillis )
			{
				// Timer expired; raise alarm with timer as source.
				notifyAlarm(IValviRoManager.FEATURE_TIMER, false, earliestTimer.getType());

				// It is possible that we raised no alarm at all, but in
				// this case we indeed don't care; but, if we really
				// raised an alarm, well, it is time to make a bit of
				// maintenance on past timers.
				if ( m_alarm != null && m_alarm.getFeatureType() == IValviRoManager.FEATURE_TIMER )
				{
					// Timers are cleared only when the timer alarm was actually created. While a
					// test runs, notifyAlarm rejects type 18 unless it is the test's current
					// feature, so the timers stay and are checked again on the next pass.
					m_riskZoneTimer = null;
					m_safetyTimer = null;
					m_urgentProofOfLifeTimer = null;

					savePendingData();
				}
			}
		}

		// Manage eventually pending alarm (if it is still here).
		if ( m_alarm != null )
		{
			// If the current alarm does not have any GPS position, try
			// to provide one. It is better for reporting.
			if ( m_alarm.getGpsLocation() == null )
			{
				// Retried on every pass for as long as the location stays null.
				m_alarm.setGpsLocation(Repository.getGPSManager().getLastGpsLocation());
			}

			// If the confirmation timeout expires, stop it.
			if ( m_alarm.getWaitConfirm() )
			{
				if ( m_alarm.getEndConfirmTimeNanos() <= System.nanoTime() )
				{
					// Answer 1 ends the wait but keeps the alarm, so this same pass goes on below
					// to the notification and call tasks.
					stopAlarmConfirm(1); // 1 is none
				}
			}

			if ( !m_alarm.getWaitConfirm() )
			{
				// Notification and call tasks, for alarms other than timer ones.
				if ( m_alarm.getFeatureType() != IValviRoManager.FEATURE_TIMER )
				{
					// Timer alarms (18) start neither a notification task nor a call task; they
					// only get reminders here.
					if ( !m_alarm.getNotificationSent() )
					{
						// Task will cause command to be sent. If the task is
						// not there, then create it.
						if ( m_notificationTask == null )
						{
							// Created at most once. It is stopped, and the state saved, only after
							// the alarm reports the notification as sent.
							m_notificationTask = new LWPAlarmNotificationTask(m_context, m_alarm);
							m_notificationTask.start();
						}
					} else
					{
						// Stop notify task if present. Notification
						// command is already sent.
						if ( m_notificationTask != null )
						{
							m_notificationTask.stop();
							m_notificationTask = null;
							savePendingData();
						}
					}

					if ( m_alarm.isCallRequired() )
					{
						if ( !m_alarm.getCallSent() )
						{
							// Task will cause command to be sent. If the task
							// is not
							// there, then create it.
							if ( m_callTask == null )
							{
								m_callTask = new LWPAlarmCallTask(m_context, m_alarm);
								m_callTask.start();
							}
						} else
						{
							// Stop call task if present. Call
							// command is already sent.
							if ( m_callTask != null )
							{
								// The finished call task is not stopped here but parked in
								// m_pendingCallTask, after stopping any task parked earlier. Only
								// stop() or cancelPendingAlarm stops it.
								stopPendingCallTask();
								m_pendingCallTask = m_callTask;
								m_callTask = null;
								savePendingData();
							}
						}
					} // is call required
				} // end if not timer alarm

				// Sound reminders during pending alarm. Only if NOT in test; if
				// really we have a test mode, no sound on earth should come out
				// of us. Otherwise, no sound, no distraction.
				if ( m_test == null )
				{
					// Are we in panic mode?
					if ( m_alarm.getFeatureType() == IValviRoManager.FEATURE_PANIC )
					{
						// Panic alarms (8) use vibration only, and every other type uses the sound
						// reminder. Each reminder is created on the first pass after the
						// confirmation ends.
						if ( m_silentAlarmReminder == null )
						{
							startSilentAlarmReminder();
						} else
						{
							// Otherwise, perform a reminder to the user where an
							// alarm is NOT confirmed OR THE ALARM IS STILL
							// PENDING,
							// every 15 seconds.
							long nanoTime = System.nanoTime();
							if ( m_silentAlarmReminder.getNextNanoTime() <= nanoTime )
							{
								// The next vibration comes 15 s later: 15 × 1,000,000,000 =
								// 15,000,000,000 ns on the monotonic clock.
								m_silentAlarmReminder.vibrate();

								// Prevent further reminders for the next 15
								// seconds.
								m_silentAlarmReminder.setNextNanoTime(nanoTime + (15 * 1000000000L));
							}
						}
					} else
					{
						if ( m_alarmReminderSound == null )
						{
							startAlarmReminder();
						} else
						{
							// Otherwise, perform a reminder to the user where an alarm
							// is NOT confirmed OR THE ALARM IS STILL PENDING, every 15
							// seconds.
							long nanoTime = System.nanoTime();
							if ( m_alarmReminderNextNanoTime <= nanoTime )
							{
								// A clip that is still playing is not restarted, but the next slot
								// is still pushed 15 s ahead.
								if ( !m_alarmReminderSound.isPlaying() )
								{
									m_alarmReminderSound.start();
								}

								// Prevent further reminders for the next 15 seconds.
								m_alarmReminderNextNanoTime = nanoTime + (15 * 1000000000L);
							}
						}
					}
				} // end if not test
			} // wait confirm check
		} // end if m_alarm != null

		// If the state is an autostart state, and there is not timer, nor an
		// alarm (test or not), broadcast that the service is no longer required
		// to run.
		if ( !m_permanent && earliestTimer == null && m_alarm == null && !m_lwManager.isEnabled(m_context) )
		{
			// Sent on every pass while these conditions hold. A manager started as permanent never
			// sends it.
			BroadcastManager.send(m_context, BROADCAST_TRANSIENT_STOP);
		}

	}

	private LWPTimer getEarliestLwpTimer()
	{
		// On a tie, the timer checked first wins (risk zone, then safety, then urgent), because
		// only a strictly earlier end replaces the choice.
		LWPTimer earliestTimer = null;

		if ( m_riskZoneTimer != null )
		{
			earliestTimer = m_riskZoneTimer;
		}
		if ( m_safetyTimer != null )
		{
			if ( earliestTimer == null )
			{
				earliestTimer = m_safetyTimer;
			} else if ( m_safetyTimer.getEndDateUtc() < earliestTimer.getEndDateUtc() )
			{
				earliestTimer = m_safetyTimer;
			}
		}
		if ( m_urgentProofOfLifeTimer != null )
		{
			if ( earliestTimer == null )
			{
				earliestTimer = m_urgentProofOfLifeTimer;
			} else if ( m_urgentProofOfLifeTimer.getEndDateUtc() < earliestTimer.getEndDateUtc() )
			{
				earliestTimer = m_urgentProofOfLifeTimer;
			}
		}

		return earliestTimer;
	}

	/**
	 * Mandown alarms are managed across all features. This method checks if we
	 * can accept (and possibly report at the same moment) a new alarm.
	 * 
	 * @param alarmFeatureType
	 *                Feature that wishes to send the alarm report. If this is
	 *                not a motion alarm, just avoid device checks.
	 * @return
	 */
	synchronized boolean canAcceptNewAlarm(
		int alarmFeatureType )
	{
		// If we disable alarm while alarm is pending, don't accept new inputs.
		if ( m_lwp_disable_while_alarm )
		{
			// The final return rejects a new alarm whenever one exists, with or without this
			// setting.
			if ( m_alarm != null )
			{
				return false;
			}
		}

		// Define a boolean to know if we are dealing with a motion feature
		// source or not.
		boolean isMotionFeature;
		switch ( alarmFeatureType )
		{
			// Only tilt and idle count as motion features for the charging rule.
			case IValviRoManager.FEATURE_TILT:
			case IValviRoManager.FEATURE_IDLE:
			{
				isMotionFeature = true;
				break;
			}
			default:
			{
				isMotionFeature = false;
				break;
			}
		}

		// If we disable mandown alarm reporter while charging, check if we must.
		if ( m_test == null && m_lwp_disable_while_charging )
		{
			// The charging check applies only outside tests and only to motion types. Panic, timer
			// and other types are accepted while charging.
			if ( isMotionFeature )
			{
				// Check if the device is charging; the current method will make a
				// sticky broadcast receiver registration.
				if ( isDeviceCharging() )
				{
					return false;
				}
			}
		}

		// We can accept ONLY IF THERE IS NO ALARM AT ALL.
		return m_alarm == null;
	}

	/**
	 * Create a new mandown LWP test, given the specified parameters.
	 * 
	 * @param context
	 *                Application context
	 * @param dateUtc
	 *                <p>
	 *                Start time for the test.
	 *                </p>
	 * @return LWPTest object, but also internally created, that is a brand new
	 *         test, as long as no other tests are running. Otherwise it
	 *         returns null.
	 */
	public synchronized LWPTest getNewLWPTest(
		Context context,
		long dateUtc,
		String testNote )
	{
		// The timeout setting is multiplied by a long literal, so the product cannot overflow int.
		// A setting of 30 adds 30,000,000,000 to dateUtc.
		LWPTest ret = null;

		if ( m_test != null )
		{
			// globally deny more than one test at a time. Test data is kept
			// unchanged - if you finish one test, you can create a new one.
			return ret;
		}

		// Test end; all sources will have the same timeout. Retrieve it
		// from parameters, and notice that we need it in nanoseconds precision.
		long endNanos = dateUtc + SettingManager.getInt(context, "LWPTestTimeout") * 1000000000L;

		// Feature types support array.
		List<Integer> features = new ArrayList<Integer>();

		// Panic Button: allowed itself during tests.
		if ( SettingManager.getBoolean(context, "ManualAlarm") )
		{
			features.add(IValviRoManager.FEATURE_PANIC);
		}

		// Fall
		if ( SettingManager.getBoolean(context, "MandownCheckFall") )
		{
			features.add(IValviRoManager.FEATURE_FALL);
		}

		// Idle
		if ( SettingManager.getBoolean(context, "MandownCheckIdle") )
		{
			features.add(IValviRoManager.FEATURE_IDLE);
		}

		// Impact
		if ( SettingManager.getBoolean(context, "MandownCheckImpact") )
		{
			features.add(IValviRoManager.FEATURE_IMPACT);
		}

		// Tilt
		if ( SettingManager.getBoolean(context, "MandownCheckTilt") )
		{
			features.add(IValviRoManager.FEATURE_TILT);
		}

		// test note feature
		if ( !Tools.Strings.isEmpty(testNote) )
		{
			// Feature 99 is added only when the note is not empty.
			features.add(IValviRoManager.FEATURE_DISPATCHNUMBER);
		}

		// Create test object with the given parameters, including the list of
		// all supported mandown features at the moment.
		m_test = new LWPTest(context, dateUtc, endNanos, features, testNote);
		ret = m_test;

		return ret;
	}

	/**
	 * Tell if we are in test mode.
	 * 
	 * @return <p>
	 *         Boolean, to be interpreted as true = test running.
	 *         </p>
	 */
	public synchronized boolean isTestPending()
	{
		return m_test != null;
	}

	/**
	 * Stop the mandown test. This method will also notify the stop through a
	 * broadcast.
	 */
	public synchronized void stopLWPTest()
	{
		if ( m_test != null )
		{
			m_test = null;

			// Notify test change.
			BroadcastManager.send(m_context, "IValviRoManager.TEST_CHANGE");
		}

		// Save state if no alarm is pending; otherwise cancel the pending
		// alarm, which saves state too.
		if ( m_alarm == null )
		{
			// Stopping a test also cancels any pending alarm, whether or not the test raised it.
			savePendingData();
		} else
		{
			cancelPendingAlarm();
		}

	}

	/**
	 * Creates a new timer and updates all other inner system to correctly start
	 * reminders cycles and so on.
	 * 
	 * @param context
	 *                Proper application context.
	 * @return <p>
	 *         New timer object is returned; null if for any reason we cannot
	 *         perform the operation.
	 *         </p>
	 */
	public synchronized LWPTimer getNewRiskZoneTimer(
		Context context )
	{
		LWPTimer ret = null;

		if ( m_riskZoneTimer != null || !m_lwp_riskzone_timer_enabled )
		{
			// pay attention to default state: null.
			return ret;
		}

		long nowMillisUtc = Tools.Dates.getServerNow(context).getTime();

		m_riskZoneTimer = new LWPTimer(context, "RiskZone", nowMillisUtc, m_lwp_riskzone_timer_timeout, false);
		ret = m_riskZoneTimer;

		// Apply changes.
		savePendingData();
		BroadcastManager.send(m_context, "IValviRoManager.STATUS_CHANGE");

		return ret;
	}

	public synchronized LWPTimer getNewCustomTimer(
		Context context,
		int timeoutSeconds )
	{
		LWPTimer ret = null;

		// The custom timer shares the risk zone slot and the "RiskZone" type. It is refused while
		// a risk zone timer exists, it is cleared by stopRiskZoneTimer, and only the custom
		// setting is checked here.
		if ( m_riskZoneTimer != null || !m_lwp_custom_timer_enabled )
		{
			// pay attention to default state: null.
			return ret;
		}

		// Shorter timeouts are raised to 60 seconds: 30 becomes 60, and 0 or a negative value
		// becomes 60 too.
		if ( timeoutSeconds < 60 )
		{
			timeoutSeconds = 60;
		}

		long nowMillisUtc = Tools.Dates.getServerNow(context).getTime();

		m_riskZoneTimer = new LWPTimer(context, "RiskZone", nowMillisUtc, timeoutSeconds, false);
		ret = m_riskZoneTimer;

		// Apply changes.
		savePendingData();
		BroadcastManager.send(m_context, "IValviRoManager.STATUS_CHANGE");

		return ret;
	}

	/**
	 * Creates a new timer for safety feature and updates all other inner system
	 * to correctly start reminders cycles and so on.
	 * 
	 * @param context
	 *                Proper application context.
	 * @return <p>
	 *         New timer object is returned; null if for any reason we cannot
	 *         perform the operation.
	 *         </p>
	 */
	public synchronized LWPTimer getNewSafetyTimer(
		Context context )
	{
		LWPTimer ret = null;

		if ( m_safetyTimer != null || !m_lwp_safety_timer_enabled )
		{
			// pay attention to default state: null.
			return ret;
		}

		long nowMillisUtc = Tools.Dates.getServerNow(context).getTime();

		m_safetyTimer = new LWPTimer(context, "Safety", nowMillisUtc, m_lwp_safety_timer_timeout, false);
		ret = m_safetyTimer;

		// Apply changes.
		savePendingData();
		BroadcastManager.send(m_context, "IValviRoManager.STATUS_CHANGE");

		return ret;
	}

	/**
	 * Special method that allows to restore the risk zone timer from data
	 * available at connection time (due to a recent proof of life).
	 * 
	 * @param context
	 * @param posix
	 * @return Restored entity object; null
	 */
	public synchronized LWPTimer restoreRiskZoneTimer(
		Context context,
		int posix )
	{
		LWPTimer ret = null;

		// this must be done only if we have not a timer object in place, and
		// only if risk zone timer is enabled at all in parameters.
		if ( m_riskZoneTimer != null || !m_lwp_riskzone_timer_enabled )
		{
			return ret;
		}

		// Subtract timeout in seconds to posix, then obtain has date the
		// calculated date.
		Date startDate = Tools.Dates.getDateFromPosix(posix - m_lwp_riskzone_timer_timeout);
		// The start is placed timeout seconds before posix, so start plus timeout equals posix.
		// For example, posix 10,000 with a 600 s timeout gives a start of 9,400. The last flag is
		// true here and false for timers created locally.
		m_riskZoneTimer = new LWPTimer(context, "RiskZone", startDate.getTime(), m_lwp_riskzone_timer_timeout, true);
		ret = m_riskZoneTimer;

		// Apply changes.
		savePendingData();
		BroadcastManager.send(m_context, "IValviRoManager.STATUS_CHANGE");

		return ret;
	}

	/**
	 * Special method that allows to set the urgent proof of live timer from s
	 * special action notification from server. The timer is activated
	 * regardless of our configuration settings, replacing any active one.
	 * 
	 * @param context
	 * @param dateUtc
	 * @param timeoutSeconds
	 * @param widowTime
	 * @return
	 */
	public synchronized LWPTimer setUrgentProofOfLifeTimer(
		Context context,
		Date dateUtc,
		int timeoutSeconds,
		Date widowTime )
	{
		LWPTimer ret = null;

		// raise a lone worker accordingly with the command direction.
		Date startDate = Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(widowTime) - timeoutSeconds);
		// There is no enabled check, and any existing urgent timer is replaced. The start is
		// timeoutSeconds before widowTime, using the same arithmetic as restoreRiskZoneTimer.
		m_urgentProofOfLifeTimer = new LWPTimer(context, "UrgentProofOfLife", startDate.getTime(), timeoutSeconds, true);
		ret = m_urgentProofOfLifeTimer;

		// Apply changes.
		savePendingData();
		BroadcastManager.send(m_context, "IValviRoManager.STATUS_CHANGE");

		return ret;
	}

	/**
	 * Gets the currently active timer from internal inner garbage collect of
	 * components.
	 * 
	 * @return <p>
	 *         Active timer, guaranteed to be only one.
	 *         </p>
	 */
	public synchronized LWPTimer getCurrentRiskZoneTimer()
	{
		return m_riskZoneTimer;
	}

	/**
	 * Gets the currently active safety timer from internal inner garbage
	 * collect of components.
	 * 
	 * @return <p>
	 *         Active timer, guaranteed to be only one for each type.
	 *         </p>
	 */
	public synchronized LWPTimer getCurrentSafetyTimer()
	{
		return m_safetyTimer;
	}

	/**
	 * Gets the currently active urgent proof of life timer from internal inner
	 * garbage collect of components.
	 * 
	 * @return <p>
	 *         Active timer, guaranteed to be only one for each type.
	 *         </p>
	 */
	public synchronized LWPTimer getCurrentUrgentTimer()
	{
		return m_urgentProofOfLifeTimer;
	}

	/**
	 * Gets the current earliest timer for internal processing.
	 * 
	 * @return earliest timer
	 */
	public synchronized LWPTimer getEarliestTimer()
	{
		return getEarliestLwpTimer();
	}

	/**
	 * Notify about a timer protection start / renew has been sent to server,
	 * in order to prevent sending double events to server.
	 * 
	 * @param timerType
	 *                the type of timer to check
	 * @param eventType
	 *                the event type for the timer
	 */
	public synchronized void notifyTimerProtectionStateSent(
		String timerType,
		int eventType,
		int datePosix )
	{
		LWPTimer timer = null;

		// emptyIfNull keeps the string switch from throwing on a null type. An unknown type leaves
		// timer null, so nothing happens.
		switch ( Tools.Strings.emptyIfNull(timerType) )
		{
			case "RiskZone":
			{
				timer = m_riskZoneTimer;
				break;
			}
			case "Safety":
			{
				timer = m_safetyTimer;
				break;
			}
			case "UrgentProofOfLife":
			{
				timer = m_urgentProofOfLifeTimer;
				break;
			}
		}

		if ( timer != null )
		{
			// 1 is the start event.
			if ( eventType == 1 )
			{
				// The flag is set only when the posix value matches the timer's own date, so a
				// report about an earlier start or renewal leaves it unset.
				if ( !timer.getStartNotified() && datePosix == timer.getStartDatePosix() )
				{
					timer.setStartNotified(true);
				}
			}

			// 2 is the renew event.
			if ( eventType == 2 )
			{
				if ( !timer.getRenewNotified() && datePosix == timer.getRenewDatePosix() )
				{
					timer.setRenewNotified(m_context, true);
				}
			}

			// Apply changes.
			savePendingData();
			// Saved and broadcast whenever the timer exists, even if neither flag changed.
			BroadcastManager.send(m_context, "IValviRoManager.STATUS_CHANGE");
		}
	}

	/**
	 * Stop the currently ongoing risk zone timer. The timer object is
	 * deallocated, but data is notified accordingly with the timeout.
	 */
	public synchronized void stopRiskZoneTimer()
	{
		if ( m_riskZoneTimer != null )
		{
			m_riskZoneTimer = null;

			// If we had an active timer, we maybe had an active alarm.
			if ( m_alarm != null && m_alarm.getFeatureType() == IValviRoManager.FEATURE_TIMER )
			{
				// Only a timer alarm (18) is cancelled along with the timer; other alarms stay.
				cancelPendingAlarm();
			} else
			{
				BroadcastManager.send(m_context, "IValviRoManager.STATUS_CHANGE");

				// It is obviously useless to save pending data if we have just
				// called cancelPendingAlarm, which always calls it inside.
				savePendingData();
			}

			BroadcastManager.send(m_context, "IValviRoManager.TIMERS_RESET");
		}
	}

	/**
	 * Stop the currently ongoing safety timer. The timer object is
	 * deallocated, but data is notified accordingly with the timeout.
	 */
	public synchronized void stopSafetyTimer()
	{
		if ( m_safetyTimer != null )
		{
			m_safetyTimer = null;
			BroadcastManager.send(m_context, "IValviRoManager.STATUS_CHANGE");

			savePendingData();
		}
	}

	/**
	 * Stop the currently ongoing urgent timer. The timer object is
	 * deallocated, but data is notified accordingly with the timeout.
	 */
	public synchronized void stopUrgentTimer()
	{
		if ( m_urgentProofOfLifeTimer != null )
		{
			m_urgentProofOfLifeTimer = null;
			BroadcastManager.send(m_context, "IValviRoManager.STATUS_CHANGE");

			savePendingData();
		}
	}

	/**
	 * Renews the current risk zone timer. It updates the data as per UTC date
	 * and recall auto-renew method as if its usual onStart was called.
	 */
	public synchronized void renewRiskZoneTimer(
		int newPosix )
	{
		if ( m_riskZoneTimer == null )
		{
			return;
		}

		// Multiplying by a long literal keeps the seconds-to-millis conversion from overflowing
		// int: 3,000,000 becomes 3,000,000,000, which is above the int maximum.
		m_riskZoneTimer.setRenewDateUtc(newPosix * 1000L);
		m_riskZoneTimer.setRenewNotified(m_context, false);
		// Auto-renew uses the device wall clock, unlike the server time used for the timer dates.
		m_riskZoneTimer.setNextAutoRenewMillis(System.currentTimeMillis() + m_lwManager.getAutoTimerRenewDelayMillis());

		// Apply changes.
		savePendingData();
	}

	/**
	 * Renews the current safety timer. It updates the data as per UTC date and
	 * recall auto-renew method as if its usual onStart was called.
	 */
	public synchronized void renewSafetyTimer(
		int newPosix )
	{
		if ( m_safetyTimer == null )
		{
			return;
		}

		m_safetyTimer.setRenewDateUtc(newPosix * 1000L);
		m_safetyTimer.setRenewNotified(m_context, false);
		m_safetyTimer.setNextAutoRenewMillis(System.currentTimeMillis() + m_lwManager.getAutoTimerRenewDelayMillis());

		// Apply changes.
		savePendingData();
	}

	/**
	 * Raises the panic alarm. If requested, the user is first asked to
	 * confirm the alarm.
	 */
	public synchronized void raisePanic(
		boolean confirm )
	{
		notifyAlarm(IValviRoManager.FEATURE_PANIC, confirm, null);
	}

	private void playTimerReminder()
	{
		// If a pending alarm is panic, do not ring at all.
		if ( m_alarm != null && m_alarm.getFeatureType() == IValviRoManager.FEATURE_PANIC )
		{
			return;
		}

		AudioManager audio = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
		int curVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A muted music stream is raised to its maximum and stays there.
		if ( curVolume == 0 )
		{
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		}

		if ( m_timerReminderSound == null )
		{
			// Created once and reused until stopTimerReminder releases it.
			m_timerReminderSound = MediaPlayer.create(m_context, R.raw.alert3);
			m_timerReminderSound.setVolume((float) 0.75, (float) 0.75);
			m_timerReminderSound.setLooping(false);
		}

		if ( !m_timerReminderSound.isPlaying() )
		{
			m_timerReminderSound.start();
		}
	}

	private void stopTimerReminder()
	{
		if ( m_timerReminderSound != null )
		{
			// outer method stopped playing while playing was not completed on our
			// side. Check before operation.
			if ( m_timerReminderSound.isPlaying() )
			{
				m_timerReminderSound.stop();
			}

			// Released and nulled so the next play creates a fresh player, because a released
			// MediaPlayer cannot be used again.
			m_timerReminderSound.release();
			m_timerReminderSound = null;
		}

	}

	private void startAlarmReminder()
	{
		if ( m_alarm == null )
		{
			// pointless.
			return;
		}

		if ( m_alarm.getWaitConfirm() || m_alarmReminderSound != null )
		{
			// do not run anything if our sound player is already on or if we are
			// waiting for alarm confirm feedback.
			return;
		}

		// If the alarm is in test mode, or a panic alarm, do not sound.
		if ( m_test != null || m_alarm != null && m_alarm.getFeatureType() == IValviRoManager.FEATURE_PANIC )
		{
			return;
		}

		// force volume to be at least 1.
		AudioManager audio = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
		int curVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		if ( curVolume == 0 )
		{
			// A muted stream is raised only to 1, and any other volume is kept.
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		}

		// initialize player if was previously unset or unoperative.
		if ( m_alarmReminderSound == null )
		{
			m_alarmReminderSound = MediaPlayer.create(m_context, R.raw.alert2);
			m_alarmReminderSound.setVolume((float) 0.4, (float) 0.4);
			m_alarmReminderSound.setLooping(false);
		}

		if ( !m_alarmReminderSound.isPlaying() )
		{
			m_alarmReminderSound.start();
		}

		// set next cycle to now + 15 seconds.
		m_alarmReminderNextNanoTime = System.nanoTime() + (15 * 1000000000L);
	}

	private void stopAlarmReminder()
	{
		if ( m_alarmReminderSound != null )
		{
			// outer method stopped playing while playing was not completed on our
			// side. Check before operation.
			if ( m_alarmReminderSound.isPlaying() )
			{
				m_alarmReminderSound.stop();
			}

			m_alarmReminderSound.release();
			m_alarmReminderSound = null;
		}

	}

	private void startSilentAlarmReminder()
	{
		if ( m_alarm == null )
		{
			// pointless.
			return;
		}

		if ( m_alarm.getWaitConfirm() || m_silentAlarmReminder != null )
		{
			// do not run anything if the reminder is already on or if we are
			// waiting for alarm confirm feedback.
			return;
		}

		// If the alarm is in test mode, or not a panic alarm, do not vibrate.
		if ( m_test != null || m_alarm != null && m_alarm.getFeatureType() != IValviRoManager.FEATURE_PANIC )
		{
			return;
		}

		m_silentAlarmReminder = new SilentAlarmReminder();
		// Vibrates once right away; proceedAlarmManagement then repeats it every 15 s.
		m_silentAlarmReminder.vibrate();

		// set next cycle to now + 15 seconds.
		m_silentAlarmReminder.setNextNanoTime(System.nanoTime() + (15 * 1000000000L));

	}

	private void stopSilentAlarmReminder()
	{
		if ( m_silentAlarmReminder != null )
		{
			m_silentAlarmReminder.cancel();
			m_silentAlarmReminder = null;
		}

	}

	private void startAlarmConfirm()
	{
		if ( m_alarm == null || m_alarm.getWaitConfirm() )
		{
			// no alarm pending, or another confirm is running - discard this event.
			return;
		}

		// Set first so a repeated call is discarded by the guard above. It also makes
		// startAlarmReminder and startSilentAlarmReminder stay quiet while the confirmation runs.
		m_alarm.setWaitConfirm(true);

		long nowNano = System.nanoTime();
		long nowMillis = SystemClock.elapsedRealtime();

		// Initialize the end confirmation timestamps.
		m_alarm.setEndConfirmTimeNanos(nowNano + m_lwp_alarm_confirm_timeout * 1000000000L);
		// One timeout gives two deadlines: monotonic nanos checked by this manager, and
		// elapsedRealtime millis passed to the activity. With the fixed 10 s timeout, nanos gain
		// 10 × 1,000,000,000 = 10,000,000,000 and millis gain 10,000. The long literals keep both
		// products in long arithmetic.
		m_alarm.setEndConfirmTimeMillis(nowMillis + m_lwp_alarm_confirm_timeout * 1000L);

		// Create back receiver, and register it.
		m_alarmConfirmAnswerReceiver = new AlarmConfirmAnswerReceiver();
		BroadcastManager.registerReceiver(m_context, "IValviRoManager.ALARM_CONFIRM_ANSWER", m_alarmConfirmAnswerReceiver);

		AudioManager audio = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);

		// Backup current volume, to be restored afterwards.
		m_alarmConfirmVolumeBackup = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Set the volume to the maximum available level.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

		// Player is created with alarm sound.
		m_alarmConfirmSound = MediaPlayer.create(m_context, R.raw.alert3);

		// Initialize as loop and enable it. A softer volume will be used than
		// normal, because otherwise we would go nuts.
		m_alarmConfirmSound.setVolume((float) 0.3, (float) 0.3);
		m_alarmConfirmSound.setLooping(true);
		m_alarmConfirmSound.start();

		// Start the activity.
		startAlarmConfirmActivity();

		// Persists the waiting flag and both deadlines together with the alarm.
		savePendingData();
	}

	private void stopAlarmConfirm(
		int userAnswer )
	{
		if ( m_alarm == null || !m_alarm.getWaitConfirm() )
		{
			// avoid repeated notifications.
			return;
		}

		// Ignore invalid (negative) answers.
		if ( userAnswer < 0 )
		{
			// A receiver intent without an ANSWER extra arrives as -1 and is dropped here, so the
			// wait runs on until the timeout.
			return;
		}

		// While the confirmation time is not over, answer 0 shows the
		// confirmation activity again.
		if ( userAnswer == 0 && m_alarm.getEndConfirmTimeNanos() > System.nanoTime() )
		{
			// Answer 0 before the deadline only reopens the activity and keeps waiting. Once
			// System.nanoTime passes the deadline, answer 0 ends the wait just like answer 1.
			startAlarmConfirmActivity();
			return;
		}

		// Force terminate activity.
		BroadcastManager.send(m_context, "IValviRoManager.ALARM_CONFIRM_TERMINATE");

		// The guard at the top sees this cleared flag, so a second call (a timeout followed by a
		// late answer) does not repeat the teardown.
		m_alarm.setWaitConfirm(false);

		// Stop and destroy receiver.
		BroadcastManager.unregisterReceiver(m_context, m_alarmConfirmAnswerReceiver);
		m_alarmConfirmAnswerReceiver = null;

		// Stop warning sound.
		if ( m_alarmConfirmSound != null )
		{
			if ( m_alarmConfirmSound.isPlaying() )
			{
				m_alarmConfirmSound.stop();
			}
			m_alarmConfirmSound.release();
			m_alarmConfirmSound = null;
		}

		// Re-enable previous volume.
		AudioManager audio = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
		// Restores the volume saved in startAlarmConfirm before it raised the stream to the
		// maximum for the looping sound.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, m_alarmConfirmVolumeBackup, 0);

		// Answer 2 terminates the alarm and lets other managers proceed with
		// a new alarm.
		if ( userAnswer == 2 )
		{
			// Only answer 2 drops the alarm here. Answer 1 (timeout) and an answer 0 after the
			// deadline keep the alarm with waiting cleared, so the next management pass starts the
			// notification and call tasks. With answer 2 no status broadcast is sent here; when
			// the call comes from cancelPendingAlarm, that method sends one at its end.
			m_alarm = null; // self is two
		} else
		{
			// Otherwise, just notify the waiting is over.
			BroadcastManager.send(m_context, "IValviRoManager.STATUS_CHANGE");
		}

		savePendingData();
	}

	private void startAlarmConfirmActivity()
	{
		// A class passed to the constructor replaces the default confirmation activity.
		Class<?> cls;
		cls = LWPAlarmConfirmActivity.class;
		if ( m_alarmConfirmActivityClass != null )
		{
			cls = m_alarmConfirmActivityClass;
		}

		Intent activityIntent = new Intent(m_context, cls);
		// The context here need not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
		// start an activity from a non-activity context.
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The activity gets the localized type name and both deadlines, so it can show the same
		// countdown this manager enforces.
		activityIntent.putExtra("ALARM_TYPE", getAlarmTypeName(m_alarm.getFeatureType()));
		activityIntent.putExtra("CONFIRM_TIMEOUT", m_lwp_alarm_confirm_timeout);
		activityIntent.putExtra("END_TIME_NANOS", m_alarm.getEndConfirmTimeNanos());
		activityIntent.putExtra("END_TIME_MILLIS", m_alarm.getEndConfirmTimeMillis());
		m_context.startActivity(activityIntent);
	}

	private void stopPendingCallTask()
	{
		if ( m_pendingCallTask != null )
		{
			// stop and deallocate alarm call task.
			m_pendingCallTask.stop();
			m_pendingCallTask = null;
		}
	}

	private boolean isDeviceCharging()
	{
		boolean charging = false;

		// Passing a null receiver only returns the last sticky battery broadcast, and no receiver
		// stays registered, so nothing has to be unregistered. A null result, or a missing status
		// extra (-1), counts as not charging.
		Intent intent = m_context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if ( intent != null )
		{
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			switch ( status )
			{
				// This case falls through on purpose, so both charging and full set the flag.
				case BatteryManager.BATTERY_STATUS_CHARGING:
				{
				}
				case BatteryManager.BATTERY_STATUS_FULL:
				{
					charging = true;
					break;
				}

				default:
				{
					break;
				}
			}
		}

		return charging;
	}

	private String getAlarmTypeName(
		int alarmFeatureType )
	{
		// Types without a case, such as the test note feature 99, get the default name.
		int resId = R.string.lwp_alarm_name_default;

		switch ( alarmFeatureType )
		{
			case IValviRoManager.FEATURE_FALL:
			{
				resId = R.string.lwp_alarm_name_fall;
				break;
			}
			case IValviRoManager.FEATURE_IDLE:
			{
				resId = R.string.lwp_alarm_name_idle;
				break;
			}
			case IValviRoManager.FEATURE_IMPACT:
			{
				resId = R.string.lwp_alarm_name_impact;
				break;
			}
			case IValviRoManager.FEATURE_PANIC:
			{
				resId = R.string.lwp_alarm_name_panic;
				break;
			}
			case IValviRoManager.FEATURE_TILT:
			{
				resId = R.string.lwp_alarm_name_tilt;
				break;
			}
			case IValviRoManager.FEATURE_TIMER:
			{
				resId = R.string.lwp_alarm_name_timer;
				break;
			}
		}
		return Repository.getTranslationManager().getString(m_context, resId);
	}

	private void setupLWPVariables()
	{
		m_lwp_disable_while_charging = SettingManager.getBoolean(m_context, "DisableMandownWhenCharging");
		m_lwp_disable_while_alarm = SettingManager.getBoolean(m_context, "DisableMandownAfterAlarm");
		// The confirmation timeout is fixed at 10 seconds and not read from settings.
		m_lwp_alarm_confirm_timeout = 10;

		m_lwp_erc_numbers = SettingManager.getString(m_context, "ERCNumbers");

		m_lwp_riskzone_timer_enabled = SettingManager.getBoolean(m_context, "MandownCheckTimer");
		m_lwp_riskzone_timer_timeout = SettingManager.getInt(m_context, "MandownTimerTimeout");

		m_lwp_safety_timer_enabled = SettingManager.getBoolean(m_context, "SafetyTimer");
		m_lwp_safety_timer_timeout = SettingManager.getInt(m_context, "SafetyTimerTimeout");

		m_lwp_custom_timer_enabled = SettingManager.getBoolean(m_context, "CustomTimer");

		m_lwp_sms_host = SettingManager.getString(m_context, "SmsHost");
		m_lwp_user_id = SettingManager.getString(m_context, "UserId");
	}

	private void loadPendingData()
	{
		// Cleared first so a missing or corrupt stored alarm leaves no alarm pending. Each entry
		// loads on its own, and a corrupt one is erased without touching the others.
		m_alarm = null;

		IPersistentStorage sm = Repository.getPersistentManager();

		// if we have no pending alarm, continue.
		String alarmBase64 = sm.getString(m_context, "PENDING_LWP_ALARM");
		if ( !Tools.Strings.isEmpty(alarmBase64) )
		{
			// use a buffer to hold (read) alarm information.
			Tools.Buffer.Reader reader = new Tools.Buffer.Reader(alarmBase64);
			try
			{
				// try to build entity from buffer.
				m_alarm = LWPAlarm.buildEntityFromBuffer(reader);
			} catch ( Exception ex )
			{
				// clear invalid data
				sm.setString(m_context, "PENDING_LWP_ALARM", null);
			}
		}

		// If we have a pending test, load it as well, to continue waiting.
		String testBase64 = sm.getString(m_context, "PENDING_LWP_TEST");
		if ( !Tools.Strings.isEmpty(testBase64) )
		{
			// use a buffer to hold (read) testinformation.
			Tools.Buffer.Reader reader = new Tools.Buffer.Reader(testBase64);
			try
			{
				// try to build entity from buffer.
				m_test = LWPTest.buildFromBuffer(reader);
			} catch ( Exception ex )
			{
				// clear invalid data
				sm.setString(m_context, "PENDING_LWP_TEST", null);
			}
		}

		// load pending timers, if any.
		String timerBase64 = sm.getString(m_context, "PENDING_LWP_TIMERS");
		if ( !Tools.Strings.isEmpty(timerBase64) )
		{
			// use a buffer to hold (read) timer information.
			Tools.Buffer.Reader reader = new Tools.Buffer.Reader(timerBase64);
			try
			{
				// try to build entity from buffer.
				byte[] buffer = reader.pullBuffer();
				// The read order must match the write order in savePendingData: risk zone, then
				// safety, then urgent. Each slot is positional, so an absent timer is stored as a
				// null buffer rather than skipped.
				m_riskZoneTimer = LWPTimer.buildFromBuffer(m_context, buffer);
				buffer = reader.pullBuffer();
				m_safetyTimer = LWPTimer.buildFromBuffer(m_context, buffer);
				buffer = reader.pullBuffer();
				m_urgentProofOfLifeTimer = LWPTimer.buildFromBuffer(m_context, buffer);
			} catch ( Exception ex )
			{
				// clear invalid data
				sm.setString(m_context, "PENDING_LWP_TIMERS", null);
			}
		}

	}

	private void savePendingData()
	{
		IPersistentStorage sm = Repository.getPersistentManager();

		// Store the pending alarm, if any.
		String alarmValue = null;
		if ( m_alarm != null )
		{
			Tools.Buffer.Writer w = new Tools.Buffer.Writer();
			m_alarm.fillBufferWithEntity(w);
			alarmValue = w.getB64();
		}
		// A null value is written when there is no alarm, which clears the stored entry instead of
		// leaving an old one. The test and timer entries below work the same way.
		sm.setString(m_context, "PENDING_LWP_ALARM", alarmValue);

		// Then, store the pending test, if any.
		String testValue = null;
		if ( m_test != null )
		{
			Tools.Buffer.Writer w = new Tools.Buffer.Writer();
			m_test.serialize(w);
			testValue = w.getB64();
		}
		sm.setString(m_context, "PENDING_LWP_TEST", testValue);

		// then timer(s). Identify all timers in a buffer. Their behaviour is
		// the same of the alarms / tests.
		String timerRaw = null;
		if ( m_riskZoneTimer != null || m_safetyTimer != null || m_urgentProofOfLifeTimer != null )
		{
			Tools.Buffer.Writer w = new Tools.Buffer.Writer();
			// loadPendingData reads these back by position. Keep the three putBuffer calls in this
			// sequence, and keep writing null for an absent timer.
			w.putBuffer(m_riskZoneTimer != null ? m_riskZoneTimer.serializeAsBuffer() : null);
			w.putBuffer(m_safetyTimer != null ? m_safetyTimer.serializeAsBuffer() : null);
			w.putBuffer(m_urgentProofOfLifeTimer != null ? m_urgentProofOfLifeTimer.serializeAsBuffer() : null);

			timerRaw = w.getB64();
		}
		sm.setString(m_context, "PENDING_LWP_TIMERS", timerRaw);
	}

	LWPAlarmManager(Context context, ValviRoManager lwManager, Class<?> alarmConfirmActivityClass)
	{
		m_context = context;
		m_lwManager = lwManager;
		m_alarmConfirmActivityClass = alarmConfirmActivityClass;
	}
}
