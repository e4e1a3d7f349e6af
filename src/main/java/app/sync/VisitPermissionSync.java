/*
 * Keeps local VisitPermission rows in step with the server, but only while some visit type
 * requires permission; otherwise all permissions are deleted. With no saved sync time,
 * syncVisitPermissions loads every server id with its state date, deletes local rows whose dates
 * differ and fetches the ids left unmatched. With a saved time, it applies only the deletions and
 * changes reported since one minute before that time. Either way, missing or changed ids go
 * through upsertVisitPermissions in batches of up to 50, and the current time is saved as the next
 * starting point only on success.
 */
package app.sync;

import app.db.DatabaseManager;
import app.model4.VisitPermission;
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
import java.util.List;

public final class VisitPermissionSync {

    /**
     * Returns true only when the server returned every id in list, because each written id is
     * removed from list. An empty list succeeds without a server call; a failed fetch writes
     * nothing.
     */
    public static boolean upsertVisitPermissions(Context context, ArrayList list) {
        if (list.isEmpty()) {
            return true;
        }

        List<DataStore.Period> periods = ServiceLocator.syncInfo.fetchPermissions(list);

        if (periods != null) {

            SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
            db.beginTransaction();
            try {
                for(DataStore.Period period : periods) {
                    VisitPermission permission = new VisitPermission();
                    // Unknown ids are inserted; known ones are overwritten in place.
                    if(!permission.findByStringId(db, period.id)) {
                        permission.id = period.id;
                        permission.visitTypeId = period.visitTypeId;
                        permission.personId = period.personId;
                        permission.startDate = period.startDate;
                        permission.endDate = period.endDate;
                        permission.stateDate = period.stateDate;
                        permission.insert(db);
                    }
                    else {
                        permission.visitTypeId = period.visitTypeId;
                        permission.personId = period.personId;
                        permission.startDate = period.startDate;
                        permission.endDate = period.endDate;
                        permission.stateDate = period.stateDate;
                        permission.update(db);
                    }
                    list.remove(period.id);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return list.isEmpty();
    }

    /**
     * Returns false when a server call fails or a batch upsert leaves ids unreturned; the saved
     * sync time then stays unchanged, so the next call repeats the same window.
     */
    public static boolean syncVisitPermissions(Context context) {

        PreferenceStore ps = ServiceLocator.preferences;
        int visitPermissions = DatabaseManager.countRecords(context, VisitType.class, "IsPermissionRequired=1", null);
        if(visitPermissions <= 0) {
            DatabaseManager.<VisitPermission>deleteWhere(context, VisitPermission.class, null, null);
            // Clearing the saved time forces a full comparison once permissions are needed again.
            ps.putIntValue(0, context, "LAST_VISITPERMISSION_SYNC_DATE");
            return true;
        }

        boolean result = true;

        // Taken before any server call, so changes made during this run fall after the time saved
        // at the end.
        Date currentDate = StringUtils.getCurrentDate(context);
        int timestamp = ps.readIntOrZero(context, "LAST_VISITPERMISSION_SYNC_DATE");

        // Zero means there was no earlier successful sync, so the full comparison is used.
        if(timestamp == 0) {

            DataStore.Group3 changes = ServiceLocator.syncInfo.getPermissionChanges(null);

            if(changes != null && changes.datedEntries != null)
            {
                HashMap<String, Date> remoteDates = new HashMap<String, Date>();
                for(Pair<String, Date> stamp : changes.datedEntries)
                    remoteDates.put(stamp.first, stamp.second);

                ArrayList<VisitPermission> staleRows = new ArrayList<VisitPermission>();

                VisitCleanupCallback callback = new VisitCleanupCallback(remoteDates, staleRows);

                SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
                db.beginTransaction();
                try {
                    // The callback deletes nothing itself; it fills staleRows and trims
                    // remoteDates, and the deletion follows in the same transaction.
                    DatabaseManager.queryEach(context, VisitPermission.class, callback);
                    for(VisitPermission permission : staleRows) {
                        permission.delete(db);
                    }
                    staleRows.clear();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // The remaining ids are new on the server or belonged to rows just deleted as
                // stale.
                ArrayList<String> leftover = new ArrayList<String>(remoteDates.keySet());
                remoteDates.clear();
                final int ID_BATCH_SIZE = 50;
                while(!leftover.isEmpty() && result) {
                    int total = leftover.size() < ID_BATCH_SIZE ? leftover.size() : ID_BATCH_SIZE;
                    ArrayList<String> batch = new ArrayList<String>(total);
                    int PhotosProcessed = 0;
                    // Ids are taken from the end, up to 50 at a time; 120 ids give batches of 50,
                    // 50 and 20, and the loop stops after a failing batch.
                    int slot = leftover.size() - 1;
                    while(PhotosProcessed < total) {
                        batch.add(leftover.get(slot));
                        leftover.remove(slot);
                        --slot;
                        ++PhotosProcessed;
                    }
                    result = VisitPermissionSync.upsertVisitPermissions(context, batch);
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

            DataStore.Group3 changes = ServiceLocator.syncInfo.getPermissionChanges(synchDate);
            if(changes != null) {

                // Ids the server reports as deleted are removed locally when present.
                if(!changes.deletedIds.isEmpty()) {
                    VisitPermission permission = new VisitPermission();
                    for(String id : changes.deletedIds) {
                        if(permission.loadByStringId(context, id))
                            permission.deleteFromContext(context);
                    }
                }

                ArrayList<String> leftover = new ArrayList<String>();
                if(!changes.datedEntries.isEmpty()) {
                    VisitPermission permission = new VisitPermission();
                    for(Pair<String, Date> stamp : changes.datedEntries) {
                        // A local row with a differing state date is deleted and refetched, a
                        // matching row is skipped, and an id with no local row is fetched.
                        if(permission.loadByStringId(context, stamp.first)) {
                            if(!StringUtils.isUpToDate(stamp.second, permission.stateDate))
                                permission.deleteFromContext(context);
                            else
                                continue;
                        }
                        leftover.add(stamp.first);
                    }
                }

                final int ID_BATCH_SIZE = 50;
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
                    result = upsertVisitPermissions(context, batch);
                }
            }
            else {
                result = false;
            }
        }

        if(result)
            ps.putIntValue(StringUtils.toTimestamp(currentDate), context, "LAST_VISITPERMISSION_SYNC_DATE");

        return result;
    }

}
