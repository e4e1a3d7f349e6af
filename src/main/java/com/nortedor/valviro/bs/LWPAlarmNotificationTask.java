/*
 * Reports the alarm to the server on a background thread, retrying at most every 10 seconds until
 * the server call or an SMS send succeeds, or until stop is called. After a failed server attempt
 * it may send one SMS to the alarm's SMS host. The sent-result receiver then either marks the
 * notification sent or re-arms the SMS fallback. Both paths end by setting the alarm's
 * notification flag, which the loop checks between 500 ms waits. start and stop use a stop flag, a
 * notify on the thread object and a join.
 */
package com.nortedor.valviro.bs;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SmsManager;

import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

class LWPAlarmNotificationTask implements Runnable {

  private static final int DELAY_THREAD_WAIT = 500;

  private static final String SMS_SENT = "SMS_SENT";

  /**
   * True while an SMS attempt is pending or settled; false lets the next failed server attempt try
   * SMS again.
   */
  private volatile boolean m_smsBackupHandled;
  private volatile boolean m_stopRequested;
  private volatile Thread m_taskThread;
  /**
   * Set on the task thread and cleared from both the task thread and the receiver callback.
   */
  private volatile BroadcastReceiver m_smsSentReceiver;

  private Context m_context;
  private LWPAlarm m_alarm;

  public void start() {
    if (m_taskThread != null) {
      return;
    }
    m_taskThread = new Thread(this);
    m_stopRequested = false;
    m_taskThread.start();
  }

  public void stop() {
    Thread thr = m_taskThread;
    if (thr == null) {
      return;
    }
    m_stopRequested = true;
    if (thr.isAlive()) {
      synchronized (thr) {
        thr.notify();
      }
    }
    try {
      thr.join();
    } catch (InterruptedException e) {
    }
    m_taskThread = null;
    m_stopRequested = false;
  }

  @Override
  public void run() {
    if (m_alarm != null) {
      // The POSIX time is computed once and reused for every retry.
      int postTime = Tools.Dates.getPosix(m_alarm.getServerTime());
      // wait 10 seconds between failed server notification attempts
      final long RETRY_NOTIFICATION_TIME_OUT = 10000000000L;
      // After each failure this moves 10 seconds ahead, so server attempts are spaced at least
      // that far apart while the loop still wakes every 500 ms.
      long timeoutNanos = 0;
      while (!m_stopRequested) {
        if (timeoutNanos <= System.nanoTime()) {
          boolean success = Repository.getMobileGuardManager()
                  .raiseLWAlarm(m_alarm.getFeatureType(), postTime, m_alarm.getGpsLocation());
          if (success) {
            m_alarm.setNotificationSent(true);
          } else {
            if (!m_smsBackupHandled) {
              try {
                trySmsNotification();
              } catch (Exception e) {
                // If the SMS setup throws, clearing the flag lets the next failed server attempt
                // try SMS again.
                m_smsBackupHandled = false;
              }
            }
            timeoutNanos = System.nanoTime() + RETRY_NOTIFICATION_TIME_OUT;
          }
        }
        if (m_stopRequested)
          break;
        // SmsSentReceiver can also set this flag from another thread, and the loop then ends at
        // this check.
        if (m_alarm.getNotificationSent()) {
          break;
        }
        Thread thr = m_taskThread;
        synchronized (thr) {
          try {
            m_taskThread.wait(DELAY_THREAD_WAIT);
          } catch (InterruptedException e) {
          }
        }
      }
    }
    // The receiver is removed on every exit, including after stop.
    unregisterSmsSentReceiver();
    m_taskThread = null;
    m_stopRequested = false;
  }

  private class SmsSentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The receiver handles one result and unregisters itself first.
      unregisterSmsSentReceiver();
      switch (getResultCode()) {
        case Activity.RESULT_OK:
          m_alarm.setNotificationSent(true);
          break;
        default:
          // Any result other than OK re-arms the SMS fallback for the next failed server attempt.
          m_smsBackupHandled = false;
          break;
      }
    }
  }

  private void registerSmsSentReceiver() {
    // Keeps at most one receiver registered at a time.
    if (m_smsSentReceiver != null) {
      return;
    }
    m_smsSentReceiver = new SmsSentReceiver();
    BroadcastManager.registerReceiver(m_context, SMS_SENT, m_smsSentReceiver);
  }

  private void unregisterSmsSentReceiver() {
    if (m_smsSentReceiver != null) {
      BroadcastManager.unregisterReceiver(m_context, m_smsSentReceiver);
      m_smsSentReceiver = null;
    }
  }

  private void trySmsNotification() {
    if (Tools.Android.Permission.check(m_context, Manifest.permission.SEND_SMS)) {
      // Set whenever SEND_SMS is granted, even if no host, telephony or SmsManager allowed a
      // message, so those cases never try SMS again. Set before sending so that a failed
      // send result can clear it.
      m_smsBackupHandled = true;
      String smsHost = m_alarm.getSmsHost();
      if (!Tools.Strings.isEmpty(smsHost)) {
        boolean hasSystemFeatureTelephony = m_context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (hasSystemFeatureTelephony) {
          SmsManager smsManager = SmsManager.getDefault();
          if (smsManager != null) {
            registerSmsSentReceiver();

            // PendingIntent.FLAG_IMMUTABLE exists from API level 23; on earlier levels no flags
            // are passed.
            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              flags = PendingIntent.FLAG_IMMUTABLE;
            }
            Intent intent = new Intent(SMS_SENT);
            PendingIntent sentPI = PendingIntent.getBroadcast(m_context, 0, intent, flags);
            smsManager.sendTextMessage(smsHost, null, getSmsNotificationBody(), sentPI, null);
          }
        }
      }
    }
  }

  /**
   * Builds '#'-separated fields: prefix, user ID, device ID, feature type, POSIX alarm time, then
   * latitude, longitude and fix time, then battery level. Without a location the three position
   * slots are left empty, so the time is followed by "####" and then the level, and the field
   * count stays the same.
   */
  private String getSmsNotificationBody() {
    StringBuilder sb = new StringBuilder(64);
    sb.append("GUARDTEKLWP#RAISEALARM#");
    sb.append(m_alarm.getUserId());
    sb.append("#");
    String deviceID = Tools.Android.getDeviceID(m_context);
    sb.append(deviceID);
    sb.append("#");
    int alarmFeatureType = m_alarm.getFeatureType();
    sb.append(alarmFeatureType);
    sb.append("#");
    int postTime = Tools.Dates.getPosix(m_alarm.getServerTime());
    sb.append(postTime);
    IGPSManager.GPSCoordinates location = m_alarm.getGpsLocation();
    if (location != null) {
      sb.append("#");
      // StringBuilder.append(double) uses the Double.toString format.
      sb.append(location.getLatitude());
      sb.append("#");
      sb.append(location.getLongitude());
      sb.append("#");
      sb.append(Tools.Dates.getPosix(location.getFixTime()));
    } else {
      sb.append("###");
    }
    sb.append("#");
    sb.append(Tools.Android.getBatteryLevelPercentage(m_context).Level);
    return sb.toString();
  }

  LWPAlarmNotificationTask(Context context, LWPAlarm lwpAlarm) {
    m_context = context;
    m_alarm = lwpAlarm;
  }
}
