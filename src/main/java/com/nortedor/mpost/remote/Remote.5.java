package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.LegacyTools;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.ParkingVehicleAddedDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingVehicleDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationRuleDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationSanctionDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationTypeDAE;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.IMobileGuardManager.ParkingVehicleMGE;
import com.nortedor.shared.IMobileGuardManager.ParkingViolationMGE;
import com.nortedor.shared.IMobileGuardManager.ParkingViolationRuleMGE;
import com.nortedor.shared.IMobileGuardManager.SyncLongEntityDataMGE;
import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Remote
{
    /**
     * Syncs parking violation rules, vehicles and violations between the server and the local
     * database. Every sync method reports success as a boolean.
     */
    public static class Parking
    {
        private static class ViolationRule
        {
            private ViolationRule() { };

            /**
             * Returns false for a null list, when an event of a kept rule fails to load, or when
             * the new or changed rules do not all load.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<Long, Date>> remoteIDsWithModifiedDate)
            {
                boolean result = false;

                if(remoteIDsWithModifiedDate != null)
                {
                    // If an ID appears twice, the later date wins.
                    Map<Long, Date> remoteIDsWithModifiedDateRef = new HashMap<Long, Date>();

                    for(Tools.Types.KeyValuePair<Long, Date> entry : remoteIDsWithModifiedDate)
                    {
                        remoteIDsWithModifiedDateRef.put(entry.getKey(), entry.getValue());
                    }

                    List<ParkingViolationRuleDAE> localRules = DataContext.findAll(context, ParkingViolationRuleDAE.class);

                    for(ParkingViolationRuleDAE localRule : localRules)
                    {
                        Date remoteRuleDate = remoteIDsWithModifiedDateRef.get(localRule.getId());
                        // A local rule absent from the remote list is compared against a null
                        // date. Every rule that does not match is deleted.
                        boolean unchanged = Tools.Dates.equals(remoteRuleDate, localRule.getStateDate(), true);

                        if(!unchanged)
                        {
                            localRule.delete(context);
                        }
                    }

                    // Read again after the deletions, so only the kept rules are walked.
                    localRules = DataContext.findAll(context, ParkingViolationRuleDAE.class);

                    boolean loaded = true;

                    for(ParkingViolationRuleDAE localRule : localRules)
                    {
                        String eventID = localRule.getEventID();

                        // Kept rules are removed from the map, so only new or changed IDs are
                        // requested from the server.
                        remoteIDsWithModifiedDateRef.remove(localRule.getId());

                        // Does not stop at the first failure, so every kept rule's event gets a
                        // load attempt.
                        if(!Tools.Strings.isEmpty(eventID) && !Event.ensureLoaded(context, eventID))
                        {
                            loaded = false;
                        }
                    }

                    if (loaded)
                    {
                        // A fresh list, since loadRules removes each loaded ID from it.
                        List<Long> remoteIDs = new ArrayList<Long>(remoteIDsWithModifiedDateRef.keySet());

                        result = loadRules(context, remoteIDs);
                    }
                }

                return result;
            }

            /**
             * Null or empty input returns true. Rules already stored are never updated here; only
             * missing ones are inserted.
             */
            private static boolean loadRules(final Context context, List<Long> remoteIDs)
            {
                boolean result = remoteIDs == null;

                if(remoteIDs != null)
                {
                    if (!remoteIDs.isEmpty())
                    {
                        IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                        List<ParkingViolationRuleMGE> remoteRules = mobileGuard.getParkingViolationRulesDetails(remoteIDs);

                        if(remoteRules != null)
                        {
                            // Local types and sanctions are indexed by ID, so rules referring to
                            // unknown ones are skipped instead of inserted.
                            List<ParkingViolationTypeDAE> localTypes = DataContext.findAll(context, ParkingViolationTypeDAE.class);

                            Map<Long, ParkingViolationTypeDAE> localTypeRefs = new HashMap<Long, ParkingViolationTypeDAE>();

                            for (ParkingViolationTypeDAE localType : localTypes)
                            {
                                localTypeRefs.put(localType.getId(), localType);
                            }

                            List<ParkingViolationSanctionDAE> localSanctions = DataContext.findAll(context, ParkingViolationSanctionDAE.class);

                            Map<Long, ParkingViolationSanctionDAE> localSanctionRefs = new HashMap<Long, ParkingViolationSanctionDAE>();

                            for (ParkingViolationSanctionDAE localSanction : localSanctions)
                            {
                                localSanctionRefs.put(localSanction.getId(), localSanction);
                            }

                            boolean eventsLoaded = true;

                            // Stops at the first event that cannot be loaded
                            for(ParkingViolationRuleMGE remoteRule : remoteRules)
                            {
                                String eventID = remoteRule.EventID;

                                if(!Tools.Strings.isEmpty(eventID))
                                {
                                    if(!Event.ensureLoaded(context, eventID))
                                    {
                                        eventsLoaded = false;
                                        break;
                                    }
                                }
                            }

                            // Rules are written only when every referenced event is loaded.
                            if(eventsLoaded)
                            {
                                SupportSQLiteDatabase localDatabase = DataContext.getDatabase(context);

                                localDatabase.beginTransaction();

                                try
                                {
                                    for (ParkingViolationRuleMGE remoteRule : remoteRules)
                                    {
                                        ParkingViolationRuleDAE localRule = new ParkingViolationRuleDAE();

                                        if (localTypeRefs.containsKey(remoteRule.ParkingViolationTypeID))
                                        {
                                            // A rule without a sanction needs only a known type.
                                            if (remoteRule.ParkingViolationSanctionID == null || localSanctionRefs.containsKey(remoteRule.ParkingViolationSanctionID))
                                            {
                                                if (!localRule.load(localDatabase, remoteRule.Id))
                                                {
                                                    localRule.setId(remoteRule.Id);
                                                    localRule.setViolationTypeID(remoteRule.ParkingViolationTypeID);
                                                    localRule.setViolationSanctionID(remoteRule.ParkingViolationSanctionID);
                                                    // An empty event ID is stored as null.
                                                    localRule.setEventID(!Tools.Strings.isEmpty(remoteRule.EventID) ? remoteRule.EventID : null);
                                                    localRule.setMinOccurrences(remoteRule.MinOccurrences);
                                                    localRule.setMaxOccurrences(remoteRule.MaxOccurrences);
                                                    localRule.setActive(remoteRule.Active);
                                                    localRule.setStateDate(remoteRule.StateDate);
                                                    localRule.insert(localDatabase);
                                                }
                                            }
                                        }

                                        // Uses the Long overload, so the ID is removed by value
                                        // and not by index. A rule skipped for an unknown type or
                                        // sanction is still removed here, so it does not make the
                                        // load fail. An ID only stays in the list if the server
                                        // sent no details for it.
                                        remoteIDs.remove(Long.valueOf(remoteRule.Id));
                                    }

                                    localDatabase.setTransactionSuccessful();
                                }
                                finally
                                {
                                    localDatabase.endTransaction();
                                }
                            }
                        }

                        // True only when every requested ID came back from the server. If the
                        // event loop stopped early, nothing was inserted and the list still holds
                        // all IDs, so this is false.
                        result = remoteIDs.isEmpty();
                    }
                    else
                    {
                        result = true;
                    }
                }

                return result;
            }

        } //ViolationRule

        /**
         * The last successful sync time is kept as a posix value under
         * LAST_PARKING_VEHICLE_SYNC_DATE.
         */
        public static class Vehicle
        {

            public static boolean synchronize(Context context)
            {
                IPersistentStorage persistentStorage = Repository.getPersistentManager();
                boolean result = false;

                // With no local violation rules, the violation, vehicle and added-vehicle tables
                // are emptied and success is returned. The stored sync date is not touched.
                if(DataContext.getRowCount(context, ParkingViolationRuleDAE.class) == 0)
                {
                    DataContext.deleteTable(context, ParkingViolationDAE.class);
                    DataContext.deleteTable(context, ParkingVehicleDAE.class);
                    DataContext.deleteTable(context, ParkingVehicleAddedDAE.class);

                    result = true;
                }
                else
                {
                    // Server time is taken before contacting the server and stored only on
                    // success, so changes made while this sync runs fall inside the next diff
                    // window.
                    Date syncDate = Tools.Dates.getServerNow(context);
                    // A stored value of 0 means no sync has completed yet, which forces a full
                    // sync.
                    int syncPosix = persistentStorage.getInt(context, "LAST_PARKING_VEHICLE_SYNC_DATE");

                    if(syncPosix != 0)
                    {
                        Date lastSynDate = Tools.Dates.getDateFromPosix(syncPosix);

                        result = synchronizeDiff(context, lastSynDate);
                    }
                    else
                    {
                        result = synchronizeFull(context);
                    }

                    if(result)
                    {
                        persistentStorage.setInt(context, "LAST_PARKING_VEHICLE_SYNC_DATE", Tools.Dates.getPosix(syncDate));
                    }
                }

                return result;
            }

            private static boolean synchronizeFull(Context context)
            {
                IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                // No since date is given here, unlike synchronizeDiff.
                SyncLongEntityDataMGE remoteSync = mobileGuard.getParkingVehicles(null);
                boolean result = false;
                Map<Long, Date> remoteRefs;
                List<ParkingVehicleDAE> localVehiclesToDelete;

                // A null response or a null active list returns false and leaves local data as it
                // was.
                if(remoteSync != null)
                {
                    if(remoteSync.ActiveDatedLongEntities != null)
                    {
                        // Full sync clears every pending added vehicle up front, outside the
                        // transaction below. loadVehicles is then called without ensureAdded,
                        // since nothing is left to remove.
                        DataContext.deleteTable(context, ParkingVehicleAddedDAE.class);

                        remoteRefs = new HashMap<Long, Date>();

                        for (Tools.Types.KeyValuePair<Long, Date> remote : remoteSync.ActiveDatedLongEntities)
                        {
                            remoteRefs.put(remote.getKey(), remote.getValue());
                        }

                        localVehiclesToDelete = new ArrayList<ParkingVehicleDAE>();

                        DataContext.IForEachAction action = new DataContext.IForEachAction<ParkingVehicleDAE>()
                        {
                            @Override
                            public void apply(Context context, ParkingVehicleDAE local)
                            {
                                Long localID = local.getId();
                                Date remoteDate = remoteRefs.get(localID);
                                // A vehicle absent from the remote list is compared against a null
                                // date. Unchanged vehicles are dropped from remoteRefs, so only
                                // new or changed ones are fetched afterwards.
                                boolean unchanged = Tools.Dates.equals(remoteDate, local.getStateDate(), true);
                                if(!unchanged)
                                {
                                    localVehiclesToDelete.add(local);
                                }
                                else
                                {
                                    remoteRefs.remove(local.getId());
                                }
                            }
                        };

                        SupportSQLiteDatabase localDatabase = DataContext.getDatabase(context);

                        localDatabase.beginTransaction();

                        try
                        {
                            // Vehicles are only collected during the walk and deleted after it, so
                            // the table is not changed while forEach iterates over it.
                            DataContext.forEach(context, ParkingVehicleDAE.class, action);

                            for (ParkingVehicleDAE localVehicleToDelete : localVehiclesToDelete)
                            {
                                // A vehicle's violations are removed before the vehicle itself,
                                // matched on FK_ParkingVehicle.
                                DataContext.deleteTable(localDatabase, ParkingViolationDAE.class, "FK_ParkingVehicle=?", new String[]{ String.valueOf(localVehicleToDelete.getId()) });
                                localVehicleToDelete.delete(localDatabase);
                            }

                            localVehiclesToDelete.clear();

                            localDatabase.setTransactionSuccessful();
                        }
                        finally
                        {
                            localDatabase.endTransaction();
                        }

                        final int MAX_CHUNK_LENGTH = 200;

                        // Only IDs that are new on the server, or whose state date changed, remain
                        // here.
                        ArrayList<Long> remoteIDs = new ArrayList<Long>(remoteRefs.keySet());

                        remoteRefs.clear();

                        result = true;

                        // Loads the remaining vehicles in chunks, taken from the end of the list
                        while (!remoteIDs.isEmpty() && result)
                        {
                            // With 450 IDs this gives chunks of 200, 200 and 50. The loop stops
                            // after the first chunk that does not load in full.
                            int chunkLength = remoteIDs.size() < MAX_CHUNK_LENGTH ? remoteIDs.size() : MAX_CHUNK_LENGTH;
                            List<Long> chunkRemoteIDs = new ArrayList<Long>(chunkLength);

                            // Each ID is taken from the end, so every removal drops the last
                            // ArrayList element without shifting the others.
                            for (int i = 0, j = remoteIDs.size() - 1; i < chunkLength; ++i, --j)
                            {
                                Long remoteID = remoteIDs.get(j);

                                chunkRemoteIDs.add(remoteID);

                                remoteIDs.remove(j);
                            }

                            result = loadVehicles(context, chunkRemoteIDs, false) && result;
                        }
                    }
                }

                return result;
            }

            public static boolean synchronizeDiff(Context context, Date lastSynDate)
            {
                IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                // One minute earlier than the last sync, so that no change is missed
                Date remoteLastSyncForDataWindowEnsurance = lastSynDate != null ? new Date(lastSynDate.getTime() - 60000L) : null;
                SyncLongEntityDataMGE remoteSync = mobileGuard.getParkingVehicles(remoteLastSyncForDataWindowEnsurance);
                boolean result = false;

                if(remoteSync != null)
                {
                    // Vehicles reported inactive are deleted together with their violations. IDs
                    // not stored locally are ignored.
                    if (!remoteSync.InactiveLongEntities.isEmpty())
                    {
                        ParkingVehicleDAE localInactive = new ParkingVehicleDAE();

                        for (Long remoteVehicleID : remoteSync.InactiveLongEntities)
                        {
                            if (localInactive.load(context, remoteVehicleID.longValue()))
                            {
                                String localID = String.valueOf(localInactive.getId());
                                DataContext.deleteTable(context, ParkingViolationDAE.class, "FK_ParkingVehicle=?", new String[]{ localID });
                                localInactive.delete(context);
                            }
                        }
                    }

                    List<Long> remoteActiveValidIDs = new ArrayList<Long>();

                    if (!remoteSync.ActiveDatedLongEntities.isEmpty())
                    {
                        ParkingVehicleDAE local = new ParkingVehicleDAE();

                        for (Tools.Types.KeyValuePair<Long, Date> remoteActive : remoteSync.ActiveDatedLongEntities)
                        {
                            // A local vehicle whose state date differs is deleted with its
                            // violations and queued for reload. An unknown ID is queued as new. An
                            // unchanged vehicle is skipped.
                            if (local.load(context, remoteActive.getKey().longValue()))
                            {
                                boolean unchanged = Tools.Dates.equals(remoteActive.getValue(), local.getStateDate(), true);
                                if(!unchanged)
                                {
                                    DataContext.deleteTable(context, ParkingViolationDAE.class, "FK_ParkingVehicle=?", new String[]{ String.valueOf(local.getId()) });

                                    local.delete(context);

                                    remoteActiveValidIDs.add(remoteActive.getKey());
                                }
                            }
                            else
                            {
                                remoteActiveValidIDs.add(remoteActive.getKey());
                            }
                        }
                    }

                    result = true;

                    final int MAX_CHUNK_LENGTH = 200;

                    while (!remoteActiveValidIDs.isEmpty() && result)
                    {
                        // With 450 IDs this gives chunks of 200, 200 and 50, each taken from the
                        // end of the list. The loop stops after the first chunk that fails.
                        int chunkLength = remoteActiveValidIDs.size() < MAX_CHUNK_LENGTH ? remoteActiveValidIDs.size() : MAX_CHUNK_LENGTH;
                        List<Long> chunkRemoteIDs = new ArrayList<Long>(chunkLength);

                        for (int i = 0, j = remoteActiveValidIDs.size() - 1; i < chunkLength; ++i, --j)
                        {
                            Long remoteID = remoteActiveValidIDs.get(j);

                            chunkRemoteIDs.add(remoteID);

                            remoteActiveValidIDs.remove(j);
                        }

                        // ensureAdded is true, so each newly inserted vehicle removes any pending
                        // added vehicle with the same formatted plate.
                        result = loadVehicles(context, chunkRemoteIDs, true) && result;
                    }
                }

                return result;
            }

            /**
             * Fetches only the vehicles not yet stored locally. A null set returns true, and if
             * all are present the empty list also yields true.
             */
            private static boolean ensureVehicles(Context context, Set<Long> remoteIDs)
            {
                boolean result = remoteIDs == null;

                if(remoteIDs != null)
                {
                    ParkingVehicleDAE localVehicle = new ParkingVehicleDAE();
                    List<Long> remoteIDsToLoad = new ArrayList<Long>();


                    for(Long remoteID : remoteIDs)
                    {
                        if(!localVehicle.load(context, remoteID.longValue()))
                        {
                            remoteIDsToLoad.add(remoteID);
                        }
                    }

                    result = loadVehicles(context, remoteIDsToLoad, false);
                }

                return result;
            }

            /**
             * The IDs passed here are vehicle IDs. Null or empty input returns true. A null server
             * reply leaves the list intact and returns false.
             */
            private static boolean loadVehicles(Context context, List<Long> remoteRuleIDs, boolean ensureAdded)
            {
                boolean result = remoteRuleIDs == null;

                if(remoteRuleIDs != null)
                {
                    if(!remoteRuleIDs.isEmpty())
                    {
                        IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                        List<ParkingVehicleMGE> remoteVehicles = mobileGuard.getParkingVehiclesDetails(remoteRuleIDs);

                        if(remoteVehicles != null)
                        {
                            SupportSQLiteDatabase localDatabase = DataContext.getDatabase(context);

                            localDatabase.beginTransaction();

                            try
                            {
                                for (ParkingVehicleMGE remoteVehicle : remoteVehicles)
                                {
                                    ParkingVehicleDAE localVehicle = new ParkingVehicleDAE();

                                    // Unlike rules and violations, a vehicle that is already
                                    // stored is updated in place.
                                    if (!localVehicle.load(localDatabase, remoteVehicle.Id))
                                    {
                                        // The plate is kept twice: as received for display, and in
                                        // formatted form, which is also what the pending added
                                        // vehicle is matched on.
                                        final String formattedLicensePlate = LegacyTools.Strings.Format.getLicensePlate(remoteVehicle.LicensePlate);

                                        localVehicle.setId(remoteVehicle.Id);
                                        localVehicle.setMake(remoteVehicle.Make);
                                        localVehicle.setModel(remoteVehicle.Model);
                                        localVehicle.setColor(remoteVehicle.Color);
                                        localVehicle.setPersonID(remoteVehicle.PersonID);
                                        localVehicle.setDisplayLicensePlate(remoteVehicle.LicensePlate);
                                        localVehicle.setLicensePlate(formattedLicensePlate);
                                        localVehicle.setStateDate(remoteVehicle.StateDate);

                                        localVehicle.insert(localDatabase);

                                        if (ensureAdded)
                                        {
                                            ParkingVehicleAddedDAE localAddedVehicle = DataContext.findFirst(context, ParkingVehicleAddedDAE.class, "LicensePlate=?", formattedLicensePlate, null);

                                            if (localAddedVehicle != null)
                                            {
                                                localAddedVehicle.delete(localDatabase);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        localVehicle.setMake(remoteVehicle.Make);
                                        localVehicle.setModel(remoteVehicle.Model);
                                        localVehicle.setColor(remoteVehicle.Color);
                                        localVehicle.setPersonID(remoteVehicle.PersonID);
                                        localVehicle.setDisplayLicensePlate(remoteVehicle.LicensePlate);
                                        localVehicle.setLicensePlate(LegacyTools.Strings.Format.getLicensePlate(remoteVehicle.LicensePlate));
                                        localVehicle.setStateDate(remoteVehicle.StateDate);

                                        localVehicle.update(localDatabase);
                                    }

                                    // Uses the Long overload to remove by value. The caller's list
                                    // is emptied as vehicles arrive, so what is left afterwards is
                                    // the set of IDs the server did not return.
                                    remoteRuleIDs.remove(Long.valueOf(remoteVehicle.Id));
                                }

                                localDatabase.setTransactionSuccessful();
                            }
                            finally
                            {
                                localDatabase.endTransaction();
                            }
                        }

                        result = remoteRuleIDs.isEmpty();
                    }
                    else
                    {
                        result = true;
                    }

                }

                return result;
            }

            private Vehicle()
            {
            }

        } //Vehicle


        /**
         * The last successful sync time is kept as a posix value under
         * LAST_PARKING_VIOLATION_SYNC_DATE.
         */
        public static class Violation
        {
            private Violation()
            {
            }

            public static boolean synchronize(Context context)
            {
                IPersistentStorage persistentStorage = Repository.getPersistentManager();
                boolean result = false;

                // With no local rules, only the violation table is emptied. The stored sync date
                // is left unchanged.
                if(DataContext.getRowCount(context, ParkingViolationRuleDAE.class) == 0)
                {
                    DataContext.deleteTable(context, ParkingViolationDAE.class);
                    result = true;
                }
                else
                {
                    // lastSyncDate is the new server time, taken before the sync. lastSynDate is
                    // the stored one. Only the first is saved, and only on success.
                    Date lastSyncDate = Tools.Dates.getServerNow(context);
                    int syncPosix = persistentStorage.getInt(context, "LAST_PARKING_VIOLATION_SYNC_DATE");
                    Date lastSynDate;

                    if(syncPosix != 0)
                    {
                        lastSynDate = Tools.Dates.getDateFromPosix(syncPosix);

                        result = synchronizeDiff(context, lastSynDate);
                    }
                    else
                    {
                        result = synchronizeFull(context);
                    }

                    if (result)
                    {
                        persistentStorage.setInt(context, "LAST_PARKING_VIOLATION_SYNC_DATE", Tools.Dates.getPosix(lastSyncDate));
                    }
                }

                return result;
            }

            private static boolean synchronizeFull(final Context context)
            {
                boolean result = false;

                Date remoteSinceDate = null;
                IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                // No since date is given here, unlike synchronizeDiff.
                SyncLongEntityDataMGE remoteSync = mobileGuard.getParkingViolations(remoteSinceDate);
                Map<Long, Date> remoteActiveValidIDsWithModified;
                List<Long> remoteActiveValidIDs;

                if(remoteSync != null)
                {
                    // A null response or a null active list returns false without touching local
                    // data.
                    if(remoteSync.ActiveDatedLongEntities != null)
                    {
                        remoteActiveValidIDsWithModified = new HashMap<Long, Date>();
                        for(Tools.Types.KeyValuePair<Long, Date> remote : remoteSync.ActiveDatedLongEntities)
                        {
                            remoteActiveValidIDsWithModified.put(remote.getKey(), remote.getValue());
                        }

                        final List<ParkingViolationDAE> localViolationsToDelete = new ArrayList<ParkingViolationDAE>();

                        // Violations absent from the remote list are compared against a null date.
                        // Unchanged ones are dropped from the map, so only new or changed IDs are
                        // loaded.
                        DataContext.IForEachAction action = new DataContext.IForEachAction<ParkingViolationDAE>()
                        {
                            @Override
                            public void apply(Context context, ParkingViolationDAE local)
                            {
                                Long localID = local.getId();
                                Date remoteDate = remoteActiveValidIDsWithModified.get(localID);
                                // Violations are compared by their event date rather than by a
                                // state date.
                                boolean unchanged = Tools.Dates.equals(remoteDate, local.getDate(), true);
                                if(!unchanged)
                                {
                                    localViolationsToDelete.add(local);
                                }
                                else
                                {
                                    remoteActiveValidIDsWithModified.remove(localID);
                                }
                            }
                        };

                        SupportSQLiteDatabase localDatabase = DataContext.getDatabase(context);

                        localDatabase.beginTransaction();

                        try
                        {
                            DataContext.forEach(context, ParkingViolationDAE.class, action);
                            for(ParkingViolationDAE localViolationToDelete : localViolationsToDelete)
                            {
                                // Only the violation rows are removed. The vehicles they referred
                                // to stay.
                                localViolationToDelete.delete(localDatabase);
                            }
                            localViolationsToDelete.clear();
                            localDatabase.setTransactionSuccessful();
                        }
                        finally
                        {
                            localDatabase.endTransaction();
                        }

                        // Only IDs that are new on the server, or whose event date changed, remain
                        // here.
                        remoteActiveValidIDs = new ArrayList<Long>(remoteActiveValidIDsWithModified.keySet());

                        remoteActiveValidIDsWithModified.clear();

                        final int MAX_CHUNK_LENGTH = 200;

                        result = true;

                        // Loads the remaining violations in chunks, taken from the end of the list
                        while (!remoteActiveValidIDs.isEmpty() && result)
                        {
                            int chunkLength = remoteActiveValidIDs.size() < MAX_CHUNK_LENGTH ? remoteActiveValidIDs.size() : MAX_CHUNK_LENGTH;
                            List<Long> chunkRemoteIDs = new ArrayList<Long>(chunkLength);

                            for (int i = 0, j = remoteActiveValidIDs.size() - 1; i < chunkLength; ++i, --j)
                            {
                                Long remoteID = remoteActiveValidIDs.get(j);

                                chunkRemoteIDs.add(remoteID);

                                remoteActiveValidIDs.remove(j);
                            }

                            result = loadViolations(context, chunkRemoteIDs) && result;
                        }
                    }

                }


                return result;
            }

            public static boolean synchronizeDiff(Context context, Date lastSynDate)
            {
                IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                // One minute earlier than the last sync, so that no change is missed
                Date remoteLastSyncForDataWindowEnsurance = lastSynDate != null ? new Date(lastSynDate.getTime() - 60000L) : null;
                SyncLongEntityDataMGE remoteSync = mobileGuard.getParkingViolations(remoteLastSyncForDataWindowEnsurance);
                boolean result = false;

                if(remoteSync != null)
                {
                    // Inactive violations are deleted if present. Their vehicles are left in
                    // place.
                    if (!remoteSync.InactiveLongEntities.isEmpty())
                    {
                        ParkingViolationDAE localInactive = new ParkingViolationDAE();

                        for (Long remoteID : remoteSync.InactiveLongEntities)
                        {
                            if (localInactive.load(context, remoteID.longValue()))
                            {
                                localInactive.delete(context);
                            }
                        }
                    }

                    List<Long> remoteActiveValidIDs = new ArrayList<Long>();

                    if (!remoteSync.ActiveDatedLongEntities.isEmpty())
                    {
                        ParkingViolationDAE local = new ParkingViolationDAE();

                        for (Tools.Types.KeyValuePair<Long, Date> remoteActive : remoteSync.ActiveDatedLongEntities)
                        {
                            if (local.load(context, remoteActive.getKey().longValue()))
                            {
                                boolean unchanged = Tools.Dates.equals(remoteActive.getValue(), local.getDate(), true);
                                if(!unchanged)
                                {
                                    local.delete(context);

                                    remoteActiveValidIDs.add(remoteActive.getKey());
                                }
                            }
                            else
                            {
                                remoteActiveValidIDs.add(remoteActive.getKey());
                            }
                        }
                    }

                    result = true;

                    final int MAX_CHUNK_LENGTH = 200;

                    while (!remoteActiveValidIDs.isEmpty() && result)
                    {
                        // With 450 IDs this gives chunks of 200, 200 and 50, each taken from the
                        // end of the list. The loop stops after the first chunk that fails.
                        int chunkLength = remoteActiveValidIDs.size() < MAX_CHUNK_LENGTH ? remoteActiveValidIDs.size() : MAX_CHUNK_LENGTH;
                        List<Long> chunkRemoteIDs = new ArrayList<Long>(chunkLength);

                        for (int i = 0, j = remoteActiveValidIDs.size() - 1; i < chunkLength; ++i, --j)
                        {
                            Long remoteID = remoteActiveValidIDs.get(j);

                            chunkRemoteIDs.add(remoteID);

                            remoteActiveValidIDs.remove(j);
                        }

                        result = loadViolations(context, chunkRemoteIDs) && result;
                    }
                }

                return result;
            }

            private static boolean loadViolations(Context context, List<Long> remoteRuleIDs)
            {
                boolean result = remoteRuleIDs == null;

                if(remoteRuleIDs != null)
                {
                    if(!remoteRuleIDs.isEmpty())
                    {
                        IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                        List<ParkingViolationMGE> remoteViolations = mobileGuard.getParkingViolationsDetails(remoteRuleIDs);

                        if(remoteViolations != null)
                        {
                            Set<Long> remoteVehicleIDs = new HashSet<Long>();

                            for (ParkingViolationMGE remoteViolation : remoteViolations)
                            {
                                // The set keeps each vehicle ID once, even when several violations
                                // share it.
                                remoteVehicleIDs.add(remoteViolation.VehicleID);
                            }

                            // Every referenced vehicle must exist locally before any violation is
                            // inserted. If that fails, nothing is inserted, and because the list
                            // is not empty the result is false.
                            if(Vehicle.ensureVehicles(context, remoteVehicleIDs))
                            {
                                SupportSQLiteDatabase localDatabase = DataContext.getDatabase(context);

                                localDatabase.beginTransaction();

                                try
                                {
                                    for (ParkingViolationMGE remoteViolation : remoteViolations)
                                    {
                                        ParkingViolationDAE localViolation = new ParkingViolationDAE();

                                        // Violations already stored are left unchanged. Only
                                        // missing ones are inserted.
                                        if (!localViolation.load(localDatabase, remoteViolation.Id))
                                        {
                                            localViolation.setId(remoteViolation.Id);
                                            localViolation.setVehicleID(remoteViolation.VehicleID);
                                            localViolation.setViolationTypeID(remoteViolation.ViolationTypeID);
                                            localViolation.setViolationSanctionID(remoteViolation.ViolationSanctionID);
                                            // A violation without a linked tag gets a null tag
                                            // reference.
                                            localViolation.setLinkedTagReference(remoteViolation.LinkedTag != null ? remoteViolation.LinkedTag.TagID : null);
                                            localViolation.setConsideredCount(remoteViolation.ConsideredCount);
                                            localViolation.setDate(remoteViolation.EventDate);

                                            localViolation.insert(localDatabase);
                                        }

                                        // Uses the Long overload to remove by value. What remains
                                        // are IDs the server did not return.
                                        remoteRuleIDs.remove(Long.valueOf(remoteViolation.Id));
                                    }

                                    localDatabase.setTransactionSuccessful();
                                }
                                finally
                                {
                                    localDatabase.endTransaction();
                                }
                            }
                        }

                        result = remoteRuleIDs.isEmpty();
                    }
                    else
                    {
                        result = true;
                    }

                }

                return result;
            }

        } //Violation
    }
}
