/*
 * Disabled IValviRoManager: isEnabled and every feature check answer false, and every method
 * returning an object returns null. The risk-zone duration is 0. All lifecycle, setter and
 * timer-control methods do nothing. No state is kept, so attach, start, stop and detach may be
 * called in any order, and isActive and every pending check stay false.
 */
package com.nortedor.shared.empty;

import android.content.Context;

import com.nortedor.shared.IValviRoManager;
import com.nortedor.shared.object.ButtonIntentSettingSOE;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class EmptyValviRoManager implements IValviRoManager {

    //region Lifecycle

    @Override
    public void attach(Context mainActivity) {

    }

    /**
     * attach keeps no reference to the Context, so detach has nothing to release.
     */
    @Override
    public void detach() {

    }

    //endregion


    //region Initial configuration

    @Override
    public boolean isEnabled(Context context) {
        // False for any context, like every feature check below.
        return false;
    }

    /**
     * No timer is created; callers must check for null from this and the other timer and test
     * factories.
     */
    @Override
    public ILWPTimer getNewRiskZoneTimer(Context context) {
        return null;
    }

    @Override
    public ILWPTimer getNewSafetyTimer(Context context) {
        return null;
    }

    @Override
    public ILWPTimer getNewCustomTimer(Context androidContext, int durationInSeconds) {
        return null;
    }

    @Override
    public ILWPTest getNewLWPTest(Context context, long nowTimestampMs, String employerDisplayName) {
        return null;
    }

    /**
     * The restoredTimerId is ignored; null comes back for any id.
     */
    @Override
    public ILWPTimer restoreRiskZoneTimer(Context context, int restoredTimerId) {
        return null;
    }

    @Override
    public boolean isAccelerometerFeatureEnabled(Context context) {
        return false;
    }

    @Override
    public boolean isPanicFeatureEnabled(Context context) {
        return false;
    }

    @Override
    public boolean isCustomTimerFeatureEnabled(Context context) {
        return false;
    }

    @Override
    public boolean isRiskZoneTimerFeatureEnabled(Context context) {
        return false;
    }

    @Override
    public boolean isVirtualCloseProtectionEnabled(Context context) {
        return false;
    }

    @Override
    public boolean isSafetyTimerFeatureEnabled(Context context) {
        return false;
    }

    /**
     * Returns null, not an empty string, for the phone number, ERC numbers and SMS host alike.
     */
    @Override
    public String getDispatchPhoneNumber(Context context) {
        return null;
    }

    @Override
    public String getERCNumbers(Context context) {
        return null;
    }


    @Override
    public String getSmsHost(Context context) {
        return null;
    }

    /**
     * Zero seconds for any context, so anything derived from it is also zero.
     */
    @Override
    public int getRiskZoneTimerDurationSeconds(Context context) {
        return 0;
    }

    /**
     * These setters discard their values, and no getter here can read them back.
     */
    @Override
    public void setShouldUseAudioTimerReminder(boolean value) {

    }

    @Override
    public void setForceForeground(boolean value) {

    }

    @Override
    public void setCanKeepScreenOn(boolean value) {

    }

    @Override
    public void setHardwareButtonIntents(List<ButtonIntentSettingSOE> value) {

    }

    @Override
    public void setAlarmConfirmActivityClass(Class<?> value) {

    }

    @Override
    public void setAccelerometerCalibration(IValviRoManager.AccelerometerCalibration value) {

    }

    //endregion


    //region Operations

    @Override
    public void start() {

    }

    /**
     * Neither start nor stop does anything, so isActive keeps returning false either way.
     */
    @Override
    public void stop() {

    }

    /**
     * Panic key presses and raisePanic are ignored, so no alarm ever becomes pending.
     */
    @Override
    public void onPanicKeyDown() {

    }

    @Override
    public void onPanicKeyUp() {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isTestPending() {
        return false;
    }

    @Override
    public ILWPAlarm getPendingAlarm() {
        return null;
    }

    @Override
    public boolean isAlarmPending() {
        return false;
    }

    @Override
    public ILWPTimer getCurrentRiskZoneTimer() {
        return null;
    }

    @Override
    public ILWPTimer getCurrentSafetyTimer() {
        return null;
    }

    @Override
    public ILWPTimer getCurrentUrgentTimer() {
        return null;
    }

    @Override
    public void raisePanic() {

    }

    /**
     * Neither due date nor duration is used and no timer is scheduled; null is returned.
     */
    @Override
    public ILWPTimer setUrgentProofOfLifeTimer(Context context, Date firstTimerDueDate, int subsequentTimerDurationSeconds, Date alarmWaitStartedDate) {
        return null;
    }

    @Override
    public void setAutoTimerRenewDelaySeconds(int delay) {

    }

    @Override
    public void notifyTimerProtectionStateSent(String timerId, int state, int stateId) {

    }

    /**
     * Returns null rather than a status result; the new status, responses map and flags are
     * ignored.
     */
    @Override
    public SetValviRoStatusResult setStatus(Context context, boolean newStatus, Map<String, String> responses, int flags) {
        return null;
    }

    @Override
    public void stopLWPTest() {

    }

    /**
     * Renew and stop calls do nothing, since no risk-zone, safety or urgent timer ever exists
     * here.
     */
    @Override
    public void renewRiskZoneTimer(int delaySeconds) {

    }

    @Override
    public void stopRiskZoneTimer() {

    }

    @Override
    public void renewSafetyTimer(int delaySeconds) {

    }

    @Override
    public void stopSafetyTimer() {

    }

    @Override
    public void stopUrgentTimer() {

    }

    @Override
    public void cancelLWPPendingAlarm() {

    }

    /**
     * Null for any call, as all three current-timer getters also return null.
     */
    @Override
    public IValviRoManager.ILWPTimer getEarliestTimer() {
        return null;
    }

    /**
     * Returns null; the flags are not read.
     */
    @Override
    public LWAcknowledgmentResult acknowledge(int flags) {
        return null;
    }

    //endregion
}
