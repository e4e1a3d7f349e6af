/*
 * Brings the local parking database in line with the remote data reached through
 * ServiceLocator.syncInfo, handling reference data before the records that depend on it. sync
 * works through violation type groups, types, sanctions and rules in that order, and each stage
 * runs only when the previous one finished. It then refreshes vehicles and finally violations,
 * either from a stored last-sync timestamp or by comparing the full list. ViolationSync and
 * VehicleSync hold the incremental and batch-download steps, and upsertViolations first pulls in
 * any vehicles its violations point at through upsertVehicles. Each stage deletes outdated local
 * rows, together with the rows that depend on them, before it downloads the ids still missing, and
 * it succeeds only when every requested id came back.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.db.DbRecord;
import app.model4.ParkingVehicle;
import app.model4.ParkingVehicleAdded;
import app.model4.ParkingViolation;
import app.model4.ParkingViolationRule;
import app.model4.ParkingViolationSanction;
import app.model4.ParkingViolationType;
import app.model4.ParkingViolationTypeGroup;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.bus.MPostHelper;
import app.util.StringUtils;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.DataStore;
import app.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Holds only static members and no fields. All state shared between calls lives in the database
 * and in the preference store.
 */
public final class ParkingSync {
    /**
     * Downloads violation records, either for a given list of ids or for the changes reported
     * since a stored date.
     */
    public static final class ViolationSync {
        /**
         * Fetches the rank entries for the given ids and inserts a violation for each one that is
         * not already stored; existing rows are left unchanged. The list is consumed, because each
         * answered id is removed from it. True therefore means every requested id was answered,
         * and an empty list returns true at once without a fetch. If fetchRanks returns null, or
         * the referenced vehicles cannot all be obtained, nothing is written and false is
         * returned.
         */
        public static boolean upsertViolations (Context context, ArrayList<Long> ids) {
            if (! ids.isEmpty()) {
                List<DataStore.Rank> list = ServiceLocator.syncInfo.fetchRanks(ids);

                if (list != null) {
                    // A set, so that a vehicle shared by several violations is checked and
                    // requested only once.
                    HashSet<Long> vehicleIds = new HashSet<>();

                    for (DataStore.Rank rank : list) {
                        vehicleIds.add(rank.vehicleId);
                    }

                    ArrayList<Long> missingIds = new ArrayList<>();
                    // One record instance is reused as a probe for every vehicle id, and only the
                    // boolean from loadById is used here.
                    DbRecord temp = new ParkingVehicle();

                    for (Long vehicleId : vehicleIds) {
                        if (! temp.loadById(context, vehicleId)) {
                            missingIds.add(vehicleId);
                        }
                    }

                    // violations are stored only once the vehicles they refer to are present
                    if (VehicleSync.upsertVehicles(context, missingIds, false)) {
                        // All inserts of this batch share one transaction, so an exception part
                        // way through leaves none of them stored.
                        SupportSQLiteDatabase tx = DatabaseManager.getDatabase(context);

                        tx.beginTransaction();

                        try {
                            for (DataStore.Rank rank : list) {
                                ParkingViolation violation = new ParkingViolation();

                                // The lookup runs inside the transaction. A violation that already
                                // exists is kept as it is and is not refreshed from the rank data.
                                if (! violation.findById(tx, rank.id)) {
                                    violation.recordId = rank.id;
                                    violation.vehicleId = rank.vehicleId;
                                    violation.violationTypeId = rank.violationTypeId;
                                    violation.sanctionId = rank.sanctionId;
                                    // coords is optional. Only its name is kept, and a missing
                                    // coords leaves the reference null.
                                    violation.linkedTagReference = (rank.coords != null) ? rank.coords.name:null;
                                    violation.consideredCount = rank.consideredCount;
                                    violation.date = rank.date;
                                    violation.insert(tx);
                                }

                                // The id is removed whether it was inserted or already present,
                                // because both mean the server answered for it. Ids the server did
                                // not return stay in the list and make the method return false.
                                ids.remove(rank.id);
                            }

                            // Marks the batch for commit. If an insert throws before this point,
                            // endTransaction in the finally block rolls the whole batch back.
                            tx.setTransactionSuccessful();
                        } finally {
                            tx.endTransaction();
                        }
                    }
                }

            }

            return ids.isEmpty();
        }

