/*
 * Runs lone worker protection by building a motion monitor from stored settings and routing alarm
 * triggers into its alarm manager. The manager does nothing until bind supplies a context and
 * start sets the enabled flag; applyConfig then creates the monitor, loads its settings and
 * pending timers, starts the sensor and poll threads, and registers broadcast receivers plus
 * Bluetooth and USB button listeners, while stopService tears all of it down. SOS button presses
 * go to clearQueue and releases go to finish, which together implement either a long-press timeout
 * or a double-click window. The remaining interface methods create, renew, acknowledge or clear
 * the three alarm manager timers and its test, each under the alarm manager's lock, and broadcast
 * a status change afterwards.
 */
package valviro;

import app.alarm.AlarmState;
import app.alarm.ValviRoAlarmManager;
import app.alarm.ValviRoTimer;
import app.alarm.MotionMonitor;
import app.alarm.NoopLocationListener;
import app.alarm.LoneWorkerAlarm;
import app.alarm.Settings2;

import app.bluetooth.ptt.BluetoothHub;
import app.bluetooth.ptt.PttClient;

import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackingService;

import usb.UsbMonitorRegistry;
import usb.UsbSubscription;

import androidx.core.content.ContextCompat;
import app.intent.IntentFilterEntry;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * ValviRoManager — Manages lone worker protection using motion sensor timers.
 *
 * <p>Drives a {@link MotionMonitor} and its alarm manager, and raises the manual
 * alarm from SOS broadcasts, configured intent actions, Bluetooth PTT buttons and
 * USB buttons.</p>
 */
public final class ValviRoManager implements TrackingService
{

  public static ValviRoManager instance;


  // scheduling / timing
  /***
   * {@link System#nanoTime()} of the latest SOS press while double click is enabled
   */
  public long firstClickTime;

  /***
   * {@link System#nanoTime()} of the previous SOS press, compared against the
   * "ManualAlarmTimeout" window in {@link #finish()}
   */
  public long lastClickTime;

  /**
   * Set by setInterval as whole seconds with a floor of 15, so setInterval(10) stores 15000 and
   * setInterval(90) stores 90000.
   */
  public long timeoutMillis;

  // state managers
  /***
   * Actions of filter entries whose two values differ; handled by {@link ManualAlarmReceiver}
   */
  public final HashSet actions;

  /***
   * Prefix plus second value of filter entries whose two values differ; handled by {@link CancelReceiver}
   */
  public final HashSet compoundActions;

  /***
   * Actions of filter entries whose two values are equal; handled by {@link SosTriggerReceiver}
   */
  public final HashSet simpleActions;
  /**
   * Assigned by bind and cleared by stopAll; every receiver and the Bluetooth and USB sources are
   * registered against this context, so it must stay the same until stopService has unregistered
   * them.
   */
  public Context context;
  /**
   * Listener added to the Bluetooth PTT client in applyConfig and removed in stopService.
   */
  public final PttClient.StateListener sosListener;
  /**
   * Listener added to the USB subscription in applyConfig and removed in stopService; it routes
   * USB buttons exactly like the Bluetooth listener.
   */
  public final UsbSubscription.Listener motionListener;

  // the engine
  /***
   * @see #applyConfig(android.content.Context, boolean)
   */
  public MotionMonitor controller;


  /**
   * Created once by applyConfig; besides handling SOS broadcasts, a non-null value is the signal
   * that buttons are being listened to, which clearQueue and addAll check before acting.
   */
  public SosReceiver sosReceiver;

  /**
   * Bluetooth client acquired from BluetoothHub in applyConfig and closed in stopService.
   */
  public PttClient sosMonitor;

  /***
   * @see #stopService()
   * @see #registerSimpleFilters()
   */
  public SosTriggerReceiver stopReceiver;

  /**
   * USB subscription obtained from UsbMonitorRegistry in applyConfig and released in stopService.
   */
  public UsbSubscription motionMonitor;
  /**
   * Set only by start; applyConfig builds nothing and returns false while this is false.
   */
  public boolean enabled;
  public ManualAlarmReceiver manualReceiver;
  public CancelReceiver cancelReceiver;
  public boolean suspended;
  public ConfigChangeReceiver configReceiver;
  /**
   * Kept so that a monitor created later by applyConfig receives the same calibration object that
   * setConfig passed in.
   */
  public SyncSnapshot listener;
  /**
   * Written from caller threads and from the ManualAlarmTimeout thread, which clears it after
   * firing.
   */
  public volatile ManualAlarmTimeout manualTimeout;
  public LwpAlarmReceiver timerReceiver;
  /**
   * Kept so that a monitor created later by applyConfig inherits the last value given to
   * setPaused.
   */
  public boolean dimmed;

  {
    actions = new HashSet();
    compoundActions = new HashSet();
    simpleActions = new HashSet();
    firstClickTime = 0L;
    lastClickTime = 0L;
    // Default of 60 seconds, in effect until setInterval is called.
    timeoutMillis = 60000L;
    // Update events raise the alarm at once, while SOS button edges go through the press and
    // release handling.
    sosListener = new PttClient.StateListener()
    {
      @Override
      public void onUpdate()
      {
        triggerManualAlarm();
      }

      @Override
      public void onButton(PttClient.ButtonType type, boolean pressed)
      {
        // The else belongs to the inner if, so a press of the SOS button calls clearQueue, its
        // release calls finish, and other button types are ignored.
        if (type == PttClient.ButtonType.SOS)
          if (pressed)
            clearQueue();
          else
            finish();
      }
    };
    motionListener = new UsbSubscription.Listener()
    {
      @Override
      public void onChanged()
      {
        triggerManualAlarm();
      }

      @Override
      public void onButtonEvent(UsbSubscription.ButtonKind kind, boolean pressed)
      {
        // Same pairing as in the Bluetooth listener: the else belongs to the inner if, so only SOS
        // button releases reach finish.
        if (kind == UsbSubscription.ButtonKind.SOS)
          if (pressed)
            clearQueue();
          else
            finish();
      }
    };
  }

