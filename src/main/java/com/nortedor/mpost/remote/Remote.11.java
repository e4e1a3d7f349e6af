package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.CompanyUserDAE;
import com.nortedor.mpost.dataaccess.dom.CourseDAE;
import com.nortedor.mpost.dataaccess.dom.CustomListDAE;
import com.nortedor.mpost.dataaccess.dom.CustomListItemDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.shared.IGPSManager.GPSCoordinates;
import com.nortedor.shared.IMobileGuardManager.CompanyUserMGE;
import com.nortedor.shared.IMobileGuardManager.CourseMGE;
import com.nortedor.shared.IMobileGuardManager.CourseStripMGE;
import com.nortedor.shared.IMobileGuardManager.CustomListItemMGE;
import com.nortedor.shared.IMobileGuardManager.CustomListMGE;
import com.nortedor.shared.IMobileGuardManager.SyncStrEntityDataMGE;
import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools.Dates;
import com.nortedor.shared.Tools.Strings;
import com.nortedor.shared.Tools.Types.KeyValuePair;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Remote-data synchronisation (custom lists, courses, company users, etc.).
 * Remote access goes through {@link com.nortedor.shared.IMobileGuardManager},
 * local storage through {@link DataContext}.
 */
public class Remote {

    // =========================================================
    // CustomList synchronisation
    // =========================================================

    public static class CustomList {
        /**
         * DeltaSync for CustomList:
         * <ol>
         *   <li>Fetch remote list [{Id, StateDate}]</li>
         *   <li>Build entries map</li>
         *   <li>Iterate local CustomList records; compare StateDate; delete changed ones that are not still referenced</li>
         *   <li>Load remote entries not found locally in batches</li>
         * </ol>
         */
        public static boolean synchronize(Context ctx) {
            boolean allElementsLoaded = false;
            List<KeyValuePair<String, Date>> remoteList = Repository.getMobileGuardManager().getCustomLists();

            if (remoteList != null) {
                Map<String, Date> entries = new HashMap<>();
                // If an id appears more than once in the remote list, the last date wins.
                for (KeyValuePair<String, Date> kv : remoteList) entries.put(kv.getKey(), kv.getValue());

                Set<String> requiredCustomListIDs = getRequiredCustomListIDs(ctx);

                List<CustomListDAE> cachedList = DataContext.FindCollectionBySql(ctx, CustomListDAE.class, "SELECT * FROM CustomList");
                for (CustomListDAE m : cachedList) {
                    String id = m.getId();
                    Date remoteDate = entries.get(id);
                    // A matching state date means the local copy is current, so its id is dropped
                    // from the set to fetch. All other ids stay in entries and are requested.
                    if (Dates.equals(remoteDate, m.getStateDate(), true)) {
                        entries.remove(id);
                    } else {
                        // A changed or no-longer-listed custom list is kept while an EventField or
                        // another list still references it. If the server still has it, its id
                        // stays in entries and loadCustomLists replaces it. Otherwise the local
                        // copy stays as it is.
                        if (!requiredCustomListIDs.contains(id)) {
                            deleteCustomList(ctx, m);
                        }
                    }
                }

                List<String> missingEntries = new ArrayList<>(entries.keySet());
                allElementsLoaded = true;

                final int batchSize = 20;
                // Stops at the first batch that does not load completely. The remaining ids are
                // not requested and the method returns false.
                while (!missingEntries.isEmpty() && allElementsLoaded) {
                    int elemCount = missingEntries.size() < batchSize ? missingEntries.size() : batchSize;
                    List<String> toLoad = new ArrayList<>(elemCount);
                    // Ids are taken from the end of the list, so each remove(i) drops the last
                    // element of the ArrayList without shifting the rest.
                    for (int i = missingEntries.size() - 1, j = 0; j < elemCount; --i, ++j) {
                        toLoad.add(missingEntries.get(i));
                        missingEntries.remove(i);
                    }
                    allElementsLoaded = loadCustomLists(ctx, toLoad);
                }
            }

            return allElementsLoaded;
        }

