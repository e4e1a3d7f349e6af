/*
 * Syncs three tables against the id and date lists returned by getFlags: activities, then clients,
 * then contracts. Each block maps remote id to remote date, deletes local rows that isUpToDate
 * rejects, and drops current ids from the map. It then fetches the remaining ids in one request
 * and inserts them in one transaction. A block runs only when the flags of the earlier blocks are
 * true, and a null list leaves its flag false. The method therefore returns true only when all
 * three lists were present and synced.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.model4.Activity2;
import app.model4.ActivityClient;
import app.model4.ActivityContract;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Syncs activities, clients, and contracts.
 * Deletes locally cached objects that are not reported as up to date,
 * then fetches and stores the missing objects of each category.
 */
public final class ObjectSyncer {

    /**
     * Clients are only synced after the activities succeeded, and contracts
     * only after the clients succeeded.
     *
     * @param context the context object
     * @return true if all three tables successfully synced
     */
    public static boolean syncAll(Context context) {

        // All three flags start false, so a null getFlags reply makes the method return false.
        boolean activitySuccess = false;
        boolean clientSuccess = false;
        boolean contractSuccess = false;

        DataStore.Collection2 result = ServiceLocator.syncInfo.getFlags();

        if (result != null) {

            //
            // Activities
            //

            if (result.activities != null) {

                // A null activity list skips this block and leaves activitySuccess false, which
                // also skips clients and contracts.
                HashMap<String, Date> dbLookup = new HashMap<>();
                for (Pair<String, Date> w : result.activities) dbLookup.put(w.first, w.second);

                List<Activity2> localObjects = DatabaseManager.queryAllWith(context, Activity2.class, null, null, null);
                for (Activity2 localObj : localObjects) {
                    // Check against server-provided data to see if it should be deleted
                    if (!StringUtils.isUpToDate(dbLookup.get(localObj.activityId), localObj.stateDate)) {
                        localObj.deleteFromContext(context);
                    } else {
                        // this one is up to date, no need to fetch it
                        dbLookup.remove(localObj.activityId);
                    }
                }
                // The remaining keys are ids the server lists that have no current local row.
                ArrayList<String> fetchIds = new ArrayList<>(dbLookup.keySet());

                // Nothing to fetch counts as success.
                if (!fetchIds.isEmpty()) {

                    // All missing activities are requested in a single call, with no batching.
                    List<DataStore.Check> activities = ServiceLocator.syncInfo.fetchActivities(fetchIds);
                    // A null or empty reply sets activitySuccess true without storing anything.
                    if (activities != null && !activities.isEmpty()) {

                        SupportSQLiteDatabase trans = DatabaseManager.getDatabase(context);
                        trans.beginTransaction();

                        try {
                            for (DataStore.Check a : activities) {

                                Activity2 data = new Activity2();
                                // An id already present locally is left unchanged rather than
                                // replaced, and it is still treated as fetched below.
                                if (!data.findByStringId(trans, a.activityId)) {

                                    data.activityId = a.activityId;
                                    data.activityName = a.activityName;
                                    data.activeFlag = a.active ? 1 : 0;
                                    data.stateDate = a.stateDate;

                                    data.insert(trans);
                                }

                                // Each returned id leaves fetchIds whether inserted or not, so
                                // only ids the server did not return remain.
                                fetchIds.remove(a.activityId);
                            }
                            // Commits the inserts; if one throws, endTransaction runs without this
                            // mark and they roll back.
                            trans.setTransactionSuccessful();

                        } finally {
                            trans.endTransaction();
                        }
                        // True only when the reply covered every requested id; for example, 5
                        // requested and 4 returned gives false.
                        activitySuccess = fetchIds.isEmpty();
                    } else activitySuccess = true;
                } else activitySuccess = true;
            }

            //
            // Clients
            //

            if (activitySuccess && result.clients != null) {

                // Runs only after activities succeeded; a null client list leaves clientSuccess
                // false, so contracts are skipped.
                HashMap<String, Date> dbLookup = new HashMap<>();
                for (Pair<String, Date> w : result.clients) dbLookup.put(w.first, w.second);

                List<ActivityClient> localObjects = DatabaseManager.queryAllWith(context, ActivityClient.class, null, null, null);
                for (ActivityClient localObj : localObjects) {
                    // Check against server-provided data to see if it should be deleted
                    if (!StringUtils.isUpToDate(dbLookup.get(localObj.clientId), localObj.stateDate)) {
                        localObj.deleteFromContext(context);
                    } else {
                        // this one is up to date, no need to fetch it
                        dbLookup.remove(localObj.clientId);
                    }
                }
                ArrayList<String> fetchIds = new ArrayList<>(dbLookup.keySet());

                if (!fetchIds.isEmpty()) {

                    // All missing clients go out in one request, and a null or empty reply counts
                    // as success.
                    List<DataStore.Login> objects = ServiceLocator.syncInfo.fetchClients(fetchIds);
                    if (objects != null && !objects.isEmpty()) {

                        SupportSQLiteDatabase trans = DatabaseManager.getDatabase(context);
                        trans.beginTransaction();

                        try {
                            for (DataStore.Login a : objects) {

                                ActivityClient data = new ActivityClient();
                                // Existing clients are kept unchanged, and only absent ids are
                                // inserted.
                                if (!data.findByStringId(trans, a.clientId)) {
                                    data.clientId = a.clientId;
                                    data.name = a.name;
                                    data.active = a.active ? 1 : 0;
                                    data.stateDate = a.stateDate;

                                    data.insert(trans);
                                }

                                fetchIds.remove(a.clientId);
                            }
                            trans.setTransactionSuccessful();

                        } finally {
                            trans.endTransaction();
                        }

                        // False if any requested client id was missing from the reply.
                        clientSuccess = fetchIds.isEmpty();

                    } else clientSuccess = true;
                } else clientSuccess = true;
            }

            //
            // contracts
            //

            if (activitySuccess && clientSuccess && result.contracts != null) {

                // Runs only after activities and clients succeeded; a null contract list leaves
                // contractSuccess false.
                HashMap<String, Date> dbLookup = new HashMap<>();
                for (Pair<String, Date> w : result.contracts) dbLookup.put(w.first, w.second);

                List<ActivityContract> localObjects = DatabaseManager.queryAllWith(context, ActivityContract.class, null, null, null);
                for (ActivityContract localObj : localObjects) {
                    // Check against server-provided data to see if it should be deleted
                    if (!StringUtils.isUpToDate(dbLookup.get(localObj.contractId), localObj.stateDate)) {
                        localObj.deleteFromContext(context);
                    } else {
                        // this one is up to date, no need to fetch it
                        dbLookup.remove(localObj.contractId);
                    }
                }
                ArrayList<String> fetchIds = new ArrayList<>(dbLookup.keySet());

                if (!fetchIds.isEmpty()) {

                    List<DataStore.Device> objects = ServiceLocator.syncInfo.fetchContracts(fetchIds);
                    if (objects != null && !objects.isEmpty()) {

                        SupportSQLiteDatabase trans = DatabaseManager.getDatabase(context);
                        trans.beginTransaction();

                        try {
                            for (DataStore.Device a : objects) {

                                ActivityContract data = new ActivityContract();
                                if (!data.findByStringId(trans, a.contractId)) {
                                    data.contractId = a.contractId;
                                    // Each contract stores the activity and client ids it links,
                                    // and this block runs only after both of those tables synced.
                                    data.activityId = a.activityId;
                                    data.clientId = a.clientId;
                                    data.active = a.active ? 1 : 0;
                                    data.stateDate = a.stateDate;

                                    data.insert(trans);
                                }
                                fetchIds.remove(a.contractId);
                            }
                            trans.setTransactionSuccessful();
                        } finally {
                            trans.endTransaction();
                        }
                        contractSuccess = fetchIds.isEmpty();
                    } else contractSuccess = true;
                } else contractSuccess = true;
            }

        }

        // True only if all three flags were set, so a null list in any category gives false.
        return activitySuccess && clientSuccess && contractSuccess;
    }
}
