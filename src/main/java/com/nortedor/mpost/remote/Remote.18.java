package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.business.dom.PasswordBagBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.ActionLogDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityClientDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityContractDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityDAE;
import com.nortedor.mpost.dataaccess.dom.AffiliationDAE;
import com.nortedor.mpost.dataaccess.dom.AssignableUserDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.mpost.dataaccess.dom.UserRightCacheDAE;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.IMobileGuardManager.ActionLogMGE;
import com.nortedor.shared.IMobileGuardManager.ActivityActionLogMGE;
import com.nortedor.shared.IMobileGuardManager.ActivityClientMGE;
import com.nortedor.shared.IMobileGuardManager.ActivityContractMGE;
import com.nortedor.shared.IMobileGuardManager.ActivityMGE;
import com.nortedor.shared.IMobileGuardManager.ActivityRefDataMGE;
import com.nortedor.shared.IMobileGuardManager.AffiliationMGE;
import com.nortedor.shared.IMobileGuardManager.ApplicationUserMGE;
import com.nortedor.shared.IMobileGuardManager.BreakActionLogMGE;
import com.nortedor.shared.IMobileGuardManager.UserStripMGE;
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
 * Groups the routines that pull reference data from the mobile guard manager into the local
 * database. Each synchronize returns true only when every requested item was stored.
 */
public class Remote {

    public static class AssignableUser {

