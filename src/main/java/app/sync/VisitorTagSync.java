/*
 * Keeps local StripRecord rows of type VisitorPerson in step with the server while any visit type
 * exists; with none, those rows are deleted and the saved sync time is cleared. The first sync,
 * with no saved time, compares every server id and state date with local records, deletes stale
 * VisitorPerson rows and fetches the rest. Later syncs apply only the deletions and changes
 * reported since one minute before the saved time. Fetched ids go through upsertVisitorTags in
 * batches of up to 200, and the time taken at the start is saved only when every batch succeeds.
 */
package app.sync;

import app.db.DatabaseManager;
import app.model4.StripRecord;
import app.model4.VisitType;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.util.DataStore;
import app.util.Pair;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class VisitorTagSync {

    /**
     * Returns true only when the server returned every id in list, because each stored id is
     * removed from list. An empty list succeeds without a server call.
     */
    public static boolean upsertVisitorTags(Context context, ArrayList list) {
        if (list.isEmpty()) {
            return true;
        }

        List<DataStore.Milestone> milestones = ServiceLocator.syncInfo.fetchVisitorTags(list);

        if (milestones != null) {

            // Each tag points at a person by objectId; those people are fetched first, and if that
            // fails nothing is written.
            HashSet<String> personIds = new HashSet<String>();
            for(DataStore.Milestone ms : milestones)
            {
                if(!StringUtils.isBlank(ms.objectId))
                    personIds.add(ms.objectId);
            }

            if(!PersonSync.fetchMissing(context, personIds))
                return list.isEmpty();

            SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
            db.beginTransaction();
            try {
                for(DataStore.Milestone milestone : milestones) {
                    StripRecord record = new StripRecord();
                    if(!record.findByStringId(db, milestone.stripId)) {
                        record.stripId = milestone.stripId;
                        record.reference = milestone.reference;
                        // Every record written here is typed VisitorPerson, and both the full sync
                        // and the no-visit-type cleanup delete only records of this type.
                        record.stripType = "VisitorPerson";
                        record.objectId = milestone.objectId;
                        record.stateDate = milestone.stateDate;
                        record.insert(db);
                    }
                    else {
                        record.reference = milestone.reference;
                        record.stripType = "VisitorPerson";
                        record.objectId = milestone.objectId;
                        record.stateDate = milestone.stateDate;
                        record.update(db);
                    }
                    list.remove(milestone.stripId);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return list.isEmpty();
    }

    /**
     * Returns false when a server call fails or a batch leaves ids unreturned; the saved time then
     * stays put, so the next run covers the same window again.
     */
    public static boolean syncVisitorTags(Context context) {

        PreferenceStore ps = ServiceLocator.preferences;
        int visitTypes = DatabaseManager.countRecords(context, VisitType.class, null, null);
        if(visitTypes == 0) {
            DatabaseManager.<StripRecord>deleteWhere(context, StripRecord.class, "Type='VisitorPerson'", null);
            // Resetting the saved time makes the next run that finds visit types do a full
            // comparison.
            ps.putIntValue(0, context, "LAST_VISITORTAG_SYNC_DATE");
            return true;
        }

        boolean result = true;

        // Read before contacting the server, so changes made during the run fall after the saved
        // time.
        Date currentDate = StringUtils.getCurrentDate(context);
        int timestamp = ps.readIntOrZero(context, "LAST_VISITORTAG_SYNC_DATE");

        if(timestamp == 0) {

            DataStore.Group3 changes = ServiceLocator.syncInfo.getVisitorTagChanges(null);

            if(changes != null && changes.datedEntries != null)
            {
                HashMap<String, Date> remoteDates = new HashMap<String, Date>();
                for(Pair<String, Date> stamp : changes.datedEntries)
                    remoteDates.put(stamp.first, stamp.second);

                ArrayList<StripRecord> staleRows = new ArrayList<StripRecord>();

                VisitorCleanupCallback callback = new VisitorCleanupCallback(remoteDates, staleRows);

                SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
                db.beginTransaction();
                try {
                    // All strip records pass through the callback, so the type check below keeps
                    // other kinds from being deleted.
                    DatabaseManager.queryEach(context, StripRecord.class, callback);
                    for(StripRecord ct : staleRows) {
                        if("VisitorPerson".equals(ct.stripType))
                            ct.delete(db);
                    }
                    staleRows.clear();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // The remaining ids are new on the server or belong to local rows found stale.
                ArrayList<String> leftover = new ArrayList<String>(remoteDates.keySet());
                remoteDates.clear();
                final int ID_BATCH_SIZE = 200;
                while(!leftover.isEmpty() && result) {
                    int total = leftover.size() < ID_BATCH_SIZE ? leftover.size() : ID_BATCH_SIZE;
                    ArrayList<String> batch = new ArrayList<String>(total);
                    int PhotosProcessed = 0;
                    // Up to 200 ids are taken from the end per batch; 450 ids give 200, 200 and
                    // 50, and a failing batch ends the loop.
                    int slot = leftover.size() - 1;
                    while(PhotosProcessed < total) {
                        batch.add(leftover.get(slot));
                        leftover.remove(slot);
                        --slot;
                        ++PhotosProcessed;
                    }
                    result = upsertVisitorTags(context, batch);
                }
            }
            else {
                result = false;
            }
        }
        else {

            // Go back one minute from the last sync so changes made around it are not missed.
            Date synchDate = StringUtils.toDate(timestamp);
            if(synchDate != null)
                synchDate = new Date(synchDate.getTime() - (1000L * 60));

            DataStore.Group3 changes = ServiceLocator.syncInfo.getVisitorTagChanges(synchDate);
            if(changes != null) {

                if(!changes.deletedIds.isEmpty()) {
                    StripRecord record = new StripRecord();
                    for(String id : changes.deletedIds) {
                        // A deleted id is removed only if a local record with that id exists.
                        if(record.loadByStringId(context, id))
                            record.deleteFromContext(context);
                    }
                }

                ArrayList<String> leftover = new ArrayList<String>();
                if(!changes.datedEntries.isEmpty()) {
                    StripRecord record = new StripRecord();
                    for(Pair<String, Date> stamp : changes.datedEntries) {
                        // A changed local record is deleted and refetched, a matching record is
                        // skipped, and an unknown id is fetched.
                        if(record.loadByStringId(context, stamp.first)) {
                            if(!StringUtils.isUpToDate(stamp.second, record.stateDate))
                                record.deleteFromContext(context);
                            else
                                continue;
                        }
                        leftover.add(stamp.first);
                    }
                }

                final int ID_BATCH_SIZE = 200;
                while(!leftover.isEmpty() && result) {
                    int total = leftover.size() < ID_BATCH_SIZE ? leftover.size() : ID_BATCH_SIZE;
                    ArrayList<String> batch = new ArrayList<String>(total);
                    int PhotosProcessed = 0;
                    int slot = leftover.size() - 1;
                    while(PhotosProcessed < total) {
                        batch.add(leftover.get(slot));
                        leftover.remove(slot);
                        --slot;
                        ++PhotosProcessed;
                    }
                    result = upsertVisitorTags(context, batch);
                }
            }
            else {
                result = false;
            }
        }

        // Stored as the next starting point only after full success.
        if(result)
            ps.putIntValue(StringUtils.toTimestamp(currentDate), context, "LAST_VISITORTAG_SYNC_DATE");

        return result;
    }
}