        private static void deleteCustomList(Context ctx, CustomListDAE m) {
            if (m != null) {
                // Items are removed by foreign key first, then the list row itself.
                DataContext.getDatabase(ctx).execSQL("DELETE FROM CustomListItem WHERE FK_CustomList=?", new Object[]{m.getId()});
                DataContext.DeleteObject(ctx, m);
            }
        }

        /** Returns the set of CustomList IDs referenced by EventField and CustomList (self-referencing hierarchy) rows. */
        private static Set<String> getRequiredCustomListIDs(Context ctx) {
            Set<String> mids = new HashSet<>();
            String[] queries = {
                "SELECT DISTINCT Data FROM EventField WHERE FieldType='CustomList'",
                "SELECT DISTINCT FK_CustomList FROM CustomList WHERE FK_CustomList IS NOT NULL"
            };
            for (String query : queries) {
                List<String> values = DataContext.getStringsBySql(ctx, query);
                for (String value : values) {
                    if (!Strings.isEmpty(value)) mids.add(value);
                }
            }
            return mids;
        }

        private static boolean ensureLoaded(Context ctx, String customListId) {
            Set<String> mids = new HashSet<>();
            // A null or empty id gives an empty set, which requests nothing and returns true.
            if (!Strings.isEmpty(customListId)) mids.add(customListId);
            return ensureLoaded(ctx, mids);
        }

        private static boolean ensureLoaded(Context ctx, Set<String> customListIds) {
            boolean allCustomListsLoaded = true;
            if (customListIds != null) {
                List<String> ids = new ArrayList<>();
                for (String mid : customListIds) {
                    CustomListDAE m = DataContext.FindObjectById(ctx, CustomListDAE.class, mid);
                    // Only ids with no local row are requested. Existing rows are not refreshed.
                    if (m == null) ids.add(mid);
                }
                final int batchSize = 20;
                while (!ids.isEmpty() && allCustomListsLoaded) {
                    int elemCount = ids.size() < batchSize ? ids.size() : batchSize;
                    List<String> toLoad = new ArrayList<>(elemCount);
                    for (int i = ids.size() - 1, j = 0; j < elemCount; --i, ++j) {
                        toLoad.add(ids.get(i));
                        ids.remove(i);
                    }
                    allCustomListsLoaded = loadCustomLists(ctx, toLoad);
                }
            }
            return allCustomListsLoaded;
        }

        /**
         * Fetches details for the given list of CustomList IDs from the server
         * and upserts them (including items) into the local cache.
         * IDs that are successfully loaded are removed from {@code toLoad}.
         * Returns {@code true} if all requested IDs were processed without error.
         */
        private static boolean loadCustomLists(Context ctx, List<String> toLoad) {
            boolean loaded = true;
            if (toLoad != null && !toLoad.isEmpty()) {
                List<CustomListMGE> entities = Repository.getMobileGuardManager().getCustomListsDetails(toLoad);
                if (entities != null) {
                    SupportSQLiteDatabase txn = DataContext.getDatabase(ctx);
                    // The whole batch is written in one transaction. If any save throws,
                    // endTransaction rolls the batch back without setTransactionSuccessful and the
                    // exception propagates.
                    txn.beginTransaction();
                    try {
                        for (CustomListMGE e : entities) {
                            CustomListDAE m = DataContext.FindObjectById(ctx, CustomListDAE.class, e.Id);
                            // The old list is deleted together with its items before the new
                            // version is inserted, so items dropped on the server do not survive
                            // locally.
                            if (m != null) deleteCustomList(ctx, m);

                            m = new CustomListDAE(e.Id);
                            m.setName(e.Name);
                            m.setType(e.Type);
                            m.setCustomListID(Strings.nullIfEmpty(e.CustomListID));
                            m.setIsControllingList(e.IsControllingList);
                            // Passes through the int POSIX form, so the stored date has no finer
                            // precision than that value.
                            m.setStateDate(Dates.getDateFromPosix(Dates.getPosix(e.StateDate)));
                            DataContext.SaveObject(ctx, m, true);

                            if (e.Items != null) {
                                for (CustomListItemMGE ie : e.Items) {
                                    CustomListItemDAE mi = DataContext.FindObjectById(ctx, CustomListItemDAE.class, ie.Id);
                                    // An item id already stored is left as it is and not updated.
                                    if (mi == null) {
                                        mi = new CustomListItemDAE(ie.Id);
                                        mi.setName(ie.Name);
                                        mi.setRank(ie.Rank);
                                        mi.setTag(ie.Tag);
                                        mi.setCustomListID(e.Id);
                                        mi.setCustomListItemID(Strings.nullIfEmpty(ie.CustomListItemID));
                                        DataContext.SaveObject(ctx, mi, true);
                                    }
                                }
                            }
                            // Processed ids are removed from the caller's list, which is therefore
                            // mutated. Any id the server did not return stays and makes the result
                            // false.
                            toLoad.remove(e.Id);
                        }
                        txn.setTransactionSuccessful();
                    } finally {
                        txn.endTransaction();
                    }
                }
                // Also false when the server call returns null, because no id was removed.
                loaded = toLoad.isEmpty();
            }
            return loaded;
        }

