/*
 * Queued action that rebuilds local shift state for a session in three guarded stages: shift info
 * from the user's bundle, action logs from the server records, and the mission list. Each stage
 * runs only while its flag is set and all earlier stages succeeded, and the first two clear their
 * flag once done, so a rerun of the same instance skips finished stages and write() carries the
 * cleared flags. The action returns true without work when the session is gone or its
 * timeoutSeconds no longer equals the stored version.
 */
package com.nortedor.mpost.queued.action;

import app.sync.AppBootstrap;
import app.sync.BreakManager;
import app.sync.SessionManager;
import app.sync.ShiftManager;

import app.db.DatabaseManager;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.model4.ActionLog;
import app.model4.Activity2;
import app.model4.BreakBucketOccurrence;
import app.model4.MissionTemplate;
import app.model4.Session;
import app.model4.ShiftInfo;

import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.sync.QueuedAction;

import app.sync2.MissionSync;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public class LoadSessionShiftQAE extends QueuedAction {

    public String sessionId;
    /**
     * Compared with session.timeoutSeconds in execute; a mismatch makes the action return true
     * without doing anything.
     */
    public int version;
    /**
     * These three flags select which stages execute still runs; they are serialized, so partial
     * progress survives a write and read.
     */
    public boolean shiftInfoChanged;
    public boolean hasShifts;
    public boolean hasMissions;

    public LoadSessionShiftQAE() {
    }

    /**
     * A new action always starts with the shift-info stage pending, while the other two stages are
     * enabled only if local Activity2 or MissionTemplate rows exist at construction time.
     */
    public LoadSessionShiftQAE(String sessionId, int version) {
        this.sessionId = sessionId;
        this.version = version;
        this.shiftInfoChanged = true;
        this.hasShifts = (DatabaseManager.countRecords(AppBootstrap.appContext, Activity2.class, null, null) > 0);
        this.hasMissions = (DatabaseManager.countRecords(AppBootstrap.appContext, MissionTemplate.class, null, null) > 0);
    }

    @Override
    public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
        sessionId = reader.readShortString();
        version = reader.readVarInt();
        shiftInfoChanged = reader.readBoolean();
        // When the buffer ends after the third field, the two stage flags are recomputed from
        // current record counts, the same way the constructor computes them.
        if (reader.hasRemaining()) {
            hasShifts = reader.readBoolean();
            hasMissions = reader.readBoolean();
        } else {
            hasShifts = DatabaseManager.countRecords(AppBootstrap.appContext, Activity2.class, null, null) > 0;
            hasMissions = DatabaseManager.countRecords(AppBootstrap.appContext, MissionTemplate.class, null, null) > 0;
        }
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter writer) {
        writer.writeShortString(sessionId);
        writer.writeVarInt(version);
        // Flags go out as single bytes, 1 or 0, and read() takes them back with readBoolean in the
        // same order.
        writer.writeByte(shiftInfoChanged ? 1 : 0);
        writer.writeByte(hasShifts ? 1 : 0);
        writer.writeByte(hasMissions ? 1 : 0);
    }

    @Override
    public final boolean execute(Context context) {
        Session session = SessionManager.getSessionForUser(sessionId);
        if (session == null) return true;
        if (session.timeoutSeconds != version) return true;
        //
        // shift info
        //
        boolean success = true;
        if (shiftInfoChanged) {
            DataStore.Report bundle = ServiceLocator.syncInfo.getBundle(session.userId);
            if (bundle != null) {
                // The table wipe and the reset of ShiftManager's cached fields happen under the
                // ShiftManager class lock, so code synchronizing on that class never sees one
                // change without the other.
                synchronized (ShiftManager.class) {
                    DatabaseManager.deleteAllOf(context, ShiftInfo.class);
                    ShiftManager.currentShift = null;
                    ShiftManager.cacheLoaded = false;
                }
                ShiftInfo shiftInfo = ShiftManager.getCurrentShift(context);
                // This is the shift fetched after the reset; its fields are filled from the bundle
                // below and written once by updateFromContext.
                shiftInfo.shiftStatusKnown = shiftInfo.breakStatusKnown = true;

                DataStore.Schedule shift = bundle.schedule;
                if (shift != null) {
                    shiftInfo.inShift = true;
                    shiftInfo.shiftScheduledStart = shift.scheduledStart;
                    shiftInfo.shiftScheduledEnd = shift.scheduledEnd;
                    shiftInfo.shiftRealStart = shift.realStart;
                    shiftInfo.shiftGuardroomId = StringUtils.normalize(shift.guardroomId);
                }

                // Break occurrences are scheduled after the shift times are set but before the
                // post, break, training and x-ray metrics are applied.
                ShiftManager.scheduleBreakOccurrences(context, shiftInfo);

                DataStore.Metric postMetric = bundle.postMetric;
                if (postMetric != null) {
                    shiftInfo.inPost = true;
                    shiftInfo.postStart = postMetric.startDate;
                }
                DataStore.Metric breakMetric = bundle.breakMetric;
                if (breakMetric != null) {
                    shiftInfo.inBreak = true;
                    shiftInfo.breakStart = breakMetric.startDate;
                    shiftInfo.breakTemplateId = StringUtils.normalize(breakMetric.templateId);
                }
                DataStore.Metric trainingMetric = bundle.trainingMetric;
                if (trainingMetric != null) {
                    shiftInfo.inTraining = true;
                    shiftInfo.trainingStart = trainingMetric.startDate;
                }
                DataStore.Metric xRayMetric = bundle.xRayMetric;
                if (xRayMetric != null) {
                    shiftInfo.inXRay = true;
                    shiftInfo.rotateStart = xRayMetric.startDate;
                }

                shiftInfo.updateFromContext(context);

                // Each used bucket marks the one BreakBucketOccurrence found for its template id;
                // blank ids, missing occurrences and ones already used are skipped, so nothing is
                // written twice.
                List<DataStore.BreakBucket> usedBuckets = bundle.breakBuckets;
                if (usedBuckets != null) {
                    for (DataStore.BreakBucket item : usedBuckets) {
                        if (StringUtils.isBlank(item.breakBucketTemplateId)) continue;
                        BreakBucketOccurrence bucket = DatabaseManager.queryOne(context
                                , BreakBucketOccurrence.class
                                , "FK_BreakBucketTemplate=?"
                                , item.breakBucketTemplateId
                                , null);
                        if (bucket == null || bucket.used) continue;
                        bucket.used = true;
                        bucket.updateFromContext(context);
                    }
                }
                // Break notifications refresh only after shift info and bucket usage are saved.
                BreakManager.BreakNotifier.refreshBreakNotifications(context);
            } else success = false;
            if (success) {
                // Clearing the flag before sync() means a later execute of this instance skips
                // this stage even if a later stage fails.
                shiftInfoChanged = false;

                sync();

                StringUtils.sendBroadcast(context, "Broadcast.SHIFTINFO_CHANGE", null);
            }
        }
        //
        // action logs
        //
        if (success && hasShifts) {
            // If no Activity2 rows exist now, this block is skipped with success still true, so
            // the stage simply clears hasShifts.
            if (DatabaseManager.countRecords(context, Activity2.class, null, null) > 0) {
                // Set false up front so a null record list fails the stage.
                success = false;
                List<DataStore.Base> items = ServiceLocator.syncInfo.getRecords();
                if (items != null) {
                    SupportSQLiteDatabase database = DatabaseManager.getDatabase(context);
                    database.beginTransaction();
                    // The old logs are deleted inside the transaction, so if an insert throws, the
                    // rollback restores them along with discarding the new rows.
                    DatabaseManager.deleteWhereWith(database, ActionLog.class, null, null);
                    try {
                        for (DataStore.Base base : items) {
                            ActionLog item;
                            // Article3 records become logType 1 and Article2 records logType 2,
                            // any other record type is skipped, and both the server id and log id
                            // take the record's log id.
                            if (base instanceof DataStore.Article3) {
                                DataStore.Article3 that = (DataStore.Article3) base;
                                item = new ActionLog();
                                item.serverId = item.logId = that.logId;
                                item.loggedAction = that.action;
                                item.startDate = that.startDate;
                                item.endDate = that.endDate;
                                item.stateDate = that.stateDate;
                                item.logType = 1;
                            } else if (base instanceof DataStore.Article2) {
                                DataStore.Article2 that = (DataStore.Article2) base;
                                item = new ActionLog();
                                item.serverId = item.logId = that.logId;
                                item.loggedAction = that.action;
                                item.startDate = that.startDate;
                                item.endDate = that.endDate;
                                item.stateDate = that.stateDate;
                                item.logType = 2;
                            } else continue;
                            item.insert(database);
                        }
                        database.setTransactionSuccessful();
                        success = true;
                    } catch (Exception e) {
                        success = false;
                    } finally {
                        database.endTransaction();
                    }
                }
            }
            if (success) {
                hasShifts = false;

                sync();

                StringUtils.sendBroadcast(context, "Broadcast.SHIFTINFO_CHANGE", null);
            }
        }
        //
        // mission list
        //
        if (success && hasMissions) {
            // execute never clears hasMissions, so each execute that reaches this point with
            // earlier stages done runs the mission sync again; its result is the action's result.
            success = MissionSync.runSync(context);
            if (success) {
                StringUtils.sendBroadcast(context, "Broadcast.MISSION_CHANGE", null);
            }
        }
        return success;
    }

}
