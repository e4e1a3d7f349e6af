/*
 * Mirrors the server's locks into the local database in two passes and returns whether every step
 * succeeded. syncChapters first fetches (id, state date) pairs. It deletes each local lock whose
 * date differs or whose id the server no longer lists, together with its bunch references and
 * installations, and keeps only the ids that still need a download. Those ids are fetched in
 * batches of 20 and inserted in one transaction per batch. ParentIndex caches the installation
 * level tree by parent id, so each hold's level names resolve to a level row, and it adds any
 * level that does not yet exist.
 */
package app.sync2;

import app.model4.Lock;
import app.model4.LockBunchReference;
import app.model4.LockInstallation;
import app.model4.LockInstallationLevel;
import app.db.DatabaseManager;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChapterSyncer {
    private static final int BATCH_SIZE = 20;

    /**
     * Returns false when the date list cannot be fetched, when a batch fetch fails, or when the
     * server leaves out a requested id. It returns true otherwise, including when nothing needed
     * downloading.
     */
    public static boolean syncChapters(final Context context) {
        boolean ok = false;
        List<Pair<String, Date>> remoteGrants = ServiceLocator.syncInfo.fetchLockDates();
        // A null list leaves the local tables untouched, and the method returns false.
        if (null != remoteGrants) {
            ok = true;
            {
                // Build an index of all the remote locks {(String) id, (Date) stateDate}
                Map<String, Date> remoteInstructions = new HashMap<>();
                for (Pair<String, Date> remote : remoteGrants) {
                    String key = remote.first;
                    // A repeated remote id keeps the date of its last pair.
                    remoteInstructions.put(key, remote.second);
                }

                // Delete local locks that are missing on the server or have another state date, with their bunch references and installations
                {
                    List<Lock> localLocks = DatabaseManager.queryAllWith(context, Lock.class, null, null, null);
                    {
                        for (Lock obsolete : localLocks) {
                            String recordId = obsolete.recordId;
                            // An id the server no longer lists gives null here as the remote date.
                            // A matching date means the local lock is current, so its id is
                            // dropped from the index and only ids to download remain.
                            if (StringUtils.sameDate(remoteInstructions.get(recordId), obsolete.stateDate)) {
                                remoteInstructions.remove(recordId);
                            } else {
                                String[] object = new String[]{recordId};
                                // Child rows that reference the lock through FK_Lock are removed
                                // before the lock itself.
                                DatabaseManager.deleteWhere(context, LockBunchReference.class, "FK_Lock=?", object);
                                object = new String[]{recordId};
                                DatabaseManager.deleteWhere(context, LockInstallation.class, "FK_Lock=?", object);
                                obsolete.deleteFromContext(context);
                            }
                        }
                    }
                }

                // download and insert the missing ids
                List<String> idSet = new ArrayList<>(remoteInstructions.keySet());

                // The level index reads the whole level table, so it is built only when at least
                // one lock must be downloaded. Otherwise the loop below never runs and the null
                // value is never used.
                ParentIndex parentIndex = null;
                if (!idSet.isEmpty()){
                    parentIndex = new ParentIndex(context);
                }
                while (!idSet.isEmpty() && ok) {
                    int batchSize = Math.min(BATCH_SIZE, idSet.size());
                    ArrayList<String> cloneList = new ArrayList<>(batchSize);
                    // Ids are taken from the end of the list, so removing them never shifts the
                    // remaining entries. With 45 ids the first batch takes positions 44 down to 25
                    // and leaves 25 ids; the next batch takes 20 and the last takes 5.
                    int position = idSet.size() - 1;
                    for (int i = 0; i < batchSize; ++i) {
                        String value = idSet.get(position);
                        idSet.remove(position--);
                        cloneList.add(value);
                    }
                    if (!cloneList.isEmpty()){
                        List<DataStore.Grant> syncedGrants = ServiceLocator.syncInfo.fetchLocks(cloneList);
                        if (null != syncedGrants) {

                            // One transaction covers the whole batch. The batch's locks, bunch
                            // references and installations are committed together, or rolled back
                            // together if an exception escapes.
                            SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
                            transaction.beginTransaction();
                            try {
                                for (DataStore.Grant grant : syncedGrants) {
                                    Lock localLock = new Lock();
                                    // A lock that already exists locally is left as it is, with no
                                    // child rows added, but it still counts as delivered below.
                                    if (!localLock.findByStringId(transaction, grant.id)) {
                                        // insert lock
                                        localLock.recordId = grant.id;
                                        localLock.name = grant.name;
                                        localLock.reference = grant.reference;
                                        localLock.comment = grant.comment;
                                        localLock.installed = grant.installed;
                                        localLock.active = grant.active;
                                        // The state date is parsed and normalized so that later
                                        // runs can compare it with the server's date list.
                                        localLock.stateDate = StringUtils.normalizeDate(StringUtils.toDate(grant.stateDate));
                                        localLock.insert(transaction);

                                        {
                                            // Insert bunch instances
                                            List<String> bunchReferenceSet = grant.bunchReferences;
                                            if (null != bunchReferenceSet){
                                                for (String bunchReference: bunchReferenceSet){
                                                    LockBunchReference lockBunchReference = new LockBunchReference();
                                                    lockBunchReference.lockId = grant.id;
                                                    lockBunchReference.bunchReference = bunchReference;
                                                    lockBunchReference.insert(transaction);
                                                }
                                            }
                                        }
                                        {
                                            // Insert installations instances
                                            List<DataStore.Hold> holdSet = grant.holds;
                                            if (null != holdSet){
                                                for (DataStore.Hold hold: holdSet){
                                                    LockInstallation lockInstallation = new LockInstallation();
                                                    // Installations are looked up by their own id and
                                                    // skipped when already present.
                                                    if (!lockInstallation.findByStringId(transaction, hold.id)) {
                                                        lockInstallation.recordId = hold.id;
                                                        lockInstallation.lockId = grant.id;
                                                        // The start date is taken from the grant's state
                                                        // date, not from any date of the hold.
                                                        lockInstallation.startDate = grant.stateDate;
                                                        lockInstallation.comment = hold.comment;
                                                        // Resolves the level chain from the hold's level
                                                        // names, creating levels where needed. The value is
                                                        // null when the first level name is blank.
                                                        lockInstallation.lockInstallationLevelId = parentIndex.resolveParentId(hold);
                                                        lockInstallation.insert(transaction);
                                                    }
                                                }
                                            }
                                        }

                                    }
                                    // Each returned grant is crossed off the batch, so any ids
                                    // still left afterwards were requested but not returned.
                                    cloneList.remove(grant.id);
                                }
                                transaction.setTransactionSuccessful();
                            } finally {
                                transaction.endTransaction();
                            }
                        }
                        // A null fetch also ends up here with the whole batch left over. Either
                        // case ends the sync with false and stops any further batches.
                        if (cloneList.isEmpty()) {
                            ok = true;
                        } else { //errors occurred
                            ok = false;
                            break;
                        }
                    } else {
                        ok = true;
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Caches installation levels grouped by parent id for one sync run. The cache grows as
     * resolveParentId inserts new levels, so later holds reuse those levels instead of creating
     * them again.
     */
    public static final class ParentIndex {

        public final Context context;
        public final HashMap<Long, List<LockInstallationLevel>> childrenByParent;

        public ParentIndex(Context context) {
            this.context = context;
            childrenByParent = new HashMap<>();
            List<LockInstallationLevel> locks = DatabaseManager.queryAllWith(context, LockInstallationLevel.class, null, null, null);
            for (LockInstallationLevel lock : locks) {
                // Root levels, whose parentId is null, are filed under key -1 by childrenOf.
                childrenOf(lock.parentId).add(lock);
            }
        }

        /**
         * Follows the level names of the hold down the level tree, creating missing levels on the way.
         * @return the id of the deepest level, or null when no level name is set
         */
        public final Long resolveParentId(DataStore.Hold hold) {
            // Names are read in order from level one to level five. The walk stops at the first
            // blank name, so any names after a gap are ignored.
            ArrayList<String> symbolRecords = new ArrayList<>();
            symbolRecords.add(hold.level1);
            symbolRecords.add(hold.level2);
            symbolRecords.add(hold.level3);
            symbolRecords.add(hold.level4);
            symbolRecords.add(hold.level5);
            // The walk starts at the root. For example, take names "North", "hall b" and a blank,
            // with an existing root level "NORTH" of id 5 and no child "hall b". The walk matches
            // 5 case-insensitively, inserts "hall b" under 5, stops at the blank third name and
            // returns the new level's id.
            Long parentId = null;
            outerLoop:
            for (String symbol : symbolRecords) {
                if (StringUtils.isBlank(symbol)) {
                    break;
                } else {
                    for (LockInstallationLevel candidate : childrenOf(parentId)) {
                        String recordName = candidate.name;
                        // A level with a null name is compared as empty text, which never equals a
                        // non-blank name.
                        if (null == recordName) {
                            recordName = "";
                        }
                        if (recordName.equalsIgnoreCase(symbol)) {
                            long id = candidate.rowId;
                            // A matching level with a negative row id gives no usable parent, so
                            // the next name is searched among the root levels.
                            if (0 > id) {
                                parentId = null;
                                continue outerLoop;
                            }
                            parentId = ((Long) id);
                            continue outerLoop;
                        }
                    }
                    LockInstallationLevel candidate = new LockInstallationLevel();
                    candidate.name = symbol;
                    candidate.parentId = parentId;
                    candidate.insertFromContext(context); // this assigns a new id if successful
                    long id = candidate.rowId;
                    // Only a level that received a non-negative id is cached. A failed insert sets
                    // the parent to null, so the next name starts again from the root.
                    if (0 <= id) {
                        childrenOf(parentId).add(candidate);
                    }
                    parentId = (0 > id) ? null : ((Long) id);
                }
            }
            return parentId;
        }

        public final List<LockInstallationLevel> childrenOf(Long parentId) {
            long key = (null != parentId) ? parentId : -1L;
            // A missing bucket is created and stored before it is returned, so callers can add to
            // the returned list and the cache sees the change.
            List<LockInstallationLevel> result = childrenByParent.get(key);
            if (null == result) {
                result = new ArrayList<>();
                childrenByParent.put(key, result);
            }
            return result;
        }

    }

}
