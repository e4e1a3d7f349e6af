/*
 * Mirrors the server's materials into the local GuardroomMaterial table. syncItems fetches the
 * (id, state date) list and streams all local records through a callback. The callback marks
 * records with another date, or with no remote entry, as obsolete, and they are deleted in one
 * transaction. The remaining ids are then downloaded in batches of 100, with one transaction per
 * batch. The result is false if the date list or a batch fetch fails, or if a batch reply leaves
 * out requested ids.
 */
package app.sync2;

import app.model4.GuardroomMaterial;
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

public final class ItemSyncer {
    private static final int BATCH_SIZE = 100;

    public static boolean syncItems(final Context context) {
        boolean ok = false;
        List<Pair<String, Date>> remoteItems = ServiceLocator.syncInfo.fetchMaterialDates();
        // Without the date list no local record is touched, and the method returns false.
        if (null != remoteItems) {
            ok = true;
            // Build an index of all the remote items {(String) id, (Date) stateDate}
            Map<String, Date> remoteInvoices = new HashMap<>();
            {
                for (Pair<String, Date> remote : remoteItems) {
                    String key = remote.first;
                    remoteInvoices.put(key, remote.second);
                }
            }
            // Delete local records that are missing on the server or have another state date
            {
                List<GuardroomMaterial> obsoleteRecords = new ArrayList<>();
                SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
                transaction.beginTransaction();
                try {
                    // The callback shrinks remoteInvoices to the ids that still need a download
                    // and collects the obsolete records. An unlisted id gives null as the remote
                    // date.
                    DatabaseManager.RecordCallback<GuardroomMaterial> callback = new DatabaseManager.RecordCallback<GuardroomMaterial>() {
                        @Override
                        public void accept(GuardroomMaterial iRecord) {
                            final String recordId = iRecord.id;
                            if (StringUtils.sameDate(remoteInvoices.get(recordId), iRecord.stateDate)) {
                                remoteInvoices.remove(recordId);
                            } else {
                                obsoleteRecords.add(iRecord);
                            }
                        }
                    };
                    DatabaseManager.queryEach(context, GuardroomMaterial.class, callback);
                    // Deletion starts only after queryEach has returned, so no row is removed
                    // while the scan is still visiting rows.
                    for (GuardroomMaterial obsolete : obsoleteRecords) {
                        obsolete.delete(transaction);
                    }
                    obsoleteRecords.clear();
                    transaction.setTransactionSuccessful();
                } finally {
                    transaction.endTransaction();
                }
            }
            // download and insert the missing ids
            List<String> requiredUpdates = new ArrayList<>(remoteInvoices.keySet());
            // The keys have already been copied into the list, so the index is no longer needed.
            remoteInvoices.clear();
            while (!requiredUpdates.isEmpty() && ok) {
                int batchSize = Math.min(BATCH_SIZE, requiredUpdates.size());
                ArrayList<String> workBatch = new ArrayList<>(batchSize);
                // Ids are popped from the end of the list, so 250 ids give batches of 100, 100 and
                // 50.
                int position = requiredUpdates.size() - 1;
                for (int i = 0; i < batchSize; ++i) {
                    String value = requiredUpdates.get(position);
                    requiredUpdates.remove(position--);
                    workBatch.add(value);
                }
                if (!workBatch.isEmpty()) {
                    List<DataStore.Transfer> transfers = ServiceLocator.syncInfo.fetchMaterials(workBatch);
                    if (null != transfers) {
                        SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
                        transaction.beginTransaction();
                        try {
                            for (DataStore.Transfer transfer : transfers) {
                                GuardroomMaterial record = new GuardroomMaterial();
                                // An id that is already present locally is left unchanged but
                                // still counts as delivered.
                                if (!record.findByStringId(transaction, transfer.id)) {
                                    record.id = transfer.id;
                                    record.name = transfer.name;
                                    record.reference = transfer.reference;
                                    record.materialState = transfer.materialState;
                                    // The state date is stored exactly as received, unlike the
                                    // normalized dates in the other syncers.
                                    record.stateDate = transfer.stateDate;
                                    record.insert(transaction);
                                }
                                workBatch.remove(transfer.id);
                            }
                            transaction.setTransactionSuccessful();
                        } finally {
                            transaction.endTransaction();
                        }
                    }
                    // A batch left non-empty by a null fetch or by missing ids sets false and ends
                    // the loop.
                    ok = workBatch.isEmpty(); // if not empty then error
                } else { //prevent infinite loop
                    break;
                }
            }
        }
        return ok;
    }

}