        private CustomList() {}
    }

    // =========================================================
    // Course synchronisation
    // =========================================================

    public static class Course {

        /**
         * DeltaSync for Course:
         * <ol>
         *   <li>Fetch remote list [{Id, StateDate}]</li>
         *   <li>Build entries map</li>
         *   <li>Iterate local Course records; compare StateDate; delete changed ones (+ their strips)</li>
         *   <li>Load remote entries not found locally in batches</li>
         * </ol>
         * Returns true when all objects are available locally.
         */
        public static boolean synchronize(Context ctx) {
            boolean allElementsLoaded = false;
            List<KeyValuePair<String, Date>> remoteList = Repository.getMobileGuardManager().getCourses();

            if (remoteList != null) {
                Map<String, Date> entries = new HashMap<>();
                for (KeyValuePair<String, Date> kv : remoteList) entries.put(kv.getKey(), kv.getValue());

                List<CourseDAE> cachedList = DataContext.FindCollectionBySql(ctx, CourseDAE.class, "SELECT * FROM Course");
                for (CourseDAE m : cachedList) {
                    String id = m.getId();
                    Date remoteDate = entries.get(id);
                    if (Dates.equals(remoteDate, m.getStateDate(), true)) {
                        entries.remove(id);
                    } else {
                        // State date differs from the remote one — delete local Strip rows + Course row
                        DataContext.getDatabase(ctx).execSQL("DELETE FROM Strip WHERE ObjectID=?", new Object[]{id});
                        DataContext.DeleteObject(ctx, m);
                    }
                }

                List<String> missingEntries = new ArrayList<>(entries.keySet());
                allElementsLoaded = true;

                final int batchSize = 10;
                while (!missingEntries.isEmpty() && allElementsLoaded) {
                    int elemCount = missingEntries.size() < batchSize ? missingEntries.size() : batchSize;
                    List<String> toLoad = new ArrayList<>(elemCount);
                    for (int i = missingEntries.size() - 1, j = 0; j < elemCount; --i, ++j) {
                        toLoad.add(missingEntries.get(i));
                        missingEntries.remove(i);
                    }
                    allElementsLoaded = loadCourses(ctx, toLoad);
                }
            }

            return allElementsLoaded;
        }

        /**
         * Ensures the single Course identified by {@code id} is available in the local DB,
         * loading it (and its strips) from the server if absent.
         */
        static boolean ensureLoaded(Context ctx, String id) {
            Set<String> mids = new HashSet<>();
            // A null or empty id requests nothing and returns true.
            if (!Strings.isEmpty(id)) mids.add(id);
            return ensureLoaded(ctx, mids);
        }

