/*
 * Runs a lone-worker alarm lifecycle: it reads settings through Settings2, keeps up to three
 * countdown timers, one current alarm and an optional test state, and persists all three as Base64
 * strings in preferences. tick() works as the periodic step: it ends expired tests, warns and then
 * raises a type 18 alarm when the soonest timer runs out, times out the confirm phase, and after
 * confirmation starts AlarmSender and CallRedirector and repeats a sound or vibration every 15
 * seconds. startAlarm() creates the alarm, and startConfirm() opens the confirm screen and
 * registers AnswerReceiver, whose answer reaches finishAlarm(). stopAlarm(), endTest() and
 * release() tear down players, vibration and helpers and save state; loadPending() restores it.
 */
package app.alarm;

import app.util.ByteArrayUtils;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.os.Vibrator;

import valviro.ValviRoManager;

import com.nortedor.valviro.ui.LWPAlarmConfirmActivity;

import java.io.IOException;
import java.util.Date;

public final class ValviRoAlarmManager {

    /**
     * Action that AnswerReceiver listens on while the confirm phase runs; the broadcast carries an
     * int "ANSWER" extra matching one of the answer codes below.
     */
    public static final String ALARM_CANCEL             = "IValviRoManager.ALARM_CONFIRM_ANSWER";
    public static final String ACTION_STATUS_CHANGE     = "IValviRoManager.STATUS_CHANGE";
    public static final String ACTION_TEST_CHANGE       = "IValviRoManager.TEST_CHANGE";
    public static final String ALARM_CONFIRM_TERMINATE  = "IValviRoManager.ALARM_CONFIRM_TERMINATE";
    public static final String ACTION_TIMERS_RESET      = "IValviRoManager.TIMERS_RESET";

    public static final String TRANSIENT_STOP           = "LWPAlarmManager.TRANSIENT_STOP";
    public static final String ALARM_PENDING            = "LWPAlarmManager.ALARM_PENDING";

    // answers delivered with the confirm broadcast
    private static final int ALARM_RESET      = 0;
    /**
     * Confirm deadline passed: the confirm phase ends but the alarm is kept, so tick() goes on to
     * send and dial for it.
     */
    private static final int ALARM_TIME_LIMIT = 1;
    /**
     * Stop: the confirm phase ends and the alarm is discarded.
     */
    private static final int ALARM_STOP       = 2;

    public final Context context;
    /**
     * Active test state; while set, startAlarm() only accepts the test's current action, skips
     * confirmation and marks the test acknowledged, and tick() plays no warning sound or
     * vibration.
     */
    public AlarmState test;
    /**
     * The single current alarm, null when none; canRaiseAlarm() refuses a new one while this is
     * set.
     */
    public LoneWorkerAlarm alarm;
    /**
     * Three independent timers; nextTimer() picks whichever has the earliest deadline, and they
     * are saved and restored together in this order.
     */
    public ValviRoTimer primaryTimer;
    public ValviRoTimer secondaryTimer;
    public ValviRoTimer tertiaryTimer;
    /**
     * Non-null once a type 8 alarm has started vibrating; it holds only the time of the next
     * repeat.
     */
    public VibrationRepeater vibrationRepeater;

    /**
     * Music-stream volume captured by startConfirm() before it is raised to maximum; finishAlarm()
     * and release() put it back.
     */
    public int savedVolume;

    public MediaPlayer confirmPlayer;
    public AlarmSender alarmSender;
    public CallRedirector callDialer;
    public CallRedirector previousCallDialer;
    public AnswerReceiver answerReceiver;
    public MediaPlayer alarmPlayer;

