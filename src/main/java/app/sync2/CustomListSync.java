/*
 * Synchronises custom lists and their items from the server into the local database.
 * purgeStaleCustomLists compares local state dates with the server's. It deletes stale lists that
 * nothing references, then fetches new or changed ids in batches of up to 20.
 * fetchMissingCustomLists batches only ids with no local row. syncCustomListBatch rebuilds each
 * returned list and its items inside one transaction. deleteCustomList removes a list's items and
 * then the list.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.model4.CustomList;
import app.model4.CustomListItem;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.view.ViewInflater;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class CustomListSync {

    /**
     * Delete local custom lists whose state differs from the server
     * (unless still referenced) and fetch the changed or new ones.
     */
    public static boolean purgeStaleCustomLists(Context ctx) {
        // Stays false only when the server sends no states; afterwards it tracks the batch
        // results.
        boolean allOk = false;

        List<Pair<String, Date>> serverIds = ServiceLocator.syncInfo.getCustomListStates();
        if (serverIds == null)
            return allOk;

        HashMap<String, Date> remainingIds = new HashMap<>();
        for (Pair<String, Date> objId : serverIds)
            remainingIds.put(objId.first, objId.second);

        // Collect custom list ids still referenced by event fields or other lists
        HashSet<String> workflowIds = new HashSet<>();
        // Ids stored in the Data of CustomList event fields and in FK_CustomList of other lists
        // count as referenced; empty values are dropped.
        String[] queries = {
                "SELECT DISTINCT Data FROM EventField WHERE FieldType='CustomList'",
                "SELECT DISTINCT FK_CustomList FROM CustomList WHERE FK_CustomList IS NOT NULL"
        };
        for (String query : queries) {
            ArrayList<String> objectIds = DatabaseManager.queryStrings(ctx, query, null);
            for (String objectId : objectIds) {
                if (!StringUtils.isEmpty(objectId))
                    workflowIds.add(objectId);
            }
        }

        List<CustomList> localLists = DatabaseManager.queryList(ctx, CustomList.class,
                "SELECT * FROM CustomList");

        for (CustomList localList : localLists) {
            String listId = localList.key;
            Date serverState = remainingIds.get(listId);
            if (StringUtils.datesEqual(serverState, localList.stateDate)) {
                remainingIds.remove(listId);
            } else {
                // Stale list — delete unless still referenced
                if (!workflowIds.contains(listId)) {
                    deleteCustomList(ctx, localList);
                }
            }
        }

        allOk = true;
        ArrayList<String> missingCustom = new ArrayList<>(remainingIds.keySet());
        // Stops at the first failed batch; the remaining ids are not fetched.
        while (!missingCustom.isEmpty() && allOk) {
            // Up to 20 ids per request: 45 pending ids go out as 20, 20 and 5.
            int batchSize = missingCustom.size() < 20 ? missingCustom.size() : 20;
            ArrayList<String> send = new ArrayList<>(batchSize);
            // Move ids from the end of the pending list into the batch
            int index = missingCustom.size() - 1;
            for (int i = 0; i < batchSize; i++)
                index = ViewInflater.advanceBatch(send, missingCustom.get(index), missingCustom, index, index, -1);
            allOk = syncCustomListBatch(ctx, send);
        }

        return allOk;
    }

    /**
     * Fetch the given custom lists that are missing locally.
     */
    public static boolean fetchMissingCustomLists(Context ctx, HashSet<String> objectIds) {
        // Starts true, so an empty or fully present id set succeeds without a server call.
        boolean allOk = true;

        ArrayList<String> newIds = new ArrayList<>();
        for (String objectId : objectIds) {
            CustomList existing = DatabaseManager.findById(ctx, CustomList.class, objectId);
            if (existing == null)
                newIds.add(objectId);
        }

        while (!newIds.isEmpty() && allOk) {
            int batchSize = newIds.size() < 20 ? newIds.size() : 20;
            ArrayList<String> send = new ArrayList<>(batchSize);
            // Move ids from the end of the pending list into the batch
            int index = newIds.size() - 1;
            for (int i = 0; i < batchSize; i++)
                index = ViewInflater.advanceBatch(send, newIds.get(index), newIds, index, index, -1);
            allOk = syncCustomListBatch(ctx, send);
        }

        return allOk;
    }

    /**
     * Items go before the list row; quotes in the key are doubled for the SQL literal. Other lists
     * that point to this one are left in place.
     */
    public static void deleteCustomList(Context ctx, CustomList cl) {
        DatabaseManager.execute(ctx,
                "DELETE FROM CustomListItem WHERE FK_CustomList='" + String.valueOf(cl.key).replace("'", "''") + "'");
        DatabaseManager.deleteRecord(ctx, cl);
    }

    /**
     * Fetch a batch of custom lists from the server and save them.
     */
    public static boolean syncCustomListBatch(Context ctx, ArrayList<String> objectIds) {
        if (objectIds.isEmpty())
            return true;

        // A null reply writes nothing and leaves every id in objectIds, so false is returned.
        List<DataStore.Member> members = ServiceLocator.syncInfo.getCustomLists(objectIds);
        if (members != null) {
            SupportSQLiteDatabase db = DatabaseManager.getDatabase(ctx);
            db.beginTransaction();
            try {
                for (DataStore.Member member : members) {
                    CustomList cl = DatabaseManager.findById(ctx, CustomList.class, member.id);
                    // Unlike courses, an existing list is always dropped with its items and
                    // rebuilt from the server data.
                    if (cl != null)
                        deleteCustomList(ctx, cl);

                    cl = new CustomList(member.id);
                    cl.name = member.name;
                    cl.type = member.type;
                    // Empty reference ids are stored as null, the value the referenced-list query
                    // in purgeStaleCustomLists excludes with IS NOT NULL.
                    cl.customListId = StringUtils.nullIfEmpty(member.customListId);
                    cl.isControllingList = member.isControllingList;
                    // Stored normalised; purgeStaleCustomLists compares this value with the
                    // server's date.
                    cl.stateDate = StringUtils.normalizeDate(StringUtils.parseDate(member.stateDate));
                    DatabaseManager.save(ctx, cl, true);

                    if (member.items != null) {
                        for (DataStore.Variant item : member.items) {
                            CustomListItem item2 = DatabaseManager.findById(ctx, CustomListItem.class, item.id);
                            // The list's own items were just deleted, so a row found here belongs
                            // to another list. It is replaced and linked to this list.
                            if (item2 != null)
                                DatabaseManager.deleteRecord(ctx, item2);
                            item2 = new CustomListItem(item.id);
                            item2.name = item.name;
                            item2.rank = item.rank;
                            item2.tag = item.tag;
                            item2.customListId = member.id;
                            item2.customListItemId = StringUtils.nullIfEmpty(item.customListItemId);
                            DatabaseManager.save(ctx, item2, true);
                        }
                    }

                    // Ids the server answered are removed, so any id left afterwards was not
                    // returned.
                    objectIds.remove(member.id);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // False when the server left some requested ids out, even though the returned lists are
        // committed.
        if (!objectIds.isEmpty())
            return false;

        return true;
    }
}