        /**
         * Applies the violation changes reported since boundaryDate. It deletes removed
         * violations, drops outdated local copies and downloads new or changed ones in batches. It
         * returns false when the change set cannot be fetched or any batch is incomplete, and
         * deletions already made stay in place. A null boundaryDate is passed on to
         * getEventsForDate as null.
         */
        public static boolean syncViolationsSince (Context context, Date boundaryDate) {
            // The request starts one minute (60000 ms) before the boundary, so changes stamped
            // just before the last run are asked for again. For a boundary of 10:00:00 the request
            // starts at 09:59:00. Re-reported records that are still current are skipped below.
            Date date = (boundaryDate != null) ? new Date(boundaryDate.getTime() - 60000L):null;
            DataStore.ChangeSet group = ServiceLocator.syncInfo.getEventsForDate(date);

            if (group != null) {
                // Stays true when there is nothing to download, so an empty change set counts as
                // success.
                boolean flag = true;

                if (! group.removedIds.isEmpty()) {
                    // One record instance is reloaded for each id. Ids that are not stored locally
                    // are ignored.
                    DbRecord record = new ParkingViolation();

                    for (Long id : group.removedIds) {
                        if (record.loadById(context, id)) {
                            record.deleteFromContext(context);
                        }
                    }
                }

                ArrayList<Long> ids = new ArrayList<>();

                if (! group.stamps.isEmpty()) {
                    ParkingViolation violation = new ParkingViolation();

                    // A local copy that isUpToDate reports as current is skipped. A stale copy is
                    // deleted and then re-downloaded, and an id not stored locally is downloaded
                    // as well.
                    for (Pair<Long, Date> pair : group.stamps) {
                        if (violation.loadById(context, pair.first)) {
                            if (! StringUtils.isUpToDate(pair.second, violation.date)) {
                                violation.deleteFromContext(context);
                            } else {
                                continue;
                            }
                        }

                        ids.add(pair.first);
                    }
                }

                // download in batches of at most 200 ids
                while (! ids.isEmpty() && flag) {
                    // Takes up to 200 ids from the end of the list, so each removal hits the last
                    // element and nothing has to shift. For example, 450 ids go out as batches of
                    // 200, 200 and 50.
                    int size = Math.min(ids.size(), 200);
                    ArrayList<Long> list = new ArrayList<>(size);
                    int i = ids.size() - 1;

                    for (int j = 0; j < size; j++) {
                        list.add(ids.get(i));
                        ids.remove(i);
                        i--;
                    }

                    // The loop stops at the first batch that is not fully answered. The ids still
                    // waiting are not downloaded, and false is returned.
                    flag = upsertViolations(context, list);
                }

                return flag;
            }

            return false;
        }
    }

    /**
     * Downloads vehicle records. New vehicles are inserted and existing ones are overwritten with
     * the server's data.
     */
    public static final class VehicleSync {
        /**
         * Fetches owner entries for the given ids. A vehicle not yet stored is inserted, and one
         * already stored is updated with every field from the server. With replaceAdded set,
         * inserting a vehicle also deletes the locally added entry whose LicensePlate equals the
         * stripped plate. Like upsertViolations, it removes each answered id from the list and
         * returns true only when none remain. It returns true at once for an empty list, and false
         * with nothing written when fetchOwners returns null.
         */
        public static boolean upsertVehicles (Context context, ArrayList<Long> ids, boolean replaceAdded) {
            if (! ids.isEmpty()) {
                List<DataStore.Owner> list = ServiceLocator.syncInfo.fetchOwners(ids);

                if (list != null) {
                    SupportSQLiteDatabase tx = DatabaseManager.getDatabase(context);

                    tx.beginTransaction();

                    try {
                        for (DataStore.Owner driver : list) {
                            ParkingVehicle vehicle = new ParkingVehicle();

                            if (! vehicle.findById(tx, driver.vehicleId)) {
                                // The stored plate is the display plate passed through
                                // stripToAlphanumeric. The added-vehicle lookup below matches on
                                // this stripped value, not on the display plate.
                                String licensePlate = MPostHelper.stripToAlphanumeric(driver.displayLicensePlate);
                                vehicle.vehicleId = driver.vehicleId;
                                vehicle.make = driver.makeName;
                                vehicle.model = driver.modelName;
                                vehicle.color = driver.colorName;
                                vehicle.personId = driver.personId;
                                vehicle.displayLicensePlate = driver.displayLicensePlate;
                                vehicle.licensePlate = licensePlate;
                                vehicle.stateDate = driver.stateDate;
                                vehicle.insert(tx);

                                // the locally added entry with the same plate is replaced by the downloaded vehicle
                                if (replaceAdded) {
                                    ParkingVehicleAdded cache = DatabaseManager.queryOne(
                                        context, ParkingVehicleAdded.class, "LicensePlate=?", licensePlate, null
                                    );

                                    if (cache != null) {
                                        cache.delete(tx);
                                    }
                                }
                            } else {
                                // An existing vehicle keeps its id and takes every descriptive
                                // field from the server, even fields that did not change. Its
                                // plate is derived again from the new display plate.
                                vehicle.make = driver.makeName;
                                vehicle.model = driver.modelName;
                                vehicle.color = driver.colorName;
                                vehicle.personId = driver.personId;
                                vehicle.displayLicensePlate = driver.displayLicensePlate;
                                vehicle.licensePlate = MPostHelper.stripToAlphanumeric(vehicle.displayLicensePlate);
                                vehicle.stateDate = driver.stateDate;
                                vehicle.update(tx);
                            }

                            // The id counts as answered whether the vehicle was inserted or
                            // updated.
                            ids.remove(driver.vehicleId);
                        }

                        tx.setTransactionSuccessful();
                    } finally {
                        tx.endTransaction();
                    }
                }
            }

            return ids.isEmpty();
        }