        private static boolean ensureLoaded(Context ctx, Set<String> courseIds) {
            boolean allCoursesLoaded = true;
            if (courseIds != null) {
                List<String> ids = new ArrayList<>();
                for (String mid : courseIds) {
                    CourseDAE m = DataContext.FindObjectById(ctx, CourseDAE.class, mid);
                    if (m == null) ids.add(mid);
                }
                final int batchSize = 10;
                while (!ids.isEmpty() && allCoursesLoaded) {
                    int elemCount = ids.size() < batchSize ? ids.size() : batchSize;
                    List<String> toLoad = new ArrayList<>(elemCount);
                    for (int i = ids.size() - 1, j = 0; j < elemCount; --i, ++j) {
                        toLoad.add(ids.get(i));
                        ids.remove(i);
                    }
                    allCoursesLoaded = loadCourses(ctx, toLoad);
                }
            }
            return allCoursesLoaded;
        }

        /**
         * Ensures Course strip dependencies (events to fill, post orders) are available locally.
         */
        private static boolean ensureDependencies(Context ctx, List<CourseMGE> courses) {
            boolean res = true;
            if (courses != null) {
                Set<String> eventIds = new HashSet<>();
                Set<String> posorderIds = new HashSet<>();
                for (CourseMGE cge : courses) {
                    if (cge.Strips != null) {
                        for (CourseStripMGE ste : cge.Strips) {
                            if (!Strings.isEmpty(ste.ToFillEventID)) eventIds.add(ste.ToFillEventID);
                            if (!Strings.isEmpty(ste.PostOrderID)) posorderIds.add(ste.PostOrderID);
                        }
                    }
                }
                // Post orders are not attempted when events fail. Either failure makes loadCourses
                // skip the whole batch.
                if (!Event.ensureLoaded(ctx, eventIds) || !Instruction.ensureLoaded(ctx, posorderIds, false)) res = false;
            }
            return res;
        }

        private static boolean loadCourses(Context ctx, List<String> toLoad) {
            boolean loaded = true;
            if (toLoad != null && !toLoad.isEmpty()) {
                List<CourseMGE> entities = Repository.getMobileGuardManager().getCoursesDetails(toLoad);
                // Dependencies load before the transaction opens. If they fail, no course in this
                // batch is written, toLoad stays full and the batch reports false.
                if (entities != null && ensureDependencies(ctx, entities)) {
                    SupportSQLiteDatabase txn = DataContext.getDatabase(ctx);
                    txn.beginTransaction();
                    try {
                        for (CourseMGE e : entities) {
                            CourseDAE m = DataContext.FindObjectById(ctx, CourseDAE.class, e.Id);
                            // An existing course row is left untouched. Only new courses and their
                            // strips are inserted. A course whose state date changed was already
                            // deleted by synchronize, so it arrives here as new.
                            if (m == null) {
                                m = new CourseDAE(e.Id);
                                m.setName(e.Name);
                                m.setMemo(e.Memo);
                                m.setCourseType(e.CourseType);
                                m.setMaxDuration(e.MaxDuration);
                                m.setMinStripNumber(e.MinStripNumber);
                                m.setStateDate(Dates.getDateFromPosix(Dates.getPosix(e.StateDate)));
                                m.setActive(e.Active);
                                m.setGpsTrackingInterval(e.PositionTrackingIntervalMinutes);
                                m.setTrackGpsPositions(e.TrackGpsPositions);

                                DataContext.SaveObject(ctx, m, true);

                                if (e.Strips != null) {
                                    for (CourseStripMGE ste : e.Strips) {
                                        // Skip if this strip already exists
                                        StripDAE mi = new StripDAE();
                                        // load returns false when no strip with this id exists. An
                                        // existing strip is kept as it is.
                                        if (!mi.load(ctx, ste.Id)) {
                                            mi.setId(ste.Id);
                                            mi.setName(ste.Name);
                                            mi.setReference(ste.Reference);
                                            mi.setDescription(ste.Description);
                                            mi.setRank(ste.Rank);
                                            mi.setObjectID(e.Id);
                                            mi.setToFillEventID(ste.ToFillEventID);
                                            mi.setTechnology(ste.Technology);
                                            mi.setPostOrderID(ste.PostOrderID);
                                            // Without a server location the strip gets no
                                            // coordinates.
                                            if (ste.GpsLocation != null) {
                                                mi.setGpsLocation(new GPSCoordinates(
                                                    ste.GpsLocation.Latitude,
                                                    ste.GpsLocation.Longitude));
                                            }
                                            mi.setRadius(ste.Radius);
                                            mi.setTimeAtPositionSeconds(ste.TimeAtPositionSeconds);
                                            mi.setType("CourseStrip");
                                            mi.insert(ctx);

                                            if (!Strings.isEmpty(ste.ToFillEventID))
                                                loaded &= Event.ensureLoaded(ctx, ste.ToFillEventID);
                                        }
                                    }
                                }
                            }
                            toLoad.remove(e.Id);
                        }
                        txn.setTransactionSuccessful();
                    } finally {
                        txn.endTransaction();
                    }
                }
                // &= keeps any earlier event failure. Otherwise false means the server omitted
                // some requested ids.
                loaded &= toLoad.isEmpty();
            }
            return loaded;
        }

