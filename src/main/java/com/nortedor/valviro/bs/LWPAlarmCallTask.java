/*
 * Places a phone call to the alarm's ERC numbers on a background thread, using a state machine
 * that is advanced every 500 ms. start chooses ACTION_CALL when CALL_PHONE is granted and
 * ACTION_DIAL otherwise. The thread then waits for an idle line, launches the call intent, and
 * waits up to 30 seconds for off-hook before rotating to the next number. Once in a call it sets
 * the speakerphone and vibrates, then waits for the call to end. The voice-call volume is saved
 * before its first change and restored when the thread exits.
 */
package com.nortedor.valviro.bs;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.nortedor.shared.IValviRoManager;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

class LWPAlarmCallTask implements Runnable {

  /**
   * Wait in milliseconds between state-machine steps; stop can cut a wait short.
   */
  private static final int DELAY_THREAD_WAIT = 500;

  private enum AlarmCallTaskState {
    WaitForAvaibility, WaitForOffHook, InCall, WaitForEndOfCall
  }

  /**
   * -1 means nothing is saved; only the first dim or max call records the volume, so the value
   * restored is the one from before the task changed it.
   */
  private int m_voiceCallVolumeBackup = -1;
  private final Context m_context;
  private final LWPAlarm m_alarm;
  private volatile boolean m_stopRequested;
  private volatile Thread m_taskThread;

  private int m_number_index;
  private List<String> m_ercNumbers;
  private String m_intentToCall;
  private long m_initiateCallNanoTime;

  LWPAlarmCallTask(Context context, LWPAlarm alarm) {
    m_context = context;
    m_alarm = alarm;
  }

  public void start() {
    // Calling start while a thread is running does nothing.
    if (m_taskThread != null) {
      return;
    }
    if (m_context == null) {
      return;
    }
    if (Tools.Android.Permission.check(m_context, Manifest.permission.CALL_PHONE)) {
      m_intentToCall = Intent.ACTION_CALL;
    } else {
      m_intentToCall = Intent.ACTION_DIAL;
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
      // run waits on this same thread object, so notify ends its current 500 ms wait early instead
      // of letting it time out.
      synchronized (thr) {
        thr.notify();
      }
    }
    try {
      // An interrupted join is ignored, and the thread field is cleared either way.
      thr.join();
    } catch (InterruptedException e) {
    }
    m_taskThread = null;
    m_stopRequested = false;
  }

