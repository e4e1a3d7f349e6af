/*
 * Queued action that starts timers for a session found by its key, provided the tracking service
 * has permission. It may start a safety timer through startSafetyTimer. Separately, when the
 * service is enabled, no primary timer exists and the ENABLE_VALVIRO_TIMER_ON_SHIFT key is set, it
 * fetches an expiry from the sync service. It then creates a receiver at that expiry, or, if the
 * expiry has no date and a shift is started, creates a collector. Each timer returned as a sink is
 * cast to ValviRoTimer and reported by queuing a SetTimerProtectionStateQAE with state 1.
 */
package com.nortedor.mpost.queued.action;

import app.alarm.ValviRoTimer;
import app.bus.MPostHelper;
import app.model4.Session;
import app.sync.QueuedAction;
import app.sync.SessionManager;
import app.sync.ShiftManager;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackingService;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

public class LoadSessionLWPTimerQAE
        extends QueuedAction {
    public LoadSessionLWPTimerQAE() {
    }

    public LoadSessionLWPTimerQAE(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String sessionKey;

    @Override
    public final void read(ByteArrayUtils.ByteReader rdr)
            throws IOException {
        this.sessionKey = rdr.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter wtr) {
        wtr.writeShortString(this.sessionKey);
    }

    @Override
    public final boolean execute(Context appContext) {
        boolean ok = true;
        Session session = SessionManager.getSessionForUser(this.sessionKey);
        if (session != null) {
            TrackingService svc = ServiceLocator.trackingService;
            // Without permission, neither timer branch runs and the action returns true.
            boolean checkPermission = svc.hasPermission(appContext);
            if (checkPermission) {
                boolean checkAutoSafetyTimer = svc.canStart(appContext);
                if (checkAutoSafetyTimer) {
                    // A safety timer is started only when getSecondaryTimer() returns null. The new timer's
                    // tag and start value are then sent with state 1.
                    boolean canCreate = (svc.getSecondaryTimer() == null);
                    if (canCreate) {
                        // When startSafetyTimer returns null, no protection state is queued.
                        TrackingService.SyncSink safetyTimer = svc.startSafetyTimer(appContext);
                        if (safetyTimer != null) {
                            // The cast requires the returned sink to be a ValviRoTimer; its tag
                            // and timer value are what get uploaded.
                            ValviRoTimer sentinel = ((ValviRoTimer) safetyTimer);
                            SetTimerProtectionStateQAE protectAction = new SetTimerProtectionStateQAE(sentinel.getTag(), 1, null, sentinel.getTimerValue());
                            MPostHelper.requestUpload(protectAction);
                        }
                    }
                }

                boolean autoSnooze = svc.isEnabled(appContext);
                // The shift timer also needs the feature enabled, no retrier yet, and the
                // ENABLE_VALVIRO_TIMER_ON_SHIFT setting.
                if (autoSnooze && svc.getPrimaryTimer() == null
                        && ServiceLocator.persistentConfig.hasKey(appContext, "ENABLE_VALVIRO_TIMER_ON_SHIFT")) {
                    DataStore.Expiry timeoutExpiry = ServiceLocator.syncInfo.getExpiry();
                    if (timeoutExpiry != null) {
                        boolean canCreate = (svc.getPrimaryTimer() == null);
                        if (canCreate) {
                            Date expiry = timeoutExpiry.date;
                            boolean hasTimer = (expiry != null);
                            if (hasTimer) {
                                // The expiry date is converted to the int time form and handed to
                                // createReceiver. No protection state is queued on this path.
                                int expiryTime = StringUtils.dateToInt(expiry);
                                svc.createReceiver(appContext, expiryTime);
                            } else {
                                // With an expiry object but no date, a collector is created only
                                // if a shift is running.
                                boolean protect = ShiftManager.isShiftStarted();
                                if (protect) {
                                    TrackingService.SyncSink clock = svc.createCollector(appContext);
                                    if (clock != null) {
                                        ValviRoTimer alarm = ((ValviRoTimer) clock);
                                        SetTimerProtectionStateQAE protectAction = new SetTimerProtectionStateQAE(alarm.getTag(), 1, null, alarm.getTimerValue());
                                        MPostHelper.requestUpload(protectAction);
                                    }
                                }
                            }
                        }
                    } else {
                        // A null expiry is the only failure. It is reached only after the enable,
                        // primary-timer and config-key checks have all passed.
                        ok = false;
                    }
                }
            }
        }

        return ok;
    }
}
