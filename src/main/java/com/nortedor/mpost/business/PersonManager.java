/*
 * Keeps the local person table in step with the remote guard service, but only while visit types
 * or bunches exist locally. synchronize runs a full sync when no last-sync posix is stored and a
 * diff sync otherwise, stores the server time read before the download once it succeeds, and can
 * then fetch persons referenced by bunch permissions. Both paths delete stale local rows, full
 * sync and inactive persons also removing their strips, then fetch missing or changed persons in
 * batches of at most 200 through loadPersons. loadPersons upserts within a transaction and
 * succeeds only when every requested id was returned.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.BunchDAE;
import com.nortedor.mpost.dataaccess.dom.PersonDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.mpost.dataaccess.dom.VisitTypeDAE;
import com.nortedor.mpost.remote.Remote;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Provides handling for the locally stored PersonDAO's.
 *
 */
public final class PersonManager {

// #### OPERATIONS

    public static boolean performPolling(Context context) {
        // Returns true when skipped for a missing context or session, false when no person data is
        // required, and true after a sync attempt.
        if (context == null) {
            return true;
        } else if (SessionManager.getSession() == null) {
            return true;
        } else if (!isPersonDataRequired(context)) {
            return false;
        }

        // The sync result is not passed on to the caller.
        synchronize(context, false);
        return true;
    }

    /**
     * Downloads or updates the Person list from the server if needed or requested.
     */
    public static boolean synchronize(Context context, boolean ensureBunchLoading) {
        boolean success;
        IPersistentStorage persistentManager = Repository.getPersistentManager();

        if (!isPersonDataRequired(context)) {
            // We don't have to download the persons, since we don't have any visit types or bunches.
            DataContext.deleteTable(context, PersonDAE.class);
            // Resetting the stored date to zero forces a full sync once person data becomes
            // required again.
            persistentManager.setInt(context, "LAST_PERSON_SYNC_DATE", 0);
            success = true;
        } else {
            // Server time is read before downloading, so changes made during the sync fall after
            // the stored date and the next diff picks them up.
            Date today = Tools.Dates.getServerNow(context);
            int lastSyncPosix = persistentManager.getInt(context, "LAST_PERSON_SYNC_DATE");

            // Zero marks that no sync has been stored yet.
            if (lastSyncPosix != 0) {
                Date lastSyncDate = Tools.Dates.getDateFromPosix(lastSyncPosix);
                success = synchronizeDiff(context, lastSyncDate);
            } else {
                success = synchronizeFull(context);
            }

            // The date is stored only on success, so a failed diff is retried from the same date;
            // bunch dependencies are loaded only then, and their result becomes the return value.
            if (success) {
                int posix = Tools.Dates.getPosix(today);
                persistentManager.setInt(context, "LAST_PERSON_SYNC_DATE", posix);
                if (ensureBunchLoading) {
                    success = ensureBunchDependencies(context);
                }
            }
        }

        return success;
    }

    /**
     * Some persons may be referenced by bunch permissions but not be present in the person cards.
     */
    private static boolean ensureBunchDependencies(Context context) {
        // The set drops duplicate ids, and empty ids are skipped below.
        Set<String> requiredIds = new HashSet<>();

        String sql = "SELECT DISTINCT PersonID FROM BunchPermission";
        List<String> personIds = DataContext.getStringsBySql(context, sql);
        for (String s : personIds) {
            if (!Tools.Strings.isEmpty(s)) {
                requiredIds.add(s);
            }
        }

        return ensurePersons(context, requiredIds);
    }


    private static boolean isPersonDataRequired(Context context) {
        // Person data is needed when either the visit type table or the bunch table has at least
        // one row.
        return (DataContext.getRowCount(context, VisitTypeDAE.class) > 0) || (DataContext.getRowCount(context, BunchDAE.class) > 0);
    }

// #### COMPLETE SYNC