  @Override
  public void run() {
    // With no usable numbers, or without READ_PHONE_STATE where it is needed, the loop is skipped
    // and only the cleanup below runs.
    m_ercNumbers = getERCNumbers();
    if (!m_ercNumbers.isEmpty() && hasPermissionToCall()) {
      m_number_index = 0;
      m_state = AlarmCallTaskState.WaitForAvaibility;
      m_initiateCallNanoTime = 0;
      while (!m_stopRequested) {
        // Returns true only after a call has ended, which finishes the task.
        if (proceedCallTask()) {
          break;
        }
        if (m_stopRequested) {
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
    // Reached on every exit, including after stop, so the saved volume is always put back.
    restoreVoiceCallVolume();
    m_taskThread = null;
    m_stopRequested = false;
  }

  private boolean hasPermissionToCall() {
    // From API level 31, TelephonyManager.getCallState requires READ_PHONE_STATE; on earlier
    // levels no check is made.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return Tools.Android.Permission.check(m_context, android.Manifest.permission.READ_PHONE_STATE);
    }
    return true;
  }

  /**
   * Current step; run resets it to WaitForAvaibility before the loop.
   */
  private AlarmCallTaskState m_state;

  private boolean proceedCallTask() {
    switch (m_state) {
      case WaitForAvaibility: {
        TelephonyManager manager = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
          break;
        }
        // A new call is placed only when the line is idle; while it is not, this state repeats
        // every poll.
        if (manager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
          // feature type 8 calls quietly, without speakerphone
          if (m_alarm.getFeatureType() == IValviRoManager.FEATURE_PANIC) {
            dimVoiceCallVolume();
          } else {
            maxVoiceCallVolume();
          }
          String address = "tel:" + m_ercNumbers.get(m_number_index);
          Intent intent = new Intent(m_intentToCall, Uri.parse(address));
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
          boolean startSpeakerPhone = m_alarm.getFeatureType() != IValviRoManager.FEATURE_PANIC;
          intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, startSpeakerPhone);
          // Failures to start the activity are ignored; the state still advances, so the off-hook
          // timeout moves on to the next number.
          try {
            m_context.startActivity(intent);
          } catch (Exception ex1) {
          }
          m_initiateCallNanoTime = System.nanoTime();
          m_state = AlarmCallTaskState.WaitForOffHook;
        }
        break;
      }
      case WaitForOffHook: {
        TelephonyManager manager = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null && manager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
          m_state = AlarmCallTaskState.InCall;
        } else {
          // give up on this number after 30 seconds and try the next one
          final long TIMEOUT_INITIATE_CALL = 30000000000L;
          if (System.nanoTime() - m_initiateCallNanoTime > TIMEOUT_INITIATE_CALL) {
            m_initiateCallNanoTime = 0;
            // With three numbers the index runs 0, 1, 2, 0, so the numbers are retried in a cycle
            // until one goes off-hook or stop is called.
            m_number_index = (m_number_index + 1) % m_ercNumbers.size();
            m_state = AlarmCallTaskState.WaitForAvaibility;
          }
        }
        break;
      }
      case InCall: {
        // The call counts as sent as soon as the line went off-hook, whether or not anyone
        // answered.
        m_alarm.setCallSent(true);
        AudioManager manager = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
        // Speaker and vibration are set only if the audio mode already reports a call; either way
        // this state runs once and moves on.
        if (manager != null && (manager.getMode() == AudioManager.MODE_IN_CALL || manager.getMode() == AudioManager.MODE_IN_COMMUNICATION)) {
          if (m_alarm.getFeatureType() == IValviRoManager.FEATURE_PANIC) {
            if (manager.isSpeakerphoneOn()) {
              manager.setSpeakerphoneOn(false);
            }
          } else {
            if (!manager.isSpeakerphoneOn()) {
              manager.setSpeakerphoneOn(true);
            }
          }
          // vibrate
          Vibrator vibrate = (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE);
          if (vibrate != null) {
            // Starts at once with three 200 ms pulses separated by 200 ms pauses; -1 means the
            // pattern is not repeated.
            long[] pattern = {0, 200, 200, 200, 200, 200};
            vibrate.vibrate(pattern, -1);
          }
        }
        m_state = AlarmCallTaskState.WaitForEndOfCall;
        break;
      }
      case WaitForEndOfCall: {
        TelephonyManager manager = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
          break;
        }
        // Any state other than off-hook, idle or ringing, ends the task.
        if (manager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
          return true;
        }
        break;
      }
    }
    return false;
  }

  private void dimVoiceCallVolume() {
    AudioManager manager = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
    if (manager == null) {
      return;
    }
    if (m_voiceCallVolumeBackup < 0) {
      m_voiceCallVolumeBackup = manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }
    // Sets the volume to level 1; flags 0 shows no volume UI.
    manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);
  }

  private void maxVoiceCallVolume() {
    AudioManager manager = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
    if (manager == null) {
      return;
    }
    if (m_voiceCallVolumeBackup < 0) {
      m_voiceCallVolumeBackup = manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, manager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
  }

  private void restoreVoiceCallVolume() {
    // Skips the restore when neither dim nor max ever changed the volume.
    if (m_voiceCallVolumeBackup < 0) {
      return;
    }
    AudioManager manager = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
    if (manager != null) {
      manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, m_voiceCallVolumeBackup, 0);
    }
    // Reset so that a later run saves the volume again.
    m_voiceCallVolumeBackup = -1;
  }

  private List<String> getERCNumbers() {
    List<String> rv = new ArrayList<String>();
    if (m_alarm == null) {
      return rv;
    }
    String erc_strings =  m_alarm.getERCNumbers();
    // Splits on commas and drops empty pieces; for example, "112,,911" gives ["112", "911"].
    for (String erc : erc_strings.split(",")) {
      if (!Tools.Strings.isEmpty(erc))
        rv.add(erc);
    }
    return rv;
  }
}
