/*
 * Keeps the local database's visitor data in step with the server reached through
 * Repository.getMobileGuardManager(), with one nested holder each for visits, visit permissions,
 * planned visits and visitor tags, plus a shared UI value and a visit-type query. Each
 * synchronizing holder follows the same path: fetch id-to-state-date pairs from the server, delete
 * local rows whose state date no longer matches, then request details for the remaining ids in
 * fixed-size batches and insert or update them inside a database transaction. Permissions and tags
 * keep a last-sync time in persistent storage so that later runs can ask only for changes, while
 * visits and planned visits compare the full server list on every run. Visit and planned-visit
 * loads first ensure the referenced persons and visit types exist locally, and tag loads ensure
 * the referenced persons. Changes to visits and planned visits are announced with a broadcast.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.nortedor.mpost.business.dom.VisitCustomFieldValueBSE;
import com.nortedor.mpost.business.dom.VisitMaterialBSE;
import com.nortedor.mpost.business.dom.VisitVehicleBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.PlannedVisitDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.mpost.dataaccess.dom.VisitDAE;
import com.nortedor.mpost.dataaccess.dom.VisitIdentifierDAE;
import com.nortedor.mpost.dataaccess.dom.VisitPermissionDAE;
import com.nortedor.mpost.dataaccess.dom.VisitTypeDAE;
import com.nortedor.mpost.remote.Remote;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IMobileGuardManager;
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

/**
 * Static-only holder: the private constructor blocks instances, and all work happens in the nested
 * static classes against the database and persistent storage.
 */
public final class VisitorManager
{
    private VisitorManager()
    {
    }

    /**
     * Mirrors the server's current visits into VisitDAE rows and their VisitIdentifierDAE child
     * rows, which are linked through FK_Visit.
     */
    public static class Visit
    {
        private Visit()
        {
        }

        /**
         * Runs a visit sync only when a session exists and has the visitor feature on. The result
         * reports whether polling was allowed, not how the sync went: true for a null context or
         * no session (nothing is done), false when the feature is off, and true after synchronize
         * has run, whatever synchronize returned.
         */
        public static boolean performPolling(Context context)
        {
            boolean success = true;

            if (context != null)
            {
                SessionDAE session = SessionManager.getSession();

                if (session != null)
                {
                    if (session.getVisitorEnabled())
                        synchronize(context);
                    else
                        success = false;
                }
            }

            return success;
        }

        /**
         * Synchronize the visits
         *
         * @param context The android context.
         * @return true if all visits are loaded, false if not.
         */
        public static synchronized boolean synchronize(Context context)
        {
            // synchronize is declared synchronized on the Visit class, so two visit syncs never
            // run at once. updated becomes true once any local row is deleted or any batch is
            // stored, and it alone decides whether the change broadcast is sent at the end.
            boolean updated = false;

            // Step #0 : Get the server entity dates...
            List<Tools.Types.KeyValuePair<String, Date>> serverEntityDates = Repository.getMobileGuardManager().getVisitors();

            // Left unassigned here because each branch sets it; the else branch makes it false
            // when the server list could not be fetched and returned null.
            boolean success;

            if (serverEntityDates != null)
            {
                /// --------------------
                // Step #1 : Synchronize the visits

                Map<String, Date> _serverEntityDates = new HashMap<>();

                // Copies the pairs into a map keyed by visit id; if the server sends the same id
                // twice, the later date overwrites the earlier one.
                for(Tools.Types.KeyValuePair<String, Date> entityDate : serverEntityDates)
                {
                    _serverEntityDates.put(entityDate.getKey(), entityDate.getValue());
                }

                // This is the same map object, not a copy: the callback removes matched ids from
                // it, which shrinks _serverEntityDates, so only new or changed ids are left for
                // the batch load below.
                final Map<String, Date> finalServerEntityDates = _serverEntityDates;

                List<VisitDAE> _toDeletes = new ArrayList<>();

                // Called once per local visit. A row whose stored state date differs from the
                // server's is queued for deletion; an id that the server did not list is compared
                // against the null that Map.get returns for it. A row that matches stays, and its
                // id leaves the map so it is not fetched again.
                DataContext.IForEachAction<VisitDAE> action = new DataContext.IForEachAction<VisitDAE>(){
                    @Override
                    public void apply(Context callbackContext, VisitDAE entity)
                    {
                        // Is the entity still valid ?
                        String id = entity.getId();

                        Date serverStateDate = finalServerEntityDates.get(id);

                        Date localStateDate = entity.getStateDate();

                        if (! Tools.Dates.equals(serverStateDate, localStateDate, true))
                            _toDeletes.add(entity);
                        else
                            finalServerEntityDates.remove(entity.getId());
                    }
                };

                SupportSQLiteDatabase database = DataContext.getDatabase(context);

                // The child deletes and the visit deletes share one transaction; if anything
                // throws before setTransactionSuccessful, endTransaction in the finally block
                // rolls all of them back.
                database.beginTransaction();

                try
                {
                    DataContext.forEach(context, VisitDAE.class, action);

                    for(VisitDAE visit_toDelete : _toDeletes)
                    {
                        // Identifier rows reference their visit through FK_Visit and are deleted
                        // before the visit row itself, so no identifiers are left behind for a
                        // removed visit.
                        DataContext.deleteTable(database, VisitIdentifierDAE.class, "FK_Visit=?", new String[]{visit_toDelete.getId()});
                        visit_toDelete.delete(database);
                    }

                    // Any deletion counts as a change. A visit whose date no longer matches is
                    // deleted here and, if the server still lists it, its id is still in the map
                    // and it is reloaded below.
                    updated = ! _toDeletes.isEmpty();

                    _toDeletes.clear();

                    database.setTransactionSuccessful();
                }
                finally
                {
                    database.endTransaction();
                }

                // Step #3 : Now we perform the insert/update
                List<String> ids = new ArrayList<>(_serverEntityDates.keySet());

                // The ids were already copied into the list above, so clearing the map loses
                // nothing that the batch loop needs.
                _serverEntityDates.clear();

                success = true;

                // Batches of at most 20 ids are taken from the end of the list, which keeps each
                // ArrayList removal cheap. The loop stops at the first batch that fails and leaves
                // the rest for a later run; for example, 45 ids give batches of 20, 20 and 5.
                while (!ids.isEmpty() && success)
                {
                    int batchSize = 20;

                    if (ids.size() < batchSize)
                        batchSize = ids.size() ;

                    List<String> tainted = new ArrayList<>(batchSize);

                    // pos starts at the last index and moves down as each element is removed, so
                    // it always points at the current last element of ids.
                    int pos = ids.size() - 1;

                    for (int i = 0; i < batchSize; i++)
                    {
                        tainted.add(ids.get(pos));

                        ids.remove(pos);

                        pos--;
                    }

                    // loadVisits removes each id it stores from tainted, so a true result means
                    // every id in this batch was written.
                    success = loadVisits(context, tainted);

                    // A successful batch marks the run as a change even when the delete step
                    // removed nothing; a failed batch leaves updated as it was.
                    updated |= success;
                }
            }
            else
                success = false;

            // The broadcast is also sent after a partial run, when rows were deleted or some
            // batches stored before a later batch failed.
            if (updated)
                BroadcastManager.send(context, "Broadcast.VISITOR_CHANGE");

            return success;
        }

