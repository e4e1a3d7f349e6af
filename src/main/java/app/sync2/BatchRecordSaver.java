/*
 * Downloads server records for a batch of string ids and stores each one as a Role row inside one
 * transaction. Any local row with the same id is replaced. The caller's list is also the to-do
 * list: each id the server returns is removed from it. An empty list counts as success and makes
 * no server call.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.model4.Role;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class BatchRecordSaver {
    public static boolean saveBatch(Context context, ArrayList<String> currentBatch) {
        boolean batchSuccess = true;
        if (!currentBatch.isEmpty()) {
            // The batch counts as failed until the server answers, so a null result keeps it
            // false.
            batchSuccess = false;
            List<DataStore.Estimate> items =
                    ServiceLocator.syncInfo.fetchEstimates(currentBatch);
            if (items != null) {
                SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
                db.beginTransaction();
                try {
                    for (DataStore.Estimate item : items) {
                        Role role = new Role();
                        // An existing row is deleted and a fresh Role is built, so no old field
                        // values carry into the insert.
                        if (role.findByStringId(db, item.id)) {
                            role.deleteFromContext(context);
                            role = new Role();
                        }

                        role.id = item.id;
                        role.name = item.name;
                        role.gsocColor = item.gsocColor;
                        role.stateDate = StringUtils.normalizeDate(StringUtils.parseDate(item.stateDate));
                        role.insert(db);

                        currentBatch.remove(item.id);
                    }
                    db.setTransactionSuccessful();
                    batchSuccess = true;
                } finally {
                    db.endTransaction();
                }
            }
            // If three ids are sent and only two come back, one id is left in the list and the
            // result is false, even though the transaction committed.
            batchSuccess = batchSuccess && currentBatch.isEmpty();
        }
        return batchSuccess;
    }
}
