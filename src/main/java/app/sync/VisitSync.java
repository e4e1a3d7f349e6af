/*
 * Mirrors the server's visits, with their identifier key-value rows, into the local Visit and
 * VisitIdentifier tables. syncVisits compares server ids and state dates with local rows, deletes
 * stale visits together with their identifiers, then refetches every unmatched id through
 * upsertVisits in batches of up to 20. Each batch first makes sure the referenced people and visit
 * types exist locally, then writes visits and their identifiers in one transaction. Any change
 * triggers Broadcast.VISITOR_CHANGE.
 */
package app.sync;

import app.db.DatabaseManager;
import app.db.DbRecord;
import app.model4.Visit;
import app.model4.VisitIdentifier;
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

public final class VisitSync {

    /**
     * Returns true only when every id in list was stored, because each written id is removed from
     * list. An empty list succeeds without a server call, and a failed fetch or dependency sync
     * writes nothing.
     */
    public static boolean upsertVisits(Context context, ArrayList list) {

        if(list.isEmpty())
            return true;

        List<DataStore.Order2> visits = ServiceLocator.syncInfo.fetchVisits(list);

        if (visits == null)
            return list.isEmpty();

        HashSet<String> personIds = new HashSet<String>();
        HashSet<String> visitTypeIds = new HashSet<String>();
        for(DataStore.Order2 order : visits) {
            if(!StringUtils.isBlank(order.visitTypeId))
                visitTypeIds.add(order.visitTypeId);
            if(!StringUtils.isBlank(order.employeeId))
                personIds.add(order.employeeId);
            if(!StringUtils.isBlank(order.visitorId))
                personIds.add(order.visitorId);
        }

        // Referenced people and visit types are synced first; if either sync fails, nothing is
        // written.
        if(!PersonSync.fetchMissing(context, personIds))
            return list.isEmpty();

        if(!VisitDataSync.syncMissingIds(context, visitTypeIds))
            return list.isEmpty();

        SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
        db.beginTransaction();

        try
        {
            for (DataStore.Order2 order : visits)
            {
                Visit visit = new Visit();
                boolean exists = visit.findByStringId(db, order.id);
                if (!exists)
                {
                    visit.id = order.id;
                    visit.visitTypeId = order.visitTypeId;
                    visit.startDate = order.startDate;
                    // Any direction other than 1 is stored as 0.
                    visit.direction = order.direction == 1 ? 1 : 0;
                    visit.visitorId = order.visitorId;
                    visit.employeeId = order.employeeId;
                    visit.customFieldValue = order.customFieldValue;
                    visit.stateDate = order.stateDate;
                    visit.insert(db);
                } else {
                    visit.visitTypeId = order.visitTypeId;
                    visit.startDate = order.startDate;
                    visit.direction = order.direction == 1 ? 1 : 0;
                    visit.visitorId = order.visitorId;
                    visit.employeeId = order.employeeId;
                    visit.customFieldValue = order.customFieldValue;
                    visit.stateDate = order.stateDate;
                    visit.update(db);
                }

                // Identifiers are replaced, not merged: all rows for this visit are deleted and
                // the server's set is inserted, so a null server list leaves the visit with none.
                DatabaseManager.deleteWhereWith(db, VisitIdentifier.class, "FK_Visit=?", new String[] { order.id } );

                if(order.identifiers != null) {
                    for (DataStore.Pointer i : order.identifiers)
                    {
                        VisitIdentifier vi = new VisitIdentifier();
                        vi.visitId = order.id;
                        vi.identifierKey = i.identifierKey;
                        vi.identifierValue = i.identifierValue;
                        vi.insert(db);
                    }
                }
                list.remove(order.id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return list.isEmpty();
    }

    /**
     * Synchronized so overlapping calls do not interleave deletes and refetches. Returns false
     * when the server stamps cannot be read or a batch leaves ids unstored.
     */
    public static synchronized boolean syncVisits(Context context) {

        List<Pair<String, Date>> orderStamps = ServiceLocator.syncInfo.getVisitStamps();
        if(orderStamps == null)
            return false;

        HashMap<String, Date> remoteDates = new HashMap<String, Date>();
        for(Pair<String, Date> stamp : orderStamps)
            remoteDates.put(stamp.first, stamp.second);

        ArrayList<Visit> staleRows = new ArrayList<Visit>();

        SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
        boolean visitor = false;

        // Rows whose state date differs from the server are queued for deletion; up-to-date ids need no fetch.
        DatabaseManager.RecordCallback localCallback = new DatabaseManager.RecordCallback<Visit> () {
            @Override
            public final void accept(Visit record) {
                Visit visit = record;
                if(!StringUtils.isUpToDate(remoteDates.get(visit.id), visit.stateDate))
                    staleRows.add(visit);
                else
                    remoteDates.remove(visit.id);
            }
        };

        db.beginTransaction();
        try {
            DatabaseManager.queryEach(context, Visit.class, localCallback);
            for(Visit visit : staleRows) {
                // Identifier rows are deleted before their visit, so none are left pointing at a
                // removed visit.
                DatabaseManager.deleteWhereWith(db, VisitIdentifier.class, "FK_Visit=?", new String[] { visit.id } );
                visit.delete(db);
            }
            visitor |= !staleRows.isEmpty();
            staleRows.clear();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Leftover ids are visits that are new on the server or were just deleted as stale; all of
        // them are fetched again.
        ArrayList<String> leftover = new ArrayList<String>(remoteDates.keySet());
        remoteDates.clear();
        final int ID_BATCH_SIZE = 20;
        boolean visitType = true;
        while(!leftover.isEmpty() && visitType) {
            // Batches of at most 20 come from the end of the list; 45 ids give 20, 20 and 5, and a
            // failing batch ends the loop.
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
            visitType = VisitSync.upsertVisits(context, batch);
            // A successful batch wrote rows, so it also counts as a change for the broadcast.
            visitor |= visitType;
        }

        if(visitor)
            StringUtils.sendBroadcast(context, "Broadcast.VISITOR_CHANGE", null);

        // True when nothing needed fetching or every batch succeeded.
        return visitType;
    }

}