        /**
         * Applies the vehicle changes reported since boundaryDate, with the same one-minute
         * overlap as syncViolationsSince. Removed and outdated vehicles are deleted together with
         * the violations that reference them. New or changed vehicles are downloaded in batches of
         * at most 200 with replaceAdded set. Returns false when getVehicleChanges returns null or
         * any batch comes back incomplete.
         */
        public static boolean syncVehiclesSince (Context context, Date boundaryDate) {
            Date date = (boundaryDate != null) ? new Date(boundaryDate.getTime() - 60000L):null;
            DataStore.ChangeSet vehicles = ServiceLocator.syncInfo.getVehicleChanges(date);
            boolean flag3 = false;

            if (vehicles != null) {
                if (! vehicles.removedIds.isEmpty()) {
                    ParkingVehicle vehicle = new ParkingVehicle();

                    for (Long id : vehicles.removedIds) {
                        if (vehicle.loadById(context, id)) {
                            // Violations refer to a vehicle through FK_ParkingVehicle, which holds
                            // the local rowId, so they are deleted first. Otherwise they would be
                            // left pointing at a vehicle row that no longer exists.
                            String[] bindArgs = {String.valueOf(vehicle.rowId)};
                            DatabaseManager.deleteWhere(context, ParkingViolation.class, "FK_ParkingVehicle=?", bindArgs);
                            vehicle.deleteFromContext(context);
                        }
                    }
                }

                ArrayList<Long> ids = new ArrayList<>();

                if (! vehicles.stamps.isEmpty()) {
                    ParkingVehicle vehicle = new ParkingVehicle();

                    for (Pair<Long, Date> pair : vehicles.stamps) {
                        if (vehicle.loadById(context, pair.first)) {
                            // A current local vehicle is skipped. A stale one is removed together
                            // with its violations and then listed for download again, as is any id
                            // that is not stored locally.
                            if (! StringUtils.isUpToDate(pair.second, vehicle.stateDate)) {
                                String[] bindArgs = {String.valueOf(vehicle.rowId)};
                                DatabaseManager.deleteWhere(context, ParkingViolation.class, "FK_ParkingVehicle=?", bindArgs);
                                vehicle.deleteFromContext(context);
                            } else {
                                continue;
                            }
                        }

                        ids.add(pair.first);
                    }
                }

                boolean flag2 = true;

                // download in batches of at most 200 ids
                while (! ids.isEmpty() && flag2) {
                    int size = Math.min(ids.size(), 200);
                    ArrayList<Long> list = new ArrayList<>(size);
                    int i = ids.size() - 1;

                    for (int j = 0; j < size; j++) {
                        list.add(ids.get(i));
                        ids.remove(i);
                        i--;
                    }

                    // replaceAdded is true here, so each newly downloaded vehicle replaces the
                    // local added entry that has the same plate.
                    flag2 = upsertVehicles(context, list, true);
                }

                flag3 = flag2;
            }

            return flag3;
        }
    }

