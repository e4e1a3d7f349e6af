/*
 * Implements TrackingService as a complete no-op. Every setter, lifecycle and control call does
 * nothing, every boolean check returns false, and every factory or getter returns null. Callers
 * therefore see tracking as unavailable, idle, unpaused and without permission. They also get no
 * timers, sinks, sources, snapshots, results or status strings back.
 */
package app.storage;

import app.util.TrackingService;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class NullSyncService implements TrackingService {
    @Override
    public final void setInterval(int value) {
    }

    @Override
    public final void setConfig(SyncSnapshot snapshot) {
    }

    /**
     * Like the other create methods, it ignores the context and arguments and hands back no
     * SyncSink.
     */
    @Override
    public final SyncSink createNotifier(Context context, int value) {
        return null;
    }

    @Override
    public final boolean isReady(Context context) {
        // Reports not ready for any context, so readiness checks in callers never pass.
        return false;
    }

    @Override
    public final SyncSource createSender(long value, Context context, String name) {
        return null;
    }

    @Override
    public final void setPaused(boolean paused) {
    }

    /**
     * Stays false even after setPaused(true), because setPaused keeps no state.
     */
    @Override
    public final boolean isPaused() {
        return false;
    }

    @Override
    public final void resetState() {
    }

    @Override
    public final boolean isEnabled(Context context) {
        return false;
    }

    @Override
    public final void clearQueue() {
    }

    @Override
    public final SyncSink getTertiaryTimer() {
        return null;
    }

    /**
     * No SyncOptions is returned for any value.
     */
    @Override
    public final SyncOptions getSnapshot(int value) {
        return null;
    }

    @Override
    public final void setActive(boolean active) {
    }

    @Override
    public final SyncSink getPrimaryTimer() {
        return null;
    }

    /**
     * The status is null, not an empty string, so it must not be dereferenced unchecked.
     */
    @Override
    public final String getStatus(Context context) {
        return null;
    }

    @Override
    public final void flush() {
    }

    /**
     * The list is neither read nor kept.
     */
    @Override
    public final void addAll(ArrayList list) {
    }

    @Override
    public final boolean canStart(Context context) {
        return false;
    }

    @Override
    public final void stopAll() {
    }

    @Override
    public final SyncSink startSafetyTimer(Context context) {
        return null;
    }

    @Override
    public final void release() {
    }

    @Override
    public final SyncState getAlarm() {
        return null;
    }

    /**
     * Builds no SyncResult, and the map, flag and value are ignored.
     */
    @Override
    public final SyncResult buildPoint(Context context, boolean enabled, HashMap map, int value) {
        return null;
    }

    @Override
    public final void setPriority(int value) {
    }

    @Override
    public final boolean hasPermission(Context context) {
        return false;
    }

    /**
     * Reports not running even after start(), which does nothing.
     */
    @Override
    public final boolean isRunning() {
        return false;
    }

    @Override
    public final SyncSink getSecondaryTimer() {
        return null;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final SyncSink createReceiver(Context context, int value) {
        return null;
    }

    /**
     * The event name and the from/to values are discarded.
     */
    @Override
    public final void logEvent(String event, int from, int to) {
    }

    @Override
    public final SyncSink createAlarm(Context context, int value, Date date) {
        return null;
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void setTimeout(int value) {
    }

    @Override
    public final boolean isConnected(Context context) {
        return false;
    }

    @Override
    public final boolean isIdle() {
        return false;
    }

    @Override
    public final void start() {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final boolean isAvailable(Context context) {
        return false;
    }

    @Override
    public final void bind(Context context) {
    }

    /**
     * The name is null, like the status.
     */
    @Override
    public final String getName(Context context) {
        return null;
    }

    @Override
    public final void finish() {
    }

    @Override
    public final SyncSink createCollector(Context context) {
        return null;
    }

    @Override
    public final SyncSink getNextTimer() {
        return null;
    }
}
