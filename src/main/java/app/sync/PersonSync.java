/*
 * Keeps the local Person table in step with the person list from the sync service. syncPersons
 * chooses the path: a delta request from the last stored sync stamp, or a full comparison when
 * none is stored. Both paths collect person ids to download and pass them to saveBatch in chunks
 * of at most 200. saveBatch fetches configs, writes them inside one database transaction and
 * removes each returned id from the chunk, so what remains marks a failure. The stored stamp is
 * shared state: success advances it, and an empty reference table resets it to 0, which forces a
 * full comparison next time.
 */
package app.sync;

import app.view.ViewInflater;
import app.db.DatabaseManager;
import app.db.DbRecord;
import app.model4.BunchRecord;
import app.model4.Person;
import app.model4.PersonCompany;
import app.model4.StripRecord;
import app.model4.VisitType;
import app.sync2.NameIdResolver;
import app.util.DataStore;
import app.util.Pair;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Delta sync for persons. */
public final class PersonSync
{
    /**
     * Returns true for an empty batch. A null config list leaves the batch unchanged and returns
     * false, as does a reply that omits any requested id. The caller's list is modified: returned
     * ids are removed from it.
     */
    public static boolean saveBatch(Context context, ArrayList<String> batch, HashMap<String, Long> nameIdMap)
    {
        boolean done = true;
        if (!batch.isEmpty())
        {
            List<DataStore.Config> configs = ServiceLocator.syncInfo.fetchConfigs(batch);
            if (configs != null)
            {
                // All inserts and updates for one chunk commit together; an exception skips
                // setTransactionSuccessful, so endTransaction rolls back the whole chunk.
                SupportSQLiteDatabase txn = DatabaseManager.getDatabase(context);
                txn.beginTransaction();
                try
                {
                    for(DataStore.Config cfg : configs)
                    {
                        Person p = new Person();
                        // A person already stored under this id is updated and an unknown id is
                        // inserted; both branches copy the same fields first.
                        if (!p.findByStringId(txn, cfg.id))
                        {
                            copyPersonFields(context, cfg, p, nameIdMap);
                            p.insert(txn);
                        }
                        else
                        {
                            copyPersonFields(context, cfg, p, nameIdMap);
                            p.update(txn);
                        }
                        // Removing by value drops the first occurrence of the returned id, which
                        // is how the caller learns which ids came back.
                        batch.remove(cfg.id);
                    }
                    txn.setTransactionSuccessful();
                }
                finally
                {
                    txn.endTransaction();
                }
            }
            // Done only when every requested person was returned.
            done = batch.isEmpty();
        }
        return done;
    }

    /**
     * Overwrites every synced field of the person from the server config, including the id, so it
     * serves both the insert path and the update path.
     */
    public static void copyPersonFields(Context context, DataStore.Config cfg, Person p, HashMap<String, Long> nameIdMap)
    {
        p.id = cfg.id;
        p.type = cfg.type;
        p.firstName = cfg.firstName;
        p.lastName = cfg.lastName;
        // Turns the company name into a local company row id through the shared name-to-id map
        // loaded once per sync run.
        p.personCompanyId = NameIdResolver.resolveId(context, nameIdMap, cfg.companyName);
        p.isRecurrentVisitor = cfg.isRecurrentVisitor;
        p.pictureUrl = cfg.pictureUrl;
        String code = cfg.accessCode != null ? cfg.accessCode : "";
        // A null access code becomes an empty string. Upper-casing with Locale.US keeps the result
        // the same whatever the device locale is, before the value is normalized.
        p.accessId = StringUtils.normalize(code.toUpperCase(Locale.US));
        p.allowed = cfg.allowed;
        p.stateDate = cfg.stateDate;
    }