        private Course() {}
    }

    // =========================================================
    // CompanyUser synchronisation
    // =========================================================

    public static class CompanyUser {
        public static boolean synchronize(Context ctx) {
            boolean res;
            IPersistentStorage pm = Repository.getPersistentManager();

            // Captured before any remote call, so server changes made while this sync runs fall
            // after the stored mark and are picked up next time.
            Date refDate = Dates.getServerNow(ctx);

            // Stored as an int POSIX value. A value of 0 means no sync has succeeded yet, which
            // selects the full comparison instead of the incremental one.
            int synchronizeInc = pm.getInt(ctx, "LAST_COMPANYUSER_SYNC_DATE");

            if (synchronizeInc != 0) {
                Date incSync = Dates.getDateFromPosix(synchronizeInc);
                res = synchronizeInc(ctx, incSync);
            } else {
                // first sync
                res = synchronizeDiff(ctx);
            }

            // The mark only advances on success, so a failed run starts again from the same point
            // next time.
            if (res) {
                pm.setInt(ctx, "LAST_COMPANYUSER_SYNC_DATE", Dates.getPosix(refDate));
            }

            return res;
        }

        private static boolean synchronizeInc(Context ctx, Date refDate) {
            boolean res = false;

            Date modifiedSince = null;
            if (refDate != null){
                // Asks for changes since one minute before the last successful sync, so that
                // changes stamped near that moment are fetched again rather than missed. For
                // example, a last sync at 12:00:00 requests everything modified since 11:59:00.
                // Re-sent users whose state date still matches are filtered out below.
                modifiedSince = new Date(refDate.getTime() - (1000 * 60));
            }

            SyncStrEntityDataMGE sed = Repository.getMobileGuardManager().getCompanyUsers(modifiedSince);

            if (sed != null){
                Set<String> requiredCompanyUserIDs = getRequiredCompanyUserIDs(ctx);

                // Inactive users are deleted unless an ApplicationUser, AssignableUser or MailUser
                // row still references them. Referenced users are kept but flagged inactive, and
                // are written only when the flag actually changes.
                if (!sed.InactiveStrEntities.isEmpty()){
                    // Remove local copy, or mark it inactive if still referenced
                    CompanyUserDAE mb = new CompanyUserDAE();
                    for (String id : sed.InactiveStrEntities){
                        if (mb.load(ctx, id)){
                            if (!requiredCompanyUserIDs.contains(id)){
                                deleteCompanyUser(ctx, mb);
                            }else{
                                if (mb.isActive()){
                                    mb.setActive(false);
                                    mb.update(ctx);
                                }
                            }
                        }
                    }
                }

                List<String> cuids = new ArrayList<>();
                if (!sed.ActiveDatedStrEntities.isEmpty()){
                    CompanyUserDAE mb = new CompanyUserDAE();
                    for (KeyValuePair<String, Date> kv : sed.ActiveDatedStrEntities){
                        // New/Updated - so need to update local copy
                        if (mb.load(ctx, kv.getKey())){
                            // Only users that are new or whose state date differs are fetched. An
                            // empty list makes loadCompanyUsers return true.
                            if (!Dates.equals(kv.getValue(), mb.getStateDate(), true)){
                                cuids.add(kv.getKey());
                            }
                        }else{
                            cuids.add(kv.getKey());
                        }
                    }
                }

                res = loadCompanyUsers(ctx, cuids);
            }

            return res;
        }

