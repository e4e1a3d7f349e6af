package app.alarm;

import androidx.core.content.PermissionChecker;
import app.util.StringUtils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Dials the alarm's numbers in turn until one goes off-hook, then waits for that call to end. The
 * voice-call volume changed before dialling is restored when the thread exits. Once a call is
 * off-hook the alarm's usesDefaultNumbers flag is set, so the manager retires this dialer.
 */
public final class CallRedirector implements Runnable {
    private static final int STATE_WAIT_IDLE = 0;
    private static final int STATE_WAIT_OFFHOOK = 1;
    private static final int STATE_IN_CALL = 2;
    private static final int STATE_WAIT_END = 3;

    public final Context context;
    public final LoneWorkerAlarm alarm;
    public volatile boolean stopRequested;
    public volatile Thread thread;
    public int savedVolume = -1;
    public int numberIndex;
    public List<String> numbers;
    public String callAction;
    public long callStartNanos;
    public int state;

    public CallRedirector(Context context, LoneWorkerAlarm alarm) {
        this.context = context;
        this.alarm = alarm;
    }

    /**
     * ACTION_CALL places the call only with CALL_PHONE granted; otherwise ACTION_DIAL opens the
     * dialer. A second start while a thread exists is ignored.
     */
    public final void start() {
        if (thread != null || context == null)
            return;
        callAction = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PermissionChecker.PERMISSION_GRANTED
                ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
        thread = new Thread(this);
        stopRequested = false;
        thread.start();
    }

    /**
     * Wakes the worker from its wait and blocks until it exits.
     */
    public final void stop() {
        Thread t = thread;
        if (t == null)
            return;
        stopRequested = true;
        if (t.isAlive()) {
            synchronized (t) {
                t.notify();
            }
        }
        try {
            t.join();
        } catch (InterruptedException e) {
        }
        thread = null;
        stopRequested = false;
    }

    @Override
    public final void run() {
        numbers = new ArrayList<>();
        String list = alarm != null ? alarm.numberList : null;
        if (list != null) {
            for (String number : list.split(",")) {
                if (!StringUtils.isEmpty(number))
                    numbers.add(number);
            }
        }
        // From Android 12 the call state needs READ_PHONE_STATE; without it nothing is dialled.
        boolean canPoll = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PermissionChecker.PERMISSION_GRANTED;
        if (!numbers.isEmpty() && canPoll) {
            numberIndex = 0;
            state = STATE_WAIT_IDLE;
            callStartNanos = 0L;
            // Polls every 500 ms; stop() notifies this monitor to cut the wait short.
            while (!stopRequested) {
                if (step() || stopRequested)
                    break;
                Thread t = thread;
                synchronized (t) {
                    try {
                        t.wait(500L);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        restoreVolume();
        thread = null;
        stopRequested = false;
    }

    /**
     * Returns true once the call has ended.
     */
    public final boolean step() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (state) {
            case STATE_WAIT_IDLE:
                if (telephony != null && telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    // Type 8 (silent panic) calls quietly, without speakerphone.
                    boolean silent = alarm.type == 8;
                    setVolume(silent);
                    Intent intent = new Intent(callAction, Uri.parse("tel:" + numbers.get(numberIndex)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, !silent);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }
                    callStartNanos = System.nanoTime();
                    state = STATE_WAIT_OFFHOOK;
                }
                break;
            case STATE_WAIT_OFFHOOK:
                if (telephony != null && telephony.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                    state = STATE_IN_CALL;
                } else if (System.nanoTime() - callStartNanos > 30000000000L) {
                    // No answer within 30 s: the next number, wrapping around.
                    callStartNanos = 0L;
                    numberIndex = (numberIndex + 1) % numbers.size();
                    state = STATE_WAIT_IDLE;
                }
                break;
            case STATE_IN_CALL: {
                alarm.usesDefaultNumbers = true;
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audio != null && (audio.getMode() == AudioManager.MODE_IN_CALL || audio.getMode() == AudioManager.MODE_IN_COMMUNICATION)) {
                    boolean speaker = alarm.type != 8;
                    if (audio.isSpeakerphoneOn() != speaker)
                        audio.setSpeakerphoneOn(speaker);
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null)
                        vibrator.vibrate(new long[] { 0, 200, 200, 200, 200, 200 }, -1);
                }
                state = STATE_WAIT_END;
                break;
            }
            case STATE_WAIT_END:
                if (telephony != null && telephony.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK)
                    return true;
                break;
        }
        return false;
    }

    /**
     * Quiet (index 1) or full voice-call volume; the first change keeps the volume to restore.
     */
    public final void setVolume(boolean quiet) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null)
            return;
        if (savedVolume < 0)
            savedVolume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int volume = quiet ? 1 : audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
    }

    public final void restoreVolume() {
        if (savedVolume < 0)
            return;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null)
            audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
        savedVolume = -1;
    }
}