    /**
     * Downloads only the ids that cannot be loaded locally. An empty set, or one where every id is
     * already present, returns true without calling the service.
     */
    public static boolean fetchMissing(Context context, HashSet<String> personIds)
    {
        boolean success = true;
        if (!personIds.isEmpty())
        {
            HashSet<String> missing = new HashSet<String>();
            DbRecord proto = new Person();
            for(String pid : personIds)
            {
                // One prototype record is reused for every lookup; only the boolean result matters
                // here.
                if (!proto.loadByStringId(context, pid)) missing.add(pid);
            }
            if (!missing.isEmpty())
            {
                HashMap<String, Long> nameIdMap = NameIdResolver.loadIdMap(context);
                success = saveBatch(context, new ArrayList<String>(missing), nameIdMap);
            }
        }
        return success;
    }

    /** Returns true on success. Delta sync since the last sync date, full comparison on the first sync. */
    public static boolean syncPersons(Context context, boolean removeInvalidBunchPermissions)
    {
        boolean success = true;
        PreferenceStore properties = ServiceLocator.preferences;
        int spCount = DatabaseManager.countRecords(context, VisitType.class, null, null);
        // Persons are kept only while at least one VisitType or BunchRecord row exists; otherwise
        // the else branch clears them.
        if (spCount > 0 || DatabaseManager.countRecords(context, BunchRecord.class, null, null) > 0)
        {
            // The server time is taken before any request. Changes made on the server while this
            // sync runs are therefore picked up by the next delta.
            Date serverUTC = StringUtils.currentDate(context);
            int lastSyncDate = properties.readIntOrZero(context, "LAST_PERSON_SYNC_DATE");
            if (lastSyncDate != 0)
            {
                Date lastSyncStamp = StringUtils.toDate(lastSyncDate);
                // Apply tolerance.
                if (lastSyncStamp != null)
                {
                    // Moves the start of the delta window back 60 seconds. For example, a stored
                    // stamp of 10:00:00 requests changes since 09:59:00, so edits near the
                    // boundary are not lost.
                    lastSyncStamp = new Date(lastSyncStamp.getTime() - (60 * 1000));
                }
                DataStore.Group3 delta = ServiceLocator.syncInfo.nextDeadline(lastSyncStamp);
                // A missing reply or missing list counts as failure, and the stored stamp is not
                // advanced.
                if ((delta != null) && (delta.deletedIds != null) && (delta.datedEntries != null))
                {
                    if (delta.deletedIds.isEmpty() == false)
                    {
                        Person p = new Person();
                        for(String personId : delta.deletedIds)
                        {
                            if (p.loadByStringId(context, personId))
                            {
                                String[] args = { p.id };
                                // StripRecord rows keyed by this person's id in ObjectID are
                                // removed before the person itself.
                                DatabaseManager.deleteWhere(context, StripRecord.class, "ObjectID=?", args);
                                p.deleteFromContext(context);
                            }
                        }
                    }
                    ArrayList<String> personsToFetch = new ArrayList<String>();
                    if (delta.datedEntries.isEmpty() == false)
                    {
                        Person p = new Person();
                        for(Pair<String, Date> deadline : delta.datedEntries)
                        {
                            if (p.loadByStringId(context, deadline.first))
                            {
                                // A local person whose stateDate is already current is skipped. A
                                // stale one is deleted, and then its id is queued for download
                                // along with ids that were not found locally.
                                if (StringUtils.isUpToDate(deadline.second, p.stateDate)) continue;
                                p.deleteFromContext(context);
                            }
                            personsToFetch.add(deadline.first);
                        }
                    }
                    if (personsToFetch.isEmpty() == false)
                    {
                        HashMap<String, Long> nameIdMap = NameIdResolver.loadIdMap(context);
                        success = true;
                        while((personsToFetch.isEmpty() == false) && (success == true))
                        {
                            // Chunks hold at most 200 ids. For example, 450 queued ids give chunks
                            // of 200, 200 and 50. The loop stops at the first chunk that saveBatch
                            // reports as incomplete.
                            int size = (personsToFetch.size() < 200) ? personsToFetch.size() : 200;
                            ArrayList<String> batch = new ArrayList<String>(size);
                            // Counts down the chunk size, starting at the last index of the queue.
                            // collectBatch receives the queue and the current index, and its
                            // return value becomes the next index.
                            for(int index = personsToFetch.size() - 1;size > 0;--size) 
                            {
                                index = ViewInflater.collectBatch(batch, personsToFetch.get(index), personsToFetch, index, index, -1);
                            }
                            success = saveBatch(context, batch, nameIdMap);
                        } 
                    }
                    else success = true;
                }
                else success = false;
            }
            else
            {
                // A null since-date asks for the full server list of person ids with their state
                // dates.
                DataStore.Group3 full = ServiceLocator.syncInfo.nextDeadline(null);
                if ((full != null) && (full.datedEntries != null))
                {
                    HashMap<String, Date> serverStates = new HashMap<String, Date>();
                    for(Pair<String, Date> entry : full.datedEntries) serverStates.put(entry.first, entry.second);
                    // Local persons that must be deleted are collected here.
                    ArrayList<Person> obsolete = new ArrayList<Person>();
                    // The collector gets the server id-to-date map and the obsolete list, and
                    // queryEach hands it each local Person. The rows it collects are deleted in
                    // one transaction, their StripRecord rows first.
                    StaleRowCollector visitor = new StaleRowCollector(serverStates, obsolete);
                    SupportSQLiteDatabase txn = DatabaseManager.getDatabase(context);
                    txn.beginTransaction();
                    try
                    {
                        DatabaseManager.queryEach(context, Person.class, visitor);
                        for(Person p : obsolete)
                        {
                            String[] args = { p.id };
                            DatabaseManager.deleteWhere(context, StripRecord.class, "ObjectID=?", args);
                            p.delete(txn);
                        }
                        obsolete.clear();
                        txn.setTransactionSuccessful();
                    }
                    finally
                    {
                        txn.endTransaction();
                    }
                    // Every id still held in the server map is queued for download in the same
                    // 200-id chunks as the delta path.
                    ArrayList<String> personsToFetch = new ArrayList<String>(serverStates.keySet());
                    serverStates.clear();
                    if (personsToFetch.isEmpty() == false)
                    {
                        HashMap<String, Long> nameIdMap = NameIdResolver.loadIdMap(context);
                        success = true;
                        while((personsToFetch.isEmpty() == false) && (success == true))
                        {
                            int size = (personsToFetch.size() < 200) ? personsToFetch.size() : 200;
                            ArrayList<String> batch = new ArrayList<String>(size);
                            for(int index = personsToFetch.size() - 1;size > 0;--size) 
                            {
                                index = ViewInflater.collectBatch(batch, personsToFetch.get(index), personsToFetch, index, index, -1);
                            }
                            success = saveBatch(context, batch, nameIdMap);
                        } 
                    }
                    else success = true;
                    if (success == true)
                    {
                        // After a successful full sync, company rows that no stored person
                        // references through FK_PersonCompany are removed.
                        DatabaseManager.deleteWhere(context, PersonCompany.class, "Id NOT IN (SELECT DISTINCT FK_PersonCompany FROM Person WHERE FK_PersonCompany IS NOT NULL)", null);
                    }
                }
                else success = false;
            }
            if (success == true)
            {
                // The stamp is written only after success, so a failed run repeats the same window
                // next time.
                int storedValue = StringUtils.toStoredValue(serverUTC);
                properties.putIntValue(storedValue, context, "LAST_PERSON_SYNC_DATE");
                if (removeInvalidBunchPermissions == true)
                {
                    ArrayList<String> values = DatabaseManager.queryStrings(context, "SELECT DISTINCT PersonID FROM BunchPermission", null);
                    HashSet<String> personIDs = new HashSet<String>();
                    for(String value : values) if (StringUtils.isBlank(value) == false) personIDs.add(value);
                    // Person ids referenced by BunchPermission rows that are still missing locally
                    // are downloaded. This result replaces success even though the new stamp has
                    // already been saved.
                    success = fetchMissing(context, personIDs);
                }
            }
        }
        else
        {
            // Resetting the stamp to 0 makes the next run use the full-comparison path.
            DatabaseManager.deleteAllOf(context, Person.class);
            properties.putIntValue(0, context, "LAST_PERSON_SYNC_DATE");
            success = true;
        }
        return success;
    }
}