  /***
   * Configuration keys that {@link #buildPoint(Context, boolean, HashMap, int)} stores as booleans
   */
  public static final ArrayList boolKeys;

  /**
   * The three lists start empty; keys are added through the register methods, and buildPoint
   * ignores any hint whose key is in none of them.
   */
  static
  {
    boolKeys = new ArrayList();
    intKeys = new ArrayList();
    stringKeys = new ArrayList();
  }

  /***
   * Configuration keys that {@link #buildPoint(Context, boolean, HashMap, int)} stores as integers
   */
  public static final ArrayList intKeys;

  /***
   * Configuration keys that {@link #buildPoint(Context, boolean, HashMap, int)} stores as strings
   */
  public static final ArrayList stringKeys;

  /**
   * Adds each key at most once; a key registered in more than one list is treated by buildPoint as
   * the first match, checking booleans, then integers, then strings.
   */
  public static void registerBoolKey(String key)
  {
    if (!boolKeys.contains(key))
    {
      boolKeys.add(key);
    }
  }

  public static void registerIntKey(String key)
  {
    if (!intKeys.contains(key))
    {
      intKeys.add(key);
    }
  }

  public static void registerStringKey(String key)
  {
    if (!stringKeys.contains(key))
    {
      stringKeys.add(key);
    }
  }

  /***
   * Raises the manual alarm unless cancelled before the "ManualAlarmTimeout" elapses
   */
  public final class ManualAlarmTimeout implements Runnable
  {
    /**
     * Thread that runs this object; it is also the monitor that run waits on and that
     * stopManualTimeout notifies, and run sets it to null when done.
     */
    public Thread waiter;
    /**
     * Set by stopManualTimeout while holding the waiter lock; checked once the wait ends.
     */
    public boolean cancelled;

    /**
     * The thread starts as soon as the object is built, so creating one arms the timeout
     * immediately.
     */
    public ManualAlarmTimeout()
    {
      this.waiter = new Thread(this);
      this.waiter.start();
    }

    @Override
    public final void run()
    {
      // The setting is read in milliseconds and held to 250..10000, so a stored 50 waits 250 ms
      // and a stored 20000 waits 10 s.
      long timeout = StringUtils.clamp(Settings2.getLong(context, "ManualAlarmTimeout"), 250, 10000);

      // Waiting on the same monitor that stopManualTimeout notifies lets a button release end the
      // wait early; a notify sent before the wait starts is not lost, because cancelled is still
      // checked after the full wait.
      synchronized (waiter)
      {
        try
        {
          waiter.wait(timeout);
        }
        catch (InterruptedException ignored)
        {
        }
      }

      // Only an uncancelled wait raises the alarm, so an SOS button held for the whole timeout
      // raises it and a shorter press does not.
      if (!cancelled)
      {
        triggerManualAlarm();
        // Clears the field only when it still points at this object, so a newer timeout created in
        // the meantime is not dropped.
        if (manualTimeout == this)
        {
          manualTimeout = null;
        }
      }

      // A null waiter tells stopManualTimeout that this thread has finished and needs no notify.
      waiter = null;
    }
  }

  /***
   * Raises the manual alarm when an SOS broadcast reports the key "down"
   */
  public final class SosReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      String action;

      // A null intent or action becomes the empty string so the action comparison below cannot
      // throw.
      if (intent == null || (action = intent.getAction()) == null)
      {
        action = "";
      }

