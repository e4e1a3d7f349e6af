/*
 * Mirrors the server's planned visits into the local PlannedVisit table. syncPlannedVisits
 * compares server ids and state dates with local rows, deletes rows whose dates differ, then
 * passes every server id still unmatched to upsertPlannedVisits in batches of up to 200. Each
 * batch fetches full records, makes sure the people and visit types they reference exist locally,
 * then inserts or updates rows in one transaction. A Broadcast.PLANNEDVISIT_CHANGE is sent when
 * rows were removed or a batch returned true.
 */
package app.sync;

import app.db.DatabaseManager;
import app.db.DbRecord;
import app.model2.AddressRecord;
import app.model2.CustomFieldRecord;
import app.model2.FieldResponse;
import app.model4.PlannedVisit;
import app.model4.VisitType;
import app.sync2.VisitDataSync;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class PlannedVisitSync {

    /**
     * Returns true only when every id in list was written, because each stored id is removed from
     * list; leftover ids mean the server did not return them or a step failed. An empty list
     * returns true without a server call.
     */
    public static boolean upsertPlannedVisits(Context context, ArrayList list) {
        if (list.isEmpty()) {
            return true;
        }

        List<DataStore.Detail> apps = ServiceLocator.syncInfo.deleteBundles(list);

        // A failed fetch writes nothing; the result only reports whether list is empty.
        if(apps == null)
            return list.isEmpty();

        HashSet<String> personIds = new HashSet<String>();
        HashSet<String> visitTypeIds = new HashSet<String>();
        for(DataStore.Detail app : apps)
        {
            if(!StringUtils.isBlank(app.visitTypeId))
                visitTypeIds.add(app.visitTypeId);
            if(!StringUtils.isBlank(app.employeeId))
                personIds.add(app.employeeId);
            if(!StringUtils.isBlank(app.visitorId))
                personIds.add(app.visitorId);
        }

        // People and visit types must be present before rows that point to them are stored; if
        // either sync fails, nothing is written.
        if(!PersonSync.fetchMissing(context, personIds))
            return list.isEmpty();

        if(!VisitDataSync.syncMissingIds(context, visitTypeIds))
            return list.isEmpty();

        SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
        db.beginTransaction();
        try {
            for (DataStore.Detail app : apps) {
                PlannedVisit planned = new PlannedVisit();
                // An existing row is overwritten field by field; its item and extra lists are
                // cleared first so old entries do not remain, while a null server list leaves the
                // stored list as it was.
                if (planned.findByStringId(db, app.id)) {
                    planned.visitTypeId = app.visitTypeId;
                    planned.startDate = app.startDate;
                    planned.endDate = app.endDate;
                    // Any direction other than 1 is stored as 0.
                    planned.direction = app.direction == 1 ? 1 : 0;
                    planned.employeeId = app.employeeId;
                    planned.visitorId = app.visitorId;
                    planned.visitDetails = app.visitDetails != null ? new AddressRecord(app.visitDetails) : null;
                    if(app.itemList != null) {
                        ArrayList target = planned.itemList;
                        target.clear();
                        for(DataStore.Tier src : app.itemList)
                            target.add(new CustomFieldRecord(src));
                    }
                    if(app.extraList != null) {
                        ArrayList target = planned.extraList;
                        target.clear();
                        for(DataStore.Quote src : app.extraList)
                            target.add(new FieldResponse(src));
                    }
                    planned.stateDate = app.stateDate;
                    planned.update(db);
                } else {
                    planned.id = app.id;
                    planned.visitTypeId = app.visitTypeId;
                    planned.startDate = app.startDate;
                    planned.endDate = app.endDate;
                    planned.direction = app.direction == 1 ? 1 : 0;
                    planned.employeeId = app.employeeId;
                    planned.visitorId = app.visitorId;
                    planned.visitDetails = app.visitDetails != null ? new AddressRecord(app.visitDetails) : null;
                    if(app.itemList != null) {
                        ArrayList target = planned.itemList;
                        for(DataStore.Tier src : app.itemList)
                            target.add(new CustomFieldRecord(src));
                    }
                    if(app.extraList != null) {
                        ArrayList target = planned.extraList;
                        for(DataStore.Quote src : app.extraList)
                            target.add(new FieldResponse(src));
                    }
                    planned.stateDate = app.stateDate;
                    planned.insert(db);
                }
                // Removing the id marks it as done for the result check below.
                list.remove(app.id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return list.isEmpty();
    }

    /**
     * Synchronized so two full syncs cannot delete and refetch the same rows at once. Returns
     * false when the server stamps cannot be fetched or a batch upsert fails.
     */
    public static synchronized boolean syncPlannedVisits(Context context) {
        // With no visit types stored, all planned visits are dropped and the method succeeds
        // without asking the server.
        if(DatabaseManager.countRecords(context, VisitType.class, null, null) == 0) {
            boolean isChanged = false;
            if(DatabaseManager.countRecords(context, PlannedVisit.class, null, null) > 0) {
                DatabaseManager.<PlannedVisit>deleteAllOf(context, PlannedVisit.class);
                isChanged = true;
            }
            if(isChanged)
                StringUtils.sendBroadcast(context, "Broadcast.PLANNEDVISIT_CHANGE", null);
            return true;
        }

        List<Pair<String, Date>> visitStamps = ServiceLocator.syncInfo.getPlannedVisitStamps();
        if(visitStamps == null)
            return false;

        HashMap<String, Date> remoteDates = new HashMap<String, Date>();
        for(Pair<String, Date> stamp : visitStamps)
            remoteDates.put(stamp.first, stamp.second);

        ArrayList<PlannedVisit> staleRows = new ArrayList<PlannedVisit>();

        SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
        // Tracks whether anything changed, which decides the broadcast at the end.
        boolean visitor = false;

        // Rows whose state date differs from the server are queued for deletion; up-to-date ids need no fetch.
        DatabaseManager.RecordCallback localCallback = new DatabaseManager.RecordCallback<PlannedVisit> () {
            @Override
            public final void accept(PlannedVisit record) {
                PlannedVisit planned = record;
                if(!StringUtils.isUpToDate(remoteDates.get(planned.id), planned.stateDate))
                    staleRows.add(planned);
                else
                    remoteDates.remove(planned.id);
            }
        };

        db.beginTransaction();
        try {
            DatabaseManager.queryEach(context, PlannedVisit.class, localCallback);
            for(PlannedVisit planned : staleRows) {
                planned.delete(db);
            }
            visitor |= !staleRows.isEmpty();
            staleRows.clear();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Ids left in the map are on the server but have no up-to-date local row, including the
        // stale rows just deleted, so all of them are fetched again.
        ArrayList<String> leftover = new ArrayList<String>(remoteDates.keySet());
        remoteDates.clear();
        final int ID_BATCH_SIZE = 200;
        boolean visitType = true;
        while(!leftover.isEmpty() && visitType) {
            // Batches are taken from the end of the list; 450 ids give batches of 200, 200 and 50.
            int total = leftover.size() < ID_BATCH_SIZE ? leftover.size() : ID_BATCH_SIZE;
            ArrayList<String> batch = new ArrayList<String>(total);
            int PhotosProcessed = 0;
            // Removing from the tail keeps each ArrayList removal from shifting the remaining
            // elements.
            int slot = leftover.size() - 1;
            while(PhotosProcessed < total) {
                batch.add(leftover.get(slot));
                leftover.remove(slot);
                --slot;
                ++PhotosProcessed;
            }
            // The loop stops after the first batch that returns false, leaving the remaining ids
            // for a later run.
            visitType = PlannedVisitSync.upsertPlannedVisits(context, batch);
            // A batch that returns true wrote rows, so it also triggers the broadcast.
            visitor |= visitType;
        }

        if(visitor)
            StringUtils.sendBroadcast(context, "Broadcast.PLANNEDVISIT_CHANGE", null);

        // True when no ids needed fetching or every batch succeeded.
        return visitType;
    }
}