        /**
         * Downloads the service's id and state-date list for assignable users. Local rows whose
         * date no longer matches are removed, and new or changed users are fetched in batches of
         * at most 100. It returns false if the service list is null or any batch fails.
         */
        public static boolean synchronize(Context context) {
            boolean allOK = false;
            IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
            List<Tools.Types.KeyValuePair<String, Date>> assignableUserIDs = mobileGuradManager.getAssignableUsers();
            if (assignableUserIDs != null) {
                Map<String, Date> serviceLookup = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> i : assignableUserIDs) {
                    serviceLookup.put(i.getKey(), i.getValue());
                }
                List<AssignableUserDAE> localUsers = DataContext.findAll(context, AssignableUserDAE.class);
                SupportSQLiteDatabase db = DataContext.getDatabase(context);
                db.beginTransaction();
                try {
                    for (AssignableUserDAE user : localUsers) {
                        String id = user.getId();
                        Date serviceDate = serviceLookup.get(id);
                        // A stale local user is deleted with its Strip rows. A matching one is
                        // removed from the lookup, so the lookup ends up holding only the ids that
                        // still need downloading.
                        if (!Tools.Dates.equals(serviceDate, user.getStateDate(), true)) {
                            deleteAssignableUser(context, user);
                        } else {
                            serviceLookup.remove(id);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                List<String> toDownload = new ArrayList<>(serviceLookup.keySet());
                allOK = true;
                // The first failed batch stops the loop and leaves the remaining ids undownloaded,
                // and the method returns false.
                while ((!toDownload.isEmpty()) && allOK) {
                    // Items are taken from the tail, so each ArrayList.remove shifts nothing. For
                    // example, 250 ids go out as batches of 100, 100 and 50.
                    int bucketSize = Math.min(100, toDownload.size());
                    List<String> nextBatch = new ArrayList<>(bucketSize);
                    for (int i = 0, index = toDownload.size() - 1; i < bucketSize; i++, index--) {
                        nextBatch.add(toDownload.get(index));
                        toDownload.remove(index);
                    }
                    allOK = loadUsers(context, nextBatch);
                }
            }
            if (allOK) {
                //Remove unused permission cache items
                DataContext.deleteTable(context, UserRightCacheDAE.class, "Id NOT IN (SELECT Id FROM AssignableUser)", null);
            }
            return allOK;
        }

        private static void deleteAssignableUser(Context context, AssignableUserDAE user) {
            if (user != null) {
                // Single quotes are doubled so the id stays inside the SQL string literal.
                DataContext.ExecuteSQLStatement(context, "DELETE FROM Strip WHERE ObjectID='"
                        + String.valueOf(user.getId()).replace("'", "''") + "'");
                user.delete(context);
            }
        }

        /**
         * Collects the non-empty user ids and makes sure matching CompanyUser rows exist. A null
         * list counts as success.
         */
        private static boolean ensureDependencies(Context context, List<ApplicationUserMGE> users) {
            boolean allOK = true;
            if (users != null) {
                Set<String> companyUserIDs = new HashSet<>();
                for (ApplicationUserMGE user : users) {
                    if (!Tools.Strings.isEmpty(user.Id)) {
                        companyUserIDs.add(user.Id);
                    }
                }
                allOK = CompanyUser.ensureLoaded(context, companyUserIDs);
            }
            return allOK;
        }

        /**
         * This mutates the caller's list, removing each id once it is stored. It returns true only
         * if the service returned every requested id. A null response or a failed dependency load
         * inserts nothing and returns false.
         */
        private static boolean loadUsers(Context context, List<String> ids) {
            boolean allOK = true;
            if ((ids != null) && (!ids.isEmpty())) {
                IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
                List<ApplicationUserMGE> userDetails = mobileGuradManager.getAssignableUsersDetails(ids);
                // Company users for the batch must load first. If they don't, the whole batch is
                // skipped.
                if ((userDetails != null) && ensureDependencies(context, userDetails)) {
                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try {
                        for (ApplicationUserMGE user : userDetails) {
                            AssignableUserDAE dae = new AssignableUserDAE();
                            // An existing user is deleted with its strips and then inserted afresh
                            // from a new object, so no field of the old row carries over.
                            if (dae.load(db, user.Id)) {
                                deleteAssignableUser(context, dae);
                                dae = new AssignableUserDAE();
                            }
                            dae.setId(user.Id);
                            // A null login is stored as empty. Lowercasing with Locale.US keeps
                            // the result independent of the device's locale rules, such as the
                            // Turkish dotted and dotless i.
                            dae.setLogin(Tools.Strings.emptyIfNull(user.Login).toLowerCase(Locale.US));
                            dae.setPasswordBag(user.PasswordInfo != null ? new PasswordBagBSE(user.PasswordInfo) : null);
                            dae.setStateDate(user.StateDate);
                            dae.insert(db);
                            if (user.Strips != null) {
                                for (UserStripMGE stripMGE : user.Strips) {
                                    StripDAE dae0 = new StripDAE();
                                    // A strip whose Id already exists is left untouched, even if
                                    // it belongs to another object.
                                    if (!dae0.load(context, stripMGE.Id)) {
                                        dae0.setId(stripMGE.Id);
                                        // Only the SHA-256 Base64 digest of the reference is
                                        // stored, never the reference itself.
                                        dae0.setReference(Tools.Crypto.getSha256B64(stripMGE.Reference));
                                        dae0.setObjectID(user.Id);
                                        dae0.setType("UserTag");
                                        dae0.insert(context);
                                    }
                                }
                            }
                            ids.remove(user.Id);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                allOK = ids.isEmpty();
            }
            return allOK;
        }

        private AssignableUser() {
        }
    }

    public static class Affiliation {

        /**
         * Same scheme as AssignableUser, except that affiliations still referenced locally survive
         * deletion. The deletes here run outside a transaction.
         */
        public static boolean synchronize(Context context) {
            boolean allOK = false;
            IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
            List<Tools.Types.KeyValuePair<String, Date>> affilliationIDs = mobileGuradManager.getAffiliations();
            if (affilliationIDs != null) {
                Map<String, Date> serviceLookup = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> i : affilliationIDs) {
                    serviceLookup.put(i.getKey(), i.getValue());
                }
                Set<String> reqiredAffiliations = getRequiredAffiliationIDs(context);
                List<AffiliationDAE> localAffiliations = DataContext.findAll(context, AffiliationDAE.class);
                for (AffiliationDAE affiliation : localAffiliations) {
                    String id = affiliation.getId();
                    Date serviceDate = serviceLookup.get(id);
                    if (!Tools.Dates.equals(serviceDate, affiliation.getStateDate(), true)) {
                        // Affiliations still referenced by a CompanyUser or ApplicationUser row
                        // are never deleted here. If stale, their id stays in serviceLookup, so
                        // they are downloaded again and replaced in loadAffiliations. If the
                        // service no longer lists them, they stay locally as they are.
                        if (!reqiredAffiliations.contains(id)) {
                            deleteAffiliation(context, affiliation);
                        }
                    } else {
                        serviceLookup.remove(id);
                    }
                }
                List<String> toDownload = new ArrayList<>(serviceLookup.keySet());
                allOK = true;
                while ((!toDownload.isEmpty()) && allOK) {
                    int bucketSize = Math.min(100, toDownload.size());
                    List<String> nextBatch = new ArrayList<>(bucketSize);
                    for (int i = 0, index = toDownload.size() - 1; i < bucketSize; i++, index--) {
                        nextBatch.add(toDownload.get(index));
                        toDownload.remove(index);
                    }
                    allOK = loadAffiliations(context, nextBatch);
                }
            }
            return allOK;
        }

        private static void deleteAffiliation(Context context, AffiliationDAE affiliation) {
            if (affiliation != null) {
                affiliation.delete(context);
            }
        }

        /**
         * Collects the non-empty affiliation foreign keys used by CompanyUser and ApplicationUser,
         * with duplicates removed.
         */
        private static Set<String> getRequiredAffiliationIDs(Context context) {
            Set<String> ids = new HashSet<>();
            String[] queries = {
                "SELECT DISTINCT FK_Affiliation FROM CompanyUser WHERE FK_Affiliation IS NOT NULL",
                "SELECT DISTINCT FK_Affiliation FROM ApplicationUser WHERE FK_Affiliation IS NOT NULL"
            };
            for (String query : queries) {
                for (String id : DataContext.getStringsBySql(context, query)) {
                    if (!Tools.Strings.isEmpty(id)) {
                        ids.add(id);
                    }
                }
            }
            return ids;
        }

        /**
         * A null or empty id needs no work and counts as loaded.
         */
        public static boolean ensureLoaded(Context context, String id) {
            boolean allOK = true;
            if (!Tools.Strings.isEmpty(id)) {
                Set<String> ids = new HashSet<>();
                ids.add(id);
                allOK = ensureLoaded(context, ids);
            }
            return allOK;
        }

        /**
         * Only ids with no local row are fetched. Rows already present are not checked for
         * staleness. A null set counts as success.
         */
        public static boolean ensureLoaded(Context context, Set<String> ids) {
            boolean allOK = true;
            if (ids != null) {
                List<String> toDownload = new ArrayList<>();
                AffiliationDAE dao = new AffiliationDAE();
                for (String id : ids) {
                    // The same object is reused for every lookup, because only whether the load
                    // succeeds matters here.
                    if (!dao.load(context, id)) {
                        toDownload.add(id);
                    }
                }
                allOK = true;
                while ((!toDownload.isEmpty()) && allOK) {
                    int bucketSize = Math.min(100, toDownload.size());
                    List<String> nextBatch = new ArrayList<>(bucketSize);
                    for (int i = 0, index = toDownload.size() - 1; i < bucketSize; i++, index--) {
                        nextBatch.add(toDownload.get(index));
                        toDownload.remove(index);
                    }
                    allOK = loadAffiliations(context, nextBatch);
                }
            }
            return allOK;
        }

        /**
         * Like loadUsers, this removes stored ids from the caller's list and returns true only
         * when all came back. A null response returns false.
         */
        private static boolean loadAffiliations(Context context, List<String> ids) {
            boolean allOK = true;
            if (ids != null && !ids.isEmpty()) {
                IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
                List<AffiliationMGE> affiliationDetails = mobileGuradManager.getAffiliationsDetails(ids);
                if (affiliationDetails != null) {
                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try {
                        for (AffiliationMGE affiliation : affiliationDetails) {
                            AffiliationDAE dae = new AffiliationDAE();
                            // An existing affiliation is deleted and re-inserted from a fresh
                            // object rather than updated in place.
                            if (dae.load(db, affiliation.Id)) {
                                deleteAffiliation(context, dae);
                                dae = new AffiliationDAE();
                            }
                            dae.setId(affiliation.Id);
                            dae.setName(affiliation.Name);
                            // The state date is passed through its POSIX form before storage. The
                            // other loaders store StateDate as received.
                            dae.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(affiliation.StateDate)));
                            dae.insert(db);
                            ids.remove(affiliation.Id);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                allOK = ids.isEmpty();
            }
            return allOK;
        }

        private Affiliation() {
        }
    }

    public static class ActivityInfo {

        /**
         * Activities, then clients, then contracts, stopping at the first failure. Contracts refer
         * to client and activity ids. Null reference data returns false.
         */
        public static boolean synchronize(Context context) {
            boolean allOK = false;
            IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
            ActivityRefDataMGE activityReferenceData = mobileGuradManager.getActivityRefData();
            if (activityReferenceData != null) {
                allOK = Activity.synchronize(context, activityReferenceData.Activities);
                if (allOK) {
                    allOK = ActivityClient.synchronize(context, activityReferenceData.ActivityClients);
                    if (allOK) {
                        allOK = ActivityContract.synchronize(context, activityReferenceData.ActivityContracts);
                    }
                }
            }
            return allOK;
        }

        private ActivityInfo() {
        }

        private static class Activity {

            /**
             * The whole changed set is requested in one call, with no batching of 100. Stale local
             * rows are deleted first, so only new or changed ids are fetched.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> items) {
                boolean allOK = false;
                if (items != null) {
                    Map<String, Date> serviceLookup = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> i : items) {
                        serviceLookup.put(i.getKey(), i.getValue());
                    }
                    List<ActivityDAE> localItems = DataContext.findAll(context, ActivityDAE.class);
                    for (ActivityDAE item : localItems) {
                        Date serviceDate = serviceLookup.get(item.getId());
                        if (!Tools.Dates.equals(serviceDate, item.getStateDate(), true)) {
                            item.delete(context);
                        } else {
                            serviceLookup.remove(item.getId());
                        }
                    }
                    List<String> toDownload = new ArrayList<>(serviceLookup.keySet());
                    allOK = loadActivities(context, toDownload);
                }
                return allOK;
            }

            private static boolean loadActivities(Context context, List<String> ids) {
                boolean allOK = true;
                if ((ids != null) && (!ids.isEmpty())) {
                    IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
                    List<ActivityMGE> itemDetails = mobileGuradManager.getActivitiesDetails(ids);
                    if ((itemDetails != null) && (!itemDetails.isEmpty())) {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try {
                            for (ActivityMGE item : itemDetails) {
                                ActivityDAE dae = new ActivityDAE();
                                // A row that already exists is kept rather than replaced. Its id
                                // is still counted as received.
                                if (!dae.load(db, item.Guid)) {
                                    dae.setId(item.Guid);
                                    dae.setName(item.Name);
                                    dae.setActive(item.Active);
                                    dae.setStateDate(item.StateDate);
                                    dae.insert(db);
                                }
                                ids.remove(item.Guid);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        allOK = ids.isEmpty();
                    }
                }
                return allOK;
            }

        }

        private static class ActivityClient {

            /**
             * Same scheme as Activity.synchronize, applied to activity clients.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> items) {
                boolean allOK = false;
                if (items != null) {
                    Map<String, Date> serviceLookup = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> i : items) {
                        serviceLookup.put(i.getKey(), i.getValue());
                    }
                    List<ActivityClientDAE> localItems = DataContext.findAll(context, ActivityClientDAE.class);
                    for (ActivityClientDAE item : localItems) {
                        Date serviceDate = serviceLookup.get(item.getId());
                        if (!Tools.Dates.equals(serviceDate, item.getStateDate(), true)) {
                            item.delete(context);
                        } else {
                            serviceLookup.remove(item.getId());
                        }
                    }
                    List<String> toDownload = new ArrayList<>(serviceLookup.keySet());
                    allOK = loadClients(context, toDownload);
                }
                return allOK;
            }

            private static boolean loadClients(Context context, List<String> ids) {
                boolean allOK = true;
                if ((ids != null) && (!ids.isEmpty())) {
                    IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
                    List<ActivityClientMGE> itemDetails = mobileGuradManager.getActivityClientsDetails(ids);
                    if ((itemDetails != null) && (!itemDetails.isEmpty())) {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try {
                            for (ActivityClientMGE item : itemDetails) {
                                ActivityClientDAE dae = new ActivityClientDAE();
                                // An existing client row is kept and its id counted as received.
                                if (!dae.load(db, item.Guid)) {
                                    dae.setId(item.Guid);
                                    dae.setName(item.Name);
                                    dae.setActive(item.Active);
                                    dae.setStateDate(item.StateDate);
                                    dae.insert(db);
                                }
                                ids.remove(item.Guid);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        allOK = ids.isEmpty();
                    }
                }
                return allOK;
            }

        }

        private static class ActivityContract {

            /**
             * Same scheme as Activity.synchronize, applied to activity contracts.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> items) {
                boolean allOK = false;
                if (items != null) {
                    Map<String, Date> serviceLookup = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> i : items) {
                        serviceLookup.put(i.getKey(), i.getValue());
                    }
                    List<ActivityContractDAE> localItems = DataContext.findAll(context, ActivityContractDAE.class);
                    for (ActivityContractDAE item : localItems) {
                        Date serviceDate = serviceLookup.get(item.getId());
                        if (!Tools.Dates.equals(serviceDate, item.getStateDate(), true)) {
                            item.delete(context);
                        } else {
                            serviceLookup.remove(item.getId());
                        }
                    }
                    List<String> toDownload = new ArrayList<>(serviceLookup.keySet());
                    allOK = loadContracts(context, toDownload);
                }
                return allOK;
            }

            private static boolean loadContracts(Context context, List<String> ids) {
                boolean allOK = true;
                if ((ids != null) && (!ids.isEmpty())) {
                    IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
                    List<ActivityContractMGE> itemDetails = mobileGuradManager.getActivityContractsDetails(ids);
                    if ((itemDetails != null) && (!itemDetails.isEmpty())) {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try {
                            for (ActivityContractMGE item : itemDetails) {
                                ActivityContractDAE dae = new ActivityContractDAE();
                                // An existing contract row is kept and its id counted as received.
                                if (!dae.load(db, item.Guid)) {
                                    dae.setId(item.Guid);
                                    dae.setClientId(item.ActivityClientGUID);
                                    dae.setActivityId(item.ActivityGUID);
                                    dae.setActive(item.Active);
                                    dae.setStateDate(item.StateDate);
                                    dae.insert(db);
                                }
                                ids.remove(item.Guid);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        allOK = ids.isEmpty();
                    }
                }
                return allOK;
            }
        }

        /**
         * Runs independently of ActivityInfo.synchronize, but only once activity rows exist.
         */
        public static class ActionLog {

            /**
             * Does nothing and returns true when no activities are stored locally, without
             * contacting the service. A null log list returns false.
             */
            public static boolean synchronize(Context context) {
                boolean allOK = true;
                int activityCount = DataContext.getRowCount(context, ActivityDAE.class);
                if (activityCount > 0) {
                    IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
                    List<ActionLogMGE> logs = mobileGuradManager.getUserActionLogs();
                    if (logs != null) {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        // The whole ActionLog table is replaced on each run. Because the delete is
                        // inside the transaction, a failed insert rolls it back and the previous
                        // logs remain.
                        db.delete("ActionLog", null, null);
                        try {
                            // Log types other than activity and break are skipped.
                            for (ActionLogMGE item : logs) {
                                if (item instanceof ActivityActionLogMGE) {
                                    ActivityActionLogMGE itemM = (ActivityActionLogMGE) item;
                                    ActionLogDAE dae = new ActionLogDAE();
                                    // Local and server ids start out equal for downloaded logs.
                                    dae.setId(itemM.ActivityLogGuid);
                                    dae.setServerId(itemM.ActivityLogGuid);
                                    dae.setLoggedActionId(itemM.ActivityContractGuid);
                                    dae.setStartDate(itemM.StartTime);
                                    dae.setEndDate(itemM.EndTime);
                                    dae.setStateDate(itemM.StateDate);
                                    dae.setLogType(ActionLogDAE.LOG_TYPE_ACTIVITY);
                                    dae.insert(db);
                                } else if (item instanceof BreakActionLogMGE) {
                                    BreakActionLogMGE itemM = (BreakActionLogMGE) item;
                                    ActionLogDAE dae = new ActionLogDAE();
                                    dae.setId(itemM.PostLogId);
                                    dae.setServerId(itemM.PostLogId);
                                    dae.setLoggedActionId(itemM.BreakTemplateGuid);
                                    dae.setStartDate(itemM.StartTime);
                                    dae.setEndDate(itemM.EndTime);
                                    dae.setStateDate(itemM.StateDate);
                                    dae.setLogType(ActionLogDAE.LOG_TYPE_BREAK);
                                    dae.insert(db);
                                }
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception ignored) {
                            allOK = false;
                        } finally {
                            db.endTransaction();
                        }
                    } else {
                        allOK = false;
                    }
                }
                return allOK;
            }

            private ActionLog() {
            }
        }


    }
}
