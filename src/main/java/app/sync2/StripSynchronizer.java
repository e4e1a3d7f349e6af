/*
 * Brings local Strip rows in line with the server for a fixed set of strip types. It fetches the
 * server state dates and deletes local strips whose date differs. It then downloads the remaining
 * ids in batches of at most 200 and inserts those not already stored. One id-to-date map links the
 * two phases: ids matched by an up-to-date local strip are removed, so only missing or outdated
 * ids are downloaded. The method returns false if the date fetch or any batch fails, and stops at
 * the first failed batch.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.model4.StripRecord;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class StripSynchronizer {
    public static boolean synchronize(Context context) {
        boolean success = false;

        // Fetch the server state dates of all synchronized strip types
        ArrayList<String> stripTypes = new ArrayList<>();
        // This one list both filters the server date request and builds the SQL IN clause below,
        // so a type added here is synchronized in both places.
        stripTypes.add("StartShiftTag");
        stripTypes.add("StartPostStrip");
        stripTypes.add("StartPauseStrip");
        stripTypes.add("RotateStrip");
        stripTypes.add("EndPostStrip");
        stripTypes.add("EndPauseStrip");
        stripTypes.add("EndShiftTag");
        stripTypes.add("MovingPostStrip");
        stripTypes.add("InstructionValidation");
        stripTypes.add("Material");
        stripTypes.add("FleetVehicle");
        stripTypes.add("EventStrip");
        stripTypes.add("IncidentStrip");
        stripTypes.add("Bunch");
        stripTypes.add("CampaignElement");
        stripTypes.add("MobilePatrol");
        List<Pair<String, Date>> stateDates = ServiceLocator.syncInfo
                .fetchStateDates(stripTypes);

        if (stateDates != null) {
            // A null date list means the fetch failed; the method then returns false and local
            // data is left untouched.
            success = true;

            // Create a map of strip-ids and their stateDate
            HashMap<String, Date> siteStripsById = new HashMap<>();
            for (Pair<String, Date> s : stateDates) {
                siteStripsById.put(s.first, s.second);
            }

            // Remove strips with outdated server StateDates
            StringBuilder sql = new StringBuilder("SELECT * FROM Strip WHERE Type IN (");
            boolean first = true;
            for (String type : stripTypes) {
                if (first) { first = false; } else { sql.append(", "); }
                // Each constant type name is quoted as an SQL string literal, giving Type IN
                // ('StartShiftTag', 'StartPostStrip', ...).
                sql.append("'").append(type).append("'");
            }
            sql.append(")");
            ArrayList<StripRecord> stripList = DatabaseManager.queryListRaw(context, StripRecord.class,
                    sql.toString(), null);
            SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
            db.beginTransaction();
            try {
                for (StripRecord s : stripList) {
                    Date cd = siteStripsById.get(s.stripId);
                    // A matching date keeps the strip and takes its id out of the map. Any other
                    // outcome deletes the local strip and leaves any server id in the map for
                    // download.
                    if (StringUtils.datesEqual(cd, s.stateDate)) {
                        siteStripsById.remove(s.stripId);
                    } else {
                        s.deleteFromContext(context);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Missing strips only
            ArrayList<String> stripIds = new ArrayList<>(siteStripsById.keySet());

            // Download missing items from the server
            while (!stripIds.isEmpty() && success) {
                int batchSize = 200;
                // For 450 missing ids the batches hold 200, 200 and then 50.
                if (stripIds.size() < 200) { batchSize = stripIds.size(); }
                ArrayList<String> currentBatch = new ArrayList<>(batchSize);
                // Move ids from the end of the list into the current batch
                int last = stripIds.size() - 1;
                for (int i = 0; i < batchSize; i++) {
                    // Taking from the end means each remove(last) drops the tail element, so no
                    // remaining elements have to shift.
                    currentBatch.add(stripIds.get(last));
                    stripIds.remove(last);
                    last--;
                }
                // Each batch starts as failed. It succeeds only if the fetch returns a list and
                // every requested id comes back.
                success = false;
                if (!currentBatch.isEmpty()) {
                    List<DataStore.Milestone> items = ServiceLocator.syncInfo
                            .fetchMilestones(currentBatch);
                    if (items != null) {
                        db = DatabaseManager.getDatabase(context);
                        db.beginTransaction();
                        try {
                            success = true;
                            for (DataStore.Milestone item : items) {
                                StripRecord strip = new StripRecord();
                                // A strip that is already stored locally is not overwritten; it
                                // only counts as received.
                                if (!strip.loadByStringId(context, item.stripId)) {
                                    strip.stripId = item.stripId;
                                    strip.reference = item.reference;
                                    strip.stripType = item.stripType;
                                    strip.extraOne = item.extraOne;
                                    strip.extraThree = item.extraThree;
                                    strip.objectId = item.objectId;
                                    strip.stateDate = item.stateDate;
                                    strip.insertFromContext(context);
                                }

                                currentBatch.remove(item.stripId);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    // Ids the server did not return stay in currentBatch, so a partial response
                    // ends the loop and makes the result false.
                    success = success && currentBatch.isEmpty();
                }
            }
        }

        return success;
    }
}
