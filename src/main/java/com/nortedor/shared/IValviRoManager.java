/*
 * Contract for a protection service that is bound to an Android context through attach and
 * released through detach, while start and stop control whether it runs. It exposes per-feature
 * enablement checks and several kinds of timer described by ILWPTimer: risk zone, safety, custom
 * and urgent. It also exposes a pending alarm answered through acknowledge with an int feature
 * value, and a test of several steps walked through with moveNext. State changes are announced
 * through the BROADCAST_ action strings.
 */
package com.nortedor.shared;

import android.content.Context;

import com.nortedor.shared.object.ButtonIntentSettingSOE;

import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract interface IValviRoManager {
    /**
     * Per-axis offsets passed to setAccelerometerCalibration.
     */
    public static class AccelerometerCalibration {
        public float XOffset;
        public float YOffset;
        public float ZOffset;
    }
    public static class LWAcknowledgmentResult {
        public boolean Success;
        public int ErrorCode;
    }
    public static class SetValviRoStatusResult {
        public boolean Success;
        public int ErrorCode;
    }
    public static interface ILWPTimer {
        public static final int STATUS_END = 0;
        public static final int STATUS_START = 1;
        public static final int STATUS_RENEW = 2;
        public static final String TYPE_RISKZONE = "RiskZone";
        public static final String TYPE_URGENTPROOFOFLIFE = "UrgentProofOfLife";
        public static final String TYPE_SAFETY = "Safety";
        public long getNextAutoRenewMillis();
        public String getType();
        /**
         * Start and duration are plain values, while remaining and elapsed seconds take a context
         * to be computed.
         */
        public int getStartDatePosix();
        public int getDurationSeconds();
        public int getRemainingSeconds(android.content.Context androidContext);
        public int getElapsedSeconds(android.content.Context androidContext);
        public boolean getStartNotified();
    }
    public static interface ILWPAlarm {
        public Date getTime();
        public int getFeatureType();
        public String getTimerType();
    }
    public static interface ILWPTest {
        /**
         * Kinds of feature failure within a test, with zero meaning no failure.
         */
        public static final int FAILURE_NONE = 0;
        public static final int FAILURE_MISSING_PERMISSION = 1;
        public static final int FAILURE_INVALID_SETTING = 2;

        public int getCurrentFeature();
        public boolean isFeatureSucceeded();
        public void moveNext(android.content.Context androidContext);
        public int getFeatureFailure();
        public boolean isTestDurationExpired();
        /**
         * Each entry pairs an Integer key with a Boolean outcome.
         */
        public List<Tools.Types.KeyValuePair<Integer, Boolean>> getResult();
        public boolean hasNextTest();
        public boolean getAcknowledgmentReceived();
        public boolean getAlarmRaised();
    }

    /**
     * Fixed literals rather than names built from the class name, as IBLEManager's are, so these
     * strings do not change if the interface is moved or renamed.
     */
    public static final String BROADCAST_ALARM_CONFIRM_ANSWER = "IValviRoManager.ALARM_CONFIRM_ANSWER";
    public static final String BROADCAST_ALARM_CONFIRM_TERMINATE = "IValviRoManager.ALARM_CONFIRM_TERMINATE";
    public static final String BROADCAST_STATUS_CHANGE = "IValviRoManager.STATUS_CHANGE";
    public static final String BROADCAST_TIMERS_RESET = "IValviRoManager.TIMERS_RESET";
    public static final String BROADCAST_TEST_CHANGE = "IValviRoManager.TEST_CHANGE";
    /**
     * An extra key using the same prefix as the actions above.
     */
    public static final String EXTRA_TEST_ACKNOWLEDGMENT_RECEIVED = "IValviRoManager.TEST_ACKNOWLEDGMENT_RECEIVED";

    public void attach(Context androidContext);
    public void detach();
    public boolean isActive();
    public void start();
    public void stop();
    public void onPanicKeyDown();
    public void onPanicKeyUp();

    public boolean isEnabled(Context androidContext);
    public boolean isVirtualCloseProtectionEnabled(Context androidContext);
    public ILWPTimer getEarliestTimer();
    public boolean isCustomTimerFeatureEnabled(Context androidContext);
    public ILWPTimer getNewCustomTimer(Context androidContext, int durationInSeconds);
    public boolean isPanicFeatureEnabled(Context androidContext);
    public void raisePanic();
    public boolean isAccelerometerFeatureEnabled(Context androidContext);
    public int getRiskZoneTimerDurationSeconds(Context androidContext);
    /**
     * Renewals take minutes, whereas the duration getter, custom timers and urgent timers work in
     * seconds, so convert before calling.
     */
    public void renewRiskZoneTimer(int durationMinutes);
    /**
     * Rebuilds a risk zone timer from a start time given as a POSIX int.
     */
    public ILWPTimer restoreRiskZoneTimer(Context androidContext, int startDatePosix);
    public boolean isRiskZoneTimerFeatureEnabled(Context androidContext);
    public ILWPTimer getNewRiskZoneTimer(Context androidContext);
    public ILWPTimer getCurrentRiskZoneTimer();
    public void stopRiskZoneTimer();
    public boolean isSafetyTimerFeatureEnabled(Context androidContext);
    public ILWPTimer getNewSafetyTimer(Context androidContext);
    public ILWPTimer getCurrentSafetyTimer();
    public void renewSafetyTimer(int durationMinutes);
    public void stopSafetyTimer();

    public ILWPAlarm getPendingAlarm();
    public boolean isAlarmPending();
    public LWAcknowledgmentResult acknowledge(int featureValue);
    public ILWPTest getNewLWPTest(Context androidContext, long patrolRoundId, String patrolCourseId);
    public void stopLWPTest();
    public boolean isTestPending();
    /**
     * Takes Date values for the scheduled time and the latest acknowledgment time, but the
     * duration in seconds.
     */
    public ILWPTimer setUrgentProofOfLifeTimer(Context androidContext, Date scheduledTime, int durationInSeconds, Date maxAckTime);
    public void notifyTimerProtectionStateSent(String timerType, int timerStartDatePosixUTC, int timerStatus);
    public ILWPTimer getCurrentUrgentTimer();
    public void stopUrgentTimer();
    public void setAutoTimerRenewDelaySeconds(int state);
    public void setForceForeground(boolean state);
    public void setAlarmConfirmActivityClass(Class<?> activityClass);
    public void setAccelerometerCalibration(AccelerometerCalibration calibration);

    public void cancelLWPPendingAlarm();
    public SetValviRoStatusResult setStatus(Context androidContext, boolean enabled, Map<String, String> args, int delaysec);
    public String getSmsHost(Context androidContext);
    public String getDispatchPhoneNumber(Context androidContext);
    public String getERCNumbers(Context androidContext);
    public void setShouldUseAudioTimerReminder(boolean state);
    public void setHardwareButtonIntents(List<ButtonIntentSettingSOE> intents);
    public void setCanKeepScreenOn(boolean canKeepScreenOn);

    /**
     * Feature codes are not contiguous: even values from 0 to 8, then 18 and 99, so a new code
     * must avoid all of these.
     */
    public static final int FEATURE_TIMER = 18;
    public static final int FEATURE_FALL = 0;
    public static final int FEATURE_IDLE = 2;
    public static final int FEATURE_TILT = 4;
    public static final int FEATURE_IMPACT = 6;
    public static final int FEATURE_PANIC = 8;
    public static final int FEATURE_DISPATCHNUMBER = 99;

    /**
     * Configuration parameter name; its string is the same literal as the constant's name.
     */
    public static final String CFG_FORCE_LWP_DEVICE_AWAKE = "FORCE_LWP_DEVICE_AWAKE";
}