    /**
     * Runs the full sync in a fixed order: violation type groups, types, sanctions and rules, then
     * vehicles and then violations. The done flag links the stages, so a stage whose stamps are
     * null or whose download is incomplete skips every later stage, and the method returns false.
     * It returns true only when the violation stage succeeds, and false at once when getWindow
     * returns null. Deletions made by earlier stages are not undone when a later stage fails.
     */
    public static boolean sync (Context context) {
        DataStore.Bucket bucket = ServiceLocator.syncInfo.getWindow();
        boolean result = false;

        if (bucket != null) {
            boolean done;

            if (bucket.groupStamps != null) {
                // Server stamps keyed by group id. A local group whose id is absent here gets null
                // from map.get, and isUpToDate decides how that null is treated.
                HashMap<Long, Date> map = new HashMap<>();

                for (Pair<Long, Date> pair : bucket.groupStamps) {
                    map.put(pair.first, pair.second);
                }

                List<ParkingViolationTypeGroup> groups = DatabaseManager.queryAllWith(context, ParkingViolationTypeGroup.class, null, null, null);

                for (ParkingViolationTypeGroup group : groups) {
                    // A group that is not current is removed together with everything below it.
                    // Its types' violations and rules go first, then the types, then the group
                    // itself, so children are deleted before parents.
                    if (StringUtils.isUpToDate(map.get(group.rowId), group.stateDate)) {
                        continue;
                    }

                    String[] bindArgs = {String.valueOf(group.rowId)};
                    DatabaseManager.deleteWhere(context, ParkingViolation.class, "FK_ParkingViolationType IN (SELECT Id FROM ParkingViolationType WHERE FK_ParkingViolationTypeGroup=?)", bindArgs);
                    bindArgs = new String[] { String.valueOf(group.rowId) };
                    DatabaseManager.deleteWhere(context, ParkingViolationRule.class, "FK_ParkingViolationType IN (SELECT Id FROM ParkingViolationType WHERE FK_ParkingViolationTypeGroup=?)", bindArgs);
                    bindArgs = new String[] { String.valueOf(group.rowId) };
                    DatabaseManager.deleteWhere(context, ParkingViolationType.class, "FK_ParkingViolationTypeGroup=?", bindArgs);
                    group.deleteFromContext(context);
                }

                // The groups are read again after the purge, so only groups still stored are
                // struck from the map, and the ids left are those the server lists but the device
                // lacks. With server ids 1, 2 and 3 and only group 1 still stored, ids 2 and 3 are
                // requested.
                groups = DatabaseManager.queryAllWith(context, ParkingViolationTypeGroup.class, null, null, null);

                for (ParkingViolationTypeGroup group : groups) {
                    map.remove(group.rowId);
                }

                ArrayList<Long> ids = new ArrayList<>(map.keySet());
                // No missing groups counts as finished.
                done = true;

                if (! ids.isEmpty()) {
                    List<DataStore.Stat> stats = ServiceLocator.syncInfo.fetchStats(ids);

                    if (stats != null) {
                        SupportSQLiteDatabase tx = DatabaseManager.getDatabase(context);

                        tx.beginTransaction();

                        try {
                            for (DataStore.Stat stat : stats) {
                                ParkingViolationTypeGroup group = new ParkingViolationTypeGroup();

                                // Groups that are already present are left unchanged, and only new
                                // ids are inserted.
                                if (! group.findById(tx, stat.id)) {
                                    group.recordId = stat.id;
                                    group.name = stat.name;
                                    group.combinableDays = stat.combinableDays;
                                    group.isActive = stat.isActive;
                                    group.stateDate = stat.stateDate;
                                    group.insert(tx);
                                }

                                ids.remove(stat.id);
                            }

                            tx.setTransactionSuccessful();
                        } finally {
                            tx.endTransaction();
                        }
                    }

                    // If fetchStats returned null, no id was struck off, so done is false.
                    done = ids.isEmpty();
                }

            } else {
                // Without group stamps the stage cannot tell what is current, so this stage and
                // every later stage is skipped.
                done = false;
            }

            if (done) {
                if (bucket.typeStamps != null) {
                    HashMap<Long, Date> map = new HashMap<>();

                    for (Pair<Long, Date> pair : bucket.typeStamps) {
                        map.put(pair.first, pair.second);
                    }

                    List<ParkingViolationType> types = DatabaseManager.queryAllWith(context, ParkingViolationType.class, null, null, null);

                    for (ParkingViolationType type : types) {
                        if (StringUtils.isUpToDate(map.get(type.rowId), type.stateDate)) {
                            continue;
                        }

                        // An outdated type loses its violations and rules before the type row
                        // itself is deleted.
                        String[] bindArgs = {String.valueOf(type.rowId)};
                        DatabaseManager.deleteWhere(context, ParkingViolation.class, "FK_ParkingViolationType=?", bindArgs);
                        bindArgs = new String[] { String.valueOf(type.rowId) };
                        DatabaseManager.deleteWhere(context, ParkingViolationRule.class, "FK_ParkingViolationType=?", bindArgs);
                        type.deleteFromContext(context);
                    }

                    types = DatabaseManager.queryAllWith(context, ParkingViolationType.class, null, null, null);

                    for (ParkingViolationType type : types) {
                        map.remove(type.rowId);
                    }

                    // Ids the server lists that are not stored locally after the purge.
                    ArrayList<Long> typeIds = new ArrayList<>(map.keySet());
                    done = true;

                    if (! typeIds.isEmpty()) {
                        List<DataStore.Trend> trends = ServiceLocator.syncInfo.fetchTrends(typeIds);

                        if (trends != null) {
                            // Groups are read after the group stage, so each type is checked
                            // against the groups stored by then.
                            ArrayList groups = DatabaseManager.queryAllWith(context, ParkingViolationTypeGroup.class, null, null, null);
                            HashMap<Long, ParkingViolationTypeGroup> groupMap = new HashMap<>();

                            for (Object group : groups) {
                                groupMap.put(((ParkingViolationTypeGroup) group).rowId, (ParkingViolationTypeGroup) group);
                            }

                            SupportSQLiteDatabase tx = DatabaseManager.getDatabase(context);
                            tx.beginTransaction();

                            try {
                                for (DataStore.Trend trend : trends) {
                                    ParkingViolationType type = new ParkingViolationType();

                                    // a type is stored only when its group is present
                                    if (groupMap.containsKey(trend.groupId) && ! type.findById(tx, trend.id)) {
                                        type.recordId = trend.id;
                                        type.groupId = trend.groupId;
                                        type.name = trend.name;
                                        type.category = trend.category;
                                        type.description = trend.description;
                                        type.isActive = trend.isActive;
                                        type.stateDate = trend.stateDate;
                                        type.insert(tx);
                                    }

                                    // The id is struck off even when the type was skipped because
                                    // its group is missing. Such a type is not stored and still
                                    // does not make the stage fail; because it stays absent
                                    // locally, it shows up among the missing ids again on a later
                                    // run.
                                    typeIds.remove(trend.id);
                                }

                                tx.setTransactionSuccessful();
                            } finally {
                                tx.endTransaction();
                            }
                        }

                        // Only ids the server did not return, or all of them when fetchTrends
                        // returned null, leave this false.
                        done = typeIds.isEmpty();
                    }

                } else {
                    done = false;
                }
            }

            if (done) {
                if (bucket.sanctionStamps != null) {
                    HashMap<Long, Date> map = new HashMap<>();

                    for (Pair<Long, Date> pair : bucket.sanctionStamps) {
                        map.put(pair.first, pair.second);
                    }

                    List<ParkingViolationSanction> sanctions = DatabaseManager.queryAllWith(context, ParkingViolationSanction.class, null, null, null);

                    for (ParkingViolationSanction sanction : sanctions) {
                        if (StringUtils.isUpToDate(map.get(sanction.rowId), sanction.stateDate)) {
                            continue;
                        }

                        // A sanction that is not current takes with it the violations and rules
                        // that point at it.
                        String[] bindArgs = {String.valueOf(sanction.rowId)};
                        DatabaseManager.deleteWhere(context, ParkingViolation.class, "FK_ParkingViolationSanction=?", bindArgs);
                        bindArgs = new String[] { String.valueOf(sanction.rowId) };
                        DatabaseManager.deleteWhere(context, ParkingViolationRule.class, "FK_ParkingViolationSanction=?", bindArgs);
                        sanction.deleteFromContext(context);
                    }

                    sanctions = DatabaseManager.queryAllWith(context, ParkingViolationSanction.class, null, null, null);

                    for (ParkingViolationSanction sanction : sanctions) {
                        map.remove(sanction.rowId);
                    }

                    ArrayList<Long> sanctionIds = new ArrayList<>(map.keySet());
                    done = true;

                    if (! sanctionIds.isEmpty()) {
                        List<DataStore.Marker> markers = ServiceLocator.syncInfo.fetchMarkers(sanctionIds);

                        if (markers != null) {
                            SupportSQLiteDatabase tx = DatabaseManager.getDatabase(context);
                            tx.beginTransaction();

                            try {
                                for (DataStore.Marker marker : markers) {
                                    ParkingViolationSanction sanction = new ParkingViolationSanction();

                                    // Existing sanctions are kept unchanged, and only new ids are
                                    // inserted.
                                    if (! sanction.findById(tx, marker.id)) {
                                        sanction.recordId = marker.id;
                                        sanction.name = marker.name;
                                        sanction.description = marker.description;
                                        sanction.exclusionDays = marker.exclusionDays;
                                        sanction.isWheelClamp = marker.isWheelClamp;
                                        sanction.isSendEmail = marker.isSendEmail;
                                        sanction.isActive = marker.isActive;
                                        sanction.stateDate = marker.stateDate;
                                        sanction.insert(tx);
                                    }

                                    sanctionIds.remove(marker.id);
                                }

                                tx.setTransactionSuccessful();
                            } finally {
                                tx.endTransaction();
                            }
                        }

                        // As in the earlier stages, this is false only when the server left some
                        // requested sanction ids unanswered.
                        done = sanctionIds.isEmpty();
                    }

                } else {
                    done = false;
                }
            }

            if (done) {
                if (bucket.ruleStamps != null) {
                    HashMap<Long, Date> map = new HashMap<>();

                    for (Pair<Long, Date> pair : bucket.ruleStamps) {
                        map.put(pair.first, pair.second);
                    }

                    List<ParkingViolationRule> rules = DatabaseManager.queryAllWith(context, ParkingViolationRule.class, null, null, null);

                    for (ParkingViolationRule rule : rules) {
                        if (StringUtils.isUpToDate(map.get(rule.rowId), rule.stateDate)) {
                            continue;
                        }

                        // Nothing else is deleted along with a rule here, so an outdated rule only
                        // loses its own row.
                        rule.deleteFromContext(context);
                    }

                    // Collects the event persistent ids of the rules that remain, so that their
                    // events are downloaded before any new rule is added.
                    HashSet<Long> eventIds = new HashSet<>();
                    rules = DatabaseManager.queryAllWith(context, ParkingViolationRule.class, null, null, null);

                    for (ParkingViolationRule rule : rules) {
                        map.remove(rule.rowId);

                        if (rule.eventPersistentId != null) {
                            eventIds.add(rule.eventPersistentId);
                        }
                    }

                    // If these events cannot all be downloaded, done becomes false and no new
                    // rules are fetched.
                    boolean eventsReady = EventSync.downloadEventsByPersistentId(context, eventIds);
                    ArrayList<Long> ruleIds = new ArrayList<>(map.keySet());

                    if (eventsReady) {
                        if (! ruleIds.isEmpty()) {
                            List<DataStore.Interval> intervals = ServiceLocator.syncInfo.fetchIntervals(ruleIds);

                            if (intervals != null) {
                                // Lookup maps keyed by row id. They are used below to store only
                                // those rules whose type, and sanction if one is given, exist
                                // locally.
                                ArrayList<ParkingViolationType> types = DatabaseManager.queryAllWith(context, ParkingViolationType.class, null, null, null);
                                HashMap<Long, ParkingViolationType> typeMap = new HashMap<>();

                                for (Object type : types) {
                                    typeMap.put(((ParkingViolationType) type).rowId, (ParkingViolationType) type);
                                }

                                ArrayList<ParkingViolationSanction> sanctions = DatabaseManager.queryAllWith(context, ParkingViolationSanction.class, null, null, null);
                                HashMap<Long, ParkingViolationSanction> sanctionMap = new HashMap<>();

                                for (Object sanction : sanctions) {
                                    sanctionMap.put(((ParkingViolationSanction) sanction).rowId, (ParkingViolationSanction) sanction);
                                }

                                // Events referenced by the incoming rules are downloaded before
                                // any rule is written. If that download fails, no rule is stored
                                // and ruleIds stays full, so done turns false.
                                HashSet<Long> newEventIds = new HashSet<>();

                                for (DataStore.Interval interval : intervals) {
                                    if (interval.eventPersistentId != null) {
                                        newEventIds.add(interval.eventPersistentId);
                                    }
                                }

                                if (EventSync.downloadEventsByPersistentId(context, newEventIds)) {
                                    SupportSQLiteDatabase tx = DatabaseManager.getDatabase(context);
                                    tx.beginTransaction();

                                    try {
                                        for (DataStore.Interval interval : intervals) {
                                            ParkingViolationRule rule = new ParkingViolationRule();

                                            // a rule is stored only when its type and optional sanction are present
                                            if (typeMap.containsKey(interval.violationTypeId) &&
                                                (interval.sanctionId == null || sanctionMap.containsKey(interval.sanctionId)) &&
                                                ! rule.findById(tx, interval.id))
                                            {
                                                rule.recordId = interval.id;
                                                rule.violationTypeId = interval.violationTypeId;
                                                rule.sanctionId = interval.sanctionId;
                                                rule.eventPersistentId = interval.eventPersistentId;
                                                rule.minOccurrences = interval.minOccurrences;
                                                rule.maxOccurrences = interval.maxOccurrences;
                                                rule.isActive = interval.isActive;
                                                rule.stateDate = interval.stateDate;
                                                rule.insert(tx);
                                            }

                                            // Skipped rules still count as answered, just like
                                            // types whose group is missing.
                                            ruleIds.remove(interval.id);
                                        }

                                        tx.setTransactionSuccessful();
                                    } finally {
                                        tx.endTransaction();
                                    }
                                }

                            }

                            done = ruleIds.isEmpty();
                        } else {
                            // No missing rules means the stage is finished.
                            done = true;
                        }
                    } else {
                        done = false;
                    }

                } else {
                    // Null rule stamps skip the vehicle and violation stages.
                    done = false;
                }
            }

            if (done) {
                PreferenceStore preferences = ServiceLocator.preferences;

                if (DatabaseManager.countRecords(context, ParkingViolationRule.class, null, null) == 0) {
                    // without rules no violations or vehicles are kept
                    DatabaseManager.deleteAllOf(context, ParkingViolation.class);
                    DatabaseManager.deleteAllOf(context, ParkingVehicle.class);
                    DatabaseManager.deleteAllOf(context, ParkingVehicleAdded.class);
                    done = true;
                } else {
                    // The time is read before downloading and stored only after success, so
                    // changes made while this run is in progress fall after the stored mark and
                    // are picked up next time.
                    Date syncDate = StringUtils.currentDate(context);
                    // Zero means there was no earlier successful vehicle sync, which selects the
                    // full comparison below.
                    int timestamp = preferences.readIntOrZero(context, "LAST_PARKING_VEHICLE_SYNC_DATE");

                    if (timestamp != 0) {
                        done = VehicleSync.syncVehiclesSince(context, StringUtils.intToDate(timestamp));
                    } else {
                        // first sync: compare the full list of vehicles with the local ones
                        DataStore.ChangeSet group = ServiceLocator.syncInfo.getVehicleChanges(null);

                        if (group != null && group.stamps != null) {
                            // The full pass starts by deleting every locally added vehicle.
                            DatabaseManager.deleteAllOf(context, ParkingVehicleAdded.class);

                            HashMap<Long, Date> map = new HashMap<>();

                            for (Pair<Long, Date> pair : group.stamps) {
                                map.put(pair.first, pair.second);
                            }

                            ArrayList<ParkingVehicle> staleVehicles = new ArrayList<>();
                            // The collector is given the server stamps and an empty list.
                            // queryEach runs it over the stored vehicles, and each vehicle it
                            // places in the list is deleted below together with its violations, in
                            // one transaction.
                            ChangedItemCollector collector = new ChangedItemCollector(map, staleVehicles);
                            SupportSQLiteDatabase tx = DatabaseManager.getDatabase(context);

                            tx.beginTransaction();
                            try {
                                DatabaseManager.queryEach(context, ParkingVehicle.class, collector);

                                for (ParkingVehicle vehicle : staleVehicles) {
                                    String[] bindArgs = new String[] { String.valueOf(vehicle.rowId) };
                                    DatabaseManager.deleteWhereWith(tx, ParkingViolation.class, "FK_ParkingVehicle=?", bindArgs);
                                    vehicle.delete(tx);
                                }

                                staleVehicles.clear();
                                tx.setTransactionSuccessful();
                            } finally {
                                tx.endTransaction();
                            }

                            // Whatever ids remain in the map after the collector pass are
                            // downloaded. replaceAdded is false because all added entries were
                            // already deleted above.
                            ArrayList<Long> ids2 = new ArrayList<>(map.keySet());
                            map.clear();

                            done = true;

                            // download in batches of at most 200 ids
                            while (!ids2.isEmpty() && done) {
                                int size = Math.min(ids2.size(), 200);
                                ArrayList<Long> list = new ArrayList<>(size);
                                int i = ids2.size() - 1;

                                for (int j = 0; j < size; j++) {
                                    list.add(ids2.get(i));
                                    ids2.remove(i);
                                    i--;
                                }

                                done = VehicleSync.upsertVehicles(context, list, false);
                            }
                        } else {
                            // Without a full change list the vehicle stage fails, and the
                            // violation stage is skipped.
                            done = false;
                        }

                    }

                    if (done) {
                        // The mark advances only after a complete pass. A failed run is therefore
                        // retried from the previous mark, or in full when there was none.
                        preferences.putIntValue(StringUtils.dateToInt(syncDate), context, "LAST_PARKING_VEHICLE_SYNC_DATE");
                    }
                }
            }

            if (done) {
                PreferenceStore preferences = ServiceLocator.preferences;

                // Without rules, all violations are cleared and the run counts as successful. The
                // vehicle stage above cleared the vehicles under the same condition.
                if (DatabaseManager.countRecords(context, ParkingViolationRule.class, null, null) == 0) {
                    DatabaseManager.deleteAllOf(context, ParkingViolation.class);
                    result = true;
                } else {
                    Date syncDate = StringUtils.currentDate(context);
                    // Uses the same scheme as the vehicle stage, with its own preference key.
                    int timestamp = preferences.readIntOrZero(context, "LAST_PARKING_VIOLATION_SYNC_DATE");

                    if (timestamp != 0) {
                        result = ViolationSync.syncViolationsSince(context, StringUtils.intToDate(timestamp));
                    } else {
                        // first sync: compare the full list of violations with the local ones
                        DataStore.ChangeSet group = ServiceLocator.syncInfo.getEventsForDate(null);

                        // If the full list cannot be fetched, result stays false and the mark is
                        // not written.
                        if (group != null && group.stamps != null) {
                            HashMap<Long, Date> map = new HashMap<>();

                            for (Pair<Long, Date> pair : group.stamps) {
                                map.put(pair.first, pair.second);
                            }

                            ArrayList<ParkingViolation> staleViolations = new ArrayList<>();
                            // The collector receives the violation stamps, and the violations it
                            // places in the list are deleted in one transaction.
                            StaleRecordCollector collector = new StaleRecordCollector(map, staleViolations);
                            SupportSQLiteDatabase tx = DatabaseManager.getDatabase(context);
                            tx.beginTransaction();

                            try {
                                DatabaseManager.queryEach(context, ParkingViolation.class, collector);

                                for (ParkingViolation violation : staleViolations) {
                                    violation.delete(tx);
                                }

                                staleViolations.clear();
                                tx.setTransactionSuccessful();
                            } finally {
                                tx.endTransaction();
                            }

                            // Ids still in the map are downloaded, and upsertViolations first
                            // pulls in any vehicles they refer to that are not yet stored.
                            ArrayList<Long> eventIds = new ArrayList<>(map.keySet());

                            map.clear();

                            result = true;

                            // download in batches of at most 200 ids
                            while (! eventIds.isEmpty() && result) {
                                int size = Math.min(eventIds.size(), 200);
                                ArrayList<Long> list = new ArrayList<>(size);
                                int i = eventIds.size() - 1;

                                for (int j = 0; j < size; j++) {
                                    list.add(eventIds.get(i));
                                    eventIds.remove(i);
                                    i--;
                                }

                                result = ViolationSync.upsertViolations(context, list);
                            }
                        }

                    }

                    if (result) {
                        // The mark is stored only on success, as in the vehicle stage, so a failed
                        // run repeats from the old mark.
                        preferences.putIntValue(StringUtils.dateToInt(syncDate), context, "LAST_PARKING_VIOLATION_SYNC_DATE");
                    }
                }
            }
        }

        return result;
    }
}
