/*
 * Runs one background loop that turns request flags and queued ids from other threads into calls
 * to many sync helpers. It also refreshes four notification groups every 30 seconds at staggered
 * offsets and steps through a sixteen-slot rotation of periodic syncs at a configurable polling
 * delay. Other threads set the volatile flags or add ids to the guarded sets. The loop clears each
 * flag before serving it and takes at most one queued id from each set per pass. Between passes it
 * waits 100 ms on the monitor of the Thread object held in thread, which stop() notifies before
 * joining, and it sends a heartbeat only after about a minute with no served request or completed
 * rotation task.
 */
package app.sync3;

import androidx.core.app.NotificationCompat;

import app.db.DatabaseManager;
import app.bus.MPostHelper;
import app.ids.StringIds;
import app.model2.MailFolder;
import app.model4.BunchRecord;
import app.model4.CampaignElement;
import app.model4.InstructionRecord;
import app.model4.Mail;
import app.model4.Session;
import app.model4.VisitType;
import app.sync.AppBootstrap;
import app.sync.BreakManager;
import app.sync.CampaignData;
import app.sync.FormSyncHelper;
import app.sync.MissionAlerts;
import app.sync.NearbyLwpAlerts;
import app.sync.ParkingVehicleSync;
import app.sync.ParkingViolationSync;
import app.sync.PersonSync;
import app.sync.PlannedVisitSync;
import app.sync.ScheduledEventNotifier;
import app.sync.SessionManager;
import app.sync.ShiftManager;
import app.sync.TranslationManager;
import app.sync.VisitPermissionSync;
import app.sync.VisitSync;
import app.sync.VisitorTagSync;
import app.sync.BunchEventSyncer;
import app.sync2.CampaignSyncService;
import app.sync2.ChapterSyncer;
import app.sync2.InstructionSyncer;
import app.sync2.MailboxSyncer;
import app.sync2.MissionSync;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TagIndexer;

import android.graphics.Color;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.messaging.frm_messages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The thread field must hold the Thread that executes run(), because run() waits on that object's
 * monitor between passes and leaves its loop when the field is null.
 */
public final class SyncWorker implements Runnable {

    /**
     * Timeout of each wait between passes, so flags and deadlines are checked about ten times a
     * second unless stop() wakes the thread sooner.
     */
    private static final long POLL_STEP_MS = 100L;
    /**
     * Period of the four notification refreshes; doubled to 60 seconds when a served request
     * pushes the heartbeat back.
     */
    private static final long ALERT_REFRESH_MS = 30000L;
    /**
     * Period of the heartbeat, and the delay before the first heartbeat counted from the start of
     * run().
     */
    private static final long DEFAULT_POLL_DELAY_MS = 60000L;

    /**
     * Application-level context kept for the worker's whole life and passed to every sync helper,
     * so no activity is held by the worker.
     */
    public final Context appContext;

    /**
     * Used only as the monitor that awaitCampaignLock enters and leaves.
     */
    public final HashSet campaignLock;
    /**
     * Ids queued by addPendingMessage; every access in this class synchronizes on the set itself,
     * and run() removes one entry per pass.
     */
    public final HashSet pendingMessageIds;
    /**
     * Drained one entry per pass by run() under the set's own monitor, so any writer must lock the
     * same set.
     */
    public final HashSet pendingCampaignIds;

    /**
     * Set by stop() and checked before every step of a pass, so a stop takes effect between two
     * steps rather than only at the end of the pass.
     */
    public volatile boolean stopRequested;
    /**
     * stop() joins this thread and run() waits on its monitor, so both must see the same Thread
     * object.
     */
    public volatile Thread thread;

    /**
     * Request flags written by other threads and cleared by the loop just before it serves them.
     * Because of volatile, a write is seen on the next pass without locking, and a request raised
     * while its sync is running stays set for a later pass.
     */
    public volatile boolean messageCheckRequested;
    public volatile boolean scheduledEventSyncRequested;
    public volatile boolean parkingVehicleSyncRequested;
    public volatile boolean parkingViolationSyncRequested;
    public volatile boolean personSyncRequested;
    public volatile boolean plannedVisitSyncRequested;
    public volatile boolean visitSyncRequested;
    public volatile boolean bunchEventSyncRequested;
    public volatile boolean visitorTagSyncRequested;
    public volatile boolean postorderSyncRequested;
    public volatile boolean visitPermissionSyncRequested;
    public volatile boolean missionCheckRequested;
    public volatile boolean lockChangeRequested;