    /**
     * Settings fields written by loadSettings() and read from other threads, hence volatile.
     */
    public volatile boolean customTimer;
    public volatile boolean safetyTimer;
    public volatile String userId;
    public volatile String smsHost;
    public volatile int safetyTimerTimeout;
    public volatile int mandownTimerTimeout;
    public volatile boolean disableMandownWhenCharging;
    public volatile int confirmTimeout;
    public volatile boolean disableMandownAfterAlarm;
    public volatile String ercNumbers;
    public volatile boolean mandownCheckTimer;
    /** Permanent protection: set while lone worker protection is on, so the service never stops itself. */
    public boolean enabled;
    /**
     * System.nanoTime() value at which tick() restarts the warning sound; set 15 seconds ahead
     * each time it plays.
     */
    public long nextWarningNanos;
    public final ValviRoManager workerSettings;
    public MediaPlayer warningPlayer;
    /**
     * Set to null in the only constructor, so launchConfirmActivity() opens
     * LWPAlarmConfirmActivity.
     */
    public final Class<?> confirmActivity;
    public ConfirmTicker confirmTicker;

    public ValviRoAlarmManager(final Context context, final ValviRoManager workerSettings) {
        this.context = context;
        this.workerSettings = workerSettings;
        confirmActivity = null;
    }

    /**
     * Decides whether a new alarm may start; while an alarm exists the answer is always false, and
     * the charging rule can refuse even when none exists.
     */
    public final boolean canRaiseAlarm(final int alarmType) {
        synchronized (this) {
            if (disableMandownAfterAlarm && alarm != null) {
                return false;
            }
            boolean shouldCheckCharging = true;
            // Only alarm types 2 and 4 are subject to the charging rule; for example type 18 skips
            // straight to the final check.
            if (alarmType != 4 && alarmType != 2) {
                shouldCheckCharging = false;
            }
            // The charging rule is ignored while a test runs, so a test can raise type 2 or 4 even
            // on a charger.
            if (test == null && disableMandownWhenCharging && shouldCheckCharging) {
                final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver for BATTERY_CHANGED returns the last sticky battery
                // intent without subscribing.
                final Intent registerReceiver = context.registerReceiver((BroadcastReceiver)null, intentFilter);
                // A null sticky intent means the battery state is unknown, which is treated as not
                // charging.
                if (registerReceiver != null) {
                    final int intExtra = registerReceiver.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    if (intExtra == BatteryManager.BATTERY_STATUS_CHARGING || intExtra == BatteryManager.BATTERY_STATUS_FULL) {
                        return false;
                    }
                }
            }
            return alarm == null;
        }
    }

    /**
     * Ends the current alarm entirely and stops every sound, vibration, ticker, sender and dialer,
     * then persists and announces the new state; does nothing if there is no alarm.
     */
    public final synchronized void stopAlarm() {
        if (alarm == null) {
            return;
        }
        // The type is read before the alarm is cleared, because the timers-reset broadcast below
        // depends on it.
        final int code = alarm.type;

        // During the confirm phase finishAlarm(ALARM_STOP) also stops the confirm sound,
        // unregisters the receiver, restores volume and clears the alarm; otherwise the alarm is
        // cleared directly.
        if (alarm.enabled)
            finishAlarm(ALARM_STOP);
        else
            alarm = null;

        if (warningPlayer != null) {
            if (warningPlayer.isPlaying())
                warningPlayer.stop();

            warningPlayer.release();
            warningPlayer = null;
        }

        if (alarmPlayer != null) {
            if (alarmPlayer.isPlaying())
                alarmPlayer.stop();

            alarmPlayer.release();
            alarmPlayer = null;
        }

        if (vibrationRepeater != null) {
            Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null)
                vibrator.cancel();
            vibrationRepeater = null;
        }

        stopConfirmTicker();

        if (alarmSender != null) {
            alarmSender.stop();
            alarmSender = null;
        }

        if (callDialer != null) {
            callDialer.stop();
            callDialer = null;
        }

        if (previousCallDialer != null) {
            previousCallDialer.stop();
            previousCallDialer = null;
        }