        private static boolean synchronizeDiff(Context ctx) {
            boolean res = false;
            SyncStrEntityDataMGE seds = Repository.getMobileGuardManager().getCompanyUsers(null);
            if (seds != null){
                if (seds.ActiveDatedStrEntities != null){
                    Map<String, Date> entries = new HashMap<>();
                    for (KeyValuePair<String, Date> kv : seds.ActiveDatedStrEntities){
                        entries.put(kv.getKey(), kv.getValue());
                    }

                    Set<String> requiredCompanyUserIDs = getRequiredCompanyUserIDs(ctx);

                    List<CompanyUserDAE> l = DataContext.findAll(ctx, CompanyUserDAE.class);
                    for (CompanyUserDAE m : l){
                        String id = m.getId();
                        Date remoteDate = entries.get(id);
                        // A local user missing from the active list, or with a different state
                        // date, is deleted, or deactivated when still referenced. Changed users
                        // that are still on the server stay in entries and are reloaded below,
                        // taking their Active value from the server.
                        if (!Dates.equals(remoteDate, m.getStateDate(), true)){
                            if (!requiredCompanyUserIDs.contains(id)){
                                deleteCompanyUser(ctx, m);
                            }else{
                                if (m.isActive()) {
                                    m.setActive(false);
                                    m.update(ctx);
                                }
                            }
                        }else{
                            entries.remove(id);
                        }
                    }

                    res = loadCompanyUsers(ctx, new ArrayList<>(entries.keySet()));
                }else{
                    // Without the active list the sync fails, so the sync mark is not stored.
                    res = false;
                }
            }

            return res;
        }

        private static void deleteCompanyUser(Context ctx, CompanyUserDAE m){
            if(m != null){
                m.delete(ctx);
            }
        }

        private static Set<String> getRequiredCompanyUserIDs(Context ctx) {
            Set<String> mids = new HashSet<>();

            String[] sqls = {
                "SELECT Id FROM ApplicationUser",
                "SELECT Id FROM AssignableUser",
                "SELECT Id FROM MailUser"};

            for (String sql : sqls){
                List<String> nids = DataContext.getStringsBySql(ctx, sql);
                for (String nid : nids){
                    if (!Strings.isEmpty(nid)){
                        mids.add(nid);
                    }
                }
            }

            return mids;
        }

        public static boolean ensureLoaded(Context ctx, String companyUserId){
            boolean res = true;

            // A null or empty id needs nothing and counts as loaded.
            if (!Strings.isEmpty(companyUserId)){
                Set<String> mids = new HashSet<>();
                mids.add(companyUserId);
                res = ensureLoaded(ctx, mids);
            }

            return res;
        }

        public static boolean ensureLoaded(Context ctx, Set<String> companyUserIds){
            boolean res = true;

            if (companyUserIds!= null){
                List<String> rids = new ArrayList<>();
                CompanyUserDAE mb = new CompanyUserDAE();
                for (String rid : companyUserIds){
                    // Only ids with no local row are requested. Existing users are not refreshed
                    // here.
                    if (!mb.load(ctx, rid)){
                        rids.add(rid);
                    }
                }

                res = loadCompanyUsers(ctx, rids);
            }

            return res;
        }