    /**
     * Creates the three sets empty and stores only the application context; no thread is started
     * here.
     */
    public SyncWorker(Context context) {
        this.campaignLock = new HashSet();
        this.pendingMessageIds = new HashSet();
        this.pendingCampaignIds = new HashSet();
        this.appContext = context.getApplicationContext();
    }

    /**
     * Returns the first value of deadline plus a whole number of intervals that lies strictly
     * after the current time, and interval must be positive for the loop to end. A deadline
     * already in the future comes back unchanged. For example, deadline 1000, interval 300 and now
     * 1650 step through 1300 and 1600 to 1900.
     */
    public static long advanceToFuture(long deadline, long interval) {
        long now = System.currentTimeMillis();
        long next = deadline;
        while (now >= next) {
            next += interval;
        }
        return next;
    }

    /**
     * A null id is stored as an empty string. The loop later removes that entry and skips it
     * through its isEmpty check, and a duplicate id collapses into the existing entry.
     */
    public void addPendingMessage(String messageId) {
        synchronized (pendingMessageIds) {
            String value = messageId != null ? messageId : "";
            pendingMessageIds.add(value);
        }
    }

    public void awaitCampaignLock() {
        // Returns once no other holder owns the lock.
        synchronized (campaignLock) {
        }
    }

    /**
     * Returns at once when no thread is recorded. Otherwise it raises the stop flag, wakes the
     * waiting loop, blocks until run() has returned and then resets both fields.
     */
    public void stop() {
        Thread worker;
        // The field is read once, so the alive check, the notify and the join all act on the same
        // thread even if the field changes meanwhile.
        worker = thread;
        if (worker == null) {
            return;
        }
        stopRequested = true;
        if (worker.isAlive()) {
            // notify must be called while holding the thread's monitor; it ends the POLL_STEP_MS
            // wait in run() early instead of letting it time out.
            synchronized (worker) {
                worker.notify();
            }
        }
        try {
            // join returns only after run() has finished, including its final notification
            // clearing.
            worker.join();
        } catch (InterruptedException ignored) {
        }
        // Clearing the flag only after the old loop has ended means a new thread can run this
        // worker again without seeing a stale stop request.
        thread = null;
        stopRequested = false;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        int pollDelaySeconds = ServiceLocator.persistentConfig.readIntOrZero(appContext, "POLLING_DELAY");
        // The configured delay in seconds is raised to at least 60. A setting of 90 gives the
        // first poll at now plus 90000 ms, while 0 or 45 gives now plus 60000 ms.
        long pollDeadline = now + (pollDelaySeconds > 60 ? pollDelaySeconds : 60) * 1000L;
        long heartbeatDeadline = now + DEFAULT_POLL_DELAY_MS;
        // These four deadlines start in the past, so every refresh runs on the first pass.
        // Advancing each by 30000 ms then puts them at now plus 5, 10, 15 and 20 seconds, which
        // keeps them 5 seconds apart in every later cycle.
        long locationDeadline = now - 25000L;
        long alertDeadline = now - 20000L;
        long nearbyDeadline = now - 10000L;
        long breakDeadline = now - 15000L;
        // Index into the sixteen-slot polling rotation; it survives across passes and is reduced
        // modulo 16 before use.
        int task = 0;

        while (!stopRequested) {
            // One timestamp per pass; every due check and heartbeat push in this pass uses it.
            long nowTick = System.currentTimeMillis();
            // Any failure skips the rest of this pass.
            try {
                // Each request block follows the same pattern: clear the flag, run the sync if its
                // session condition holds, then push the heartbeat about a minute past this pass.
                if (messageCheckRequested) {
                    messageCheckRequested = false;
                    MessageNotifier.notifyNewMessages(appContext);
                    // Given nowTick, advanceToFuture normally returns nowTick plus 60000 ms, so
                    // the heartbeat waits a full minute after the latest served request.
                    heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                }

                if (!stopRequested && scheduledEventSyncRequested) {
                    scheduledEventSyncRequested = false;
                    ScheduledEventNotifier.syncScheduledEvents(appContext);
                    heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                }

                if (!stopRequested && parkingVehicleSyncRequested) {
                    parkingVehicleSyncRequested = false;
                    Context ctx = appContext;
                    Session session = SessionManager.getSession();
                    // Parking data is synced only for a session that is both synced and closed;
                    // the heartbeat is still pushed when this condition blocks the call.
                    if (ctx != null && session != null && session.isSynced && session.isClosed) {
                        ParkingVehicleSync.syncParkingVehicles(ctx);
                    }
                    heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                }

                if (!stopRequested && parkingViolationSyncRequested) {
                    parkingViolationSyncRequested = false;
                    Context ctx = appContext;
                    Session session = SessionManager.getSession();
                    if (ctx != null && session != null && session.isSynced && session.isClosed) {
                        ParkingViolationSync.syncParkingViolations(ctx);
                    }
                    heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                }

                if (!stopRequested && personSyncRequested) {
                    personSyncRequested = false;
                    Context ctx = appContext;
                    if (ctx != null && SessionManager.getSession() != null) {
                        // Persons are synced only when at least one VisitType or BunchRecord row
                        // exists locally.
                        boolean shouldSyncPersons = DatabaseManager.countRecords(ctx, VisitType.class, null, null) > 0
                                || DatabaseManager.countRecords(ctx, BunchRecord.class, null, null) > 0;
                        if (shouldSyncPersons) {
                            PersonSync.syncPersons(ctx, false);
                        }
                    }
                    heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                }

                if (!stopRequested && plannedVisitSyncRequested) {
                    plannedVisitSyncRequested = false;
                    Context ctx = appContext;
                    if (ctx != null) {
                        Session session = SessionManager.getSession();
                        // Planned visits, visits and visitor tags share the same gate, a non-null
                        // session with isMuted set.
                        if (session != null && session.isMuted) {
                            PlannedVisitSync.syncPlannedVisits(ctx);
                        }
                    }
                    heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                }

                if (!stopRequested && visitSyncRequested) {
                    visitSyncRequested = false;
                    Context ctx = appContext;
                    if (ctx != null) {
                        Session session = SessionManager.getSession();
                        if (session != null && session.isMuted) {
                            VisitSync.syncVisits(ctx);
                        }
                    }
                    heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                }

                if (!stopRequested && bunchEventSyncRequested) {
                    bunchEventSyncRequested = false;
                    Context ctx = appContext;
                    if (ctx != null) {
                        Session session = SessionManager.getSession();
                        // Bunch events use a different gate, the session's isReady flag.
                        if (session != null && session.isReady) {
                            BunchEventSyncer.syncBunchEvents(ctx);
                        }
                    }
                    heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                }

                if (!stopRequested && visitorTagSyncRequested) {
                    visitorTagSyncRequested = false;
                    Context ctx = appContext;
                    if (ctx != null) {
                        Session session = SessionManager.getSession();
                        if (session != null && session.isMuted) {
                            VisitorTagSync.syncVisitorTags(ctx);
                        }
                    }
                    heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                }

                if (!stopRequested && postorderSyncRequested) {
                    postorderSyncRequested = false;
                    PostorderSyncer.syncPostorders(appContext);
                    heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                }

                if (!stopRequested && visitPermissionSyncRequested) {
                    visitPermissionSyncRequested = false;
                    Context ctx = appContext;
                    if (ctx != null) {
                        Session session = SessionManager.getSession();
                        // Requires a muted session and at least one VisitType row with
                        // IsPermissionRequired=1.
                        if (session != null && session.isMuted
                                && DatabaseManager.countRecords(ctx, VisitType.class, "IsPermissionRequired=1", null) > 0) {
                            VisitPermissionSync.syncVisitPermissions(ctx);
                        }
                    }
                    heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                }

                if (!stopRequested && lockChangeRequested) {
                    lockChangeRequested = false;
                    Context ctx = appContext;
                    if (ctx != null) {
                        Session session = SessionManager.getSession();
                        if (session != null && session.isApproved) {
                            ChapterSyncer.syncChapters(ctx);
                            // The broadcast is sent only after syncChapters returns, so receivers
                            // read the updated chapters.
                            StringUtils.sendBroadcast(ctx, "Broadcast.LOCK_CHANGE", null);
                        }
                    }
                    heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                }

                if (!stopRequested) {
                    String messageId;
                    // One arbitrary id, since HashSet order is unspecified, is taken and removed
                    // under the lock. The schedule call runs outside the lock, so
                    // addPendingMessage is not blocked while it works.
                    synchronized (pendingMessageIds) {
                        Iterator iter = pendingMessageIds.iterator();
                        String current = null;
                        if (iter.hasNext()) {
                            current = (String) iter.next();
                        }
                        if (current != null) {
                            pendingMessageIds.remove(current);
                        }
                        messageId = current;
                    }
                    // Only a non-empty id triggers the reorder and the heartbeat push; with the
                    // 100 ms wait, a backlog drains at roughly ten ids a second.
                    if (!StringUtils.isEmpty(messageId)) {
                        CampaignSyncService.ElementInspectionSync.reorderSchedule(appContext, messageId);
                        heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                    }
                }

                if (!stopRequested) {
                    String elementId;
                    // Same one-per-pass draining as the message set, under this set's own monitor.
                    synchronized (pendingCampaignIds) {
                        Iterator iter = pendingCampaignIds.iterator();
                        String current = null;
                        if (iter.hasNext()) {
                            current = (String) iter.next();
                        }
                        if (!StringUtils.isEmpty(current)) {
                            pendingCampaignIds.remove(current);
                        }
                        elementId = current;
                    }
                    if (!StringUtils.isEmpty(elementId)) {
                        Context ctx = appContext;
                        if (!StringUtils.isEmpty(elementId)) {
                            boolean handled;
                            CampaignElement element = new CampaignElement();
                            // When the element already loads locally, only its hierarchy is
                            // inserted for this single id. Otherwise the full element sync runs
                            // instead.
                            if (element.loadByStringId(ctx, elementId)) {
                                ArrayList ids = new ArrayList();
                                ids.add(elementId);
                                handled = CampaignSyncService.ElementHierarchySync.insertElementHierarchy(ctx, ids);
                            } else {
                                handled = CampaignSyncService.ElementHierarchySync.syncElements(ctx);
                            }
                            // Listeners are told about a campaign change only when the chosen
                            // helper reports success.
                            if (handled) {
                                StringUtils.sendBroadcast(ctx, "Broadcast.CAMPAIGN_CHANGE", null);
                            }
                        }
                        heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                    }
                }

                if (!stopRequested && missionCheckRequested) {
                    missionCheckRequested = false;
                    MissionChecker.checkMissions(appContext);
                    heartbeatDeadline = advanceToFuture(nowTick, ALERT_REFRESH_MS * 2);
                }

                // Each refresh deadline advances from its own old value rather than from nowTick,
                // so the 5-second offsets are kept. If the loop was held up for several periods,
                // the refresh runs once and skips to the next future slot.
                if (!stopRequested && nowTick >= locationDeadline) {
                    ScheduledEventNotifier.refreshNotifications(appContext);
                    locationDeadline = advanceToFuture(locationDeadline, ALERT_REFRESH_MS);
                }

                if (!stopRequested && nowTick >= alertDeadline) {
                    MissionAlerts.MissionNotifications.refreshMissionNotifications(appContext, true);
                    alertDeadline = advanceToFuture(alertDeadline, ALERT_REFRESH_MS);
                }

                if (!stopRequested && nowTick >= breakDeadline) {
                    BreakManager.BreakNotifier.refreshBreakNotifications(appContext);
                    breakDeadline = advanceToFuture(breakDeadline, ALERT_REFRESH_MS);
                }

                if (!stopRequested && nowTick >= nearbyDeadline) {
                    NearbyLwpAlerts.NearbyLwpCache.refreshAlerts(appContext);
                    nearbyDeadline = advanceToFuture(nearbyDeadline, ALERT_REFRESH_MS);
                }

                // A due poll runs one rotation slot per pass; the heartbeat is considered only
                // when no poll is due.
                if (!stopRequested) {
                    if (nowTick >= pollDeadline) {
                        boolean handled = true;
                        // Keeps the slot in 0 to 15 even though the index is incremented without
                        // bound.
                        task %= 16;
                        switch (task) {
                            case 0:
                                MessageNotifier.notifyNewMessages(appContext);
                                break;
                            case 1:
                                PostorderSyncer.syncPostorders(appContext);
                                break;
                            case 2:
                                ScheduledEventNotifier.syncScheduledEvents(appContext);
                                break;
                            case 3: {
                                Context ctx = appContext;
                                Session session = SessionManager.getSession();
                                // In slots 3 and 4, handled turns false only when a synced session
                                // is not closed. A missing context or session leaves handled true,
                                // so that slot still uses up a full polling interval.
                                if (ctx != null && session != null && session.isSynced) {
                                    if (session.isClosed) {
                                        ParkingVehicleSync.syncParkingVehicles(ctx);
                                    } else {
                                        handled = false;
                                    }
                                }
                                break;
                            }
                            case 4: {
                                Context ctx = appContext;
                                Session session = SessionManager.getSession();
                                if (ctx != null && session != null && session.isSynced) {
                                    if (session.isClosed) {
                                        ParkingViolationSync.syncParkingViolations(ctx);
                                    } else {
                                        handled = false;
                                    }
                                }
                                break;
                            }
                            case 5: {
                                Context ctx = appContext;
                                if (ctx != null) {
                                    Session session = SessionManager.getSession();
                                    if (session != null) {
                                        // When a slot's condition fails, handled turns false and
                                        // pollDeadline stays in the past, so the next pass about
                                        // 100 ms later tries the next slot. For example, a session
                                        // without isMuted moves from slot 5 through 6 into 7
                                        // within two passes.
                                        if (session.isMuted) {
                                            PlannedVisitSync.syncPlannedVisits(ctx);
                                        } else {
                                            handled = false;
                                        }
                                    }
                                }
                                break;
                            }
                            case 6: {
                                Context ctx = appContext;
                                if (ctx != null) {
                                    Session session = SessionManager.getSession();
                                    if (session != null) {
                                        if (session.isMuted) {
                                            VisitSync.syncVisits(ctx);
                                        } else {
                                            handled = false;
                                        }
                                    }
                                }
                                break;
                            }
                            case 7: {
                                Context ctx = appContext;
                                if (ctx != null) {
                                    Session session = SessionManager.getSession();
                                    if (session != null) {
                                        if (session.isReady) {
                                            BunchEventSyncer.syncBunchEvents(ctx);
                                        } else {
                                            handled = false;
                                        }
                                    }
                                }
                                break;
                            }
                            case 8: {
                                Context ctx = appContext;
                                if (ctx != null && SessionManager.getSession() != null) {
                                    boolean shouldSyncPersons = DatabaseManager.countRecords(ctx, VisitType.class, null, null) > 0
                                            || DatabaseManager.countRecords(ctx, BunchRecord.class, null, null) > 0;
                                    if (shouldSyncPersons) {
                                        PersonSync.syncPersons(ctx, false);
                                    } else {
                                        handled = false;
                                    }
                                }
                                break;
                            }
                            case 9: {
                                Context ctx = appContext;
                                if (ctx != null) {
                                    Session session = SessionManager.getSession();
                                    if (session != null) {
                                        if (session.isMuted) {
                                            VisitorTagSync.syncVisitorTags(ctx);
                                        } else {
                                            handled = false;
                                        }
                                    }
                                }
                                break;
                            }
                            case 10: {
                                Context ctx = appContext;
                                if (ctx != null) {
                                    Session session = SessionManager.getSession();
                                    if (session != null) {
                                        if (session.isMuted) {
                                            // Slot 10 counts as done only when a muted session has
                                            // at least one VisitType row requiring permission.
                                            if (DatabaseManager.countRecords(ctx, VisitType.class, "IsPermissionRequired=1", null) > 0) {
                                                VisitPermissionSync.syncVisitPermissions(ctx);
                                            } else {
                                                handled = false;
                                            }
                                        } else {
                                            handled = false;
                                        }
                                    }
                                }
                                break;
                            }
                            case 11: {
                                Context ctx = appContext;
                                if (ctx != null) {
                                    Session session = SessionManager.getSession();
                                    if (session != null) {
                                        // Slots 11 and 12 need the campaign module enabled and a
                                        // session with isPublic set.
                                        if (CampaignData.isCampaignModuleEnabled(ctx) && session.isPublic) {
                                            CampaignSyncService.OccurrenceSync.syncOccurrences(ctx, true);
                                        } else {
                                            handled = false;
                                        }
                                    }
                                }
                                break;
                            }
                            case 12: {
                                Context ctx = appContext;
                                if (ctx != null) {
                                    Session session = SessionManager.getSession();
                                    if (session != null) {
                                        if (CampaignData.isCampaignModuleEnabled(ctx) && session.isPublic) {
                                            CampaignSyncService.ElementHierarchySync.syncElements(ctx);
                                        } else {
                                            handled = false;
                                        }
                                    }
                                }
                                break;
                            }
                            // Slot 13 is never counted as done, so the rotation moves past it
                            // without waiting an interval.
                            case 13:
                                handled = false;
                                break;
                            case 14:
                                // The slot counts as done according to checkMissions, which
                                // returns false only when there are no missions or no shift has
                                // started.
                                handled = MissionChecker.checkMissions(appContext);
                                break;
                            case 15: {
                                Context ctx = appContext;
                                if (ctx != null) {
                                    Session session = SessionManager.getSession();
                                    if (session != null) {
                                        if (session.isApproved) {
                                            ChapterSyncer.syncChapters(ctx);
                                            StringUtils.sendBroadcast(ctx, "Broadcast.LOCK_CHANGE", null);
                                        } else {
                                            handled = false;
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // The index advances whether or not the slot did any work, so the next
                        // poll always tries the following slot.
                        task = task + 1;
                        if (handled) {
                            // Only a completed slot pushes the heartbeat, to the first 60-second
                            // step past the old poll deadline.
                            heartbeatDeadline = advanceToFuture(pollDeadline, DEFAULT_POLL_DELAY_MS);
                            int delaySeconds = ServiceLocator.persistentConfig.readIntOrZero(appContext, "POLLING_DELAY");
                            // Re-read on every completed slot, so a changed setting takes effect
                            // for the next interval; values of 60 or less become 60.
                            if (delaySeconds <= 60) {
                                delaySeconds = 60;
                            }
                            // Advancing from the old deadline keeps a fixed grid. With deadline T,
                            // a 120-second delay and the time just past T, the next poll is at T
                            // plus 120000 ms.
                            pollDeadline = advanceToFuture(pollDeadline, delaySeconds * 1000L);
                        }
                    } else if (nowTick >= heartbeatDeadline) {
                        // Reached only when no request or completed slot has pushed
                        // heartbeatDeadline in the last minute.
                        ServiceLocator.syncInfo.sendHeartbeat();
                        heartbeatDeadline = advanceToFuture(heartbeatDeadline, DEFAULT_POLL_DELAY_MS);
                    }
                }
            } catch (Exception ignored) {
            }

            if (!stopRequested) {
                // Exits the loop when the thread field has been cleared, since there is no object
                // left to wait on.
                Thread currentThread = thread;
                if (currentThread == null) {
                    break;
                }
                synchronized (currentThread) {
                    try {
                        // wait releases the monitor, so stop() can enter it and notify. An
                        // interrupt only ends the wait, and the loop then rechecks stopRequested.
                        currentThread.wait(POLL_STEP_MS);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }

        // Runs once the loop has ended, removing the four notification groups that the periodic
        // refreshes maintain.
        ScheduledEventNotifier.clearNotifications(appContext);
        MissionAlerts.MissionNotifications.clearMissionNotifications(appContext);
        BreakManager.BreakNotifier.clearBreakNotifications(appContext);
        NearbyLwpAlerts.NearbyLwpCache.clearAlerts(appContext);
    }

    /**
     * Fetches instruction records that are listed for postorders but missing from the local
     * database.
     */
    public static final class PostorderSyncer {

        public static void syncPostorders(Context context) {
            Session session = SessionManager.getSession();
            // Works only for a non-null context and a session with isLocked set.
            if (context == null || session == null || !session.isLocked) {
                return;
            }

            boolean changed = false;
            List ids = ServiceLocator.syncInfo.getPostorderIds();
            if (ids != null) {
                ArrayList missingIds = new ArrayList();
                Iterator iter = ids.iterator();
                while (iter.hasNext()) {
                    String id = (String) iter.next();
                    // Only ids without a local InstructionRecord are collected, so records already
                    // stored are not fetched again.
                    InstructionRecord instruction = DatabaseManager.findById(context, InstructionRecord.class, id);
                    if (instruction == null) {
                        missingIds.add(id);
                    }
                }
                if (!missingIds.isEmpty()) {
                    Iterator iterator = missingIds.iterator();
                    while (iterator.hasNext()) {
                        // Each missing id is synced in its own call, so one failing id does not
                        // stop the others. An empty id still passes an empty set to the syncer.
                        HashSet set = new HashSet();
                        String id = (String) iterator.next();
                        if (!StringUtils.isEmpty(id)) {
                            set.add(id);
                        }
                        if (InstructionSyncer.syncInstructions(context, set, true)) {
                            changed = true;
                        }
                    }
                }
            }

            // At most one broadcast is sent, however many ids changed.
            if (changed) {
                StringUtils.sendBroadcast(context, "Broadcast.POSTORDER_CHANGE", null);
            }
        }
    }

    /**
     * The boolean result serves as the handled flag for rotation slot 14.
     */
    public static final class MissionChecker {

        /**
         * Returns true without syncing when there is no context or session. It returns false when
         * there are no missions or no shift has started, and true after any sync attempt, whether
         * or not the sync reported a change.
         */
        public static boolean checkMissions(Context context) {
            if (context == null || SessionManager.getSession() == null) {
                return true;
            }
            if (!MissionAlerts.hasMissions(context) || !ShiftManager.isShiftStarted()) {
                return false;
            }
            if (MissionSync.runSync(context)) {
                // The mission change is broadcast only when runSync reports true.
                StringUtils.sendBroadcast(context, "Broadcast.MISSION_CHANGE", null);
                return true;
            }
            return true;
        }
    }

    public static final class MessageNotifier {

        /**
         * Syncs the mailboxes and, if the number of unread received mails rose, broadcasts a
         * change and posts one notification for the first unread entry.
         */
        public static void notifyNewMessages(Context context) {
            Session session = SessionManager.getSession();
            // Requires a non-null context and a session with isPaused set.
            if (context == null || session == null || !session.isPaused) {
                return;
            }

            // The unread count before and after the sync decides what happens. For example, 3
            // before and 5 after leads to a broadcast and a notification, while 5 and 5, or a
            // failed sync, leads to nothing.
            int beforeUnread = DatabaseManager.countRecords(AppBootstrap.appContext, Mail.class,
                    "Received=1 AND Deleted=0 AND Read=0", null);
            boolean synced = MailboxSyncer.syncMailboxes(context);
            if (!synced) {
                return;
            }

            int afterUnread = DatabaseManager.countRecords(AppBootstrap.appContext, Mail.class,
                    "Received=1 AND Deleted=0 AND Read=0", null);
            if (afterUnread <= beforeUnread) {
                return;
            }

            StringUtils.sendBroadcast(context, "Broadcast.MESSAGE_CHANGE", null);
            // The broadcast has already gone out; only the notification needs the message module
            // right.
            if (!FormSyncHelper.hasRight("MESSAGE_MODULE")) {
                return;
            }

            ArrayList unread = MPostHelper.getUnreadMessages();
            // Takes the first entry of the list; an empty list ends the method without a
            // notification.
            MailFolder latest = unread.isEmpty() ? null : (MailFolder) unread.get(0);
            if (latest == null) {
                return;
            }

            // On Android 8 and later the notification appears only if a channel with this id
            // exists.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NEW_MESSAGE");
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setColor(Color.CYAN);
            builder.setVibrate(new long[] { 0L, 400L, 200L, 400L, 1000L });
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setTicker(TranslationManager.getTranslation(StringIds.mpost_message_notification_ticker));
            builder.setContentTitle(TranslationManager.getTranslation(StringIds.mpost_message_notification_title));
            // The subject of the first unread entry becomes the notification text.
            builder.setContentText(latest.source.subject);

            Intent intent = new Intent(context, frm_messages.class);
            // Opens the messages screen with this extra when the notification is tapped.
            intent.putExtra("CanAutoSelect", true);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // FLAG_IMMUTABLE exists from API 23, and Android 12 and later require a mutability
            // flag on every PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
            // notifications and updates its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
            builder.setContentIntent(pendingIntent);

            // The notification is skipped if the service is unavailable.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // The id is computed from the same fixed arguments on every call.
                manager.notify(TagIndexer.indexTag(0, "com.nortedor.mpost.PatrolManager.NEW_MESSAGE"), builder.build());
            }
        }
    }
}