        /**
         * Load the visits contents.
         *
         * @param context The Android context.
         * @param ids     The identifiers of the visits.
         * @return The load request status.
         */
        private static boolean loadVisits(Context context, List<String> ids)
        {
            // A null or empty id list loads nothing and reports success.
            boolean success = true;

            if (ids != null && !ids.isEmpty())
            {
                // One server call returns the details for the whole batch. A null reply makes the
                // method return false, because no id gets removed from ids.
                List<IMobileGuardManager.VisitMGE> source = Repository.getMobileGuardManager().getVisitorsDetails(ids);

                if (source != null)
                {
                    // Ensure the employees and visitors
                    Set<String> visitPersonIDs = new HashSet<>();
                    // The sets drop repeated ids, so a person or visit type shared by several
                    // visits is requested once; null or empty ids are skipped by the isEmpty
                    // checks.
                    Set<String> visitVisitTypeIDs = new HashSet<>();

                    for (IMobileGuardManager.VisitMGE visit : source)
                    {
                        if (!Tools.Strings.isEmpty(visit.VisitTypeID))
                            visitVisitTypeIDs.add(visit.VisitTypeID);

                        if (!Tools.Strings.isEmpty(visit.EmployeeID))
                            visitPersonIDs.add(visit.EmployeeID);

                        if (!Tools.Strings.isEmpty(visit.VisitorID))
                            visitPersonIDs.add(visit.VisitorID);
                    }

                    // Referenced persons and visit types must exist locally before any visit is
                    // written. If either call returns false, nothing from this batch is stored and
                    // the method returns false; the && skips the visit-type call when the person
                    // step already failed.
                    if (
                            PersonManager.ensurePersons(context, visitPersonIDs) &&
                                    Remote.VisitType.ensureVisitTypes(context, visitVisitTypeIDs)
                    )
                    {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);

                        database.beginTransaction();

                        try
                        {
                            // Now we add (or update) the visits...
                            for (IMobileGuardManager.VisitMGE visit : source)
                            {
                                // Is the visit contents already available ?
                                VisitDAE visitDAE = new VisitDAE();

                                // load fills visitDAE when a row with this id exists. Its result
                                // chooses between insert, which also sets the id, and update,
                                // which keeps the id that was loaded.
                                boolean _isAvailable = visitDAE.load(database, visit.Id);

                                if (!_isAvailable)
                                {
                                    visitDAE.setId(visit.Id);
                                    visitDAE.setVisitTypeID(visit.VisitTypeID);
                                    visitDAE.setStartDate(visit.StartDate);

                                    // Only 1 is kept as 1; any other server value, such as 2 or
                                    // -1, is stored as 0.
                                    visitDAE.setDirection(visit.Direction == 1 ? 1 : 0);

                                    visitDAE.setEmployeeID(visit.EmployeeID);
                                    visitDAE.setVisitorID(visit.VisitorID);

                                    visitDAE.setCustomFieldValue(visit.CustomFieldValue);

                                    // This stored state date is what the next synchronize compares
                                    // against the server's date to decide whether to keep or
                                    // reload the visit.
                                    visitDAE.setStateDate(visit.StateDate);

                                    visitDAE.insert(database);
                                }
                                else
                                {
                                    visitDAE.setVisitTypeID(visit.VisitTypeID);
                                    visitDAE.setStartDate(visit.StartDate);

                                    visitDAE.setDirection(visit.Direction == 1 ? 1 : 0);

                                    visitDAE.setEmployeeID(visit.EmployeeID);
                                    visitDAE.setVisitorID(visit.VisitorID);

                                    visitDAE.setCustomFieldValue(visit.CustomFieldValue);

                                    visitDAE.setStateDate(visit.StateDate);

                                    visitDAE.update(database);
                                }

                                // Sync the VisitIdentifiers...
                                DataContext.deleteTable(database, VisitIdentifierDAE.class, "FK_Visit=?", new String[]{visit.Id});

                                // Identifiers are replaced as a whole: the old rows were just
                                // deleted, so a visit whose server entry has a null identifier
                                // list ends up with none.
                                if (visit.Identifiers != null)
                                {
                                    for (IMobileGuardManager.VisitIdentifierMGE visitIdentifier : visit.Identifiers)
                                    {
                                        VisitIdentifierDAE visitIdentifierDAE = new VisitIdentifierDAE();

                                        visitIdentifierDAE.setVisitID(visit.Id);

                                        visitIdentifierDAE.setKey(visitIdentifier.Key);
                                        visitIdentifierDAE.setValue(visitIdentifier.Value);

                                        visitIdentifierDAE.insert(database);
                                    }
                                }

                                // Entity is proceeded, remove it...
                                ids.remove(visit.Id);
                            }

                            // Reached only after every visit in source was written; if any insert
                            // or update throws, the whole batch is rolled back.
                            database.setTransactionSuccessful();
                        }
                        finally
                        {
                            database.endTransaction();
                        }
                    }
                }

                // True only when every requested id came back from the server and was stored; ids
                // the server left out, a null reply or a failed ensure step all leave entries
                // behind and give false.
                success = ids.isEmpty();
            }