        // A type 18 alarm came from an expired timer, and tick() cleared all timers when raising
        // it, so listeners are told the timers were reset.
        if(code == 18) {
            StringUtils.sendBroadcast(context, ACTION_TIMERS_RESET, null);
        }
        savePending();
        StringUtils.sendBroadcast(context, ACTION_STATUS_CHANGE, null);
    }

    /**
     * Returns the timer with the smallest deadlineMillis, or null when all three are null; for
     * deadlines primary 5000, secondary 3000 and tertiary 3000 it returns secondary, since ties
     * keep the earlier one (strict less-than).
     */
    public final ValviRoTimer nextTimer() {
        ValviRoTimer next = null;
        if (primaryTimer != null)
            next = primaryTimer;

        if (secondaryTimer != null && (next == null || secondaryTimer.deadlineMillis < next.deadlineMillis))
            next = secondaryTimer;

        if (tertiaryTimer != null && (next == null || tertiaryTimer.deadlineMillis < next.deadlineMillis))
            next = tertiaryTimer;

        return next;
    }

    public final synchronized boolean isTestActive() {
        return test != null;
    }

    /**
     * Restores alarm, test and timers from preferences; each key is decoded on its own, and a key
     * that fails to decode is cleared so it is not retried.
     */
    public final void loadPending() {
        // Only the alarm is reset up front; test and timers keep their current values when their
        // keys are blank.
        alarm = null;

        // load pending alarm
        PreferenceStore ps = ServiceLocator.preferences;
        String s = ps.readString(context, "PENDING_LWP_ALARM");
        if (!StringUtils.isBlank(s)) {
            ByteArrayUtils.ByteReader stream = new ByteArrayUtils.ByteReader(s);
            try {
                alarm = LoneWorkerAlarm.read(stream);
            } catch(Exception e) {
                ps.putStringValue(context, "PENDING_LWP_ALARM", null);
            }
        }

        s = ps.readString(context, "PENDING_LWP_TEST");
        if (!StringUtils.isBlank(s)) {
            ByteArrayUtils.ByteReader stream = new ByteArrayUtils.ByteReader(s);
            try {
                AlarmState state = new AlarmState();
                // A read failure from the stream leaves the test null without clearing the stored
                // key; only other exceptions clear it.
                try {
                    state.read(stream);
                } catch (IOException e) {
                    state = null;
                }
                test = state;
            } catch(Exception e) {
                ps.putStringValue(context, "PENDING_LWP_TEST", null);
            }
        }

        s = ps.readString(context, "PENDING_LWP_TIMERS");
        if (!StringUtils.isBlank(s)) {
            ByteArrayUtils.ByteReader stream = new ByteArrayUtils.ByteReader(s);
            // The three var-byte blocks are read in the same order savePending() writes them:
            // primary, secondary, tertiary.
            try {
                primaryTimer = ValviRoTimer.fromBytes(context, stream.readVarBytes());
                secondaryTimer = ValviRoTimer.fromBytes(context, stream.readVarBytes());
                tertiaryTimer = ValviRoTimer.fromBytes(context, stream.readVarBytes());
            } catch(Exception e) {
                ps.putStringValue(context, "PENDING_LWP_TIMERS", null);
            }
        }
    }

    /**
     * Creates a new alarm of the given type unless canRaiseAlarm() refuses; with confirmation it
     * enters the confirm phase, otherwise it only announces the new status.
     */
    public final synchronized void startAlarm(final int alarmType, final boolean isConfirmNeeded) {
        if (!canRaiseAlarm(alarmType)) {
            return;
        }

        // During a test only the action the test currently expects may raise an alarm, and only
        // once, before it is acknowledged.
        if (test != null && (test.getCurrentAction() != alarmType || test.isAcknowledged())) {
            return;
        }

        boolean useErcNumbers = false;
        // ERC numbers are attached only to real, non-timer alarms; tests and type 18 get an empty
        // list, so tick() starts no CallRedirector for them.
        if (test == null && alarmType != 18) {
            useErcNumbers = true;
        }

        Date nowTime = StringUtils.now(context);
        String numbers = "";
        if (useErcNumbers)
            numbers = ercNumbers;

        String title = smsHost;
        String summary = userId;

        alarm = new LoneWorkerAlarm();
        alarm.type = alarmType;
        alarm.updatedAt = nowTime;
        alarm.numberList = numbers;
        alarm.title = title;
        alarm.summary = summary;

        // Announces the new alarm before the confirm screen or status change below.
        StringUtils.sendBroadcast(context, ALARM_PENDING, null);

        if (test == null) {
            if (isConfirmNeeded)
                startConfirm();
            else
                StringUtils.sendBroadcast(context, ACTION_STATUS_CHANGE, null);
        } else {
            // A test alarm skips confirmation; acknowledging the test stops a second alarm for the
            // same action.
            test.markAcknowledged();
            StringUtils.sendBroadcast(context, ACTION_STATUS_CHANGE, null);
            StringUtils.sendBroadcast(context, ACTION_TEST_CHANGE, null);
        }
    }

    /**
     * Plays the alarm sound once without looping, reusing one player across calls; type 8 alarms
     * stay silent.
     */
    public final void playAlertTone() {
        if (alarm != null && alarm.type == 8)
            return;

        final Context ctx = context;

        final AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A muted music stream is raised to its maximum so the tone is heard; a non-zero volume is
        // left as it is.
        if (musicVolume == 0) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        }

        if (alarmPlayer == null) {
            // raw alarm sound resource
            alarmPlayer = MediaPlayer.create(ctx, 2131689473);
            alarmPlayer.setVolume(0.75f, 0.75f);
            alarmPlayer.setLooping(false);
        }

        if (!alarmPlayer.isPlaying())
            alarmPlayer.start();
    }

    /**
     * Periodic step that drives timers, the confirm deadline, sending, dialing and repeated
     * warnings; each branch is idempotent so repeated calls only act when a deadline has passed.
     */
    public final synchronized void tick() {
        if (test != null && System.nanoTime() > test.endTime)
            endTest();

        ValviRoTimer timer = nextTimer();
        if (timer != null) {
            long nowTime = StringUtils.now(context).getTime();
            // Timer warnings are skipped while a type 18 alarm is active.
            if (alarm == null || alarm.type != 18) {
                if (timer.vibrateAt <= nowTime) {
                    timer.fireVibrate(context);
                    Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null)
                        vibrator.vibrate(new long[] { 0, 200 }, -1);
                }
                // Proof-of-life alerts fire only while the worker settings are suspended or for a
                // timer tagged "UrgentProofOfLife", and only once proofAt has passed.
                if ((workerSettings.suspended || timer.getTag().equals("UrgentProofOfLife")) && timer.proofAt <= nowTime) {
                    timer.fireProofOfLife(context);
                    playAlertTone();
                }
            }
            // An expired timer raises a type 18 alarm without confirmation, but only when no alarm
            // already exists.
            if (alarm == null && timer.deadlineMillis <= nowTime) {
                startAlarm(18, false);
                // startAlarm() may refuse (charging rule, test mismatch), so the timers are
                // cleared and saved only if the type 18 alarm really exists; the alarm records the
                // expired timer's tag.
                if (alarm != null && alarm.type == 18) {
                    alarm.zoneType = timer.getTag();
                    primaryTimer = null;
                    secondaryTimer = null;
                    tertiaryTimer = null;
                    savePending();
                }
            }
        }

        if (alarm != null) {
            // The last known location is attached once and kept afterwards.
            if (alarm.getLocation() == null)
                alarm.setLocation(ServiceLocator.eventBus.lastFix);
            // alarm.startTime holds the confirm deadline in nanoTime; once it passes, the confirm
            // phase ends but the alarm stays.
            if (alarm.enabled && alarm.startTime <= System.nanoTime())
                finishAlarm(ALARM_TIME_LIMIT);

            // Everything below runs only after the confirm phase, when enabled is false.
            if (!alarm.enabled) {
                if (alarm.type != 18) {
                    // An AlarmSender runs until the alarm is marked valid; it is then stopped and
                    // the new state saved.
                    if (!alarm.valid) {
                        if (alarmSender == null) {
                            alarmSender = new AlarmSender(context, alarm);
                            alarmSender.start();
                        }
                    } else if (alarmSender != null) {
                        alarmSender.stop();
                        alarmSender = null;
                        savePending();
                    }

                    if (!StringUtils.isBlank(alarm.numberList)) {
                        // Once the alarm switches to default numbers, the running dialer is moved
                        // to previousCallDialer instead of being stopped, and any dialer already
                        // there is stopped first so at most one is kept.
                        if (!alarm.usesDefaultNumbers) {
                            if (callDialer == null) {
                                callDialer = new CallRedirector(context, alarm);
                                callDialer.start();
                            }
                        } else if (callDialer != null) {
                            if (previousCallDialer != null) {
                                previousCallDialer.stop();
                                previousCallDialer = null;
                            }

                            previousCallDialer = callDialer;
                            callDialer = null;
                            savePending();
                        }
                    }
                }

                if (test == null) {
                    // Type 8 repeats a 200 ms vibration every 15 seconds; other types repeat the
                    // warning sound on the same period.
                    if (alarm.type == 8) {
                        if (vibrationRepeater != null) {
                            long nowNanos = System.nanoTime();

                            if (vibrationRepeater.nextVibrateNanos <= nowNanos) {
                                Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                                if (vibrator != null)
                                    vibrator.vibrate(new long[] { 0, 200 }, -1);

                                // 15000000000 ns is 15 seconds; for example a vibration at t = 100
                                // s schedules the next one for t = 115 s.
                                vibrationRepeater.nextVibrateNanos = nowNanos + 15000000000L;
                            }
                        } else {
                            startVibration();
                        }
                    } else if (warningPlayer != null) {
                        long nowNanos = System.nanoTime();

                        if (nextWarningNanos <= nowNanos) {
                            if (!warningPlayer.isPlaying())
                                warningPlayer.start();

                            nextWarningNanos = nowNanos + 15000000000L;
                        }
                    } else {
                        startWarningSound();
                    }
                }
            }
        }

        // TRANSIENT_STOP goes out only when protection is not permanent and no timer, alarm or
        // protection remains.
        if (!enabled && timer == null && alarm == null && !workerSettings.hasPermission(context))
            StringUtils.sendBroadcast(context, TRANSIENT_STOP, null);
    }

    /**
     * Writes alarm, test and timers to their preference keys, writing null for any that is absent
     * so stale values are cleared.
     */
    public final void savePending() {
        PreferenceStore ps = ServiceLocator.preferences;
        Context ctx = context;

        String pendingAlarm = null;
        if (alarm != null) {
            ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
            alarm.writeTo(writer);
            pendingAlarm = writer.toBase64();
        }
        ps.putStringValue(ctx, "PENDING_LWP_ALARM", pendingAlarm);

        String s = null;
        if(test != null) {
            ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
            test.writeTo(writer);
            s = writer.toBase64();
        }
        ps.putStringValue(context, "PENDING_LWP_TEST", s);

        s = null;
        // The three timers are stored as one string of three var-byte blocks, with a null block
        // for a missing timer, so their positions survive a reload.
        if (primaryTimer != null || secondaryTimer != null || tertiaryTimer != null) {
            ByteArrayUtils.ByteWriter stream = new ByteArrayUtils.ByteWriter();
            stream.writeVarBytes(primaryTimer != null ? primaryTimer.toBytes() : null);
            stream.writeVarBytes(secondaryTimer != null ? secondaryTimer.toBytes() : null);
            stream.writeVarBytes(tertiaryTimer != null ? tertiaryTimer.toBytes() : null);
            s = stream.toBase64();
        }
        ps.putStringValue(context, "PENDING_LWP_TIMERS", s);
    }

    /**
     * Loads settings into the volatile fields; confirmTimeout is fixed at 10 seconds rather than
     * read from settings.
     */
    public final void loadSettings() {
        String numbers;
        disableMandownWhenCharging = Settings2.getBoolean(context, "DisableMandownWhenCharging");
        disableMandownAfterAlarm = Settings2.getBoolean(context, "DisableMandownAfterAlarm");
        confirmTimeout = 10;
        numbers = Settings2.getString(context, "ERCNumbers");
        ercNumbers = numbers;
        mandownCheckTimer = Settings2.getBoolean(context, "MandownCheckTimer");
        mandownTimerTimeout = Settings2.getInt(context, "MandownTimerTimeout");
        safetyTimer = Settings2.getBoolean(context, "SafetyTimer");
        safetyTimerTimeout = Settings2.getInt(context, "SafetyTimerTimeout");
        customTimer = Settings2.getBoolean(context, "CustomTimer");
        numbers = Settings2.getString(context, "SmsHost");
        smsHost = numbers;
        numbers = Settings2.getString(context, "UserId");
        userId = numbers;
    }

    /**
     * Enters the confirm phase once per alarm: sets the deadline, listens for the answer, plays a
     * looping sound at full stream volume, starts the ticker and opens the confirm screen.
     */
    public final void startConfirm() {
        if (alarm == null || alarm.enabled)
            return;

        alarm.enabled = true;

        long nowNanos = System.nanoTime();
        long nowMillis = SystemClock.elapsedRealtime();

        // The same 10 second deadline is kept on two clocks; for example nanoTime 5e9 gives
        // startTime 1.5e10, and elapsedRealtime 2000 gives endTime 12000.
        alarm.startTime = nowNanos + (confirmTimeout * 1000000000L);
        alarm.endTime = nowMillis + (confirmTimeout * 1000L);

        answerReceiver = new AnswerReceiver();
        StringUtils.registerReceiver(context, ALARM_CANCEL, answerReceiver);

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // The current volume is saved before being forced to maximum, so finishAlarm() or
        // release() can restore it.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

        // raw alarm sound resource
        confirmPlayer = MediaPlayer.create(context, 2131689473);
        confirmPlayer.setVolume(0.3f, 0.3f);
        confirmPlayer.setLooping(true);
        confirmPlayer.start();

        if (confirmTicker == null) {
            confirmTicker = new ConfirmTicker(context);
            confirmTicker.start();
        }
        launchConfirmActivity();
        savePending();
    }

    /**
     * Opens the confirm screen with a text for the alarm type, the timeout and both deadline
     * values; it needs a non-null alarm.
     */
    public final void launchConfirmActivity() {
        Class<?> cls2 = confirmActivity;
        if (cls2 == null) {
            cls2 = LWPAlarmConfirmActivity.class;
        }
        Intent intent = new Intent(context, cls2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        int alarmCode = alarm.type;

        // string resource describing the alarm type
        int alarmText = 0;
        // Each known alarm type picks its own string resource; any other type uses the default
        // resource.
        switch(alarmCode) {
            case 0:
                alarmText = 2131755076;
                break;
            case 2:
                alarmText = 2131755077;
                break;
            case 4:
                alarmText = 2131755080;
                break;
            case 6:
                alarmText = 2131755078;
                break;
            case 8:
                alarmText = 2131755079;
                break;
            case 18:
                alarmText = 2131755081;
                break;
            default:
                alarmText = 2131755075;
        }

        intent.putExtra("ALARM_TYPE", ServiceLocator.resources.getString(context, alarmText));
        intent.putExtra("CONFIRM_TIMEOUT", confirmTimeout);
        // The extra names are crossed with the fields: the nanoTime deadline sits in startTime and
        // the elapsedRealtime one in endTime.
        intent.putExtra("END_TIME_NANOS", alarm.startTime);
        intent.putExtra("END_TIME_MILLIS", alarm.endTime);
        context.startActivity(intent);
    }

    /**
     * Starts the repeating warning sound only after confirmation, for a non-test alarm that is not
     * type 8, and only if no player exists yet.
     */
    public final void startWarningSound() {
        if (alarm == null || alarm.enabled || warningPlayer != null || test != null || alarm.type == 8)
            return;

        Context ctx = context;
        AudioManager audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);

        int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A muted music stream is raised to volume 1 rather than maximum.
        if (musicVolume == 0) {
            int volume = 1;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
        if (warningPlayer == null) {
            // raw warning sound resource
            warningPlayer = MediaPlayer.create(ctx, 2131689472);
            warningPlayer.setVolume(0.4f, 0.4f);
            warningPlayer.setLooping(false);
        }
        if (!warningPlayer.isPlaying())
            warningPlayer.start();

        // The first repeat comes 15 seconds after this start; tick() handles the rest.
        nextWarningNanos = System.nanoTime() + 15000000000L;
    }

    /**
     * The vibration counterpart of startWarningSound(), used only for type 8 alarms.
     */
    public final void startVibration() {
        if (alarm == null || alarm.enabled || vibrationRepeater != null || test != null || alarm.type != 8)
            return;

        vibrationRepeater = new VibrationRepeater();
        final Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(new long[] { 0, 200 }, -1);

        vibrationRepeater.nextVibrateNanos = System.nanoTime() + 15000000000L;
    }

    /**
     * Tears down every player, vibration, ticker, receiver and helper without clearing alarm, test
     * or timers, then saves them so loadPending() can restore them.
     */
    public final synchronized void release() {
        if (warningPlayer != null) {
            if (warningPlayer.isPlaying())
                warningPlayer.stop();

            warningPlayer.release();
            warningPlayer = null;
        }

        if (alarmPlayer != null) {
            if (alarmPlayer.isPlaying())
                alarmPlayer.stop();

            alarmPlayer.release();
            alarmPlayer = null;
        }

        if (vibrationRepeater != null) {
            Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null)
                vibrator.cancel();
            vibrationRepeater = null;
        }

        stopConfirmTicker();

        if (confirmPlayer != null) {
            if (confirmPlayer.isPlaying())
                confirmPlayer.stop();
            confirmPlayer.release();
            confirmPlayer = null;
            ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }

        if (answerReceiver != null) {
            StringUtils.unregisterReceiver(context, answerReceiver);
            answerReceiver = null;
        }

        if (alarmSender != null) {
            alarmSender.stop();
            alarmSender = null;
        }

        if (callDialer != null) {
            callDialer.stop();
            callDialer = null;
        }

        if (previousCallDialer != null) {
            previousCallDialer.stop();
            previousCallDialer = null;
        }

        savePending();
    }

    /**
     * Handles an answer to the confirm phase; it returns at once without an alarm, outside the
     * confirm phase, or for a negative code such as the -1 default from AnswerReceiver.
     */
    public final void finishAlarm(final int code) {
        if (alarm == null || !alarm.enabled || code < 0)
            return;

        // A reset before the deadline only reopens the confirm screen and leaves the phase
        // running; after the deadline it ends the phase like any other code.
        if (code == ALARM_RESET && alarm.startTime > System.nanoTime()) {
            launchConfirmActivity();
            return;
        }

        final Context ctx = context;
        StringUtils.sendBroadcast(ctx, ALARM_CONFIRM_TERMINATE, null);

        alarm.enabled = false;
        StringUtils.unregisterReceiver(ctx, answerReceiver);
        answerReceiver = null;

        if (confirmPlayer != null) {
            if (confirmPlayer.isPlaying())
                confirmPlayer.stop();
            confirmPlayer.release();
            confirmPlayer = null;
        }

        stopConfirmTicker();

        ((AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);

        // Only a stop discards the alarm; any other code keeps it for sending and dialing in
        // tick() and announces the status change.
        if (code == ALARM_STOP) {
            alarm = null;
        } else {
            StringUtils.sendBroadcast(ctx, ACTION_STATUS_CHANGE, null);
        }
        savePending();
    }

    /**
     * Clears the test and, if an alarm exists, stops it too; either branch ends by saving state.
     */
    public final synchronized void endTest() {
        if (test != null) {
            test = null;
            StringUtils.sendBroadcast(context, ACTION_TEST_CHANGE, null);
        }

        if (alarm == null) {
            savePending();
        } else {
            stopAlarm();
        }
    }

    public final void stopConfirmTicker() {
        if (confirmTicker != null) {
            confirmTicker.stop();
            confirmTicker = null;
        }
    }

    public final class VibrationRepeater {
        public long nextVibrateNanos;

        public VibrationRepeater() {
            nextVibrateNanos = 0L;
        }
    }

    /**
     * Receives the confirm answer and takes the manager's lock before calling finishAlarm(), which
     * is not synchronized itself.
     */
    public final class AnswerReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (StringUtils.isAction(intent, ALARM_CANCEL)) {
                int code = intent.getIntExtra("ANSWER", -1);
                synchronized (ValviRoAlarmManager.this) {
                    finishAlarm(code);
                }
            }
        }
    }
}
