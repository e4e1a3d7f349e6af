package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.db.DbRecord;
import app.view.ViewInflater;
import app.model4.CompanyUser;
import app.model4.Role;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Fetches user records in batches and stores them, replacing local records,
 * after syncing the roles and affiliations they reference.
 */
public final class UserSync {

    /**
     * Utility method for batching user records in chunks and
     * storing all batches.
     *
     * @param context the context object
     * @param chunk chunk of ids to be synced
     * @return true if syncing succeeded
     */
    public static boolean syncUserBatches(Context context, ArrayList<String> chunk) {

        // An empty chunk returns true without fetching.
        boolean success = true;
        while (!chunk.isEmpty() && success) {

            // up to 100 items at a time
            int size = chunk.size() < 100 ? chunk.size() : 100;
            // Batches hold up to 100 ids. For example, 230 ids give 100, 100 and 30.
            ArrayList<String> ids = new ArrayList<>(size);
            for (int i = chunk.size() - 1, j = 0; j < size; ++j)
                i = ViewInflater.moveItem(ids, chunk.get(i), chunk, i, i, -1);
            if (ids.isEmpty()) continue;

            // The records returned for these ids are the users stored below.
            List<DataStore.Change> objects = ServiceLocator.syncInfo.fetchRoles(ids);
            if (objects != null) {

                // collect the referenced role and affiliation ids
                HashSet<String> roleIds = new HashSet<>(), affiliationIds = new HashSet<>();
                for (DataStore.Change e : objects) {
                    if (!StringUtils.isBlank(e.roleId)) {
                        roleIds.add(e.roleId);
                    }
                    if (!StringUtils.isBlank(e.affiliationId)) {
                        affiliationIds.add(e.affiliationId);
                    }
                }

                // Only role ids with no local record are synced.
                ArrayList<String> roleSync1 = new ArrayList<>();
                DbRecord tmp = new Role();
                for (String r : roleIds) if (!tmp.loadByStringId(context, r)) roleSync1.add(r);

                boolean rolesSynced = true;
                // Roles are synced in batches of up to 100, stopping at the first failure.
                while (!roleSync1.isEmpty() && rolesSynced) {

                    // up to 100 items at a time
                    int size2 = roleSync1.size() < 100 ? roleSync1.size() : 100;
                    ArrayList<String> chunk2 = new ArrayList<>(size2);
                    for (int i = roleSync1.size() - 1, j = 0; j < size2; ++j)
                        i = ViewInflater.moveItem(chunk2, roleSync1.get(i), roleSync1, i, i, -1);
                    // This result decides whether any user in the batch is stored.
                    rolesSynced = BatchRecordSaver.saveBatch(context, chunk2);
                }

                // Users are stored only when their roles and affiliations are present.
                // Affiliations are not synced if roles failed.
                if (rolesSynced && MissingIdSync.syncMissingIds(context, affiliationIds)) {

                    SupportSQLiteDatabase trans = DatabaseManager.getDatabase(context);
                    trans.beginTransaction();

                    try {
                        for (DataStore.Change e : objects) {

                            CompanyUser data = new CompanyUser();
                            if (data.findByStringId(trans, e.id)) {
                                // The old record is deleted through the context, outside the
                                // transaction. It is then replaced by a fresh object.
                                data.deleteFromContext(context);
                                data = new CompanyUser();
                            }

                            data.id = e.id;
                            data.firstname = e.firstname;
                            data.lastname = e.lastname;
                            data.roleId = StringUtils.normalize(e.roleId);
                            data.languageId = StringUtils.normalize(e.languageId);
                            data.affiliationId = StringUtils.normalize(e.affiliationId);
                            data.active = e.active;
                            // The state date arrives as an epoch string and is parsed to an int
                            // first.
                            data.stateDate = StringUtils.fromEpoch(StringUtils.parseInt(e.stateDate));

                            data.insert(trans);
                            ids.remove(e.id);
                        }
                        trans.setTransactionSuccessful();

                    } finally {
                        trans.endTransaction();
                    }
                }
            }
            // A null response or failed dependencies leave ids here, which ends the loop with
            // false.
            success = ids.isEmpty();
        }
        return success;
    }

    /**
     * Collects the user ids from the given database.
     * Several different tables reference user ids,
     * so additional query results are appended to the same set.
     *
     * @param context the context object
     * @return the set of user ids
     */
    public static HashSet<String> collectUserIds(Context context) {
        // The same user id can appear in several tables. The set keeps it once.
        String[] commands = new String[]{
                "SELECT Id FROM ApplicationUser",
                "SELECT Id FROM AssignableUser",
                "SELECT Id FROM MailUser",
        };
        HashSet<String> ids = new HashSet<>();
        for (String command : commands) {
            // Blank ids are skipped.
            for (String e : DatabaseManager.queryStrings(context, command, null))
                if (!StringUtils.isBlank(e)) ids.add(e);
        }
        return ids;
    }

    /**
     * Syncs the user ids that have no local user record.
     *
     * @param context the context object
     * @param ids the set of user ids
     * @return true if syncing succeeded
     */
    public static boolean syncUserIds(Context context, HashSet<String> ids) {
        ArrayList<String> chunk = new ArrayList<>();
        DbRecord query = new CompanyUser();
        // Only users with no local record are fetched.
        for (String user : ids) if (!query.loadByStringId(context, user)) chunk.add(user);
        // The chunk is drained here. An empty chunk returns true.
        return syncUserBatches(context, chunk);
    }
}