        /**
         * Consumes cuids: ids are removed as batches are taken, so callers pass a list they no
         * longer need.
         */
        private static boolean loadCompanyUsers(Context ctx, List<String> cuids){
            boolean allLoaded = true;

            if (cuids != null){
                int maxbatchSize = 100;
                while(!cuids.isEmpty() && allLoaded){
                    int batchSize = (cuids.size() < maxbatchSize ? cuids.size() : maxbatchSize);
                    List<String> batchCuids = new ArrayList<>(batchSize);
                    // Tail-first batching as in the other loaders, up to 100 ids per server call.
                    // Stops at the first incomplete batch.
                    for (int ix = cuids.size() - 1, I = 0; I < batchSize; --ix, ++I){
                        batchCuids.add(cuids.get(ix));
                        cuids.remove(ix);
                    }
                    allLoaded = loadCompanyUserBatch(ctx, batchCuids);
                }
            }

            return allLoaded;
        }

        private static boolean loadCompanyUserBatch(Context ctx, List<String> cuids){
            boolean allLoaded = true;

            if (cuids != null && !cuids.isEmpty()) {
                List<CompanyUserMGE> CompanyUserEntities = Repository.getMobileGuardManager().getCompanyUsersDetails(cuids);
                // Roles and affiliations load before the transaction. If either fails, nothing is
                // written and the batch returns false.
                if(CompanyUserEntities != null && ensureDependencies(ctx, CompanyUserEntities)) {
                    SupportSQLiteDatabase txn = DataContext.getDatabase(ctx);
                    txn.beginTransaction();
                    try{
                        for (CompanyUserMGE cue : CompanyUserEntities){
                            CompanyUserDAE mb = new CompanyUserDAE();
                            // Runs on the transaction's database handle. An existing user is
                            // deleted and inserted again rather than updated, so every field comes
                            // from the server.
                            if (mb.load(txn, cue.Id)){
                                deleteCompanyUser(ctx, mb);
                                mb = new CompanyUserDAE();
                            }

                            mb.setId(cue.Id);
                            mb.setFirstname(cue.Firstname);
                            mb.setLastname(cue.Lastname);
                            mb.setRoleID(cue.RoleID);
                            mb.setLanguageID(cue.LanguageID);
                            mb.setAffiliationID(cue.AffiliationGUID);
                            mb.setActive(cue.Active);
                            mb.setStateDate(Dates.getDateFromPosix(Dates.getPosix(cue.StateDate)));
                            mb.insert(txn);

                            // remove from the list of missing objects
                            cuids.remove(cue.Id);
                        }

                        txn.setTransactionSuccessful();
                    }
                    finally {
                        txn.endTransaction();
                    }
                }
                // False when the server returned null or omitted any requested id.
                allLoaded = cuids.isEmpty();
            }

            return allLoaded;
        }

        /**
         * Collects distinct non-empty role and affiliation ids. Null input counts as satisfied.
         * Affiliations are not attempted if roles fail.
         */
        public static boolean ensureDependencies(Context ctx, List<CompanyUserMGE> CompanyUserEntities){
            boolean res = true;

            if (CompanyUserEntities!= null){
                Set<String> roleIDs = new HashSet<>();
                Set<String> affiliationIDs = new HashSet<>();

                // Collect dependencies like RoleIDs
                for (CompanyUserMGE ce : CompanyUserEntities){
                    if(!Strings.isEmpty(ce.RoleID)){
                        roleIDs.add(ce.RoleID);
                    }

                    if(!Strings.isEmpty(ce.AffiliationGUID)){
                        affiliationIDs.add(ce.AffiliationGUID);
                    }
                }

                // Load missing roles, then missing affiliations
                if (!Role.ensureLoaded(ctx, roleIDs) || !Affiliation.ensureLoaded(ctx, affiliationIDs)){
                    res = false;
                }
            }

            return res;
        }

        private CompanyUser() {}
    }

}