            return success;
        }
    }

    /**
     * Mirrors visit permissions into VisitPermissionDAE rows, comparing the full server list on
     * the first run and asking only for changes on later runs.
     */
    public static class VisitPermission
    {
        private VisitPermission()
        {
        }

        /**
         * Polls only when the visitor feature is on and some local visit type has
         * IsPermissionRequired=1; otherwise it returns false without calling synchronize. With a
         * null context or no session nothing runs and the result is true.
         */
        public static boolean performPolling(Context context)
        {
            boolean success = true;

            if (context != null)
            {
                SessionDAE session = SessionManager.getSession();

                if (session != null)
                {
                    if (session.getVisitorEnabled() && existsPermissionRequiredVisitType(context))
                        synchronize(context);
                    else
                        success = false;
                }
            }

            return success;
        }

        /**
         * Synchronize the visit permission entities.
         *
         * @param context The Android Context.
         * @return Synchronize request status.
         */
        public static boolean synchronize(Context context)
        {
            // Set by every branch below; it is also what decides whether the new sync time is
            // stored.
            boolean success;

            IPersistentStorage persistentStorageInstance = Repository.getPersistentManager();

            // With no permission-required visit type, permissions are not kept: the table is
            // emptied and the stored sync time is reset to 0, so the next sync after such a type
            // appears starts with a full load.
            if (! existsPermissionRequiredVisitType(context))
            {
                DataContext.deleteTable(context, VisitPermissionDAE.class, null, null);

                persistentStorageInstance.setInt(context, "LAST_VISITPERMISSION_SYNC_DATE", 0);

                success = true;
            }
            else
            {
                // The server time is read before anything is fetched, and only this earlier time
                // is stored, so changes made on the server while the sync runs lie after the
                // stored time and are requested again on the next diff.
                Date syncDate = Tools.Dates.getServerNow(context);

                // A stored 0 means no completed sync yet, or a reset, and selects the full path;
                // any other value is the POSIX time saved by an earlier successful run.
                int value =  persistentStorageInstance.getInt(context, "LAST_VISITPERMISSION_SYNC_DATE");

                if (value != 0)
                    success = synchronizeDiff(context, Tools.Dates.getDateFromPosix(value));
                else
                    success = synchronizeFull(context);

                // On failure the old value stays, so the next run repeats the same diff, or the
                // full load when the value is still 0.
                if (success)
                    persistentStorageInstance.setInt(context, "LAST_VISITPERMISSION_SYNC_DATE", Tools.Dates.getPosix(syncDate));
            }

            return success;
        }


        /**
         * Checks if enabled the "IsPermissionRequired" option in the VisitType.
         *
         * @param context The Android Context.
         * @return true if at least one visit type is flagged with the "IsPermissionRequired" value.
         */
        private static boolean existsPermissionRequiredVisitType(Context context)
        {
            // One local visit type with IsPermissionRequired=1 is enough to make this true.
            return DataContext.getRowCount(context, VisitTypeDAE.class, "IsPermissionRequired=1", null) > 0;
        }

        /**
         * Perform a full synchronization, checking and loading (or unloading)
         * the visit permission entities.
         *
         * @param context The Android Context.
         * @return true : if all the registered Visit Permission are updated, else false.
         */
        private static boolean synchronizeFull(Context context)
        {
            boolean success = false;

            // Passing null asks for all active permissions rather than the changes since a time. A
            // null reply or a null active list fails the run before anything local is deleted.
            IMobileGuardManager.SyncStrEntityDataMGE _serverEntityData = Repository.getMobileGuardManager().getVisitPermissions(null);

            if (_serverEntityData != null && _serverEntityData.ActiveDatedStrEntities != null)
            {
                Map<String, Date> _serverEntityDates = new HashMap<>();

                for (Tools.Types.KeyValuePair<String, Date> entityDate : _serverEntityData.ActiveDatedStrEntities)
                    _serverEntityDates.put(entityDate.getKey(), entityDate.getValue());

                List<VisitPermissionDAE> _toDeletes = new ArrayList<>();

                final Map<String, Date> finalServerEntityDates = _serverEntityDates;

                // Same pruning as for visits: local rows whose state date differs from the
                // server's are queued, and matched ids are removed from the shared map so only new
                // or changed permissions are fetched.
                DataContext.IForEachAction<VisitPermissionDAE> action = new DataContext.IForEachAction<VisitPermissionDAE>()
                {

                    @Override
                    public void apply(Context callbackContext, VisitPermissionDAE entity)
                    {
                        // Is the entity still valid ?
                        String id = entity.getId();

                        Date serverStateDate = finalServerEntityDates.get(id);

                        Date localStateDate = entity.getStateDate();

                        if (!Tools.Dates.equals(serverStateDate, localStateDate, true))
                            _toDeletes.add(entity);
                        else
                            finalServerEntityDates.remove(entity.getId());
                    }

                };

                SupportSQLiteDatabase database = DataContext.getDatabase(context);

                database.beginTransaction();

                try
                {
                    DataContext.forEach(context, VisitPermissionDAE.class, action);

                    // Only the permission rows themselves are deleted; no related table is touched
                    // here.
                    for (VisitPermissionDAE visitPermissionDAE_INFO_toDelete : _toDeletes)
                        visitPermissionDAE_INFO_toDelete.delete(database);

                    _toDeletes.clear();

                    database.setTransactionSuccessful();
                }
                finally
                {
                    database.endTransaction();
                }

                // Step #3 : Now we load the entities
                List<String> ids = new ArrayList<>(_serverEntityDates.keySet());

                _serverEntityDates.clear();

                success = true;

                // Batches of up to 50 ids are taken from the end of the list; 120 ids give batches
                // of 50, 50 and 20. A failed batch ends the loop with false, so synchronize keeps
                // the stored 0 and the next run is a full load again.
                while (!ids.isEmpty() && success)
                {
                    int batchSize = 50;

                    if (ids.size() < batchSize)
                        batchSize = ids.size();

                    List<String> tainted = new ArrayList<>(batchSize);

                    int pos = ids.size() - 1;

                    for (int i = 0; i < batchSize; i++)
                    {
                        tainted.add(ids.get(pos));

                        ids.remove(pos);

                        pos--;
                    }

                    success = loadVisitPermissions(context, tainted);
                }

            }
            else
                success = false;

            return success;
        }

        /**
         * Perform an selective synchronization, checking and loading (or unloading)
         * the visit permission entities depending of the date parameter.
         *
         * @param context The Android Context.
         * @param date    The date from a selective sync.
         * @return true : if all the registered Visit Permission are updated, else false.
         */
        private static boolean synchronizeDiff(Context context, Date date)
        {
            boolean success = false;

            Date diffDate = null;

            // Changes are requested from one minute (60000 ms) before the stored time, so changes
            // close to that time are fetched again rather than missed; a permission seen twice is
            // then skipped by the date check below. If date is null, diffDate stays null, the same
            // argument the full sync passes.
            if (date != null)
                diffDate = new Date(date.getTime() - 60000);
            // Subtract a minute from the last sync date

            IMobileGuardManager.SyncStrEntityDataMGE syncEntityData = Repository.getMobileGuardManager().getVisitPermissions(diffDate);

            // A null reply returns false, so synchronize keeps the stored time for a retry.
            if (syncEntityData != null)
            {
                // Step #1 : Readout the deletes
                if (! syncEntityData.InactiveStrEntities.isEmpty())
                {
                    // One DAE is reused for every id, and load refills it each time; only ids
                    // found locally are deleted, and unknown ids are ignored.
                    VisitPermissionDAE entity = new VisitPermissionDAE();

                    for (String id : syncEntityData.InactiveStrEntities)
                    {
                        if (entity.load(context, id))
                            entity.delete(context);
                    }
                }

                // Collect the entity ids to load
                List<String> activeEntityDates = new ArrayList<>();

                // Step #2 : Readout the inserts
                if (! syncEntityData.ActiveDatedStrEntities.isEmpty())
                {
                    // An active id is queued when it is missing locally, or when its local state
                    // date differs from the server's, in which case the old row is deleted first
                    // so the load step inserts it fresh. Ids whose dates match are skipped.
                    VisitPermissionDAE entity = new VisitPermissionDAE();

                    for (Tools.Types.KeyValuePair<String, Date> activeEntityStateDate : syncEntityData.ActiveDatedStrEntities)
                    {
                        if (entity.load(context, activeEntityStateDate.getKey()))
                        {
                            if (! Tools.Dates.equals(activeEntityStateDate.getValue(), entity.getStateDate(), true))
                            {
                                entity.delete(context);

                                activeEntityDates.add(activeEntityStateDate.getKey());
                            }
                        }
                        else
                            activeEntityDates.add(activeEntityStateDate.getKey());
                    }
                }

                // Step #3 : Now we load the entities
                success = true;

                // Same 50-id batching as the full sync, ending at the first failed batch; when
                // nothing was queued the diff succeeds straight away.
                while (! activeEntityDates.isEmpty() && success)
                {
                    int batchSize = 50;

                    if (activeEntityDates.size() < batchSize)
                        batchSize = activeEntityDates.size();

                    List<String> tainted = new ArrayList<>(batchSize);

                    int pos = activeEntityDates.size() - 1;

                    for (int i = 0; i < batchSize; i++)
                    {
                        tainted.add(activeEntityDates.get(pos));

                        activeEntityDates.remove(pos);

                        pos--;
                    }

                    success = loadVisitPermissions(context, tainted);
                }
            }

            return success;
        }

        /**
         * Load the visit permission contents.
         *
         * @param context The Android context.
         * @param ids     The identifiers of the visit permission.
         * @return The load request status.
         */
        private static boolean loadVisitPermissions(Context context, List<String> ids)
        {
            // A null or empty id list stores nothing and reports success.
            boolean success = true;

            if (ids != null && !ids.isEmpty())
            {
                // Details are written as returned; unlike the visit and planned-visit loads, this
                // batch does not ensure persons or visit types first.
                List<IMobileGuardManager.VisitPermissionMGE> source = Repository.getMobileGuardManager().getVisitPermissionsDetails(ids);

                if (source != null)
                {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);

                    database.beginTransaction();

                    try
                    {
                        // Now we add (or update) the entities
                        for (IMobileGuardManager.VisitPermissionMGE visitPermission : source)
                        {
                            // Is the entity already available
                            VisitPermissionDAE visitPermissionDAE = new VisitPermissionDAE();

                            // Rows are keyed by the server's Guid; load chooses between insert,
                            // which sets that id, and update of the row it just read.
                            boolean _isAvailable = visitPermissionDAE.load(database, visitPermission.Guid);

                            if (!_isAvailable)
                            {
                                visitPermissionDAE.setId(visitPermission.Guid);
                                visitPermissionDAE.setVisitTypeID(visitPermission.VisitTypeID);
                                visitPermissionDAE.setPersonID(visitPermission.PersonID);

                                visitPermissionDAE.setStartDate(visitPermission.StartDate);
                                visitPermissionDAE.setEndDate(visitPermission.EndDate);

                                visitPermissionDAE.setStateDate(visitPermission.StateDate);

                                visitPermissionDAE.insert(database);
                            }
                            else
                            {
                                visitPermissionDAE.setVisitTypeID(visitPermission.VisitTypeID);
                                visitPermissionDAE.setPersonID(visitPermission.PersonID);

                                visitPermissionDAE.setStartDate(visitPermission.StartDate);
                                visitPermissionDAE.setEndDate(visitPermission.EndDate);

                                visitPermissionDAE.setStateDate(visitPermission.StateDate);

                                visitPermissionDAE.update(database);
                            }

                            // Entity is proceeded, remove it...
                            ids.remove(visitPermission.Guid);
                        }

                        database.setTransactionSuccessful();
                    }
                    finally
                    {
                        database.endTransaction();
                    }
                }

                // True only if each requested id came back in source and was stored; a null reply
                // or an omitted id leaves entries and fails the batch.
                success = ids.isEmpty();
            }

            return success;
        }
    }

    /**
     * Keeps one static int shared by all callers in the process; setLastUI accepts any int, and
     * the only values defined here are UI_CHECKIN and UI_CHECKOUT.
     */
    public static class UI
    {
        private UI()
        {
        }

        /**
         * Starts at 0, which equals UI_CHECKIN, until setLastUI is called, and lives only in
         * memory for the life of the process.
         */
        private static int m_lastUI = 0;

        public static int getLastUI()
        {
            return m_lastUI;
        }

        public static void setLastUI(final int value)
        {
            m_lastUI = value;
        }

        public static final int UI_CHECKIN = 0;
        public static final int UI_CHECKOUT = 1;
    }

    /**
     * Mirrors planned visits into PlannedVisitDAE rows, together with their vehicle, materials and
     * custom field values, using the same fetch, prune and batch-load scheme as visits.
     */
    public static class PlannedVisit
    {
        private PlannedVisit()
        {
        }

        /**
         * Same gate as visit polling: false only when the visitor feature is off; true when
         * nothing ran, or after synchronize has run, whatever it returned.
         */
        public static boolean performPolling(Context context)
        {
            boolean success = true;

            if (context != null)
            {
                SessionDAE session = SessionManager.getSession();

                if (session != null)
                {
                    if (session.getVisitorEnabled())
                        synchronize(context);
                    else
                        success = false;
                }
            }

            return success;
        }

        /**
         * Declared synchronized on the PlannedVisit class, so two planned-visit syncs never run at
         * once; it returns false only when the server list cannot be fetched or a batch fails.
         */
        public static synchronized boolean synchronize(Context context)
        {
            // success starts true so that the clearing branch below reports success without
            // setting it.
            boolean updated = false, success = true;

            // With no visit types stored locally, planned visits are emptied instead of
            // synchronized, and the server is not contacted.
            if (DataContext.getRowCount(context, VisitTypeDAE.class) == 0)
            {
                // Clean the planned visits
                if (DataContext.getRowCount(context, PlannedVisitDAE.class) > 0)
                {
                    // The count is checked first so that clearing an already empty table is not
                    // reported as a change and sends no broadcast.
                    DataContext.deleteTable(context, PlannedVisitDAE.class);

                    updated = true;
                }
            }
            else
            {
                // Prepare the planned visits
                List<Tools.Types.KeyValuePair<String, Date>> serverEntityDates = Repository.getMobileGuardManager().getPlannedVisits();

                // A null list from the server fails the run and leaves the local planned visits as
                // they are.
                if (serverEntityDates != null)
                {
                    Map<String, Date> _serverEntityDates = new HashMap<>();

                    for(Tools.Types.KeyValuePair<String, Date> entityDate : serverEntityDates)
                    {
                        _serverEntityDates.put(entityDate.getKey(), entityDate.getValue());
                    }

                    final Map<String, Date> finalServerEntityDates = _serverEntityDates;

                    List<PlannedVisitDAE> _toDeletes = new ArrayList<>();

                    // Same pruning as for visits: rows whose state date differs from the server's
                    // are queued for deletion, and matched ids leave the shared map so they are
                    // not fetched again.
                    DataContext.IForEachAction<PlannedVisitDAE> action = new DataContext.IForEachAction<PlannedVisitDAE>(){
                        @Override
                        public void apply(Context callbackContext, PlannedVisitDAE entity)
                        {
                            // Is the entity still valid ?
                            String id = entity.getId();

                            Date serverStateDate = finalServerEntityDates.get(id);

                            Date localStateDate = entity.getStateDate();

                            if (! Tools.Dates.equals(serverStateDate, localStateDate, true))
                                _toDeletes.add(entity);
                            else
                                finalServerEntityDates.remove(entity.getId());
                        }
                    };

                    SupportSQLiteDatabase database = DataContext.getDatabase(context);

                    database.beginTransaction();

                    try
                    {
                        DataContext.forEach(context, PlannedVisitDAE.class, action);

                        // Only PlannedVisitDAE rows are deleted here; no other table is touched.
                        for(PlannedVisitDAE visit_toDelete : _toDeletes)
                            visit_toDelete.delete(database);

                        updated = ! _toDeletes.isEmpty();

                        _toDeletes.clear();

                        database.setTransactionSuccessful();
                    }
                    finally
                    {
                        database.endTransaction();
                    }

                    // Step #3 : Now we perform the insert/update
                    List<String> ids = new ArrayList<>(_serverEntityDates.keySet());

                    _serverEntityDates.clear();

                    success = true;

                    // Batches of up to 200 ids are taken from the end of the list; 450 ids give
                    // 200, 200 and 50. Each stored batch sets updated, and the first failed batch
                    // stops the loop.
                    while (!ids.isEmpty() && success)
                    {
                        int batchSize = 200;

                        if (ids.size() < batchSize)
                            batchSize = ids.size() ;

                        List<String> tainted = new ArrayList<>(batchSize);

                        int pos = ids.size() - 1;

                        for (int i = 0; i < batchSize; i++)
                        {
                            tainted.add(ids.get(pos));

                            ids.remove(pos);

                            pos--;
                        }

                        success = loadPlannedVisits(context, tainted);

                        updated |= success;
                    }
                }
                else
                    success = false;
            }

            if (updated)
                BroadcastManager.send(context, "Broadcast.PLANNEDVISIT_CHANGE");

            return success;
        }

        /**
         * Loads one batch of planned-visit details; a null or empty list reports success,
         * otherwise the result is true only when every id came back and was stored.
         */
        private static boolean loadPlannedVisits(Context context, List<String> ids)
        {
            boolean success = true;

            if (ids != null && !ids.isEmpty())
            {
                List<IMobileGuardManager.PlannedVisitMGE> source = Repository.getMobileGuardManager().getPlannedVisitsDetails(ids);

                if (source != null)
                {
                    // Ensure the employees and visitors
                    Set<String> visitPersonIDs = new HashSet<>();
                    Set<String> visitVisitTypeIDs = new HashSet<>();

                    for (IMobileGuardManager.PlannedVisitMGE visit : source)
                    {
                        if (!Tools.Strings.isEmpty(visit.VisitTypeID))
                            visitVisitTypeIDs.add(visit.VisitTypeID);

                        if (!Tools.Strings.isEmpty(visit.EmployeeID))
                            visitPersonIDs.add(visit.EmployeeID);

                        if (!Tools.Strings.isEmpty(visit.VisitorID))
                            visitPersonIDs.add(visit.VisitorID);
                    }

                    // Persons and visit types referenced by the batch must exist locally first; if
                    // either ensure call returns false, the batch is not written and ids stay
                    // non-empty.
                    if (
                            PersonManager.ensurePersons(context, visitPersonIDs) &&
                                    Remote.VisitType.ensureVisitTypes(context, visitVisitTypeIDs)
                    )
                    {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);

                        database.beginTransaction();

                        try
                        {
                            // Now we add (or update) the visit...
                            for (IMobileGuardManager.PlannedVisitMGE visit : source)
                            {
                                // Is the planned visit already available ?
                                PlannedVisitDAE visitDAE = new PlannedVisitDAE();

                                boolean _isAvailable = visitDAE.load(database, visit.Id);

                                if (!_isAvailable)
                                {
                                    visitDAE.setId(visit.Id);
                                    visitDAE.setVisitTypeID(visit.VisitTypeID);

                                    visitDAE.setStartDate(visit.StartDate);
                                    visitDAE.setEndDate(visit.EndDate);

                                    // Only 1 is kept as 1; any other server value is stored as 0.
                                    visitDAE.setDirection(visit.Direction == 1 ? 1 : 0);

                                    visitDAE.setEmployeeID(visit.EmployeeID);
                                    visitDAE.setVisitorID(visit.VisitorID);

                                    // The server vehicle is wrapped in a VisitVehicleBSE; without
                                    // one the vehicle is set to null.
                                    visitDAE.setVehicle(visit.Vehicle == null ? null : new VisitVehicleBSE(visit.Vehicle));

                                    // The lists of a freshly created DAE are filled in place
                                    // through their getters; with a null server list nothing is
                                    // added.
                                    if (visit.Materials != null)
                                    {
                                        List<VisitMaterialBSE> visitMaterials = visitDAE.getMaterials();

                                        for (IMobileGuardManager.VisitMaterialMGE visitMaterial : visit.Materials)
                                            visitMaterials.add(new VisitMaterialBSE(visitMaterial));
                                    }

                                    if (visit.FieldValues != null)
                                    {
                                        List<VisitCustomFieldValueBSE> cFieldValues = visitDAE.getFieldValues();

                                        for (IMobileGuardManager.VisitCustomFieldValueMGE cFieldValue : visit.FieldValues)
                                            cFieldValues.add(new VisitCustomFieldValueBSE(cFieldValue));
                                    }

                                    visitDAE.setStateDate(visit.StateDate);

                                    visitDAE.insert(database);
                                }
                                else
                                {
                                    visitDAE.setVisitTypeID(visit.VisitTypeID);

                                    visitDAE.setStartDate(visit.StartDate);
                                    visitDAE.setEndDate(visit.EndDate);

                                    visitDAE.setDirection(visit.Direction == 1 ? 1 : 0);

                                    visitDAE.setEmployeeID(visit.EmployeeID);
                                    visitDAE.setVisitorID(visit.VisitorID);

                                    // A null server vehicle sets the vehicle to null here too, so
                                    // any vehicle loaded from the existing row is replaced.
                                    visitDAE.setVehicle(visit.Vehicle == null ? null : new VisitVehicleBSE(visit.Vehicle));

                                    // On update the loaded lists are cleared before refilling so
                                    // they match the server's list; for example, a row that had
                                    // three materials and now gets one keeps only that one. A null
                                    // server list leaves the loaded entries untouched.
                                    if (visit.Materials != null)
                                    {
                                        List<VisitMaterialBSE> visitMaterials = visitDAE.getMaterials();

                                        visitMaterials.clear();

                                        for (IMobileGuardManager.VisitMaterialMGE visitMaterial : visit.Materials)
                                            visitMaterials.add(new VisitMaterialBSE(visitMaterial));
                                    }

                                    if (visit.FieldValues != null)
                                    {
                                        List<VisitCustomFieldValueBSE> cFieldValues = visitDAE.getFieldValues();

                                        cFieldValues.clear();

                                        for (IMobileGuardManager.VisitCustomFieldValueMGE cFieldValue : visit.FieldValues)
                                            cFieldValues.add(new VisitCustomFieldValueBSE(cFieldValue));
                                    }

                                    visitDAE.setStateDate(visit.StateDate);

                                    visitDAE.update(database);
                                }

                                // Entity is proceeded, remove it...
                                ids.remove(visit.Id);
                            }

                            database.setTransactionSuccessful();
                        }
                        finally
                        {
                            database.endTransaction();
                        }
                    }
                }

                // False when the server omitted an id, the reply was null or an ensure step
                // failed; the caller then stops its batch loop.
                success = ids.isEmpty();
            }

            return success;
        }
    }

    public static class VisitType
    {
        private VisitType()
        {
        }

        /**
         * Returns visit types that are active, not groups, and need neither badge printing nor
         * validation, sorted by Name ascending. It reads through the application context from
         * ApplicationServer, so callers pass no Context.
         */
        public static List<VisitTypeDAE> getAvailableForNewVisitor()
        {
            final String WHERE_CLAUSE = "Active=1 AND IsGroup=0 AND IsBadgePrinting=0 AND IsRequireValidation=0";

            return DataContext.findAll(ApplicationServer.getApplicationContext(), VisitTypeDAE.class, WHERE_CLAUSE, (String[]) null, "Name" + " ASC");
        }
    }

    /**
     * Mirrors visitor tags into the StripDAE table, which also holds strips of other types;
     * visitor tags are the rows whose Type is 'VisitorPerson'.
     */
    public static class VisitorTag
    {
        private VisitorTag()
        {
        }

        /**
         * Same gate as visit polling: false only when the visitor feature is off; true when
         * nothing ran, or after synchronize has run, whatever it returned.
         */
        public static boolean performPolling(Context context)
        {
            boolean success = true;

            if (context != null)
            {
                SessionDAE session = SessionManager.getSession();

                if (session != null)
                {
                    if (session.getVisitorEnabled())
                        synchronize(context);
                    else
                        success = false;
                }
            }

            return success;
        }

        /**
         * Synchronize the visitor tags.
         *
         * @param context The Android Context.
         * @return Synchronize request status.
         */
        public static boolean synchronize(Context context)
        {
            boolean success;

            IPersistentStorage persistentStorageInstance = Repository.getPersistentManager();

            // With no visit types stored locally, only the 'VisitorPerson' strips are deleted,
            // other strip types remain, and the stored sync time is reset to 0 so the next run is
            // a full load.
            if (DataContext.getRowCount(context, VisitTypeDAE.class) == 0)
            {
                // If no visit type, we need to clear all the visitor tags
                DataContext.deleteTable(context, StripDAE.class, "Type='VisitorPerson'", null);

                persistentStorageInstance.setInt(context, "LAST_VISITORTAG_SYNC_DATE", 0);

                success = true;
            }
            else
            {
                // Read before fetching and stored only on success, as in the permission sync, so
                // changes made while this run is in progress are fetched again next time.
                Date syncDate = Tools.Dates.getServerNow(context);

                int value = persistentStorageInstance.getInt(context, "LAST_VISITORTAG_SYNC_DATE");

                // A stored 0 selects the full path; any other value is the POSIX time of the last
                // successful run.
                if (value != 0)
                    success = synchronizeDiff(context, Tools.Dates.getDateFromPosix(value));
                else
                    success = synchronizeFull(context);

                if (success)
                    persistentStorageInstance.setInt(context, "LAST_VISITORTAG_SYNC_DATE", Tools.Dates.getPosix(syncDate));
            }

            return success;
        }

        private static boolean synchronizeFull(Context context)
        {
            boolean success = false;

            // Passing null asks for every active tag; a null reply or a null active list fails the
            // run before anything local is deleted.
            IMobileGuardManager.SyncStrEntityDataMGE _serverEntityData = Repository.getMobileGuardManager().getVisitorTags(null);

            if (_serverEntityData != null && _serverEntityData.ActiveDatedStrEntities != null)
            {
                Map<String, Date> _serverEntityDates = new HashMap<>();

                for (Tools.Types.KeyValuePair<String, Date> entityDate : _serverEntityData.ActiveDatedStrEntities)
                    _serverEntityDates.put(entityDate.getKey(), entityDate.getValue());

                List<StripDAE> _toDeletes = new ArrayList<>();

                final Map<String, Date> finalServerEntityDates = _serverEntityDates;

                // Same date comparison as the other full syncs, applied to VisitorPerson strips
                // only; a matching tag's id is removed from the shared map so it is not fetched
                // again.
                DataContext.IForEachAction<StripDAE> action = new DataContext.IForEachAction<StripDAE>()
                {

                    @Override
                    public void apply(Context callbackContext, StripDAE entity)
                    {
                        // Strips of other types share the table and are left untouched.
                        if (!"VisitorPerson".equals(entity.getType()))
                            return;

                        // Is the entity still valid ?
                        String id = entity.getId();

                        Date serverStateDate = finalServerEntityDates.get(id);

                        Date localStateDate = entity.getStateDate();

                        if (!Tools.Dates.equals(serverStateDate, localStateDate, true))
                            _toDeletes.add(entity);
                        else
                            finalServerEntityDates.remove(entity.getId());
                    }

                };

                SupportSQLiteDatabase database = DataContext.getDatabase(context);

                database.beginTransaction();

                try
                {
                    // forEach walks strip rows of every type; the type check in the callback
                    // limits the pruning to visitor tags.
                    DataContext.forEach(context, StripDAE.class, action);

                    for (StripDAE visitHalfStrip_toDelete : _toDeletes)
                        visitHalfStrip_toDelete.delete(database);

                    _toDeletes.clear();

                    database.setTransactionSuccessful();
                }
                finally
                {
                    database.endTransaction();
                }

                // Step #3 : Now we load the entities
                List<String> ids = new ArrayList<>(_serverEntityDates.keySet());

                _serverEntityDates.clear();

                success = true;

                // Batches of up to 200 ids are taken from the end of the list; 250 ids give 200
                // and 50. A failed batch ends the loop with false, keeping the stored sync time at
                // 0.
                while (!ids.isEmpty() && success)
                {
                    int batchSize = 200;

                    if (ids.size() < batchSize)
                        batchSize = ids.size();

                    List<String> tainted = new ArrayList<>(batchSize);

                    int pos = ids.size() - 1;

                    for (int i = 0; i < batchSize; i++)
                    {
                        tainted.add(ids.get(pos));

                        ids.remove(pos);

                        pos--;
                    }

                    success = loadVisitorTags(context, tainted);
                }

            }
            else
                success = false;

            return success;
        }

        private static boolean synchronizeDiff(Context context, Date date)
        {
            boolean success = false;

            Date diffDate = null;

            // Changes are requested from one minute (60000 ms) before the stored time, so changes
            // close to that time are fetched again; tags seen twice are skipped by the date check
            // below.
            if (date != null)
                diffDate = new Date(date.getTime() - 60000);
            // Subtract a minute from the last sync date

            IMobileGuardManager.SyncStrEntityDataMGE syncEntityData = Repository.getMobileGuardManager().getVisitorTags(diffDate);

            // A null reply returns false, so synchronize keeps the stored time for a retry.
            if (syncEntityData != null)
            {
                // Step #1 : Readout the deletes
                if (!syncEntityData.InactiveStrEntities.isEmpty())
                {
                    // One DAE is reused for every inactive id; only ids found locally are deleted,
                    // and unknown ids are ignored.
                    StripDAE entity = new StripDAE();

                    for (String id : syncEntityData.InactiveStrEntities)
                    {
                        if (entity.load(context, id))
                            entity.delete(context);
                    }
                }

                // Collect the entity ids to load
                List<String> activeEntityDates = new ArrayList<>();

                // Step #2 : Readout the inserts
                if (!syncEntityData.ActiveDatedStrEntities.isEmpty())
                {
                    // An active id is queued when it is missing locally, or when its local state
                    // date differs from the server's, after the old row is deleted; ids whose
                    // dates match are skipped.
                    StripDAE entity = new StripDAE();

                    for (Tools.Types.KeyValuePair<String, Date> activeEntityStateDate : syncEntityData.ActiveDatedStrEntities)
                    {
                        if (entity.load(context, activeEntityStateDate.getKey()))
                        {
                            if (!Tools.Dates.equals(activeEntityStateDate.getValue(), entity.getStateDate(), true))
                            {
                                entity.delete(context);

                                activeEntityDates.add(activeEntityStateDate.getKey());
                            }
                        }
                        else
                            activeEntityDates.add(activeEntityStateDate.getKey());
                    }
                }

                // Step #3 : Now we load the entities
                success = true;

                // Same 200-id batching as the full sync; with nothing queued the diff succeeds at
                // once.
                while (!activeEntityDates.isEmpty() && success)
                {
                    int batchSize = 200;

                    if (activeEntityDates.size() < batchSize)
                        batchSize = activeEntityDates.size();

                    List<String> tainted = new ArrayList<>(batchSize);

                    int pos = activeEntityDates.size() - 1;

                    for (int i = 0; i < batchSize; i++)
                    {
                        tainted.add(activeEntityDates.get(pos));

                        activeEntityDates.remove(pos);

                        pos--;
                    }

                    success = loadVisitorTags(context, tainted);
                }
            }

            return success;
        }

        /**
         * Load the tags from their identifiers.
         *
         * @param context The Android Context.
         * @param ids     The identifiers of the tags to load.
         * @return The load request status.
         */
        private static boolean loadVisitorTags(Context context, List<String> ids)
        {
            // A null or empty id list stores nothing and reports success.
            boolean success = true;

            if (ids != null && !ids.isEmpty())
            {
                List<IMobileGuardManager.SiteTagMGE> source = Repository.getMobileGuardManager().getVisitorTagsDetails(ids);

                if (source != null)
                {
                    // First insert the visitor persons...
                    Set<String> persons = new HashSet<>();

                    // Each tag's ObjectID is treated as a person id; those persons are ensured
                    // locally first, and if that fails no tag in the batch is stored and the
                    // method returns false.
                    for (IMobileGuardManager.SiteTagMGE siteTag : source)
                    {
                        if (!Tools.Strings.isEmpty(siteTag.ObjectID))
                            persons.add(siteTag.ObjectID);
                    }

                    if (PersonManager.ensurePersons(context, persons))
                    {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);

                        database.beginTransaction();

                        try
                        {
                            // Now we add (or update) the visitor tags...
                            for (IMobileGuardManager.SiteTagMGE siteTag : source)
                            {
                                // Is the visitor tag already available ?
                                StripDAE stripDAE = new StripDAE();

                                // A tag found by id is updated in place; otherwise it is inserted
                                // with the server's Id.
                                boolean _isAvailable = stripDAE.load(database, siteTag.Id);

                                if (!_isAvailable)
                                {
                                    stripDAE.setId(siteTag.Id);

                                    stripDAE.setReference(siteTag.Reference);

                                    // Type is set to VisitorPerson on insert and on update; the
                                    // full sync's filter and the clearing delete in synchronize
                                    // find visitor tags by this value.
                                    stripDAE.setType("VisitorPerson");

                                    stripDAE.setObjectID(siteTag.ObjectID);

                                    stripDAE.setStateDate(siteTag.StateDate);

                                    stripDAE.insert(database);
                                }
                                else
                                {
                                    stripDAE.setReference(siteTag.Reference);

                                    stripDAE.setType("VisitorPerson");

                                    stripDAE.setObjectID(siteTag.ObjectID);

                                    stripDAE.setStateDate(siteTag.StateDate);

                                    stripDAE.update(database);
                                }

                                // Entity is proceeded, remove it...
                                ids.remove(siteTag.Id);
                            }

                            database.setTransactionSuccessful();
                        }
                        finally
                        {
                            database.endTransaction();
                        }
                    }
                }

                // True only when every requested tag came back and was stored; a null reply, an
                // omitted id or a failed person step gives false.
                success = ids.isEmpty();
            }

            return success;
        }
    }
}