    private static boolean synchronizeFull(Context context) {
        boolean success = false;

        IMobileGuardManager mobileManager = Repository.getMobileGuardManager();
        // A null date requests every active person together with its state date.
        IMobileGuardManager.SyncStrEntityDataMGE personChanges = mobileManager.getPersons(null); // full sync


        if ((personChanges != null) && (personChanges.ActiveDatedStrEntities != null)) {
            success = true;

            // Delete ones which have a different stateDate.
            final Map<String, Date> _serverPersonDates = new HashMap<>();
            for (Tools.Types.KeyValuePair<String, Date> pair : personChanges.ActiveDatedStrEntities) {
                _serverPersonDates.put(pair.getKey(), pair.getValue());
            }
            final List<PersonDAE> _toDeletes = new ArrayList<>();

            // A local person is marked for deletion when its state date differs from the server's,
            // including when the server no longer lists it; a match is removed from the map, which
            // afterwards holds only ids that need downloading.
            DataContext.IForEachAction<PersonDAE> deletePersonAction = new DataContext.IForEachAction<PersonDAE>() {
                @Override
                public void apply(Context context, PersonDAE localPerson) {
                    String serverId = localPerson.getId();
                    Date serverStateDate = _serverPersonDates.get(serverId);
                    Date localStateDate = localPerson.getStateDate();
                    boolean isNew = !Tools.Dates.equals(serverStateDate, localStateDate, true);

                    if (isNew) {
                        _toDeletes.add(localPerson);
                    } else {
                        _serverPersonDates.remove(localPerson.getId());
                    }
                }
            };

            // Deletions and their strip removals share one transaction; if an exception is thrown,
            // it ends without being marked successful and the changes roll back.
            SupportSQLiteDatabase database = DataContext.getDatabase(context);
            database.beginTransaction();
            try {
                DataContext.forEach(context, PersonDAE.class, deletePersonAction);

                for (PersonDAE person : _toDeletes) {
                    // Delete allowed strips
                    DataContext.deleteTable(context, StripDAE.class, "ObjectID=?", new String[]{person.getId()});
                    person.delete(database);
                }
                _toDeletes.clear();

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

            // Load persons
            List<String> personIds = new ArrayList<String>(_serverPersonDates.keySet());
            // The ids were copied into personIds above, so the map can be cleared.
            _serverPersonDates.clear();

            int PACKAGE_SIZE = 200;

            if (!personIds.isEmpty()) {
                Map<String, Long> companyIdsByRemoteIds = Remote.PersonCompany.init(context);

                while (!personIds.isEmpty() && success) {
                    // Example: 450 ids produce packets of 200, 200 and 50; taking items from the
                    // end means removing them never shifts the remaining elements.
                    int packetSize = (personIds.size() < PACKAGE_SIZE) ? personIds.size() : PACKAGE_SIZE;
                    List<String> packet = new ArrayList<>(packetSize);

                    int itemIndex = personIds.size() - 1;
                    for (int c = 0; c < packetSize; c++) {
                        packet.add(personIds.get(itemIndex));
                        personIds.remove(itemIndex);
                        itemIndex--;
                    }
                    // The loop stops at the first failed packet and leaves the remaining ids
                    // unloaded, so the sync reports failure.
                    success = loadPersons(context, packet, companyIdsByRemoteIds);
                }
            }

            if (success) {
                // Called only when every packet loaded successfully.
                Remote.PersonCompany.shrink(context);
            }
        }

        return success;
    }

    /**
     * Removes each returned id from the caller's list; a null or empty list yields true, and a
     * null server reply yields false because the list stays unchanged.
     */
    private static boolean loadPersons(Context context, List<String> personIds, Map<String, Long> companyIdsByRemoteIds) {
        boolean success = true;
        if ((personIds != null) && !personIds.isEmpty()) {
            IMobileGuardManager mobileManager = Repository.getMobileGuardManager();

            List<IMobileGuardManager.PersonMGE> remoteList = mobileManager.getPersonsDetails(personIds);
            if (remoteList != null) {
                SupportSQLiteDatabase database = DataContext.getDatabase(context);

                database.beginTransaction();
                try {
                    for (IMobileGuardManager.PersonMGE remote : remoteList) {
                        PersonDAE local = new PersonDAE();
                        // An existing row is updated and a missing one is inserted; the same
                        // mapping is applied either way.
                        if (!local.load(database, remote.Id)) {
                            mapPersonMgeToPersonDae(context, remote, local, companyIdsByRemoteIds);
                            local.insert(database);
                        } else {
                            mapPersonMgeToPersonDae(context, remote, local, companyIdsByRemoteIds);
                            local.update(database);
                        }
                        // Removes the first matching id string; ids the server did not return
                        // remain and cause failure below, although the returned rows are still
                        // committed.
                        personIds.remove(remote.Id);
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }

            success = personIds.isEmpty(); // Make sure the entire list was handled.
        }
        return success;
    }

    private static void mapPersonMgeToPersonDae(Context context, IMobileGuardManager.PersonMGE remote, PersonDAE local, Map<String, Long> companyIdsByRemoteIds) {
        if ((remote != null) && (local != null)) {
            local.setId(remote.Id);
            local.setType(remote.Type);
            local.setFirstname(remote.Firstname);
            local.setLastname(remote.Lastname);
            // The company is resolved through the map prepared by Remote.PersonCompany.init.
            local.setPersonCompanyID(Remote.PersonCompany.getFromMap(context, companyIdsByRemoteIds, remote.Company));
            local.setIsRecurrentVisitor(remote.IsRecurrentVisitor);
            local.setPictureURL(remote.PictureURL);
            // AccessID is uppercased with the US locale, and null or empty becomes null.
            local.setAccessID(Tools.Strings.nullIfEmpty((Tools.Strings.emptyIfNull(remote.AccessID)).toUpperCase(Locale.US)));
            local.setAllowed(remote.IsAllowed);
            local.setStateDate(remote.StateDate);
        }
    }

// #### PARTIAL SYNC

    private static boolean synchronizeDiff(Context context, Date diffSince) {
        boolean success;

        Date since = null;
        if (diffSince != null) {
            // Goes back one minute to overlap the previous window, so changes near the boundary
            // are not missed; a last sync at 12:00:00 asks for changes since 11:59:00.
            since = new Date(diffSince.getTime() - 60 * 1000);
        }

        IMobileGuardManager mobileManager = Repository.getMobileGuardManager();
        IMobileGuardManager.SyncStrEntityDataMGE personChanges = mobileManager.getPersons(since);

        // Both lists must be present before anything is deleted locally.
        if ((personChanges != null) && (personChanges.InactiveStrEntities != null) && (personChanges.ActiveDatedStrEntities != null)) {
            success = true;

            // Erase ones which have been erased.
            if (!personChanges.InactiveStrEntities.isEmpty()) {
                // One instance is reused to load each id in turn; inactive ids with no local row
                // are ignored.
                PersonDAE dao = new PersonDAE();
                for (String personId : personChanges.InactiveStrEntities) {
                    if (dao.load(context, personId)) {
                        // Delete allowed strips
                        String[] args = new String[]{dao.getId()};
                        DataContext.deleteTable(context, StripDAE.class, "ObjectID=?", args);
                        dao.delete(context);
                    }
                }
            }

            // Erase those which have been modified on the server.
            List<String> personIds = new ArrayList<String>();
            if (!personChanges.ActiveDatedStrEntities.isEmpty()) {
                PersonDAE dao = new PersonDAE();
                for (Tools.Types.KeyValuePair<String, Date> pair : personChanges.ActiveDatedStrEntities) {
                    if (dao.load(context, pair.getKey())) {
                        // A changed person is deleted now and queued for download; ids unknown
                        // locally are queued as well.
                        boolean changed = !Tools.Dates.equals(pair.getValue(), dao.getStateDate(), true);
                        if (changed) {
                            dao.delete(context);
                            personIds.add(pair.getKey());
                        }
                    } else {
                        personIds.add(pair.getKey());
                    }
                }
            }

            // Load persons
            if (!personIds.isEmpty()) {
                Map<String, Long> companyIdsByRemoteIds = Remote.PersonCompany.init(context);

                int PACKAGE_SIZE = 200;
                // Uses the same batching and early stop as the full sync.
                while (!personIds.isEmpty() && success) {
                    int packetSize = (personIds.size() < PACKAGE_SIZE) ? personIds.size() : PACKAGE_SIZE;
                    List<String> packet = new ArrayList<>(packetSize);

                    int itemIndex = personIds.size() - 1;
                    for (int c = 0; c < packetSize; c++) {
                        packet.add(personIds.get(itemIndex));
                        personIds.remove(itemIndex);
                        itemIndex--;
                    }

                    success = loadPersons(context, packet, companyIdsByRemoteIds);
                }
            }
        } else {
            // A null response or null list means failure, and nothing has been changed locally.
            success = false;
        }

        return success;
    }

// #### GET OPERATIONS

    /**
     * Gets if the persons with the given Ids are loaded. If the person is unloaded, it is loaded now.
     */
    public static boolean ensurePersons(Context context, Set<String> personIds) {
        // A null or empty set returns true; only ids missing locally are fetched, and existing
        // rows are not refreshed.
        if ((personIds != null) && !personIds.isEmpty()) {
            Set<String> remotePersonIds = new HashSet<>();

            PersonDAE localPerson = new PersonDAE();
            for (String localPersonId : personIds) {
                if (!localPerson.load(context, localPersonId)) {
                    remotePersonIds.add(localPersonId);
                }
            }

            if (!remotePersonIds.isEmpty()) {
                Map<String, Long> companyIdsByRemoteIds = Remote.PersonCompany.init(context);
                List<String> remotePersonIdsList = new ArrayList<>(remotePersonIds);
                // True only if every missing id was returned by the server.
                return loadPersons(context, remotePersonIdsList, companyIdsByRemoteIds);
            }
        }

        return true;
    }

// #### UTILITIES

    private PersonManager() {
        // Nothing
    }
}