      if (action.equals("android.intent.action.SOS"))
      {
        String key;
        // Missing extras or a missing "SOSKey" both end up as the empty string, so only an
        // explicit "down" value raises the alarm.
        Bundle extras = intent.getExtras();

        if (extras != null)
        {
          key = extras.getString("SOSKey");
        }
        else
        {
          key = null;
        }

        if (key == null)
        {
          key = "";
        }

        if (key.equals("down"))
        {
          triggerManualAlarm();
        }
      }
    }
  }

  /**
   * Registered for the simple actions; any matching broadcast raises the manual alarm at once,
   * with no press or release handling.
   */
  public final class SosTriggerReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      triggerManualAlarm();
    }
  }

  /**
   * Registered for the actions of filter entries with differing values; each broadcast is handled
   * as an SOS button press.
   */
  public final class ManualAlarmReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      clearQueue();
    }
  }

  /**
   * Registered for the compound actions; each broadcast is handled as an SOS button release, which
   * cancels a pending timeout or completes a double click.
   */
  public final class CancelReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      finish();
    }
  }

  /***
   * Reloads "FORCE_LWP_DEVICE_AWAKE" into the {@link #controller} when the configuration changes
   */
  public final class ConfigChangeReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      // The receiver may be delivered other actions, so the action is checked before reloading.
      if (StringUtils.matchesAction(intent, "com.nortedor.shared.ConfigurationManager.CONFIG_CHANGED"))
      {
        MotionMonitor monitor = controller;
        if (monitor != null)
        {
          // Only the presence of the key is tested, not its value.
          monitor.rateCheckEnabled = ServiceLocator.persistentConfig.hasKey(monitor.context, "FORCE_LWP_DEVICE_AWAKE");
        }
      }
    }
  }

  /***
   * Reapplies the configuration on a transient stop broadcast
   */
  public final class LwpAlarmReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      // Uses the manager's own context rather than the receiver's, so the configuration is applied
      // to the context everything is registered with.
      applyConfig(ValviRoManager.this.context, false);
    }
  }

  @Override
  public final String getName(Context context)
  {
    return Settings2.getString(context, "SmsHost");
  }

  @Override
  public final boolean canStart(Context context)
  {
    return Settings2.getBoolean(context, "SafetyTimer");
  }

  @Override
  public final void setInterval(int timeout)
  {
    timeoutMillis = Math.max(timeout, 15) * 1000L;
  }

  @Override
  public final boolean isEnabled(Context context)
  {
    // True only when the "MandownCheckTimer" setting is on and "CustomTimer" is off.
    return Settings2.getBoolean(context, "MandownCheckTimer") && !Settings2.getBoolean(context, "CustomTimer");
  }

  @Override
  public final boolean isReady(Context context)
  {
    // True when at least one of the four motion checks is switched on.
    return Settings2.getBoolean(context, "MandownCheckFall") || Settings2.getBoolean(context, "MandownCheckIdle") || Settings2.getBoolean(context, "MandownCheckTilt") || Settings2.getBoolean(context, "MandownCheckImpact");
  }

  @Override
  public final boolean isPaused()
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        // False when no monitor or alarm manager exists.
        return alarmManager.isTestActive();
      }
    }
    return false;
  }

  @Override
  public final void release()
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        // Does nothing when no monitor or alarm manager exists.
        alarmManager.endTest();
      }
    }
  }

  @Override
  public final void clearQueue()
  {
    // Presses are ignored unless applyConfig has registered the receivers.
    if (sosReceiver != null)
    {
      // In double-click mode a press only records its time; finish decides whether it completes a
      // double click.
      if (Settings2.getBoolean(context, "ManualAlarmDoubleClick"))
      {
        firstClickTime = System.nanoTime();
      }
      else if (manualTimeout == null)
      {
        // In single-press mode the first press arms a timeout; further presses while one is
        // pending do not start a second.
        manualTimeout = new ManualAlarmTimeout();
      }
    }
  }

  @Override
  public final String getStatus(Context context)
  {
    return Settings2.getString(context, "ERCNumbers");
  }

  @Override
  public final void bind(Context context)
  {
    // Tears down everything bound to the previous context before the new one is stored, so
    // receivers are unregistered from the context they were registered with.
    stopAll();

    if (context != null)
    {
      // applyConfig only builds the monitor if start has already set the enabled flag.
      this.context = context;
      applyConfig(this.context, false);
    }
  }

  @Override
  public final void start()
  {
    // The flag must be set before applyConfig, which builds nothing while it is false.
    enabled = true;
    if (context != null)
    {
      applyConfig(context, false);
    }
  }

  @Override
  public final void stop()
  {
    triggerManualAlarm();
  }

  @Override
  public final boolean isAvailable(Context context)
  {
    return Settings2.getBoolean(context, "ManualAlarm");
  }

  @Override
  public final boolean hasPermission(Context context)
  {
    return Settings2.getBoolean(context, "ValviRoProtection");
  }

  /***
   * @return whether the alarm manager holds an active alarm
   */
  @Override
  public final boolean isRunning()
  {
    boolean running = false;
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        LoneWorkerAlarm alarm;
        // The alarm is read under the alarm manager's lock, the same lock that guards its other
        // state throughout this class.
        synchronized (alarmManager)
        {
          alarm = alarmManager.alarm;
        }
        if (alarm != null)
        {
          running = true;
        }
      }
    }
    return running;
  }

  @Override
  public final void setActive(boolean suspended)
  {
    this.suspended = suspended;
  }

  @Override
  public final boolean isIdle()
  {
    // True whenever a monitor object exists, including after applyConfig returned false for lack
    // of an accelerometer, because that path keeps the monitor.
    return controller != null;
  }

  @Override
  public final boolean isConnected(Context context)
  {
    return Settings2.getBoolean(context, "CustomTimer");
  }

  /***
   * Handles the release of the SOS button: cancels the pending single-press
   * timeout and, with "ManualAlarmDoubleClick" enabled, raises the alarm when
   * the previous press lies within "ManualAlarmTimeout" milliseconds.
   */
  @Override
  public final void finish()
  {
    // Any release cancels a pending single-press timeout first, so in single-press mode releasing
    // before the timeout prevents the alarm.
    stopManualTimeout();
    if (context != null && Settings2.getBoolean(context, "ManualAlarmDoubleClick") && context != null)
    {
      if (lastClickTime != 0L)
      {
        // The gap runs from the previous press to this release, in nanoseconds.
        long dbl_click_time = System.nanoTime() - lastClickTime;
        // Converts the setting from milliseconds to nanoseconds; unlike ManualAlarmTimeout, no
        // clamp is applied here.
        long period = Settings2.getLong(context, "ManualAlarmTimeout") * 1000000L;

        // Example with a 500 ms setting: press at 0 and release at 100 stores 0 as lastClickTime;
        // a second press at 300 and release at 400 gives a gap of 400 ms, which is within 500, so
        // the alarm is raised and both times reset.
        if (dbl_click_time > 0L && dbl_click_time <= period)
        {
          firstClickTime = 0L;
          lastClickTime  = 0L;
          triggerManualAlarm();
          return;
        }
      }
      // No double click completed: this press becomes the previous press for the next release.
      lastClickTime = firstClickTime;
      firstClickTime = 0L;
    }
  }

  @Override
  public final void setConfig(SyncSnapshot cb)
  {
    // Stored as well, so a monitor built later by applyConfig gets the same object.
    listener = cb;
    if (controller != null)
    {
      controller.calibration = cb;
    }
  }

  /***
   * Starts the "UrgentProofOfLife" timer, starting the monitor first if lone
   * worker protection is turned off
   */
  @Override
  public final SyncSink createAlarm(Context context, int timeoutSeconds, Date alarmTime)
  {
    ValviRoTimer timer = null;

    // With protection off and no monitor, the monitor is forced up so the timer has an alarm
    // manager; this still needs bind and start to have run, otherwise controller stays null and
    // null is returned.
    if (controller == null && !Settings2.getBoolean(context, "ValviRoProtection"))
    {
      applyConfig(this.context, true);
      // Stops any alarm that became active while the forced start loaded pending state.
      flush();
    }

    MotionMonitor monitor = controller;
    if (monitor != null && monitor.alarmManager != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      synchronized (alarmManager)
      {
        // The start is set back from the alarm time by the timeout, so the timer ends at
        // alarmTime; for a 300 second timeout and an alarm time of 10:00:00 the timer starts at
        // 09:55:00 and lasts 300000 ms.
        Date startDate = StringUtils.fromEpochSeconds(StringUtils.toEpochSeconds(alarmTime) - timeoutSeconds);
        long startMs = startDate.getTime();

        // Replaces any existing urgent timer, and the change is persisted right after.
        alarmManager.tertiaryTimer = new ValviRoTimer(context, "UrgentProofOfLife", startMs, timeoutSeconds * 1000L, true);
        alarmManager.savePending();

        StringUtils.sendBroadcast(alarmManager.context, "IValviRoManager.STATUS_CHANGE", null);
        timer = alarmManager.tertiaryTimer;
      }
    }

    return timer;
  }

  /***
   * Stores the protection switch, test timeout and the given settings, then reapplies the configuration
   */
  @Override
  public final SyncResult buildPoint(Context context, boolean enabled, HashMap hints, int timeout)
  {
    // The in-memory value and the shared preferences are written together; apply() persists the
    // preferences asynchronously.
    Settings2.boolValues.put("ValviRoProtection", enabled);
    SharedPreferences prefs = Settings2.prefs(context);

    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();

      editor.putBoolean("ValviRoProtection", enabled);
      editor.apply();
    }

    // Sent before applyConfig, so ConfigChangeReceiver also refreshes the existing monitor.
    StringUtils.sendBroadcast(context, "com.nortedor.shared.ConfigurationManager.CONFIG_CHANGED", null);

    // The test timeout and the hints are stored only when protection is being switched on.
    if (enabled)
    {
      Settings2.intValues.put("LWPTestTimeout", timeout);
      prefs = Settings2.prefs(context);

      if (prefs != null)
      {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("LWPTestTimeout", timeout);
        editor.apply();
      }

      if (hints != null)
      {
        // Blank keys are skipped, null values become the empty string, and keys registered in none
        // of the lists are ignored.
        for (Map.Entry<String, String> hint : (Set<Map.Entry<String, String>>) hints.entrySet())
        {
          String kHint = hint.getKey();
          if (kHint == null)
          {
            kHint = "";
          }

          if (StringUtils.isBlank(kHint))
          {
            continue;
          }

          String vHint = hint.getValue();
          if (vHint == null)
          {
            vHint = "";
          }

          // The registered list decides how the string value is parsed and stored, for example
          // "true" for a boolean key or "30" for an integer key.
          if (boolKeys.contains(kHint))
          {
            boolean valHint = StringUtils.parseBool(vHint);
            Settings2.boolValues.put(kHint, valHint);
            prefs = Settings2.prefs(context);

            if (prefs != null)
            {
              SharedPreferences.Editor editor = prefs.edit();

              editor.putBoolean(kHint, valHint);
              editor.apply();
            }
          }
          else if (intKeys.contains(kHint))
          {
            int intHint = StringUtils.parseInt(vHint);
            Settings2.intValues.put(kHint, intHint);
            prefs = Settings2.prefs(context);

            if (prefs != null)
            {
              SharedPreferences.Editor editor = prefs.edit();

              editor.putInt(kHint, intHint);
              editor.apply();
            }
          }
          else if (stringKeys.contains(kHint))
          {
            Settings2.stringValues.put(kHint, vHint);
            prefs = Settings2.prefs(context);

            if (prefs != null)
            {
              SharedPreferences.Editor editor = prefs.edit();

              editor.putString(kHint, vHint);
              editor.apply();
            }
          }
        }
      }
    }

    // Reuses the parameter to hold whether applyConfig succeeded; the result reports level 0 on
    // success and 2 on failure.
    enabled = applyConfig(context, false) == true;
    SyncResult result = new SyncResult();

    result.enabled = enabled;
    result.level = enabled ? 0 : 2;

    return result;
  }

  /***
   * Acknowledges the running test and the active alarm that carry the given id
   */
  @Override
  public final SyncOptions getSnapshot(int id)
  {
    SyncOptions result = null;

    MotionMonitor monitor = controller;
    if (monitor != null && monitor.alarmManager != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      synchronized (alarmManager)
      {
        // With an alarm manager present the result starts at level 0 and not enabled; level 2 is
        // returned only when there is no monitor or alarm manager.
        result = new SyncOptions();
        result.enabled = false;
        result.level = 0;

        // The test and the alarm are checked independently, so one id can acknowledge both in a
        // single call.
        if (alarmManager.test != null && alarmManager.test.getCurrentAction() == id)
        {
          alarmManager.test.markCompleted();
          Bundle bundle = new Bundle();
          bundle.putBoolean("IValviRoManager.TEST_ACKNOWLEDGMENT_RECEIVED", true);
          StringUtils.sendBroadcast(alarmManager.context, "IValviRoManager.TEST_CHANGE", bundle);
        }

        // enabled in the result is true only when an alarm of the given type was actually stopped.
        if (alarmManager.alarm != null && alarmManager.alarm.type == id)
        {
          alarmManager.stopAlarm();
          result.enabled = true;
        }
      }
    }

    if (result == null)
    {
      (result = new SyncOptions()).enabled = false;
      result.level = 2;
    }

    return result;
  }

  /***
   * Restarts the "Safety" timer with the given duration in seconds
   */
  @Override
  public final void setPriority(int priority)
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          ValviRoTimer timer = alarmManager.secondaryTimer;
          if (timer != null)
          {
            // Does nothing when no "Safety" timer is running; a value of 120 gives 120000 ms, and
            // multiplying by the long constant avoids int overflow.
            timer.renewMillis = priority * 1000L;
            timer.renewNotified = false;
            // The next automatic renewal is counted from now using the worker settings timeout,
            // not the new duration.
            timer.nextAutoRenewMillis = System.currentTimeMillis() + alarmManager.workerSettings.timeoutMillis;
            alarmManager.savePending();
          }
        }
      }
    }
  }

  /***
   * Restarts the "RiskZone" timer with the given duration in seconds
   */
  @Override
  public final void setTimeout(int seconds)
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          ValviRoTimer timer = alarmManager.primaryTimer;
          if (timer != null)
          {
            // Same renewal as setPriority but for the "RiskZone" timer; no timer means no effect.
            timer.renewMillis = seconds * 1000L;
            timer.renewNotified = false;
            timer.nextAutoRenewMillis = System.currentTimeMillis() + alarmManager.workerSettings.timeoutMillis;
            alarmManager.savePending();
          }
        }
      }
    }
  }

  @Override
  public final void setPaused(boolean dimmed)
  {
    // Stored so that a monitor built later also receives the value.
    this.dimmed = dimmed;
    if (controller != null)
    {
      controller.dimScreenEnabled = dimmed;
    }
  }

  /***
   * Stops the active alarm
   */
  @Override
  public final void flush()
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        // Does nothing when no monitor or alarm manager exists.
        alarmManager.stopAlarm();
      }
    }
  }

  /***
   * Starts the "RiskZone" timer for a custom duration of at least 60 seconds
   */
  @Override
  public final SyncSink createNotifier(Context context, int seconds)
  {
    ValviRoTimer timer = null;
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          // Only starts when custom timers are allowed and no "RiskZone" timer is running;
          // otherwise null is returned.
          if (alarmManager.primaryTimer == null && alarmManager.customTimer)
          {
            // Durations below 60 seconds are raised to 60, so 30 gives a 60000 ms timer and 90
            // gives 90000 ms.
            int duration = seconds < 60 ? 60 : seconds;
            long startMs = StringUtils.currentDate(context).getTime();
            alarmManager.primaryTimer = new ValviRoTimer(context, "RiskZone", startMs, duration * 1000L, false);
            alarmManager.savePending();
            StringUtils.sendBroadcast(alarmManager.context, "IValviRoManager.STATUS_CHANGE", null);
            timer = alarmManager.primaryTimer;
          }
        }
      }
    }
    return timer;
  }

  /***
   * Starts a protection test covering the enabled checks; a non-blank extra check adds code 99
   */
  @Override
  public final SyncSource createSender(long startTime, Context context, String extraCheck)
  {
    AlarmState test = null;
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          // Returns null while a test is already running, so only one test exists at a time.
          if (alarmManager.test == null)
          {
            // startTime is in nanoseconds; a "LWPTestTimeout" of 30 puts the end 30 000 000 000 ns
            // after it.
            long endTime = Settings2.getLong(context, "LWPTestTimeout") * 1000000000L + startTime;
            // Check codes are added in a fixed order: 8, 0, 2, 6, 4, and finally 99 when an extra
            // check is given.
            ArrayList checks = new ArrayList();
            if (Settings2.getBoolean(context, "ManualAlarm"))
            {
              checks.add(8);
            }
            if (Settings2.getBoolean(context, "MandownCheckFall"))
            {
              checks.add(0);
            }
            if (Settings2.getBoolean(context, "MandownCheckIdle"))
            {
              checks.add(2);
            }
            if (Settings2.getBoolean(context, "MandownCheckImpact"))
            {
              checks.add(6);
            }
            if (Settings2.getBoolean(context, "MandownCheckTilt"))
            {
              checks.add(4);
            }
            if (!StringUtils.isBlank(extraCheck))
            {
              checks.add(99);
            }
            test = new AlarmState(context, startTime, endTime, checks, extraCheck);
            alarmManager.test = test;
          }
        }
      }
    }
    return test;
  }

  @Override
  public final void resetState()
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          // Clearing, broadcasting and saving only happen when an urgent timer exists.
          if (alarmManager.tertiaryTimer != null)
          {
            alarmManager.tertiaryTimer = null;
            StringUtils.sendBroadcast(alarmManager.context, "IValviRoManager.STATUS_CHANGE", null);
            alarmManager.savePending();
          }
        }
      }
    }
  }

  @Override
  public final SyncSink getTertiaryTimer()
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          return alarmManager.tertiaryTimer;
        }
      }
    }
    return null;
  }

  @Override
  public final SyncSink getPrimaryTimer()
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          return alarmManager.primaryTimer;
        }
      }
    }
    return null;
  }

  @Override
  public final SyncSink getSecondaryTimer()
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          return alarmManager.secondaryTimer;
        }
      }
    }
    return null;
  }

  @Override
  public final SyncSink getNextTimer()
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          return alarmManager.nextTimer();
        }
      }
    }
    return null;
  }

  @Override
  public final SyncState getAlarm()
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          return alarmManager.alarm;
        }
      }
    }
    return null;
  }

  /***
   * Starts the "Safety" timer if the safety timer is enabled and none is running
   */
  @Override
  public final SyncSink startSafetyTimer(Context context)
  {
    ValviRoTimer timer = null;
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          if (alarmManager.secondaryTimer == null && alarmManager.safetyTimer)
          {
            long startMs = StringUtils.currentDate(context).getTime();
            alarmManager.secondaryTimer = new ValviRoTimer(context, "Safety", startMs, alarmManager.safetyTimerTimeout * 1000L, false);
            alarmManager.savePending();
            StringUtils.sendBroadcast(alarmManager.context, "IValviRoManager.STATUS_CHANGE", null);
            timer = alarmManager.secondaryTimer;
          }
        }
      }
    }
    return timer;
  }

  @Override
  public final void reset()
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          // Same pattern as resetState, applied to the "Safety" timer.
          if (alarmManager.secondaryTimer != null)
          {
            alarmManager.secondaryTimer = null;
            StringUtils.sendBroadcast(alarmManager.context, "IValviRoManager.STATUS_CHANGE", null);
            alarmManager.savePending();
          }
        }
      }
    }
  }

  /***
   * Cancels the "RiskZone" timer; an active alarm of type 18 is stopped as well
   */
  @Override
  public final void pause()
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          // Nothing happens, not even the timers-reset broadcast, when no "RiskZone" timer is
          // running.
          if (alarmManager.primaryTimer != null)
          {
            alarmManager.primaryTimer = null;
            LoneWorkerAlarm alarm = alarmManager.alarm;
            // When an alarm of type 18 is active it is stopped, and the status broadcast and save
            // below are skipped.
            if (alarm != null && alarm.type == 18)
            {
              alarmManager.stopAlarm();
            }
            else
            {
              StringUtils.sendBroadcast(alarmManager.context, "IValviRoManager.STATUS_CHANGE", null);
              alarmManager.savePending();
            }
            // Sent whenever a "RiskZone" timer was cleared, on both branches.
            StringUtils.sendBroadcast(alarmManager.context, "IValviRoManager.TIMERS_RESET", null);
          }
        }
      }
    }
  }

  /***
   * Starts the "RiskZone" timer at the given offset if the risk zone timer is enabled and none is running
   */
  @Override
  public final SyncSink createReceiver(Context context, int offset)
  {
    ValviRoTimer timer = null;
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          // Requires the mandown timer setting and no running "RiskZone" timer; otherwise null is
          // returned.
          if (alarmManager.primaryTimer == null && alarmManager.mandownCheckTimer)
          {
            // offset is taken as the expiry in epoch seconds, so with a 600 second timeout the
            // timer starts 600 s before offset and ends at offset.
            long startMs = StringUtils.fromEpochSeconds(offset - alarmManager.mandownTimerTimeout).getTime();
            alarmManager.primaryTimer = new ValviRoTimer(context, "RiskZone", startMs, alarmManager.mandownTimerTimeout * 1000L, true);
            alarmManager.savePending();
            StringUtils.sendBroadcast(alarmManager.context, "IValviRoManager.STATUS_CHANGE", null);
            timer = alarmManager.primaryTimer;
          }
        }
      }
    }
    return timer;
  }

  /***
   * Starts the "RiskZone" timer now if the risk zone timer is enabled and none is running
   */
  @Override
  public final SyncSink createCollector(Context context)
  {
    ValviRoTimer timer = null;
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          // Same conditions as createReceiver, but the timer starts at the current date instead of
          // a computed start.
          if (alarmManager.primaryTimer == null && alarmManager.mandownCheckTimer)
          {
            long startMs = StringUtils.currentDate(context).getTime();
            alarmManager.primaryTimer = new ValviRoTimer(context, "RiskZone", startMs, alarmManager.mandownTimerTimeout * 1000L, false);
            alarmManager.savePending();
            StringUtils.sendBroadcast(alarmManager.context, "IValviRoManager.STATUS_CHANGE", null);
            timer = alarmManager.primaryTimer;
          }
        }
      }
    }
    return timer;
  }

  /***
   * Applies an acknowledgement to the named timer: kind 1 acknowledges the
   * warning, kind 2 extends the timer when the value matches its duration in seconds
   */
  @Override
  public final void logEvent(String name, int kind, int value)
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          // A null name becomes the empty string so the string switch cannot throw; unknown names
          // select no timer.
          if (name == null)
          {
            name = "";
          }

          ValviRoTimer timer;
          switch (name)
          {
            case "RiskZone":
              timer = alarmManager.primaryTimer;
              break;
            case "Safety":
              timer = alarmManager.secondaryTimer;
              break;
            case "UrgentProofOfLife":
              timer = alarmManager.tertiaryTimer;
              break;
            default:
              timer = null;
              break;
          }

          if (timer != null)
          {
            // Kind 1 is accepted once per timer and only when the value equals the timer's current
            // value.
            if (kind == 1 && !timer.startNotified && value == timer.getTimerValue())
            {
              timer.startNotified = true;
            }
            if (kind == 2 && !timer.renewNotified)
            {
              long duration = timer.renewMillis;
              // Kind 2 needs the value in whole seconds of the renewal duration, so renewMillis
              // 120000 matches a value of 120.
              if (value == (int) (duration / 1000L))
              {
                Context timerContext = alarmManager.context;
                timer.renewNotified = true;
                // The new deadline is the renewal duration plus the timer's duration, e.g. 120000
                // + 300000 = 420000 ms.
                timer.deadlineMillis = duration + timer.durationMillis;
                timer.fireVibrate(timerContext);
                timer.fireProofOfLife(timerContext);
              }
            }
            // Saved and broadcast whenever the named timer exists, even if neither kind changed
            // it.
            alarmManager.savePending();
            StringUtils.sendBroadcast(alarmManager.context, "IValviRoManager.STATUS_CHANGE", null);
          }
        }
      }
    }
  }

  @Override
  public final void stopAll()
  {
    // stopService runs while the context is still set, so receivers can be unregistered before the
    // reference is dropped.
    stopService();
    context = null;
  }

  /***
   * Starts or restarts the motion monitor, its receivers and button listeners
   * when lone worker protection is enabled or forced, and stops them otherwise.
   *
   * @return false when the service is not started or no accelerometer is available
   */
  public final boolean applyConfig(Context context, boolean force)
  {
    boolean enabled = Settings2.getBoolean(context, "ValviRoProtection");
    boolean result = true;
    // With protection off and no force, everything is stopped and the method still returns true.
    if (!enabled && !force)
    {
      stopService();
    }
    else if (this.context != null && this.enabled)
    {
      // A new monitor receives the stored calibration and dim setting; an existing one is stopped
      // so it can be set up again.
      if (controller == null)
      {
        controller = new MotionMonitor(this.context, this);
        controller.calibration = listener;
        controller.dimScreenEnabled = dimmed;
      }
      else
      {
        controller.stop();
      }

      // tiltTracker is assigned near the end of this setup, so a non-null value means the sensor
      // setup already ran for this monitor and is skipped.
      if (controller.tiltTracker == null)
      {
        // Settings, pending timers, warning sound and vibration are loaded under the alarm
        // manager's lock, which the other methods also hold when touching its state.
        synchronized (controller.alarmManager)
        {
          controller.alarmManager.enabled = enabled;
          controller.alarmManager.loadSettings();
          controller.alarmManager.loadPending();
          controller.alarmManager.startWarningSound();
          controller.alarmManager.startVibration();
        }

        if (controller.context != null)
        {
          // "sensor" is the Android sensor service name, and sensor type 1 is the accelerometer.
          controller.sensorManager = (SensorManager) controller.context.getSystemService("sensor");
        }
        controller.accelerometer = null;
        if (controller.sensorManager != null)
        {
          controller.accelerometer = controller.sensorManager.getDefaultSensor(1);
        }

        // Without an accelerometer the alarm manager is released and false is returned before any
        // receiver or button source is registered; the monitor stays set with tiltTracker null, so
        // a later call retries the setup.
        if (controller.accelerometer == null)
        {
          controller.alarmManager.release();
          result = false;
          StringUtils.sendBroadcast(context, "IValviRoManager.STATUS_CHANGE", null);
          return result;
        }

        // A location listener is registered with the event bus for the monitor.
        controller.locationListener = new NoopLocationListener();
        ServiceLocator.eventBus.addListener(controller.context, controller.locationListener);
        // Uses the same key check that ConfigChangeReceiver repeats when the configuration
        // changes.
        controller.rateCheckEnabled = ServiceLocator.persistentConfig.hasKey(controller.context, "FORCE_LWP_DEVICE_AWAKE");
        controller.rotationEnabled = Settings2.getBoolean(controller.context, "MandownCheckIdle");
        controller.rotationThreshold = 3;
        // Timeouts are clamped: idle 5..3600, tilt angle 5..180, tilt timeout 5..3600 and fall
        // timeout 100..2000, so a stored idle timeout of 2 becomes 5.
        controller.rotationDelay = StringUtils.clamp(Settings2.getLong(controller.context, "MandownIdleTimeout"), 5, 3600);
        controller.tiltEnabled = Settings2.getBoolean(controller.context, "MandownCheckTilt");
        controller.tiltAngle = StringUtils.clamp(Settings2.getLong(controller.context, "MandownTiltThreshold"), 5, 180);
        controller.tiltDelay = StringUtils.clamp(Settings2.getLong(controller.context, "MandownTiltTimeout"), 5, 3600);
        controller.stillnessEnabled = Settings2.getBoolean(controller.context, "MandownCheckFall");
        // The stillness and impact thresholds and the impact duration are fixed values, not
        // settings.
        controller.stillnessThreshold = 1.0896277957492404;
        controller.stillnessDuration = StringUtils.clamp(Settings2.getLong(controller.context, "MandownFallTimeout"), 100, 2000);
        controller.impactEnabled = Settings2.getBoolean(controller.context, "MandownCheckImpact");
        controller.impactThreshold = 29.419950485229492;
        controller.impactDuration = 15;
        controller.impactInstantThreshold = 49.03325080871582;
        // Assigned last among the detectors, this marks the setup as done for the check above.
        controller.tiltTracker = controller.new TiltTracker();
        controller.rateMonitor = controller.new StillDetector();

        // the sensor thread only runs when at least one motion check is enabled
        if (controller.stillnessEnabled || controller.impactEnabled || controller.rotationEnabled || controller.tiltEnabled)
        {
          controller.sensorListener = controller.new SensorListener();
          controller.shakeState = controller.new ShakeState();
          (controller.sensorThread = controller.new SensorThread()).start();
        }

        // The poll loop is started in every case, unlike the sensor thread.
        MotionMonitor.PollLoop pollLoop = controller.new PollLoop();
        controller.pollLoop = pollLoop;
        if (pollLoop.thread == null)
        {
          pollLoop.thread = new Thread(pollLoop);
          pollLoop.stopped = false;
          pollLoop.thread.start();
        }
      }

      if (this.context != null)
      {
        // Created and registered only once; its existence gates clearQueue and the re-registration
        // in addAll.
        if (sosReceiver == null)
        {
          sosReceiver = new SosReceiver();
          // Registered as exported so the SOS broadcast can arrive from other apps.
          ContextCompat.registerReceiver(this.context, sosReceiver, new IntentFilter("android.intent.action.SOS"), ContextCompat.RECEIVER_EXPORTED);
        }
        // Each register method does nothing if its receiver exists already or its action set is
        // empty.
        registerSimpleFilters();
        registerActionFilters();
        registerKeyedFilters();
      }

      // Registered only once per start, so repeated calls do not stack receivers.
      if (configReceiver == null && this.context != null)
      {
        configReceiver = new ConfigChangeReceiver();
        StringUtils.registerReceiver(this.context, "com.nortedor.shared.ConfigurationManager.CONFIG_CHANGED", configReceiver);
      }

      if (timerReceiver == null && this.context != null)
      {
        timerReceiver = new LwpAlarmReceiver();
        StringUtils.registerReceiver(this.context, "LWPAlarmManager.TRANSIENT_STOP", timerReceiver);
      }

      // Bluetooth and USB sources are acquired once and kept until stopService.
      if (sosMonitor == null)
      {
        sosMonitor = BluetoothHub.acquire(this.context);
        sosMonitor.addListener(sosListener);
      }

      if (motionMonitor == null)
      {
        motionMonitor = UsbMonitorRegistry.subscribe(this.context);
        motionMonitor.addListener(motionListener);
      }
    }
    else
    {
      // Without a bound context or a prior start, nothing is built and false is returned.
      result = false;
    }

    // Every path except the missing-accelerometer return ends with this status broadcast.
    StringUtils.sendBroadcast(context, "IValviRoManager.STATUS_CHANGE", null);
    return result;
  }

  /***
   * Raises the manual alarm (type 8)
   */
  public final void triggerManualAlarm()
  {
    MotionMonitor monitor = controller;
    if (monitor != null)
    {
      ValviRoAlarmManager alarmManager = monitor.alarmManager;
      if (alarmManager != null)
      {
        synchronized (alarmManager)
        {
          // Does nothing when there is no monitor or alarm manager.
          alarmManager.startAlarm(8, false);
        }
      }
    }
  }

  /***
   * Releases the button sources, receivers and the motion monitor
   */
  public final void stopService()
  {
    if (context != null)
    {
      // Sent first, while the context is still available to deliver it.
      StringUtils.sendBroadcast(context, "IValviRoManager.STATUS_CHANGE", null);
    }

    // Cancels a pending single-press timeout so it cannot raise an alarm after shutdown.
    stopManualTimeout();

    if (motionMonitor != null)
    {
      // Listeners are removed before their sources are closed.
      motionMonitor.removeListener(motionListener);
      UsbMonitorRegistry.unsubscribe(motionMonitor);
      motionMonitor = null;
    }

    if (sosMonitor != null)
    {
      sosMonitor.removeListener(sosListener);
      BluetoothHub.close(sosMonitor);
      sosMonitor = null;
    }

    if (timerReceiver != null)
    {
      // Without a context a receiver cannot be unregistered, but the reference is still dropped so
      // applyConfig will create a new one.
      if (context != null)
      {
        StringUtils.unregisterReceiver(context, timerReceiver);
      }
      timerReceiver = null;
    }

    if (configReceiver != null)
    {
      if (context != null)
      {
        StringUtils.unregisterReceiver(context, configReceiver);
      }
      configReceiver = null;
    }

    if (sosReceiver != null)
    {
      if (context != null)
      {
        context.unregisterReceiver(sosReceiver);
      }
      sosReceiver = null;
    }

    if (stopReceiver != null)
    {
      if (context != null)
      {
        context.unregisterReceiver(stopReceiver);
      }
      stopReceiver = null;
    }

    if (manualReceiver != null)
    {
      if (context != null)
      {
        context.unregisterReceiver(manualReceiver);
      }
      manualReceiver = null;
    }

    if (cancelReceiver != null)
    {
      if (context != null)
      {
        context.unregisterReceiver(cancelReceiver);
      }
      cancelReceiver = null;
    }

    // The monitor is stopped and dropped, so the next applyConfig builds a fresh one.
    if (controller != null)
    {
      controller.stop();
      controller = null;
    }

    if (context != null)
    {
      boolean isService = context instanceof Service;
    }
  }

  /***
   * Cancels a pending single-press alarm timeout
   */
  public final void stopManualTimeout()
  {
    if (manualTimeout != null)
    {
      ManualAlarmTimeout timeout = manualTimeout;
      Thread waiter = timeout.waiter;

      if (waiter != null)
      {
        // Holding the waiter lock matches the wait in ManualAlarmTimeout.run, so cancelled is set
        // before the woken thread checks it.
        synchronized (waiter)
        {
          timeout.cancelled = true;
          waiter.notify();
        }
      }

      // Cleared here whether or not the thread was still waiting, so the next single press can arm
      // a new timeout.
      manualTimeout = null;
    }
  }

  /***
   * Rebuilds the three action sets from the filter entries and re-registers
   * the receiver of each set that changed while the buttons are listened to.
   */
  @Override
  public final void addAll(ArrayList filters)
  {
    HashSet nextActions = new HashSet();
    HashSet nextCompound = new HashSet();
    HashSet nextSimple = new HashSet();

    if (filters != null)
    {
      for (IntentFilterEntry filter : (ArrayList<IntentFilterEntry>) filters)
      {
        // Entries with differing values feed both the press set (via downKey) and the release set
        // (action plus upValue, e.g. "ACT" with upValue "UP" gives "ACTUP").
        if (!filter.downValue.equals(filter.upValue))
        {
          nextActions.add(filter.downKey());
          nextCompound.add(filter.action + filter.upValue);
        }
        else
        {
          // Entries with equal values go to the simple set, which raises the alarm immediately;
          // blank keys are dropped here.
          String key = filter.downKey();

          if (!StringUtils.isBlank(key))
          {
            nextSimple.add(key);
          }
        }
      }
    }

    // Each set is replaced only when its contents changed, which avoids needless re-registration.
    if (!actions.equals(nextActions))
    {
      actions.clear();
      actions.addAll(nextActions);

      // Receivers are re-registered only while buttons are listened to; otherwise the new sets are
      // picked up by the next applyConfig.
      if (sosReceiver != null)
      {
        // The old receiver must be dropped first, since registerActionFilters returns early while
        // manualReceiver is set.
        if (manualReceiver != null)
        {
          if (context != null)
          {
            context.unregisterReceiver(manualReceiver);
          }
          manualReceiver = null;
        }
        registerActionFilters();
      }
    }

    if (!compoundActions.equals(nextCompound))
    {
      compoundActions.clear();
      compoundActions.addAll(nextCompound);

      if (sosReceiver != null)
      {
        if (cancelReceiver != null)
        {
          if (context != null)
          {
            context.unregisterReceiver(cancelReceiver);
          }
          cancelReceiver = null;
        }
        registerKeyedFilters();
      }
    }

    if (!simpleActions.equals(nextSimple))
    {
      simpleActions.clear();
      simpleActions.addAll(nextSimple);

      if (sosReceiver != null)
      {
        if (stopReceiver != null)
        {
          if (context != null)
          {
            context.unregisterReceiver(stopReceiver);
          }
          stopReceiver = null;
        }
        registerSimpleFilters();
      }
    }
  }

  public final void registerKeyedFilters()
  {
    // One CancelReceiver instance is registered once for each compound action, and none is created
    // when the set is empty.
    if (context != null && cancelReceiver == null && !compoundActions.isEmpty())
    {
      cancelReceiver = new CancelReceiver();

      for (String action : (HashSet<String>) compoundActions)
      {
        ContextCompat.registerReceiver(context, cancelReceiver, new IntentFilter(action), ContextCompat.RECEIVER_EXPORTED);
      }
    }
  }

  public final void registerActionFilters()
  {
    // One ManualAlarmReceiver instance is registered once for each press action; the null check
    // prevents a second registration.
    if (context != null && manualReceiver == null && !actions.isEmpty())
    {
      manualReceiver = new ManualAlarmReceiver();

      for (String action : (HashSet<String>) actions)
      {
        ContextCompat.registerReceiver(context, manualReceiver, new IntentFilter(action), ContextCompat.RECEIVER_EXPORTED);
      }
    }
  }

  public final void registerSimpleFilters()
  {
    // One SosTriggerReceiver instance is registered once for each simple action; nothing is
    // created when the set is empty or no context is bound.
    if (context != null && stopReceiver == null && !simpleActions.isEmpty())
    {
      stopReceiver = new SosTriggerReceiver();

      for (String action : (HashSet<String>) simpleActions)
      {
        ContextCompat.registerReceiver(context, stopReceiver, new IntentFilter(action), ContextCompat.RECEIVER_EXPORTED);
      }
    }
  }

}
